package org.dordevex.dark.database;

/**
 * A categories_order row: the sidebar position of a live category.
 */
public class CategoryOrder {
    /**
     * One row per category: categoryId with its sidebar position in order.
     */
    int categoryId, order;

    public CategoryOrder(int categoryId, int order) {
        this.categoryId = categoryId;
        this.order = order;
    }
}
