package com.brilarel.android.classes;

/**
 * Body of a guest login: the guest code of one child.
 */
public class APILoginGuest {

    private String guest_code;

    /**
     * The code is stored as given, without trimming or checks.
     */
    public APILoginGuest(String guest_code) {
        this.guest_code = guest_code;
    }

}
