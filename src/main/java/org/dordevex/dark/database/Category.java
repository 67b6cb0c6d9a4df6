package org.dordevex.dark.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A categories row: one live category of get_live_categories.
 */
public class Category {
    /**
     * parentId is filled by parseCategories but has no getter; oid is never set in this class.
     */
    int oid, categoryId, parentId;
    String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Reads the JSON array of get_live_categories. It runs in a response callback, so a malformed
     * answer gives the rows read before the fault instead of an exception.
     */
    public List<Category> parseCategories(String json) {
        List<Category> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, which ends the loop
                // with the rows before it.
                JSONObject o = array.getJSONObject(i);
                Category category = new Category();
                // A missing or non-numeric category_id reads as 0, and the row is still kept.
                category.categoryId = o.optInt("category_id");
                category.categoryName = o.optString("category_name");
                category.parentId = o.optInt("parent_id");
                categories.add(category);
            }
        } catch (Exception e) {
            // keep what was read
        }
        return categories;
    }
}
