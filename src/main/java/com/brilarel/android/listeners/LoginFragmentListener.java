/*
 * Callbacks for the four actions on the login screen: submit, guest, password reset, contact.
 */
package com.brilarel.android.listeners;

public interface LoginFragmentListener {

    void onLoginAsUserPressed(String email, String password);

    void onAccessAsGuestPressed();

    void onForgotPasswordPressed();

    void onContactPressed();

}
