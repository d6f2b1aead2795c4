/*
 * Carries the username and password given to its constructor; nothing reads them back through
 * getters.
 */
package com.brilarel.android.classes;

/**
 * Body of a parent login.
 */
public class APILogin {

    private String username;
    private String password;

    public APILogin(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
