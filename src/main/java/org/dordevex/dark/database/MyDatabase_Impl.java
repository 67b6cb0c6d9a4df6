/*
 * Supplies Room with the SQLite schema for MyDatabase at schema version 14. A RoomOpenHelper
 * delegate creates seventeen tables plus room_master_table, drops those seventeen, forwards create
 * and open events to any registered callbacks, and checks each table's real layout against the
 * expected one. createOpenHelper wraps that delegate in an open helper built from the caller's
 * DatabaseConfiguration. When the file opens, onOpen stores the connection in mDatabase and starts
 * the InvalidationTracker over the table list that createInvalidationTracker supplies. getDao
 * lazily builds one CatalogDaoImpl bound to this database and returns that same instance as the
 * MediaDao on every later call.
 */
package org.dordevex.dark.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's schema glue for MyDatabase: builds, checks and opens the SQLite file and hands out the
 * single MediaDao. Every table name appears in four places: createAllTables, dropAllTables,
 * validateMigration and the InvalidationTracker list. Changing one without the others breaks
 * opening or change notification.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabase_Impl extends MyDatabase {

    // Holds the single DAO instance, null until getDao first runs. It is volatile so that a thread
    // reading it outside the lock in getDao sees either null or a fully constructed object, never
    // a half-built one.
    private volatile MediaDao iptvDao;

    // Assembles the open helper in three steps: a configuration builder carrying the context, the
    // file name and a RoomOpenHelper callback, then build, then the factory from the
    // configuration. Schema creation, version upgrades and identity checks all run inside that
    // callback when the file is first opened, not here.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The builder starts from the application context carried in the DatabaseConfiguration, so
        // the helper never needs its own reference to an Activity or other caller.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        // The file name comes straight from the configuration. SupportSQLiteOpenHelper treats a
        // null name as an in-memory database, so the same code serves both an on-disk file and an
        // in-memory one.
        builder.name(configuration.name);
        // RoomOpenHelper drives create, upgrade and open through the anonymous delegate, whose
        // constructor argument 14 is the schema version compared with the file's stored version.
        // The two strings after the delegate are the expected schema hashes. On open,
        // RoomOpenHelper reads room_master_table and refuses a file whose stored hash matches
        // neither of them.
        builder.callback(new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(14) {
                    // Runs only on a brand-new file, or after dropAllTables during a destructive
                    // rebuild. Each statement uses IF NOT EXISTS, so re-running it over tables
                    // that already exist adds nothing and changes no existing layout.
                    @Override
                    public void createAllTables(SupportSQLiteDatabase db) {
                        // The oid key uses AUTOINCREMENT, so SQLite assigns the key and never
                        // reuses a deleted one. category_id and parent_id are separate NOT NULL
                        // columns with no uniqueness, so two rows may share the same category_id.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`oid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `category_name` TEXT)");
                        // The key here is num, with no AUTOINCREMENT, so rows are keyed by the
                        // caller's value. Two rows with the same num conflict on the primary key.
                        // name, stream_icon and epg_channel_id are the only nullable columns;
                        // every INTEGER column is NOT NULL.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`num` INTEGER NOT NULL, `number` INTEGER NOT NULL, `name` TEXT, `stream_id` INTEGER NOT NULL, `stream_icon` TEXT, `added` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `tv_archive` INTEGER NOT NULL, `epg_channel_id` TEXT, PRIMARY KEY(`num`))");
                        // vods and series share exactly the same column list and key, so any
                        // column change to one that should also apply to the other must be made in
                        // both create statements and both validation blocks.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `vods` (`num` INTEGER NOT NULL, `name` TEXT, `stream_id` INTEGER NOT NULL, `stream_icon` TEXT, `rating` TEXT, `added` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `container_extension` TEXT, PRIMARY KEY(`num`))");
                        // vod_categories has the same shape as series_categories: an autoincrement
                        // oid plus category_id and a nullable name, without the parent_id that
                        // categories has.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_categories` (`oid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `category_name` TEXT)");
                        // start and stop are NOT NULL integers, while channel, title and
                        // description are nullable TEXT. The key id is assigned by SQLite.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `stop` INTEGER NOT NULL, `channel` TEXT, `title` TEXT, `description` TEXT)");
                        // hidden_categories, hidden_vod_categories and hidden_series_categories
                        // each hold one category_id per row under an autoincrement id. No
                        // uniqueness constraint stops the same category_id appearing twice.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `series_categories` (`oid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `category_name` TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `series` (`num` INTEGER NOT NULL, `name` TEXT, `stream_id` INTEGER NOT NULL, `stream_icon` TEXT, `rating` TEXT, `added` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `container_extension` TEXT, PRIMARY KEY(`num`))");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_vod_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL)");
                        // The favourites tables (vod_favs, series_favs, channel_favs) each pair an
                        // autoincrement id with one NOT NULL reference column. As with the hidden
                        // tables, nothing in the schema prevents duplicate references.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_favs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vod_id` INTEGER NOT NULL)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_series_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `series_favs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `series_id` INTEGER NOT NULL)");
                        // The two recent tables store created_at as nullable TEXT, not INTEGER.
                        // Any ordering by that column is therefore a text comparison.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `series_recent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `series_id` INTEGER NOT NULL, `created_at` TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_recent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vod_id` INTEGER NOT NULL, `created_at` TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS `channel_favs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` INTEGER NOT NULL)");
                        // channels_views is keyed by channel_num itself, so the table holds at
                        // most one row per channel number, with views and last_viewed_at both NOT
                        // NULL integers.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `channels_views` (`channel_num` INTEGER NOT NULL, `views` INTEGER NOT NULL, `last_viewed_at` INTEGER NOT NULL, PRIMARY KEY(`channel_num`))");
                        // The column name order is a reserved SQL keyword. The backticks are what
                        // let this CREATE statement parse, and any hand-written query or migration
                        // touching this column needs the same quoting.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `categories_order` (`category_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`category_id`))");
                        // room_master_table is Room's bookkeeping table. It is created here but is
                        // absent from dropAllTables, from validateMigration and from the
                        // InvalidationTracker list.
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row, so a
                        // second run overwrites the row rather than adding one. The stored value
                        // equals the first hash string passed to RoomOpenHelper, which is what
                        // later opens compare against.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c8cbd375819dc6f1c341e9a0cb00b40\")");
                    }

                    // Called when the schema is rebuilt instead of migrated, and followed by
                    // createAllTables. Every user table is removed with IF EXISTS, so a table that
                    // was never created causes no error, but all rows in these tables are lost.
                    @Override
                    public void dropAllTables(SupportSQLiteDatabase db) {
                        db.execSQL("DROP TABLE IF EXISTS `categories`");
                        db.execSQL("DROP TABLE IF EXISTS `channels`");
                        db.execSQL("DROP TABLE IF EXISTS `vods`");
                        db.execSQL("DROP TABLE IF EXISTS `vod_categories`");
                        db.execSQL("DROP TABLE IF EXISTS `events`");
                        db.execSQL("DROP TABLE IF EXISTS `hidden_categories`");
                        db.execSQL("DROP TABLE IF EXISTS `series_categories`");
                        db.execSQL("DROP TABLE IF EXISTS `series`");
                        db.execSQL("DROP TABLE IF EXISTS `hidden_vod_categories`");
                        db.execSQL("DROP TABLE IF EXISTS `vod_favs`");
                        db.execSQL("DROP TABLE IF EXISTS `hidden_series_categories`");
                        db.execSQL("DROP TABLE IF EXISTS `series_favs`");
                        db.execSQL("DROP TABLE IF EXISTS `series_recent`");
                        db.execSQL("DROP TABLE IF EXISTS `vod_recent`");
                        db.execSQL("DROP TABLE IF EXISTS `channel_favs`");
                        db.execSQL("DROP TABLE IF EXISTS `channels_views`");
                        db.execSQL("DROP TABLE IF EXISTS `categories_order`");
                    }

                    // Runs once, after createAllTables, for a freshly created file. It only
                    // forwards the event to registered RoomDatabase callbacks, in registration
                    // order.
                    @Override
                    protected void onCreate(SupportSQLiteDatabase db) {
                        // mCallbacks is null when no callback was registered, and the null check
                        // is what keeps that case from throwing.
                        if (mCallbacks != null) {
                            // The size is read once before the loop. A callback added to the list
                            // while the loop runs is therefore not called in this pass.
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(db);
                            }
                        }
                    }

                    // Runs on every open, after any create or upgrade has finished. The order
                    // matters: connection first, then change tracking, then user callbacks.
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // Publishes the open connection to RoomDatabase before anything else uses
                        // it. The tracker set-up on the next line and the callbacks after it both
                        // run against this stored database.
                        mDatabase = db;
                        // Sets up change tracking on this connection for the tables named in
                        // createInvalidationTracker. Doing it before the callbacks means writes
                        // made inside a callback are already observed.
                        internalInitInvalidationTracker(db);
                        // Callbacks see a database that is already stored and tracked. A callback
                        // that throws stops the ones after it in the list.
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(db);
                            }
                        }
                    }

                    // Checks every table after a migration has run, by building the expected
                    // TableInfo, reading the real one with TableInfo.read and comparing the two.
                    // The first mismatch throws an IllegalStateException, so later tables are not
                    // checked and the database does not open.
                    @Override
                    protected void validateMigration(SupportSQLiteDatabase db) {
                        // Each map's initial capacity equals the table's column count: 4 here, 9
                        // for channels, 2 for the hidden and favourites tables. Each Column takes
                        // a name, a type, a not-null flag and a primary-key position, where 1
                        // marks the first key column and 0 means not part of the key.
                        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
                        // oid gets not-null true and key position 1, matching INTEGER PRIMARY KEY
                        // AUTOINCREMENT NOT NULL in the create statement.
                        _columnsCategories.put("oid", new TableInfo.Column("oid", "INTEGER", true, 1));
                        _columnsCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        _columnsCategories.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0));
                        // category_name has not-null false because its create statement declares
                        // plain TEXT. If a migration added NOT NULL to it, the read layout would
                        // differ and the check below would throw.
                        _columnsCategories.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0));
                        // The empty foreign-key and index sets state that the expected table has
                        // neither. A migration that adds an index to this table makes the
                        // comparison differ.
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
                        // Reads the layout actually present in the file from SQLite's table
                        // metadata. A missing table yields an empty layout, which never equals the
                        // expected one.
                        final TableInfo _existingCategories = TableInfo.read(db, "categories");
                        // TableInfo.equals compares the name, the columns, the foreign keys and
                        // the indices. The message prints both layouts, so the mismatched column
                        // can be read from the exception text.
                        if (!_infoCategories.equals(_existingCategories)) {
                            throw new IllegalStateException("Migration didn't properly handle categories(org.dordevex.dark.database.Category).\n"
                                    + " Expected:\n" + _infoCategories + "\n"
                                    + " Found:\n" + _existingCategories);
                        }
                        // Nine entries match the nine columns of the channels create statement.
                        // Only num carries key position 1, because the statement declares PRIMARY
                        // KEY(num).
                        final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(9);
                        _columnsChannels.put("num", new TableInfo.Column("num", "INTEGER", true, 1));
                        _columnsChannels.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                        _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                        _columnsChannels.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 0));
                        _columnsChannels.put("stream_icon", new TableInfo.Column("stream_icon", "TEXT", false, 0));
                        _columnsChannels.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
                        _columnsChannels.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        _columnsChannels.put("tv_archive", new TableInfo.Column("tv_archive", "INTEGER", true, 0));
                        // epg_channel_id is nullable TEXT. Declaring it INTEGER here while the
                        // file holds TEXT would make this block throw on the next upgrade.
                        _columnsChannels.put("epg_channel_id", new TableInfo.Column("epg_channel_id", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysChannels = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
                        final TableInfo _existingChannels = TableInfo.read(db, "channels");
                        // Trace for a bad upgrade: if a migration recreated channels with name
                        // TEXT NOT NULL, the read column has not-null true against false here,
                        // equals returns false, and this IllegalStateException is thrown.
                        if (!_infoChannels.equals(_existingChannels)) {
                            throw new IllegalStateException("Migration didn't properly handle channels(org.dordevex.dark.database.Channel).\n"
                                    + " Expected:\n" + _infoChannels + "\n"
                                    + " Found:\n" + _existingChannels);
                        }
                        // vods is checked with the same eight columns as series further down. The
                        // two blocks differ only in the table name and the entity named in the
                        // message.
                        final HashMap<String, TableInfo.Column> _columnsVods = new HashMap<String, TableInfo.Column>(8);
                        _columnsVods.put("num", new TableInfo.Column("num", "INTEGER", true, 1));
                        _columnsVods.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                        _columnsVods.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 0));
                        _columnsVods.put("stream_icon", new TableInfo.Column("stream_icon", "TEXT", false, 0));
                        _columnsVods.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
                        _columnsVods.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
                        _columnsVods.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        _columnsVods.put("container_extension", new TableInfo.Column("container_extension", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysVods = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesVods = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoVods = new TableInfo("vods", _columnsVods, _foreignKeysVods, _indicesVods);
                        final TableInfo _existingVods = TableInfo.read(db, "vods");
                        if (!_infoVods.equals(_existingVods)) {
                            throw new IllegalStateException("Migration didn't properly handle vods(org.dordevex.dark.database.Vod).\n"
                                    + " Expected:\n" + _infoVods + "\n"
                                    + " Found:\n" + _existingVods);
                        }
                        // Three columns, with oid as the sole key column. This mirrors
                        // series_categories, and unlike categories it has no parent_id entry.
                        final HashMap<String, TableInfo.Column> _columnsVodCategories = new HashMap<String, TableInfo.Column>(3);
                        _columnsVodCategories.put("oid", new TableInfo.Column("oid", "INTEGER", true, 1));
                        _columnsVodCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        _columnsVodCategories.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysVodCategories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesVodCategories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoVodCategories = new TableInfo("vod_categories", _columnsVodCategories, _foreignKeysVodCategories, _indicesVodCategories);
                        final TableInfo _existingVodCategories = TableInfo.read(db, "vod_categories");
                        if (!_infoVodCategories.equals(_existingVodCategories)) {
                            throw new IllegalStateException("Migration didn't properly handle vod_categories(org.dordevex.dark.database.VodCategory).\n"
                                    + " Expected:\n" + _infoVodCategories + "\n"
                                    + " Found:\n" + _existingVodCategories);
                        }
                        // start and stop are expected NOT NULL. An events table where either
                        // allowed nulls would fail this check.
                        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(6);
                        _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsEvents.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
                        _columnsEvents.put("stop", new TableInfo.Column("stop", "INTEGER", true, 0));
                        _columnsEvents.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
                        _columnsEvents.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                        _columnsEvents.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
                        final TableInfo _existingEvents = TableInfo.read(db, "events");
                        if (!_infoEvents.equals(_existingEvents)) {
                            throw new IllegalStateException("Migration didn't properly handle events(org.dordevex.dark.database.Event).\n"
                                    + " Expected:\n" + _infoEvents + "\n"
                                    + " Found:\n" + _existingEvents);
                        }
                        // Two-column layout shared by hidden_categories, hidden_vod_categories and
                        // hidden_series_categories. Each has an id key at position 1 and a NOT
                        // NULL category_id.
                        final HashMap<String, TableInfo.Column> _columnsHiddenCategories = new HashMap<String, TableInfo.Column>(2);
                        _columnsHiddenCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsHiddenCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysHiddenCategories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesHiddenCategories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoHiddenCategories = new TableInfo("hidden_categories", _columnsHiddenCategories, _foreignKeysHiddenCategories, _indicesHiddenCategories);
                        final TableInfo _existingHiddenCategories = TableInfo.read(db, "hidden_categories");
                        if (!_infoHiddenCategories.equals(_existingHiddenCategories)) {
                            throw new IllegalStateException("Migration didn't properly handle hidden_categories(org.dordevex.dark.database.HiddenCategories).\n"
                                    + " Expected:\n" + _infoHiddenCategories + "\n"
                                    + " Found:\n" + _existingHiddenCategories);
                        }
                        // Expected to match vod_categories column for column. Only the table name
                        // and message differ between the two blocks.
                        final HashMap<String, TableInfo.Column> _columnsSeriesCategories = new HashMap<String, TableInfo.Column>(3);
                        _columnsSeriesCategories.put("oid", new TableInfo.Column("oid", "INTEGER", true, 1));
                        _columnsSeriesCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        _columnsSeriesCategories.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesCategories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSeriesCategories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSeriesCategories = new TableInfo("series_categories", _columnsSeriesCategories, _foreignKeysSeriesCategories, _indicesSeriesCategories);
                        final TableInfo _existingSeriesCategories = TableInfo.read(db, "series_categories");
                        if (!_infoSeriesCategories.equals(_existingSeriesCategories)) {
                            throw new IllegalStateException("Migration didn't properly handle series_categories(org.dordevex.dark.database.SeriesCategory).\n"
                                    + " Expected:\n" + _infoSeriesCategories + "\n"
                                    + " Found:\n" + _existingSeriesCategories);
                        }
                        // Same expected layout as vods. A column added to the Series entity must
                        // appear both here and in createAllTables, or a migrated file fails this
                        // check.
                        final HashMap<String, TableInfo.Column> _columnsSeries = new HashMap<String, TableInfo.Column>(8);
                        _columnsSeries.put("num", new TableInfo.Column("num", "INTEGER", true, 1));
                        _columnsSeries.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                        _columnsSeries.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 0));
                        _columnsSeries.put("stream_icon", new TableInfo.Column("stream_icon", "TEXT", false, 0));
                        _columnsSeries.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
                        _columnsSeries.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
                        _columnsSeries.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        _columnsSeries.put("container_extension", new TableInfo.Column("container_extension", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSeries = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSeries = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSeries = new TableInfo("series", _columnsSeries, _foreignKeysSeries, _indicesSeries);
                        final TableInfo _existingSeries = TableInfo.read(db, "series");
                        if (!_infoSeries.equals(_existingSeries)) {
                            throw new IllegalStateException("Migration didn't properly handle series(org.dordevex.dark.database.Series).\n"
                                    + " Expected:\n" + _infoSeries + "\n"
                                    + " Found:\n" + _existingSeries);
                        }
                        // Checked after series and before vod_favs, following the order of
                        // createAllTables. A failure here means every table listed before it
                        // already passed.
                        final HashMap<String, TableInfo.Column> _columnsHiddenVodCategories = new HashMap<String, TableInfo.Column>(2);
                        _columnsHiddenVodCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsHiddenVodCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysHiddenVodCategories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesHiddenVodCategories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoHiddenVodCategories = new TableInfo("hidden_vod_categories", _columnsHiddenVodCategories, _foreignKeysHiddenVodCategories, _indicesHiddenVodCategories);
                        final TableInfo _existingHiddenVodCategories = TableInfo.read(db, "hidden_vod_categories");
                        if (!_infoHiddenVodCategories.equals(_existingHiddenVodCategories)) {
                            throw new IllegalStateException("Migration didn't properly handle hidden_vod_categories(org.dordevex.dark.database.HiddenVodCategories).\n"
                                    + " Expected:\n" + _infoHiddenVodCategories + "\n"
                                    + " Found:\n" + _existingHiddenVodCategories);
                        }
                        // vod_id is NOT NULL with key position 0. Only id forms the key, so many
                        // rows may name the same vod_id.
                        final HashMap<String, TableInfo.Column> _columnsVodFavs = new HashMap<String, TableInfo.Column>(2);
                        _columnsVodFavs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsVodFavs.put("vod_id", new TableInfo.Column("vod_id", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysVodFavs = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesVodFavs = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoVodFavs = new TableInfo("vod_favs", _columnsVodFavs, _foreignKeysVodFavs, _indicesVodFavs);
                        final TableInfo _existingVodFavs = TableInfo.read(db, "vod_favs");
                        if (!_infoVodFavs.equals(_existingVodFavs)) {
                            throw new IllegalStateException("Migration didn't properly handle vod_favs(org.dordevex.dark.database.VodFav).\n"
                                    + " Expected:\n" + _infoVodFavs + "\n"
                                    + " Found:\n" + _existingVodFavs);
                        }
                        // Expected to hold exactly id and category_id. An extra column left behind
                        // by a migration fails the comparison.
                        final HashMap<String, TableInfo.Column> _columnsHiddenSeriesCategories = new HashMap<String, TableInfo.Column>(2);
                        _columnsHiddenSeriesCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsHiddenSeriesCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysHiddenSeriesCategories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesHiddenSeriesCategories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoHiddenSeriesCategories = new TableInfo("hidden_series_categories", _columnsHiddenSeriesCategories, _foreignKeysHiddenSeriesCategories, _indicesHiddenSeriesCategories);
                        final TableInfo _existingHiddenSeriesCategories = TableInfo.read(db, "hidden_series_categories");
                        if (!_infoHiddenSeriesCategories.equals(_existingHiddenSeriesCategories)) {
                            throw new IllegalStateException("Migration didn't properly handle hidden_series_categories(org.dordevex.dark.database.HiddenSeriesCategories).\n"
                                    + " Expected:\n" + _infoHiddenSeriesCategories + "\n"
                                    + " Found:\n" + _existingHiddenSeriesCategories);
                        }
                        // series_id is the only data column. Its not-null flag true matches the
                        // INTEGER NOT NULL declaration.
                        final HashMap<String, TableInfo.Column> _columnsSeriesFavs = new HashMap<String, TableInfo.Column>(2);
                        _columnsSeriesFavs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsSeriesFavs.put("series_id", new TableInfo.Column("series_id", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesFavs = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSeriesFavs = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSeriesFavs = new TableInfo("series_favs", _columnsSeriesFavs, _foreignKeysSeriesFavs, _indicesSeriesFavs);
                        final TableInfo _existingSeriesFavs = TableInfo.read(db, "series_favs");
                        if (!_infoSeriesFavs.equals(_existingSeriesFavs)) {
                            throw new IllegalStateException("Migration didn't properly handle series_favs(org.dordevex.dark.database.SeriesFav).\n"
                                    + " Expected:\n" + _infoSeriesFavs + "\n"
                                    + " Found:\n" + _existingSeriesFavs);
                        }
                        // created_at is expected as nullable TEXT. Converting it to INTEGER in a
                        // migration would change the type and make this check throw.
                        final HashMap<String, TableInfo.Column> _columnsSeriesRecent = new HashMap<String, TableInfo.Column>(3);
                        _columnsSeriesRecent.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsSeriesRecent.put("series_id", new TableInfo.Column("series_id", "INTEGER", true, 0));
                        _columnsSeriesRecent.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesRecent = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSeriesRecent = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSeriesRecent = new TableInfo("series_recent", _columnsSeriesRecent, _foreignKeysSeriesRecent, _indicesSeriesRecent);
                        final TableInfo _existingSeriesRecent = TableInfo.read(db, "series_recent");
                        if (!_infoSeriesRecent.equals(_existingSeriesRecent)) {
                            throw new IllegalStateException("Migration didn't properly handle series_recent(org.dordevex.dark.database.SeriesRecent).\n"
                                    + " Expected:\n" + _infoSeriesRecent + "\n"
                                    + " Found:\n" + _existingSeriesRecent);
                        }
                        // Same layout as series_recent, with vod_id in place of series_id.
                        final HashMap<String, TableInfo.Column> _columnsVodRecent = new HashMap<String, TableInfo.Column>(3);
                        _columnsVodRecent.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsVodRecent.put("vod_id", new TableInfo.Column("vod_id", "INTEGER", true, 0));
                        _columnsVodRecent.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysVodRecent = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesVodRecent = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoVodRecent = new TableInfo("vod_recent", _columnsVodRecent, _foreignKeysVodRecent, _indicesVodRecent);
                        final TableInfo _existingVodRecent = TableInfo.read(db, "vod_recent");
                        if (!_infoVodRecent.equals(_existingVodRecent)) {
                            throw new IllegalStateException("Migration didn't properly handle vod_recent(org.dordevex.dark.database.VodRecent).\n"
                                    + " Expected:\n" + _infoVodRecent + "\n"
                                    + " Found:\n" + _existingVodRecent);
                        }
                        // channel_favs references channels through a plain channel_id column. The
                        // empty foreign-key set confirms that no FOREIGN KEY constraint is
                        // expected.
                        final HashMap<String, TableInfo.Column> _columnsChannelFavs = new HashMap<String, TableInfo.Column>(2);
                        _columnsChannelFavs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                        _columnsChannelFavs.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelFavs = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesChannelFavs = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoChannelFavs = new TableInfo("channel_favs", _columnsChannelFavs, _foreignKeysChannelFavs, _indicesChannelFavs);
                        final TableInfo _existingChannelFavs = TableInfo.read(db, "channel_favs");
                        if (!_infoChannelFavs.equals(_existingChannelFavs)) {
                            throw new IllegalStateException("Migration didn't properly handle channel_favs(org.dordevex.dark.database.ChannelFav).\n"
                                    + " Expected:\n" + _infoChannelFavs + "\n"
                                    + " Found:\n" + _existingChannelFavs);
                        }
                        // Here the key column is channel_num itself, at key position 1, rather
                        // than a separate autoincrement id. Views and last_viewed_at are both
                        // expected NOT NULL.
                        final HashMap<String, TableInfo.Column> _columnsChannelsViews = new HashMap<String, TableInfo.Column>(3);
                        _columnsChannelsViews.put("channel_num", new TableInfo.Column("channel_num", "INTEGER", true, 1));
                        _columnsChannelsViews.put("views", new TableInfo.Column("views", "INTEGER", true, 0));
                        _columnsChannelsViews.put("last_viewed_at", new TableInfo.Column("last_viewed_at", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelsViews = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesChannelsViews = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoChannelsViews = new TableInfo("channels_views", _columnsChannelsViews, _foreignKeysChannelsViews, _indicesChannelsViews);
                        final TableInfo _existingChannelsViews = TableInfo.read(db, "channels_views");
                        if (!_infoChannelsViews.equals(_existingChannelsViews)) {
                            throw new IllegalStateException("Migration didn't properly handle channels_views(org.dordevex.dark.database.ChannelViews).\n"
                                    + " Expected:\n" + _infoChannelsViews + "\n"
                                    + " Found:\n" + _existingChannelsViews);
                        }
                        // Last table checked, so reaching the end of this block without an
                        // exception means all seventeen tables matched.
                        final HashMap<String, TableInfo.Column> _columnsCategoriesOrder = new HashMap<String, TableInfo.Column>(2);
                        _columnsCategoriesOrder.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 1));
                        // The column name is given unquoted because TableInfo compares the name
                        // SQLite reports, which is order without the backticks used in the SQL.
                        _columnsCategoriesOrder.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoriesOrder = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCategoriesOrder = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCategoriesOrder = new TableInfo("categories_order", _columnsCategoriesOrder, _foreignKeysCategoriesOrder, _indicesCategoriesOrder);
                        final TableInfo _existingCategoriesOrder = TableInfo.read(db, "categories_order");
                        if (!_infoCategoriesOrder.equals(_existingCategoriesOrder)) {
                            throw new IllegalStateException("Migration didn't properly handle categories_order(org.dordevex.dark.database.CategoryOrder).\n"
                                    + " Expected:\n" + _infoCategoriesOrder + "\n"
                                    + " Found:\n" + _existingCategoriesOrder);
                        }
                    }
                }, "1c8cbd375819dc6f1c341e9a0cb00b40", "71d9fe416fa11fb986c47549dfe056b5"));
        // The built configuration holds the context, name and RoomOpenHelper callback set above.
        // Nothing opens the file yet.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
        // The factory comes from the configuration, so the caller decides which
        // SupportSQLiteOpenHelper implementation actually opens the file. This class only supplies
        // the callback.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        // The database is opened lazily by the returned helper on first access, which is when the
        // delegate's create, upgrade and open steps run.
        return _helper;
    }

    // Lists the tables whose writes the tracker watches. Only tables named here produce change
    // notifications for observers.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // room_master_table is left out, so writes to it never notify observers. A misspelled name
        // here would name a table that does not exist.
        return new InvalidationTracker(this, "categories","channels","vods","vod_categories","events","hidden_categories","series_categories","series","hidden_vod_categories","vod_favs","hidden_series_categories","series_favs","series_recent","vod_recent","channel_favs","channels_views","categories_order");
    }

    // Uses double-checked locking so that only the first calls pay for synchronisation. Every
    // later call returns the stored instance without locking.
    @Override
    public MediaDao getDao() {
        // Fast path: once the field is set, the volatile read alone returns the existing DAO.
        if (iptvDao != null) {
            return iptvDao;
        } else {
            // Locks on this database object, so concurrent first calls are serialised with each
            // other.
            synchronized(this) {
                // Re-checks inside the lock. If threads A and B both saw null, A creates the DAO,
                // and B then finds it set here and returns A's instance instead of building a
                // second one.
                if(iptvDao == null) {
                    // The DAO receives this database, so all its queries run through the same open
                    // helper and invalidation tracker.
                    iptvDao = new CatalogDaoImpl(this);
                }
                // Returns from inside the lock, so the caller gets the value set by whichever
                // thread created it.
                return iptvDao;
            }
        }
    }
}
