package org.dordevex.dark.database;

/**
 * One catch-up listing of get_simple_data_table; no table holds it. start and end are
 * "yyyy-MM-dd HH:mm:ss", the timestamps epoch seconds.
 */
public class EpgEntry {
    public String start, end, title;
    public long startTimestamp, stopTimestamp;

    /**
     * The "HH:mm" of start.
     */
    public String getStartTime() {
        // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss"; a start shorter than 16 characters throws.
        return start.substring(11, 16);
    }
}
