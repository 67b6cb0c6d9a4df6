package org.dordevex.dark.database;

/**
 * Plain holder for a position, a length and a label; BookmarkAdapter shows the label.
 */
public class ProgramRecord {
    private int position, length;
    private String label;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
