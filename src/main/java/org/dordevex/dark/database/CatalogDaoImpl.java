package org.dordevex.dark.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MediaDao written by hand on Room's runtime, as MyDatabase_Impl creates it: one cursor mapping
 * per entity, values always bound as parameters, every list a mutable ArrayList. Keys bound as
 * nullif(?,0) let AUTOINCREMENT pick the id of a new row.
 */
public class CatalogDaoImpl implements MediaDao {
    private interface Row<T> { T map(Cursor c); }
    private interface Values<T> { Object[] of(T item); }

    // Live categories that menus show: hidden ones left out, in the order saved from the sidebar.
    private static final String VISIBLE = "SELECT c.* FROM categories c LEFT JOIN categories_order o ON o.category_id = c.category_id"
            + " WHERE c.category_id NOT IN (SELECT category_id FROM hidden_categories)";
    private static final String ORDERED = " ORDER BY o.`order` IS NULL, o.`order`, c.oid";
    // Gallery lists for films and series; %1$s the table, %2$s its favourites, %3$s their id
    // column, %4$s its recently viewed. The unfiltered lists bind "%".
    private static final String ALL = "SELECT * FROM %1$s WHERE name LIKE ? ORDER BY num";
    private static final String FAVOURITES = "SELECT t.* FROM %1$s t JOIN %2$s f ON f.%3$s = t.stream_id WHERE t.name LIKE ? ORDER BY f.id DESC";
    private static final String NEWEST = "SELECT * FROM %1$s WHERE name LIKE ? ORDER BY added DESC LIMIT 100";
    private static final String RECENT = "SELECT t.* FROM %1$s t JOIN %4$s r ON r.%3$s = t.stream_id WHERE t.name LIKE ? ORDER BY r.id DESC";
    private static final String IN_CATEGORY = "SELECT * FROM %1$s WHERE category_id = ? AND name LIKE ? ORDER BY num";

    private final RoomDatabase db;

