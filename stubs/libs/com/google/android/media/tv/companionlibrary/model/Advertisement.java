/* Stand-in for the Android TV companion library's Advertisement: an ad to play, by its URL. */
package com.google.android.media.tv.companionlibrary.model;

public class Advertisement {
    private final String requestUrl;

    public Advertisement(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }
}
