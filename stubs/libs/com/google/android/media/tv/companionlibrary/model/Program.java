/* Stand-in for the Android TV companion library's Program: a programme of a channel. */
package com.google.android.media.tv.companionlibrary.model;

public class Program {
    private final String title;
    private final long startTimeUtcMillis;
    private final long endTimeUtcMillis;

    public Program(String title, long startTimeUtcMillis, long endTimeUtcMillis) {
        this.title = title;
        this.startTimeUtcMillis = startTimeUtcMillis;
        this.endTimeUtcMillis = endTimeUtcMillis;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTimeUtcMillis() {
        return startTimeUtcMillis;
    }

    public long getEndTimeUtcMillis() {
        return endTimeUtcMillis;
    }
}
