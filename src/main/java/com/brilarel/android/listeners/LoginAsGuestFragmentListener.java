/*
 * Callback a host implements to receive the access code entered for guest login.
 */
package com.brilarel.android.listeners;

public interface LoginAsGuestFragmentListener {

    void onLoginAsGuestPressed(String code);

}
