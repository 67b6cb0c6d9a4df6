package org.dordevex.dark.database;

/**
 * A hidden_categories row: id is the row id, categoryId the hidden category's id.
 */
public class HiddenCategory {
    int id, categoryId;

    /**
     * The only setter, so id is left 0 when an instance is built here.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
