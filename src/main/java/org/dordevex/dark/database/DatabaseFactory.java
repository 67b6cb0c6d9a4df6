package org.dordevex.dark.database;

import android.content.Context;

import androidx.room.Room;

/**
 * Opens the app's database. Queries run on the main thread throughout the app, so both kinds of
 * instance allow it.
 */
public class DatabaseFactory {
    /**
     * Both kinds of instance open this same file.
     */
    private static final String NAME = "iptv.db";
    private static MyDatabase shared;
    private static Context sharedContext;

    /**
     * A new instance; the caller closes it.
     */
    public static MyDatabase getDatabase(Context context) {
        // The application context keeps the database from holding an activity.
        return Room.databaseBuilder(context.getApplicationContext(), MyDatabase.class, NAME).allowMainThreadQueries().build();
    }

    /**
     * The DAO of one instance shared by the application and never closed.
     */
    public static synchronized MediaDao getMediaDao(Context context) {
        // A different application context replaces the shared instance, and the old one stays
        // open.
        if (shared == null || sharedContext != context.getApplicationContext()) {
            sharedContext = context.getApplicationContext();
            shared = getDatabase(sharedContext);
        }
        return shared.getDao();
    }
}
