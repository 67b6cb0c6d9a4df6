/*
 * Tests the guide screen's sidebar and dialogs in a landscape 960x540 dp configuration. D-pad keys
 * are sent as a remote would send them. Covered are choosing and reordering categories, search,
 * favourites through the long-press options, the parental PIN setup and check on the adult
 * category, and scheduling a programme. start() must run first in each test, because it sets the
 * activity and guide fields that every helper uses. A null PIN leaves none stored, and the tests
 * using it first handle a PIN setup dialog. The key helpers advance the main looper's virtual
 * clock, so the time a key is held decides whether it counts as a long press.
 */
package org.dordevex.dark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.menu.SidebarAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.melravel.tvepg.epg.EPG;
import se.melravel.tvepg.epg.model.Channel;

/** Issue 9, jobs 5-8: the sidebar, favourites, the parental PIN and the schedule in SplashActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SidebarJobsTest extends AppTestBase {
    /**
     * Set by start() and shared by all helpers for the rest of the test.
     */
    private SplashActivity activity;
    private EPG epg;

    /** Fills the DB from the portal as the sync does, then starts the guide and waits for its data. */
    private void start(String pin) {
        refreshed();
        // The PIN has to be stored before the activity is built, so that setup skips asking for a
        // new one.
        if (pin != null) new PrefsHelper(RuntimeEnvironment.getApplication()).setPref("pin", pin);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        epg = activity.getEpgView();
        // Waits only for data to be present; tests then read channels by index.
        waitFor(() -> epg.getEPGData() != null);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < epg.getEPGData().getChannelCount(); i++) names.add(epg.getEPGData().getChannel(i).getName());
        return names;
    }

    private ExpandableListView openSidebar() {
        // A left press on the guide moves focus into the sidebar menu.
        key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        return activity.findViewById(R.id.expandable_menu);
    }

    /** Presses a key on the focused view, held for the given time. */
    private void key(int code, long heldMs) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The key stays down for heldMs plus 50 ms of virtual time; 800 gives 850 ms between down
        // and up, which the reordering test uses as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs + 50));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Lets whatever the release triggers run before the next key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Moves down the menu to a flat position and clicks it. */
    private void choose(ExpandableListView menu, int flat) {
        while (menu.getSelectedItemPosition() < flat) key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
        while (menu.getSelectedItemPosition() > flat) key(KeyEvent.KEYCODE_DPAD_UP, 0);
        // The loops above step the selection one key press at a time until it equals flat. Flat
        // counts every visible row, so the numbers shift whenever a group expands or collapses.
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
    }

    @Test
    public void sidebarSearchesAndLoadsCategories() {
        start("1234");
        ExpandableListView menu = openSidebar();
        choose(menu, 1); // Favorites
        // Favourites is shown under category id -1, the same group key the reload test uses.
        assertEquals(-1, epg.getCategoryId());
        choose(menu, 3); // Special Events
        assertEquals(List.of("Event Live"), names());
        choose(menu, 4); // Home expands: News, Sports, Kids, Special Events, Adult
        choose(menu, 6); // Sports
        assertEquals(List.of("Sport One"), names());
        key(KeyEvent.KEYCODE_DPAD_UP, 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER, 800); // a long press on News starts reordering
        // The long press on News put the sidebar into edit mode; the next down press moves the
        // category and centre saves it.
        assertTrue(activity.getSidebar().editMode);
        key(KeyEvent.KEYCODE_DPAD_DOWN, 0); // moves it below Sports
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0); // saves
        assertFalse(activity.getSidebar().editMode);
        List<String> order = new ArrayList<>();
        for (Category c : DatabaseFactory.getMediaDao(activity).getTopLevelCategories()) order.add(c.getCategoryName());
        // Only the first three top-level categories are compared, which is enough to show News
        // moved below Sports.
        assertEquals(List.of("Sports", "News", "Kids"), order.subList(0, 3));
        choose(menu, 10); // Sports Pass expands, Home collapses
        choose(menu, 6); // Sports Pass
        assertEquals(List.of("Pass Arena"), names());
        choose(menu, 0); // Search
        android.widget.SearchView search = activity.findViewById(R.id.searchView);
        // Submits the query at once instead of waiting for more typing.
        search.setQuery("news", true);
        ListView results = activity.findViewById(R.id.search_result);
        // Search results are filled on the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.getAdapter().getCount());
        // Playing a result switches to fullscreen and stores that channel's number under
        // lastt_viewd_channel.
        results.performItemClick(null, 1, 1);
        assertTrue(activity.fullscreen);
        assertEquals(String.valueOf(activity.searchManager.getSearchResult().get(1).getNumber()),
                new PrefsHelper(activity).getPref("lastt_viewd_channel"));
    }

    /** Long-presses the video area, which opens the guide's options for the focused channel, and picks one. */
    private void option(String label) {
        // The long click offers options for the focused channel, not for the playing one.
        activity.findViewById(R.id.video_touch).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        // Clicks every item whose text equals the label; a missing label clicks nothing.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).equals(label)) shadowOf(options).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsAddAndRemoveFavourites() {
        start("1234");
        // Moves focus to row 1 so the option applies to a channel other than the one playing.
        key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
        String focused = epg.getEPGData().getChannel(1).getName();
        option("Add to favourites");
        ExpandableListView menu = openSidebar();
        choose(menu, 1); // Favorites
        assertEquals(List.of(focused), names());
        // Right returns focus from the sidebar to the guide, which now lists only favourites.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        option("Remove from favourites");
        assertEquals(List.of(), names());
    }

    /** Types into the latest dialog's fields and confirms it. */
    private AlertDialog confirm(String pin, String repin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.pin)).setText(pin);
        // A null repin is for the PIN check, which is confirmed with the pin field alone.
        if (repin != null) ((android.widget.EditText) dialog.findViewById(R.id.repin)).setText(repin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the toast, the saved pref or a reopened form appear before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String text(int id) {
        return ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void pinIsSetUpAndGuardsTheAdultCategory() {
        start(null);
        PrefsHelper prefs = new PrefsHelper(activity);
        // A mismatch shows a toast, stores no PIN and reopens the form with both entries kept.
        confirm("1234", "4321");
        assertEquals("Confirm pin doesn't match", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getPref("pin"));
        assertEquals("4321", text(R.id.repin)); // the form comes back with the entries
        confirm("1234", "1234");
        assertEquals("1234", prefs.getPref("pin"));
        ExpandableListView menu = openSidebar();
        choose(menu, 4); // Home
        choose(menu, 9); // Adult
        // A wrong PIN leaves the guide on its current category and brings the check back with the
        // entry still filled in.
        confirm("0000", null);
        assertEquals("Invalid pin", ShadowToast.getTextOfLatestToast());
        assertNotEquals(activity.adultCategoryId, epg.getCategoryId());
        assertEquals("0000", text(R.id.pin));
        confirm("1234", null);
        assertEquals(List.of("Late Club"), names());
    }

    @Test
    public void scheduleStoresTheChosenProgramme() {
        start("1234");
        key(KeyEvent.KEYCODE_DPAD_DOWN, 0); // a row other than the playing one
        Channel focused = epg.getEPGData().getChannel(1);
        option("Schedule");
        ListView events = activity.findViewById(R.id.recording_list);
        // The last programme in the list is the one scheduled.
        int last = events.getCount() - 1;
        se.melravel.tvepg.epg.model.Program programme = (se.melravel.tvepg.epg.model.Program) events.getItemAtPosition(last);
        // The list holds the focused channel's programmes in guide order, so index last matches on
        // both sides.
        assertEquals(epg.getEPGData().getPrograms(epg.getFocusPosition()).get(last), programme);
        assertSame(focused, programme.getChannel());
        // Choosing a programme stores its channel on the activity and its start and end times as
        // strings in prefs.
        events.performItemClick(null, last, last);
        assertSame(focused, activity.recordingChannel);
        PrefsHelper prefs = new PrefsHelper(activity);
        assertEquals(String.valueOf(programme.getStartTime()), prefs.getPref("record_start"));
        assertEquals(String.valueOf(programme.getEndTime()), prefs.getPref("record_stop"));
    }

    @Test
    public void searchListsNoAdultChannelsNorAFavouriteTwice_andStoredFavouritesReload() {
        start("1234");
        Channel favourite = epg.getEPGData().getChannel(0);
        option("Add to favourites");
        // Builds a new manager from a fresh database load, so the favourite must have been stored,
        // not just shown.
        se.melravel.tvepg.epg.impl.EpgDataManager reloaded = new se.melravel.tvepg.epg.impl.EpgDataManager(new ChannelLoader(activity).loadGuide());
        // Key -1 selects favourites, which should hold the single channel added above.
        reloaded.setGroupKey(-1);
        assertEquals(1, reloaded.getChannelCount());
        assertEquals(favourite.getName(), reloaded.getChannel(0).getName());
        assertEquals(1, reloaded.searchChannels(favourite.getName()).size());
        // Late Club is the adult channel, so it is left out of search results.
        assertEquals(List.of(), reloaded.searchChannels("Late Club"));
        // a result outside the shown group offers no schedule
        activity.showSearch();
        ((android.widget.SearchView) activity.findViewById(R.id.searchView)).setQuery("Pass", true);
        ListView results = activity.findViewById(R.id.search_result);
        // Calls the long-click listener directly for result 0, a channel outside the shown group.
        results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only the favourites option is offered; Schedule is not.
        assertEquals(1, items.getCount());
        assertEquals("Add to favourites", items.getItemAtPosition(0));
    }

    @Test
    public void adultCategoryWithoutPinAsksForSetupAndStaysClosed() {
        start(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The setup dialog shown at start was dismissed with its negative button, leaving no PIN;
        // the category shown now is kept for the check below.
        int shown = epg.getCategoryId();
        ExpandableListView menu = openSidebar();
        choose(menu, 4); // Home
        choose(menu, 9); // Adult
        // A repin field means the setup form came up again rather than a PIN check.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.repin));
        assertEquals(shown, epg.getCategoryId());
        assertNull(new PrefsHelper(activity).getPref("pin"));
    }

    @Test
    public void longerSportsPassListDrawsEachRow_andSearchLetsOtherKeysPass() {
        start("1234");
        ExpandableListView menu = openSidebar();
        List<Category> longer = DatabaseFactory.getMediaDao(activity).getCategories();
        // Replaces the Sports Pass children with every category to force a longer list.
        activity.getSidebar().setSportsPass(longer);
        // Group 5 is Sports Pass; a null convertView makes the adapter build a new row for the
        // last child.
        View last = ((SidebarAdapter) menu.getExpandableListAdapter()).getChildView(5, longer.size() - 1, true, null, menu);
        assertEquals(longer.get(longer.size() - 1).getCategoryName(), ((TextView) last.findViewById(R.id.textview)).getText().toString());
        android.widget.SearchView search = activity.findViewById(R.id.searchView);
        // No public getter exposes the search view's key listener, so it is read from the view's
        // listener fields by reflection.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(search, "mListenerInfo"), "mOnKeyListener");
        // Returning false for back, up, left and right leaves those keys to the other handlers.
        for (int code : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT})
            assertFalse(keys.onKey(search, code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }
}
