package org.dordevex.dark.database;

/**
 * A vod_recent row: a film that was opened, and when.
 */
public class VodRecent {
    /**
     * createdAt is stored as text and has no setter here.
     */
    String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }
}
