package com.brilarel.android.classes;

/**
 * Session returned by a login: credentials for later calls, the role, and the school with its
 * colour, logo and section URLs.
 */
public class APIUser {

    /**
     * There is no constructor or setter here. Any key the response lacks leaves its field null.
     */
    private String username;
    private String api_key;
    private String role;
    private String school;
    private String color;
    private String logo;
    private APIUrls urls;

    public String getUsername() {
        return username;
    }

    public String getApi_key() {
        return api_key;
    }

    public String getRole() {
        return role;
    }

    public String getSchool() {
        return school;
    }

    public String getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }

    public APIUrls getUrls() {
        return urls;
    }

}
