/*
 * Stand-in for the Android TV companion library's InternalProviderData: a channel's private data
 * in the TV provider, a JSON object holding the video URL and the app's own keys.
 */
package com.google.android.media.tv.companionlibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalProviderData {
    private static final String KEY_VIDEO_URL = "videoUrl";
    private final String json;

    public InternalProviderData(String json) {
        this.json = json;
    }

    /** The value stored under the key, or null when there is none. */
    public Object get(String key) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.get(key) : null;
        } catch (JSONException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public String getVideoUrl() {
        try {
            return (String) get(KEY_VIDEO_URL);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return json;
    }

    /** Thrown when the stored data is not a JSON object. */
    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }
}
