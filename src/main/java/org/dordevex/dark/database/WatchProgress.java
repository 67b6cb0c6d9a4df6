package org.dordevex.dark.database;

/**
 * Needed for inserting item into database. Provides set and get methods.
 */
public class WatchProgress {
    /**
     * Only totalSeconds has a setter, so watchedSeconds stays 0 and stateLabel stays null in every
     * instance.
     */
    private int totalSeconds = 0, watchedSeconds;
    private String stateLabel;

    public String getStateLabel() {
        return stateLabel;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public int getWatchedSeconds() {
        return watchedSeconds;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }
}
