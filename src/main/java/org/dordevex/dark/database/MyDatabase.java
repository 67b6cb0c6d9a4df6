package org.dordevex.dark.database;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The app's Room database; MyDatabase_Impl builds its 17 tables. Get one from DatabaseFactory.
 */
public abstract class MyDatabase extends RoomDatabase {
    /**
     * Every table must be listed here; one left out keeps its rows after clearAllTables.
     */
    private static final String[] TABLES = {"categories", "channels", "vods", "vod_categories", "events", "hidden_categories",
            "series_categories", "series", "hidden_vod_categories", "vod_favs", "hidden_series_categories", "series_favs",
            "series_recent", "vod_recent", "channel_favs", "channels_views", "categories_order"};

    public abstract MediaDao getDao();

    /** Deletes every row of the 17 tables in one transaction. */
    @Override
    public void clearAllTables() {
        // In one transaction, a failed delete rolls back the others too.
        runInTransaction(() -> {
            SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
            // The names are backquoted constants from TABLES, none of them from input.
            for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
        });
    }
}
