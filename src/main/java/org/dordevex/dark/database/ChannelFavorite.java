package org.dordevex.dark.database;

/**
 * A categories_order row: the sidebar position of a live category.
 */
public class ChannelFavorite {
    int categoryId, order;

    public ChannelFavorite(int categoryId, int order) {
        this.categoryId = categoryId;
        this.order = order;
    }
}
