/*
 * Plain holder of a sort index and order; VodRecord.saveDetails sets only the index, to the Vod
 * id, before inserting it.
 */
package org.dordevex.dark.database;

class SortState {
    private int sortIndex;
    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
