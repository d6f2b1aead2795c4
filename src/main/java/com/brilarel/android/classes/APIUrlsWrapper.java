/*
 * Wraps one APIUrls value under a urls field, stored and returned as given with no null handling.
 */
package com.brilarel.android.classes;

public class APIUrlsWrapper {

    private APIUrls urls;

    public APIUrlsWrapper(APIUrls urls) {
        this.urls = urls;
    }

    public APIUrls getUrls() {
        return urls;
    }

    public void setUrls(APIUrls urls) {
        this.urls = urls;
    }

}
