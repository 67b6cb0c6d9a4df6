/*
 * Checks the DAO queries behind each film and series gallery list, on three rows parsed from ROWS
 * into both tables. Each test first sets favourites and visits through the records' own methods,
 * in an order that makes favourite, newest and recent order differ from catalogue order. It then
 * compares the id lists each query returns. The last test builds both details screens for id 2,
 * which the portal answers with 404, and checks that neither fills.
 */
package org.dordevex.dark.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.ActivitySeriesDetails;
import org.dordevex.dark.ActivityVodDetails;
import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.R;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.SeriesEntry;
import org.dordevex.dark.database.VodRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the film and series screens: the galleries' lists per category id, favourites, recents, unknown titles. */
@RunWith(RobolectricTestRunner.class)
public class VodRulesTest extends AppTestBase {
    // num, name, stream_id, added, category_id: ids 1-3 in catalogue order, added 300/100/200
    static final String ROWS = "[{\"num\":1,\"name\":\"Alpha\",\"stream_id\":1,\"added\":300,\"category_id\":\"10\",\"stream_icon\":\"a\"},"
            + "{\"num\":2,\"name\":\"Beta\",\"stream_id\":2,\"added\":100,\"category_id\":\"11\",\"stream_icon\":\"b\"},"
            + "{\"num\":3,\"name\":\"Gamma\",\"stream_id\":3,\"added\":200,\"category_id\":\"10\",\"stream_icon\":\"c\"}]";
    /**
     * Both fields are set again before each test, from the Robolectric application.
     */
    Context context;
    MediaDao dao;

    @Before
    public void fill() {
        context = RuntimeEnvironment.getApplication();
        dao = DatabaseFactory.getMediaDao(context);
        // The same JSON feeds both tables, so films and series share ids 1-3, names, added values
        // and categories.
        dao.replaceVods(new VodRecord().parseVods(ROWS));
        dao.replaceSeries(new SeriesEntry().parseSeries(ROWS));
    }

    static List<Integer> films(List<VodRecord> list) {
        List<Integer> ids = new ArrayList<>();
        for (VodRecord v : list) ids.add(v.getVodId());
        return ids;
    }

    static List<Integer> series(List<SeriesEntry> list) {
        List<Integer> ids = new ArrayList<>();
        for (SeriesEntry s : list) ids.add(s.getSeriesId());
        return ids;
    }

    @Test
    public void filmListsPerCategoryId() {
        // Saving 3, 1 and 2 and then deleting 2 leaves films 1 and 3 as favourites, which exists()
        // reads back.
        for (int id : new int[]{3, 1, 2}) dao.getVod(id).saveDetails(context);
        dao.getVod(2).delete(context);
        assertFalse(dao.getVod(2).exists(context));
        assertTrue(dao.getVod(1).exists(context));
        // Visits 2, 1, 2: film 2 appears once despite two visits, and its later visit puts it
        // first.
        for (int id : new int[]{2, 1, 2}) dao.getVod(id).recordVisit(context);

        assertEquals(List.of(1, 2, 3), films(dao.getAllVods()));                     // -1 ALL, catalogue order
        assertEquals(List.of(1, 3), films(dao.getFavouriteVods()));                   // 0 FAVORITES, newest first
        // Added values 300, 200 and 100 give the order 1, 3, 2.
        assertEquals(List.of(1, 3, 2), films(dao.getNewestVods()));                   // -2 NEWLY ADDED
        assertEquals(List.of(2, 1), films(dao.getRecentVods()));                      // -3 RECENTLY VIEWED, once each
        assertEquals(List.of(1, 3), films(dao.getVodsByCategory(10)));
        // The caller supplies the SQL LIKE wildcards; "%et%" matches only Beta.
        assertEquals(List.of(2), films(dao.searchAllVods("%et%")));
        assertEquals(List.of(3), films(dao.searchFavouriteVods("%amm%")));
        assertEquals(List.of(3), films(dao.searchNewestVods("%amm%")));
        assertEquals(List.of(1), films(dao.searchRecentVods("%lph%")));
        // Gamma is in category 10, so searching category 11 for it finds nothing.
        assertEquals(List.of(), films(dao.searchVodsByCategory(11, "%amm%")));
    }

    @Test
    public void seriesListsPerCategoryId() {
        // After adding 3 and 1, removing 3 and adding 2, the favourite series are 1 and 2.
        for (int id : new int[]{3, 1}) dao.getSeriesById(id).addToFavorites(context);
        dao.getSeriesById(3).removeFromFavorites(context);
        assertFalse(dao.getSeriesById(3).isFavorite(context));
        dao.getSeriesById(2).addToFavorites(context);
        for (int id : new int[]{2, 1, 2}) dao.getSeriesById(id).recordVisit(context);

        assertEquals(List.of(1, 2, 3), series(dao.getAllSeries()));                   // -1
        // They come back as 2 then 1, not in added order, which would put 1 first.
        assertEquals(List.of(2, 1), series(dao.getFavouriteSeries()));                // 0 favourites
        assertEquals(List.of(1, 3, 2), series(dao.getNewestSeries()));                // -2 newest
        assertEquals(List.of(2, 1), series(dao.getRecentSeries()));                   // -3 recently viewed
        assertEquals(List.of(1, 3), series(dao.getSeriesByCategoryId(10)));
        // Series search covers all three rows; "%amm%" matches only Gamma.
        assertEquals(List.of(3), series(dao.searchSeries("%amm%")));
        assertEquals(List.of(1), series(dao.searchFavouriteSeries("%lph%")));
        assertEquals(List.of(3), series(dao.searchNewestSeries("%amm%")));
        assertEquals(List.of(2), series(dao.searchRecentSeries("%et%")));
        assertEquals(List.of(3), series(dao.findSeriesInCategory(10, "%amm%")));
    }

    /** A title that the portal doesn't know (404) leaves its details screen loading, without a crash. */
    @Test
    public void unknownTitlesStayLoading() {
        // The logged-in state from the base class is set before the screens are built.
        loggedIn();
        Activity film = Robolectric.buildActivity(ActivityVodDetails.class, new Intent().putExtra("vodId", 2)).setup().get();
        Activity show = Robolectric.buildActivity(ActivitySeriesDetails.class, new Intent().putExtra("vodId", 2)).setup().get();
        // The condition only turns true at the deadline, so this waits two seconds of real time
        // for the portal to answer.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        // The title view only appears once details load, so null means both screens are still
        // loading.
        assertNull(film.findViewById(R.id.title));
        assertNull(show.findViewById(R.id.title));
    }
}
