package org.dordevex.dark;

import java.util.List;

import org.dordevex.dark.database.ProgramRecord;

/**
 * A checkbox per film category; unchecked means hidden (hidden_vod_categories).
 */
public class ActivityManageVodCategory extends ActivityManageCategory {

    @Override
    protected List<Integer> loadCategories() {
        // A film category row carries its id in length and its name in label.
        for (ProgramRecord category : dao.getAllVodCategories()) {
            ids.add(category.getLength());
            names.add(category.getLabel());
        }
        return dao.getHiddenVodCategoryIds();
    }

    @Override
    protected void setShown(int categoryId, boolean shown) {
        if (shown)
            dao.showVodCategory(categoryId);
        else
            dao.hideVodCategory(categoryId);
    }
}