    public CatalogDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    private static int i(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static String s(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private <T> List<T> list(Row<T> row, String sql, Object... args) {
        List<T> items = new ArrayList<>();
        try (Cursor c = db.query(sql, args)) {
            while (c.moveToNext()) items.add(row.map(c));
        }
        return items;
    }

    private <T> T first(Row<T> row, String sql, Object... args) {
        List<T> items = list(row, sql, args);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Runs sql once per item on one compiled statement, in one transaction. */
    private <T> void each(final String sql, final List<T> items, final Values<T> values) {
        db.runInTransaction(() -> {
            SupportSQLiteStatement statement = db.compileStatement(sql);
            for (T item : items) {
                SimpleSQLiteQuery.bind(statement, values.of(item));
                statement.executeUpdateDelete();
            }
        });
    }

    private void exec(String sql, Object... args) {
        each(sql, Collections.singletonList(args), a -> a);
    }

    /** Empties table and fills it with items, in one transaction. */
    private <T> void replace(String table, String sql, List<T> items, Values<T> values) {
        db.runInTransaction(() -> {
            exec("DELETE FROM " + table);
            each(sql, items, values);
        });
    }

    private static Category category(Cursor c) {
        Category x = new Category();
        x.oid = i(c, "oid");
        x.categoryId = i(c, "category_id");
        x.parentId = i(c, "parent_id");
        x.categoryName = s(c, "category_name");
        return x;
    }

    private static Channel channel(Cursor c) {
        Channel x = new Channel();
        x.populate(i(c, "num"), s(c, "name"), i(c, "stream_id"), s(c, "stream_icon"), i(c, "category_id"), s(c, "epg_channel_id"), 0, false);
        x.added = c.getLong(c.getColumnIndexOrThrow("added"));
        x.tvArchive = i(c, "tv_archive");
        return x;
    }

    private static EpgProgramme programme(Cursor c) {
        EpgProgramme x = new EpgProgramme();
        x.id = i(c, "id");
        x.start = c.getLong(c.getColumnIndexOrThrow("start"));
        x.stop = c.getLong(c.getColumnIndexOrThrow("stop"));
        x.channelId = s(c, "channel");
        x.title = s(c, "title");
        x.description = s(c, "description");
        return x;
    }

    // vods: vodId stream_id, title name, poster stream_icon; the other fields are named as their
    // columns.
    private static VodRecord vod(Cursor c) {
        VodRecord x = new VodRecord();
        x.setVodId(i(c, "stream_id"));
        x.setTitle(s(c, "name"));
        x.setPoster(s(c, "stream_icon"));
        x.setContainerExtension(s(c, "container_extension"));
        x.setCategoryId(i(c, "category_id"));
        x.setRating(s(c, "rating"));
        x.setNum(i(c, "num"));
        x.setAdded(i(c, "added"));
        return x;
    }

    private static SeriesEntry series(Cursor c) {
        SeriesEntry x = new SeriesEntry();
        x.num = i(c, "num");
        x.title = s(c, "name");
        x.seriesId = i(c, "stream_id");
        x.cover = s(c, "stream_icon");
        x.rating = s(c, "rating");
        x.added = c.getLong(c.getColumnIndexOrThrow("added"));
        x.categoryId = i(c, "category_id");
        x.containerExtension = s(c, "container_extension");
        return x;
    }

    private static ProgramRecord programRecord(Cursor c) {
        ProgramRecord x = new ProgramRecord();
        x.setPosition(i(c, "oid"));
        x.setLength(i(c, "category_id"));
        x.setLabel(s(c, "category_name"));
        return x;
    }

    private static Integer firstInt(Cursor c) {
        return c.getInt(0);
    }

    private List<VodRecord> vods(String sql, Object... args) {
        return list(CatalogDaoImpl::vod, String.format(sql, "vods", "vod_favs", "vod_id", "vod_recent"), args);
    }

    private List<SeriesEntry> seriesList(String sql, Object... args) {
        return list(CatalogDaoImpl::series, String.format(sql, "series", "series_favs", "series_id", "series_recent"), args);
    }

    // live categories

    @Override
    public List<Category> getCategoryList() {
        return list(CatalogDaoImpl::category, "SELECT * FROM categories ORDER BY oid");
    }

    /** The sidebar's Home group: visible top-level categories. */
    @Override
    public List<Category> getTopLevelCategories() {
        return list(CatalogDaoImpl::category, VISIBLE + " AND c.parent_id = 0" + ORDERED);
    }

    @Override
    public List<Category> getCategories() {
        return list(CatalogDaoImpl::category, VISIBLE + ORDERED);
    }

    /** The sidebar's Sports Pass group: visible sub-categories. */
    @Override
    public List<Category> getSubCategories() {
        return list(CatalogDaoImpl::category, VISIBLE + " AND c.parent_id != 0" + ORDERED);
    }

    @Override
    public List<Integer> getHiddenCategoryIds() {
        return list(CatalogDaoImpl::firstInt, "SELECT category_id FROM hidden_categories");
    }

    @Override
    public void deleteHiddenCategory(int categoryId) {
        exec("DELETE FROM hidden_categories WHERE category_id = ?", categoryId);
    }

    @Override
    public void insertHiddenCategory(HiddenCategory hiddenCategory) {
        exec("INSERT INTO hidden_categories (id, category_id) VALUES (nullif(?,0), ?)", hiddenCategory.id, hiddenCategory.categoryId);
    }

    @Override
    public void clearCategoryOrder() {
        exec("DELETE FROM categories_order");
    }

    @Override
    public void insertCategoryOrder(List<CategoryOrder> order) {
        each("INSERT OR REPLACE INTO categories_order (category_id, `order`) VALUES (?, ?)", order, x -> new Object[]{x.categoryId, x.order});
    }

    @Override
    public void replaceCategories(List<Category> categories) {
        replace("categories", "INSERT INTO categories (oid, category_id, parent_id, category_name) VALUES (nullif(?,0), ?, ?, ?)", categories,
                x -> new Object[]{x.oid, x.categoryId, x.parentId, x.categoryName});
    }

    @Override
    public void clearCategories() {
        exec("DELETE FROM categories");
    }

    // channels

    /** Replaces all channels; number has no key of its own in the answer and repeats num. */
    @Override
    public void refreshChannels(List<Channel> channels) {
        replace("channels", "INSERT OR REPLACE INTO channels (num, number, name, stream_id, stream_icon, added, category_id, tv_archive, epg_channel_id)"
                + " VALUES (?,?,?,?,?,?,?,?,?)", channels,
                x -> new Object[]{x.num, x.num, x.name, x.streamId, x.streamIcon, x.added, x.categoryId, x.tvArchive, x.epgChannelId});
    }

    @Override
    public void clearChannels() {
        exec("DELETE FROM channels");
    }

    /** Category -1 gives the favourite channels. */
    @Override
    public List<Channel> getChannelsByCategory(int categoryId) {
        return list(CatalogDaoImpl::channel, "SELECT * FROM channels WHERE category_id = ?1"
                + " OR (?1 = -1 AND stream_id IN (SELECT channel_id FROM channel_favs)) ORDER BY num", categoryId);
    }

    @Override
    public ChannelViews getChannelViews(int channelNum) {
        return first(c -> new ChannelViews(i(c, "channel_num"), i(c, "views"), i(c, "last_viewed_at")),
                "SELECT * FROM channels_views WHERE channel_num = ? LIMIT 1", channelNum);
    }

    @Override
    public void insertChannelViews(ChannelViews record) {
        exec("INSERT OR REPLACE INTO channels_views (channel_num, views, last_viewed_at) VALUES (?,?,?)", record.channelNum, record.views, record.lastViewedAt);
    }

    /** Counts one more watch of the channel and stores its time. */
    @Override
    public void addChannelView(int channelNum, int lastViewedAt) {
        exec("UPDATE channels_views SET views = views + 1, last_viewed_at = ?2 WHERE channel_num = ?1", channelNum, lastViewedAt);
    }

    @Override
    public ChannelFavorite getChannelFavorite(int streamId) {
        return first(c -> {
            ChannelFavorite x = new ChannelFavorite();
            x.id = i(c, "id");
            x.channelId = i(c, "channel_id");
            return x;
        }, "SELECT * FROM channel_favs WHERE channel_id = ? LIMIT 1", streamId);
    }

    @Override
    public void insertChannelFavorite(ChannelFavorite favorite) {
        exec("INSERT INTO channel_favs (id, channel_id) VALUES (nullif(?,0), ?)", favorite.id, favorite.channelId);
    }

    @Override
    public void deleteChannelFavorite(int streamId) {
        exec("DELETE FROM channel_favs WHERE channel_id = ?", streamId);
    }

    // events

    @Override
    public List<EpgProgramme> getAllProgrammes() {
        return list(CatalogDaoImpl::programme, "SELECT * FROM events ORDER BY channel, start");
    }

    @Override
    public void replaceEpgProgrammes(List<EpgProgramme> programmes) {
        replace("events", "INSERT INTO events (id, start, stop, channel, title, description) VALUES (nullif(?,0),?,?,?,?,?)", programmes,
                x -> new Object[]{x.id, x.start, x.stop, x.channelId, x.title, x.description});
    }

    @Override
    public void clearProgrammes() {
        exec("DELETE FROM events");
    }

    // films

    @Override
    public VodRecord getVod(int vodId) {
        return first(CatalogDaoImpl::vod, "SELECT * FROM vods WHERE stream_id = ? LIMIT 1", vodId);
    }

    /** Films related to one: those of its category. */
    @Override
    public List<VodRecord> getRelatedVods(int categoryId) {
        return list(CatalogDaoImpl::vod, "SELECT * FROM vods WHERE category_id = ?", categoryId);
    }

    /** The film's favourite row (vod_favs), or null. */
    @Override
    public SortState getCategoryOrder(int vodId) {
        return first(c -> {
            SortState x = new SortState();
            x.setSortIndex(i(c, "vod_id"));
            x.setSortOrder(i(c, "id"));
            return x;
        }, "SELECT * FROM vod_favs WHERE vod_id = ? LIMIT 1", vodId);
    }

    @Override
    public void insertEntry(SortState favorite) {
        exec("INSERT INTO vod_favs (id, vod_id) VALUES (nullif(?,0), ?)", favorite.getSortOrder(), favorite.getSortIndex());
    }

    @Override
    public void deleteCategory(int vodId) {
        exec("DELETE FROM vod_favs WHERE vod_id = ?", vodId);
    }

    @Override
    public void deleteVodRecent(int vodId) {
        exec("DELETE FROM vod_recent WHERE vod_id = ?", vodId);
    }

    /** Adds a recently viewed row (vod_recent) for the film id held in vodId. */
    @Override
    public void insertVodVisit(VodVisit visit) {
        exec("INSERT INTO vod_recent (id, vod_id, created_at) VALUES (nullif(?,0), ?, ?)", visit.getId(), visit.getVodId(), visit.getCreatedAt());
    }

    @Override
    public List<ProgramRecord> getVodCategories() {
        return list(CatalogDaoImpl::programRecord, "SELECT * FROM vod_categories WHERE category_id NOT IN (SELECT category_id FROM hidden_vod_categories) ORDER BY oid");
    }

    @Override
    public List<ProgramRecord> getAllVodCategories() {
        return list(CatalogDaoImpl::programRecord, "SELECT * FROM vod_categories ORDER BY oid");
    }

    @Override
    public List<Integer> getHiddenVodCategoryIds() {
        return list(CatalogDaoImpl::firstInt, "SELECT category_id FROM hidden_vod_categories");
    }

    @Override
    public void hideVodCategory(int categoryId) {
        exec("INSERT INTO hidden_vod_categories (category_id) VALUES (?)", categoryId);
    }

    @Override
    public void showVodCategory(int categoryId) {
        exec("DELETE FROM hidden_vod_categories WHERE category_id = ?", categoryId);
    }

    @Override
    public void replaceVodCategories(List<ProgramRecord> categories) {
        replace("vod_categories", "INSERT INTO vod_categories (oid, category_id, category_name) VALUES (nullif(?,0), ?, ?)", categories,
                x -> new Object[]{x.getPosition(), x.getLength(), x.getLabel()});
    }

    @Override
    public void replaceVods(List<VodRecord> vods) {
        replace("vods", "INSERT OR REPLACE INTO vods (num, name, stream_id, stream_icon, rating, added, category_id, container_extension) VALUES (?,?,?,?,?,?,?,?)", vods,
                x -> new Object[]{x.getNum(), x.getTitle(), x.getVodId(), x.getPoster(), x.getRating(), x.getAdded(), x.getCategoryId(), x.getContainerExtension()});
    }

    @Override
    public List<VodRecord> getFavouriteVods() {
        return vods(FAVOURITES, "%");
    }

    @Override
    public List<VodRecord> searchFavouriteVods(String like) {
        return vods(FAVOURITES, like);
    }

    @Override
    public List<VodRecord> getAllVods() {
        return vods(ALL, "%");
    }

    @Override
    public List<VodRecord> searchAllVods(String like) {
        return vods(ALL, like);
    }

    @Override
    public List<VodRecord> getNewestVods() {
        return vods(NEWEST, "%");
    }

    @Override
    public List<VodRecord> searchNewestVods(String like) {
        return vods(NEWEST, like);
    }

    @Override
    public List<VodRecord> getRecentVods() {
        return vods(RECENT, "%");
    }

    @Override
    public List<VodRecord> searchRecentVods(String like) {
        return vods(RECENT, like);
    }

    @Override
    public List<VodRecord> getVodsByCategory(int categoryId) {
        return vods(IN_CATEGORY, categoryId, "%");
    }

    @Override
    public List<VodRecord> searchVodsByCategory(int categoryId, String like) {
        return vods(IN_CATEGORY, categoryId, like);
    }

    // series

    @Override
    public void replaceSeriesCategories(List<ProgramRecord> categories) {
        replace("series_categories", "INSERT INTO series_categories (oid, category_id, category_name) VALUES (nullif(?,0), ?, ?)", categories,
                x -> new Object[]{x.getPosition(), x.getLength(), x.getLabel()});
    }

    @Override
    public void replaceSeries(List<SeriesEntry> series) {
        replace("series", "INSERT OR REPLACE INTO series (num, name, stream_id, stream_icon, rating, added, category_id, container_extension) VALUES (?,?,?,?,?,?,?,?)", series,
                x -> new Object[]{x.num, x.title, x.seriesId, x.cover, x.rating, x.added, x.categoryId, x.containerExtension});
    }

    @Override
    public SeriesEntry getSeriesById(int seriesId) {
        return first(CatalogDaoImpl::series, "SELECT * FROM series WHERE stream_id = ? LIMIT 1", seriesId);
    }

    /** Runs any statement; the cursor is stepped (counted) so that a write takes effect. */
    @Override
    public int executeRawQuery(SupportSQLiteQuery query) {
        try (Cursor c = db.query(query)) {
            return c.getCount();
        }
    }

    @Override
    public void insertVisit(Visit visit) {
        exec("INSERT INTO series_recent (id, series_id, created_at) VALUES (nullif(?,0), ?, ?)", visit.id, visit.itemId, visit.createdAt);
    }

    @Override
    public void deleteSeriesRecent(int seriesId) {
        exec("DELETE FROM series_recent WHERE series_id = ?", seriesId);
    }

    @Override
    public boolean isSeriesFavorite(int seriesId) {
        return first(CatalogDaoImpl::firstInt, "SELECT 1 FROM series_favs WHERE series_id = ? LIMIT 1", seriesId) != null;
    }

    @Override
    public void insertSeriesFavorite(int seriesId) {
        exec("INSERT INTO series_favs (series_id) VALUES (?)", seriesId);
    }

    @Override
    public void deleteSeriesFavorite(int seriesId) {
        exec("DELETE FROM series_favs WHERE series_id = ?", seriesId);
    }

    @Override
    public List<SeriesEntry> getAllSeries() {
        return seriesList(ALL, "%");
    }

    @Override
    public List<SeriesEntry> searchSeries(String like) {
        return seriesList(ALL, like);
    }

    @Override
    public List<SeriesEntry> getFavouriteSeries() {
        return seriesList(FAVOURITES, "%");
    }

    @Override
    public List<SeriesEntry> searchFavouriteSeries(String like) {
        return seriesList(FAVOURITES, like);
    }

    @Override
    public List<SeriesEntry> getNewestSeries() {
        return seriesList(NEWEST, "%");
    }

    @Override
    public List<SeriesEntry> searchNewestSeries(String like) {
        return seriesList(NEWEST, like);
    }

    @Override
    public List<SeriesEntry> getRecentSeries() {
        return seriesList(RECENT, "%");
    }

    @Override
    public List<SeriesEntry> searchRecentSeries(String like) {
        return seriesList(RECENT, like);
    }

    @Override
    public List<SeriesEntry> getSeriesByCategoryId(int categoryId) {
        return seriesList(IN_CATEGORY, categoryId, "%");
    }

    @Override
    public List<SeriesEntry> findSeriesInCategory(int categoryId, String like) {
        return seriesList(IN_CATEGORY, categoryId, like);
    }
}
