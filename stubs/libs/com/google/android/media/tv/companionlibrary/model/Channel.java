/* Stand-in for the Android TV companion library's Channel: a channel of the TV input. */
package com.google.android.media.tv.companionlibrary.model;

public class Channel {
    private final String displayName;
    private final String displayNumber;
    private final InternalProviderData internalProviderData;

    public Channel(String displayName, String displayNumber, InternalProviderData internalProviderData) {
        this.displayName = displayName;
        this.displayNumber = displayNumber;
        this.internalProviderData = internalProviderData;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public InternalProviderData getInternalProviderData() {
        return internalProviderData;
    }
}
