package org.dordevex.dark.database;

/**
 * A series_recent row: a series that was opened, and when.
 */
public class Visit {
    /**
     * itemId is a series id; createdAt is epoch milliseconds as text.
     */
    int id, itemId;
    String createdAt;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
