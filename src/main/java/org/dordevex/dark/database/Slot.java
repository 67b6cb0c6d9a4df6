package org.dordevex.dark.database;

/**
 * A hidden_categories row: first is the row id, second the hidden category's id.
 */
public class Slot {
    int first, second;

    public void setSecond(int second) {
        this.second = second;
    }
}
