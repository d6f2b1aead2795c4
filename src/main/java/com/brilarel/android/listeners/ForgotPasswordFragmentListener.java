/*
 * Callback a host implements to receive the email entered on the forgot-password screen.
 */
package com.brilarel.android.listeners;

public interface ForgotPasswordFragmentListener {

    void onSendForgotPasswordPressed(String email);

}
