/*
 * Every query the app's data classes run goes through this interface; callers get it from
 * DatabaseFactory.getMediaDao, which hands out the DAO of one shared database. The methods are
 * grouped by table family, and most families pair an insert or replace with a matching clear or
 * delete. Some callers depend on call order: SeriesEntry.recordVisit calls deleteSeriesRecent
 * before insertVisit, so the series' old recent row is removed before the new visit is written.
 */
package org.dordevex.dark.database;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

/**
 * The app's one DAO (implemented by CatalogDaoImpl). The VodRecord/SeriesEntry favourite
 * methods use vod_favs/series_favs. Lists are mutable.
 */
public interface MediaDao {
    // live categories: categories, hidden_categories, categories_order
    List<Category> getCategoryList();
    List<Category> getTopLevelCategories();
    List<Category> getCategories();
    List<Category> getSubCategories();
    List<Integer> getHiddenCategoryIds();
    void deleteHiddenCategory(int categoryId);
    void insertHiddenCategory(HiddenCategory hiddenCategory);
    /**
     * clearCategoryOrder and insertCategoryOrder act on categories_order, whose CategoryOrder rows
     * pair a category id with a sidebar position.
     */
    void clearCategoryOrder();
    void insertCategoryOrder(List<CategoryOrder> order);
    void replaceCategories(List<Category> categories);
    void clearCategories();

    // channels, channels_views, channel_favs
    void refreshChannels(List<Channel> channels);
    void clearChannels();
    List<Channel> getChannelsByCategory(int categoryId);
    /**
     * Views rows are keyed by the channel's num (Channel.getNumber), while the favourite methods
     * below take the stream id; the two keys are not interchangeable.
     */
    ChannelViews getChannelViews(int channelNum);
    void insertChannelViews(ChannelViews record);
    void addChannelView(int channelNum, int lastViewedAt);
    /**
     * Takes the stream id, matching ChannelFavorite.setChannelId.
     */
    ChannelFavorite getChannelFavorite(int streamId);
    void insertChannelFavorite(ChannelFavorite favorite);
    void deleteChannelFavorite(int streamId);

    // events
    List<EpgProgramme> getAllProgrammes();
    void replaceEpgProgrammes(List<EpgProgramme> programmes);
    void clearProgrammes();

    // vods, vod_favs, vod_recent, vod_categories, hidden_vod_categories
    VodRecord getVod(int vodId);
    List<VodRecord> getRelatedVods(int categoryId);
    SortState getCategoryOrder(int vodId);
    void insertEntry(SortState favorite);
    void deleteCategory(int vodId);
    /**
     * Takes the film id, the same value VodVisit.setVodId stores.
     */
    void deleteVodRecent(int vodId);
    void insertVodVisit(VodVisit visit);
    List<ProgramRecord> getVodCategories();
    List<ProgramRecord> getAllVodCategories();
    List<Integer> getHiddenVodCategoryIds();
    void hideVodCategory(int categoryId);
    void showVodCategory(int categoryId);
    void replaceVodCategories(List<ProgramRecord> categories);
    void replaceVods(List<VodRecord> vods);
    // gallery ids: -1 all, 0 favourites, -2 newly added, -3 recently viewed, else a category
    List<VodRecord> getFavouriteVods();
    List<VodRecord> searchFavouriteVods(String like);
    List<VodRecord> getAllVods();
    List<VodRecord> searchAllVods(String like);
    List<VodRecord> getNewestVods();
    List<VodRecord> searchNewestVods(String like);
    List<VodRecord> getRecentVods();
    List<VodRecord> searchRecentVods(String like);
    List<VodRecord> getVodsByCategory(int categoryId);
    List<VodRecord> searchVodsByCategory(int categoryId, String like);

    // series, series_favs, series_recent, series_categories
    void replaceSeriesCategories(List<ProgramRecord> categories);
    void replaceSeries(List<SeriesEntry> series);
    SeriesEntry getSeriesById(int seriesId);
    /**
     * Runs the given query as built by the caller and returns its int result.
     */
    int executeRawQuery(SupportSQLiteQuery query);
    void insertVisit(Visit visit);
    void deleteSeriesRecent(int seriesId);
    /**
     * SeriesEntry.isFavorite, addToFavorites and removeFromFavorites pass straight through to
     * these three, using the series id.
     */
    boolean isSeriesFavorite(int seriesId);
    void insertSeriesFavorite(int seriesId);
    void deleteSeriesFavorite(int seriesId);
    // gallery ids as for films
    List<SeriesEntry> getAllSeries();
    List<SeriesEntry> searchSeries(String like);
    List<SeriesEntry> getFavouriteSeries();
    List<SeriesEntry> searchFavouriteSeries(String like);
    List<SeriesEntry> getNewestSeries();
    List<SeriesEntry> searchNewestSeries(String like);
    List<SeriesEntry> getRecentSeries();
    List<SeriesEntry> searchRecentSeries(String like);
    List<SeriesEntry> getSeriesByCategoryId(int categoryId);
    List<SeriesEntry> findSeriesInCategory(int categoryId, String like);
}
