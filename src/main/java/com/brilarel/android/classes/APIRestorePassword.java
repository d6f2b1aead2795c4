package com.brilarel.android.classes;

/**
 * Body of a password restore request.
 */
public class APIRestorePassword {

    private String email;

    /**
     * The address is stored as given, with no format check.
     */
    public APIRestorePassword(String email) {
        this.email = email;
    }

}
