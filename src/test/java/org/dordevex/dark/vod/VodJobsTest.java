/*
 * Runs the film, series and category-management screens end to end on a landscape TV-sized
 * display. Before every test the database is refreshed, and the helpers then drive the screens:
 * reading menu rows through their adapters, clicking rows by label, clicking posters and reading
 * the vodId each one opens, typing searches, sending remote keys and waiting for details to fill.
 * Every click is checked through the next activity intent the screen started, which is consumed as
 * it is read. Favourite and recent lists are checked by building the galleries again after the
 * details screens change them.
 */
package org.dordevex.dark.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.ActivityManageCategory;
import org.dordevex.dark.ActivityManageVodCategory;
import org.dordevex.dark.ActivitySeriesDetails;
import org.dordevex.dark.ActivitySeriesGallery;
import org.dordevex.dark.ActivityVodDetails;
import org.dordevex.dark.ActivityVod;
import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.R;
import org.dordevex.dark.TvActivity;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.SeriesEntry;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 11 jobs 3-5 (films, series, category management), each from a DB filled by ChannelLoader.refreshAll. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class VodJobsTest extends AppTestBase {
    /**
     * Template for the playback URLs the details screens hand to the player: kind, stream id,
     * container extension. For example, movie, 1002 and mkv give .../movie/USER/PASSWORD/1002.mkv.
     */
    static final String MEDIA = "http://streamhost.example/%s/" + USER + "/" + PASSWORD + "/%d.%s";

    @Before
    public void refresh() {
        // refreshed() is inherited from AppTestBase; running it before every test gives each test
        // the same starting database.
        refreshed();
    }

    /**
     * Pops the next intent the screen started, or null if none is queued; each call consumes it,
     * so a test calls it once per expected start.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Builds, creates and resumes the screen with a category_id extra, the extra the gallery tests
     * use to pick what a gallery lists.
     */
    static <T extends Activity> T start(Class<T> type, String categoryId) {
        return Robolectric.buildActivity(type, new Intent().putExtra("category_id", categoryId)).setup().get();
    }

    /** The menu of that id, or the screen's only view when it is a list. */
    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // When no view has that id, falls back to the first child of the content frame, which is
        // how id 0 reaches a list-only screen.
        return (ListView) (v != null ? v : ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The rows that a menu shows. */
    static List<String> rows(Activity a, int id) {
        ListView list = list(a, id);
        List<String> out = new ArrayList<>();
        // Rows are built from the adapter with no recycled view, so every row is counted, not only
        // those on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row is either a TextView itself or holds one with id textview.
            out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.textview))).getText().toString());
        }
        return out;
    }

    /** Clicks the menu row of that label and builds the screen that it starts. */
    static Activity click(Activity a, int id, String label) throws Exception {
        // The position comes from the labels that rows() reads, so a row is clicked by its text,
        // not by a fixed index.
        shadowOf(list(a, id)).performItemClick(rows(a, id).indexOf(label));
        Intent intent = next(a);
        // Null when the click started nothing, as when a category is toggled in place; otherwise
        // the started screen is built through the inherited launch().
        return intent == null ? null : launch(intent);
    }

    /** Clicks every poster of a gallery and returns the ids that they open. */
    static List<Integer> posters(Activity gallery) {
        // Idles the main looper first, so pending work that fills the grid has run before its
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = gallery.findViewById(R.id.tv_recycler_view);
        List<Integer> ids = new ArrayList<>();
        // Only views attached to the grid are clicked, so the list holds the shown posters in grid
        // order; getIntExtra gives 0 when an intent has no vodId.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            ids.add(next(gallery).getIntExtra("vodId", 0));
        }
        return ids;
    }

    /** Focuses the first poster and presses the remote's OK key on it; returns what it starts. */
    static Intent ok(Activity gallery) {
        ((ViewGroup) gallery.findViewById(R.id.tv_recycler_view)).getChildAt(0).requestFocus();
        // A down event and then an up event, as one press of the remote's centre key.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        return next(gallery);
    }

    /** Presses the remote's keys on the grid itself, as when it shows no poster. */
    static void press(Activity gallery, int... keys) {
        // Focus goes to the grid itself, so the keys reach it even when it has no poster; callers
        // then check with next() that nothing started.
        gallery.findViewById(R.id.tv_recycler_view).requestFocus();
        for (int key : keys) {
            gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    static List<Integer> search(Activity gallery, String query) {
        ((SearchView) gallery.findViewById(R.id.search)).setQuery(query, true);
        return posters(gallery);
    }

    /** Builds a details screen and waits for the portal's info to fill it. */
    static Activity details(Intent intent) throws Exception {
        Activity details = launch(intent);
        // The title view only appears once the portal's reply has filled the screen, so its
        // presence is the signal to go on.
        waitFor(() -> details.findViewById(R.id.title) != null);
        return details;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view and returns the URL that it hands to the player. */
    static String play(Activity a, View view) {
        view.performClick();
        Intent play = next(a);
        // The player is started with an ACTION_VIEW intent whose data string is the media URL
        // compared against MEDIA.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        return play.getDataString();
    }

    static boolean hearted(Activity a) {
        // Compares the resource the heart's background was created from; heart_active means the
        // title is a favourite.
        return shadowOf(a.findViewById(R.id.favorite).getBackground()).getCreatedFromResId() == R.drawable.heart_active;
    }

    @Test
    public void films() throws Exception {
        Activity vod = Robolectric.buildActivity(ActivityVod.class).setup().get();
        // Four fixed entries come before the category names, in this order.
        assertEquals(List.of("ALL", "FAVORITES", "NEWLY ADDED", "RECENTLY VIEWED", "Drama", "Comedy"), rows(vod, R.id.mainMenu));
        assertEquals(List.of(1001, 1002, 1003), posters(click(vod, R.id.mainMenu, "ALL")));
        // NEWLY ADDED shows the same three films as ALL, in the reverse order.
        assertEquals(List.of(1003, 1002, 1001), posters(click(vod, R.id.mainMenu, "NEWLY ADDED")));
        assertEquals(List.of(1003), posters(click(vod, R.id.mainMenu, "Comedy")));
        Activity drama = click(vod, R.id.mainMenu, "Drama");
        assertEquals(List.of(1001, 1002), posters(drama));
        // A search with no match empties the grid, and right then OK on the empty grid must start
        // nothing.
        assertEquals(List.of(), search(drama, "nothing"));
        press(drama, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(next(drama));
        // "harb" finds Quiet Harbour, so the search matches part of a title regardless of letter
        // case.
        assertEquals(List.of(1002), search(drama, "harb"));

        // After that search 1002 is the only poster, so OK on the first poster opens its details.
        Activity film = details(ok(drama));
        assertEquals(List.of("Quiet Harbour", " (2018)", "1h 37m", "B. Director", "Drama, Mystery", "A fishing town keeps a secret."),
                List.of(text(film, R.id.title), text(film, R.id.year), text(film, R.id.runtime), text(film, R.id.directedby),
                        text(film, R.id.genre), text(film, R.id.overview)));
        assertEquals(String.format(MEDIA, "movie", 1002, "mkv"), play(film, film.findViewById(R.id.playvideo)));
        assertEquals("https://www.youtube.com/watch?v=def456", play(film, film.findViewById(R.id.trailer)));
        assertFalse(hearted(film));
        film.findViewById(R.id.favorite).performClick();
        assertTrue(hearted(film));
        // Hearting the film puts it in FAVORITES, and since its details were opened it also
        // appears in RECENTLY VIEWED.
        assertEquals(List.of(1002), posters(click(vod, R.id.mainMenu, "FAVORITES")));
        assertEquals(List.of(1002), posters(click(vod, R.id.mainMenu, "RECENTLY VIEWED")));
        film.findViewById(R.id.favorite).performClick();
        assertFalse(hearted(film));
        assertEquals(List.of(), posters(click(vod, R.id.mainMenu, "FAVORITES")));

        ViewGroup related = film.findViewById(R.id.related);
        assertEquals(2, related.getChildCount());
        related.getChildAt(0).performClick();
        Activity other = details(next(film));
        // The check accepts either title, so it does not fix which related title comes first.
        assertTrue(List.of("Quiet Harbour", "The Long Road").contains(text(other, R.id.title)));
    }

    @Test
    public void series() throws Exception {
        MediaDao dao = DatabaseFactory.getMediaDao(RuntimeEnvironment.getApplication());
        List<SeriesEntry> all = dao.getAllSeries();
        // The existing rows are read and passed back with the new row, so the table ends up with
        // both series in category 20.
        all.addAll(new SeriesEntry().parseSeries("[{\"num\":2,\"name\":\"Dock Days\",\"stream_id\":5002,\"stream_icon\":\"none\",\"category_id\":\"20\"}]"));
        dao.replaceSeries(all);
        Activity gallery = start(ActivitySeriesGallery.class, "20");
        assertEquals(List.of(5001, 5002), posters(gallery));
        assertEquals(List.of(), search(gallery, "nothing"));
        press(gallery, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(next(gallery));
        assertEquals(List.of(5002), search(gallery, "dock"));
        assertEquals(5002, ok(gallery).getIntExtra("vodId", 0));
        // The search is replaced, not narrowed further: "watch" leaves only 5001, whose details OK
        // then opens.
        assertEquals(List.of(5001), search(gallery, "watch"));
        ActivitySeriesDetails show = (ActivitySeriesDetails) details(ok(gallery));
        assertEquals(List.of("Harbour Watch", " (2020)", "D. Showrunner", "Crime", "Detectives patrol the docks."),
                List.of(text(show, R.id.title), text(show, R.id.year), text(show, R.id.directedby), text(show, R.id.genre),
                        text(show, R.id.overview)));

        ViewGroup seasons = show.findViewById(R.id.related), episodes = show.findViewById(R.id.episodes);
        assertEquals(2, seasons.getChildCount());
        // The second season holds one episode, and its URL uses the episode id 50021 with mkv.
        seasons.getChildAt(1).performClick();
        assertEquals(1, episodes.getChildCount());
        assertEquals(String.format(MEDIA, "series", 50021, "mkv"), play(show, episodes.getChildAt(0)));
        // Back does not finish the details screen here; it keeps the season view visible, so the
        // test can go back to season one and its two episodes.
        show.onBackPressed();
        assertFalse(show.isFinishing());
        assertEquals(View.VISIBLE, show.findViewById(R.id.season).getVisibility());
        seasons.getChildAt(0).performClick();
        assertEquals(2, episodes.getChildCount());

        assertFalse(hearted(show));
        show.findViewById(R.id.favorite).performClick();
        assertTrue(hearted(show));
        // Category id 0 lists the favourite series, so the hearted series appears there and is
        // gone once unhearted.
        assertEquals(List.of(5001), posters(start(ActivitySeriesGallery.class, "0")));
        show.findViewById(R.id.favorite).performClick();
        assertFalse(hearted(show));
        assertEquals(List.of(), posters(start(ActivitySeriesGallery.class, "0")));
    }

    /** Info with empty images and without a backdrop, trailer, date or episode poster still fills the details. */
    @Test
    public void detailsWithMissingFields() throws Exception {
        // loadVodDetails is then called directly with a hand-made reply, bypassing the portal.
        ActivityVodDetails film = (ActivityVodDetails) details(new Intent(RuntimeEnvironment.getApplication(), ActivityVodDetails.class).putExtra("vodId", 1002));
        film.loadVodDetails(new JSONObject("{\"movie_image\":\"\",\"backdrop_path\":[\"\"],\"plot\":\"P\",\"releasedate\":\"2018\","
                + "\"youtube_trailer\":\"t\",\"duration_secs\":60,\"director\":\"D\",\"genre\":\"G\"}"));
        // The year is shown as " (year)" and the genre as given, even though the image fields are
        // empty.
        assertEquals(List.of(" (2018)", "G"), List.of(text(film, R.id.year), text(film, R.id.genre)));

        ActivitySeriesDetails show = (ActivitySeriesDetails) details(new Intent(RuntimeEnvironment.getApplication(), ActivitySeriesDetails.class).putExtra("vodId", 5001));
        // showSeriesDetails gets a reply whose info has no release date, an empty backdrop list
        // and episodes with an empty or missing image.
        show.showSeriesDetails(new JSONObject("{\"info\":{\"cover\":\"\",\"backdrop_path\":[],\"plot\":\"P\",\"director\":\"D\"},"
                + "\"seasons\":[{\"season_number\":1,\"cover\":\"\"}],\"episodes\":{\"1\":[{\"id\":7,\"episode_num\":1,\"info\":{\"movie_image\":\"\"}},"
                + "{\"id\":8,\"episode_num\":2,\"info\":{}}]}}"));
        // With no release date the year view stays empty, while plot and director still fill.
        assertEquals(List.of("", "P", "D"), List.of(text(show, R.id.year), text(show, R.id.overview), text(show, R.id.directedby)));
        ((ViewGroup) show.findViewById(R.id.related)).getChildAt(0).performClick();
        ViewGroup episodes = show.findViewById(R.id.episodes);
        // Neither episode's info names a container, and both are played as mp4, so ids 7 and 8
        // give .../7.mp4 and .../8.mp4.
        assertEquals(List.of(String.format(MEDIA, "series", 7, "mp4"), String.format(MEDIA, "series", 8, "mp4")),
                List.of(play(show, episodes.getChildAt(0)), play(show, episodes.getChildAt(1))));
    }

    @Test
    public void manageCategories() throws Exception {
        Activity live = Robolectric.buildActivity(ActivityManageCategory.class).setup().get();
        String first = rows(live, android.R.id.list).get(0);
        click(live, android.R.id.list, first);
        assertFalse(rows(Robolectric.buildActivity(TvActivity.class).setup().get(), R.id.mainMenu).contains(first));
        // Id 0 matches no view, so list() takes the screen's only list; on a freshly built screen
        // the hidden category's row is not checked.
        assertFalse(list(Robolectric.buildActivity(ActivityManageCategory.class).setup().get(), 0).isItemChecked(0));
        click(live, android.R.id.list, first);
        assertTrue(rows(Robolectric.buildActivity(TvActivity.class).setup().get(), R.id.mainMenu).contains(first));

        Activity films = Robolectric.buildActivity(ActivityManageVodCategory.class).setup().get();
        // Only the film categories, not the fixed menu entries, are offered for hiding.
        assertEquals(List.of("Drama", "Comedy"), rows(films, android.R.id.list));
        click(films, android.R.id.list, "Drama");
        assertFalse(rows(Robolectric.buildActivity(ActivityVod.class).setup().get(), R.id.mainMenu).contains("Drama"));
        click(films, android.R.id.list, "Drama");
        assertTrue(rows(Robolectric.buildActivity(ActivityVod.class).setup().get(), R.id.mainMenu).contains("Drama"));
    }
}
