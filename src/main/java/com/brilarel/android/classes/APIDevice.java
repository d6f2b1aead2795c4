package com.brilarel.android.classes;

/**
 * Body of the device upload: the push token the server sends notifications to.
 */
public class APIDevice {

    private String registration_id;

    public APIDevice(String registration_id) {
        // Stores the token as given, with no check for null or empty.
        this.registration_id = registration_id;
    }

}
