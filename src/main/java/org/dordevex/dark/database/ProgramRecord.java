package org.dordevex.dark.database;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Reads the JSON array of get_vod_categories or get_series_categories: length holds
     * category_id, label category_name. A malformed answer gives the rows read before the fault.
     */
    public List<ProgramRecord> parseRecords(String json) {
        List<ProgramRecord> records = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ProgramRecord record = new ProgramRecord();
                record.setLength(array.getJSONObject(i).optInt("category_id"));
                record.setLabel(array.getJSONObject(i).optString("category_name"));
                records.add(record);
            }
        } catch (Exception e) {
            // keep what was read
        }
        return records;
    }
}
