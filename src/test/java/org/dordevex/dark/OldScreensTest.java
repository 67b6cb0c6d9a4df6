/*
 * Tests the screens reached by intent. These are TvActivity's category menu and the guide it
 * opens, the favourites category and the redirect to login. They also cover catch-up with
 * timeshift playback and the popup menu shared by three screens. The database is filled before
 * each test. clickRow clicks a list row and returns the intent that click started, so a test moves
 * from screen to screen by launching each captured intent. Assertions compare started intents and
 * player URLs with values built from the guide's own channel data.
 */
package org.dordevex.dark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.ChannelFavorite;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.EpgEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import se.melravel.tvepg.epg.EPG;
import se.melravel.tvepg.epg.EpgDataSource;

/** The screens started by intent: TvActivity and its guide, catch-up, and their popups. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTestBase {

    /**
     * Runs before every test, so each screen built here finds categories, channels and programmes.
     */
    @Before
    public void loadData() {
        refreshed();
    }

    /**
     * Returns the next started intent, or null when the click started nothing.
     */
    private static Intent clickRow(Activity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        // Rows exist only once the list has created its child views, so they are populated before
        // the click.
        shadowOf(view).populateItems();
        shadowOf(view).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a live category from TvActivity and waits until its guide is filled. */
    private EPG openGuide(int position, String name) throws Exception {
        Activity menu = Robolectric.buildActivity(TvActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.mainMenu);
        // Checks the row's category name before clicking, so a changed menu order fails here and
        // not somewhere later.
        assertEquals(name, ((Category) list.getAdapter().getItem(position)).getCategoryName());
        Activity guide = launch(clickRow(menu, R.id.mainMenu, position));
        EPG epg = guide.findViewById(R.id.epg);
        // The guide fills its data asynchronously after the activity starts.
        waitFor(() -> epg.getEPGData() != null);
        return epg;
    }

    private static String names(EpgDataSource data) {
        StringBuilder s = new StringBuilder();
        // Each name is followed by ';', so "World News;" cannot match a longer name starting with
        // it, and an exact whole-list compare is possible.
        for (int i = 0; i < data.getChannelCount(); i++) s.append(data.getChannel(i).getName()).append(';');
        return s.toString();
    }

    @Test
    public void liveCategoryGuidePlaysThenHandsChannelToTvApp() throws Exception {
        EPG epg = openGuide(1, "News");
        assertEquals(2, epg.getEPGData().getChannelCount());
        assertTrue(names(epg.getEPGData()).contains("World News;"));
        Activity guide = (Activity) epg.getContext();
        Player player = ((PlayerView) guide.findViewById(R.id.player_view)).getPlayer();

        epg.requestFocus();
        for (int i = 0; i < 2; i++) {
            // Each first centre press on a row plays that channel in the embedded player and
            // starts no other activity.
            epg.setFocusPosition(i);
            epg.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            shadowOf(Looper.getMainLooper()).idle();
            se.melravel.tvepg.epg.model.Channel channel = epg.getEPGData().getChannel(i);
            assertEquals(Uri.parse(channel.buildStreamUrl(guide)), player.getCurrentMediaItem().playbackProperties.uri);
            assertNull(shadowOf(guide).getNextStartedActivity());
        }
        // Focus is still on row 1, which is already playing; a second press hands it to the TV app
        // and leaves the local player idle.
        epg.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent tv = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tv.getAction());
        // The TV app receives a TvContract channel URI built from the channel number.
        assertEquals(TvContract.buildChannelUri(epg.getEPGData().getChannel(1).getNumber()), tv.getData());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        guide.findViewById(R.id.watchNow).performClick();
        // Watch Now starts a viewer with the same stream URL the embedded player used.
        assertEquals(epg.getEPGData().getChannel(1).buildStreamUrl(guide), shadowOf(guide).getNextStartedActivity().getDataString());
        guide.findViewById(R.id.addToFav).performClick();
        // Adding a favourite turns the button into its remove label.
        assertEquals("REMOVE FAVOURITE", ((Button) guide.findViewById(R.id.addToFav)).getText().toString());
    }

    @Test
    public void favouritesEntryShowsOnlyFavouriteChannels() throws Exception {
        ChannelFavorite favourite = new ChannelFavorite();
        // Marks channel 201 as a favourite, so the FAVORITES row lists exactly that channel.
        favourite.setChannelId(201);
        DatabaseFactory.getMediaDao(RuntimeEnvironment.getApplication()).insertChannelFavorite(favourite);
        assertEquals("Sport One;", names(openGuide(0, "FAVORITES").getEPGData()));
    }

    @Test
    public void guideWithoutStoredAccountOpensLogin() {
        // Without a stored username, the guide starts LoginActivity and finishes itself.
        new PrefsHelper(RuntimeEnvironment.getApplication()).removePref("username");
        Activity guide = Robolectric.buildActivity(TvGuideActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void catchupListsTheDaysProgrammesAndPlaysTimeshift() throws Exception {
        Activity catchup = Robolectric.buildActivity(CatchupActivity.class).setup().get();
        clickRow(catchup, R.id.mainMenu, 1);                // News
        clickRow(catchup, R.id.channelList, 0);             // World News
        // The day list offers three days; row 1, picked next, is yesterday.
        assertEquals(3, ((ListView) catchup.findViewById(R.id.dayList)).getAdapter().getCount());
        clickRow(catchup, R.id.dayList, 1);                 // yesterday
        ListView events = catchup.findViewById(R.id.eventlist);
        waitFor(() -> events.getAdapter().getCount() > 0);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        // Builds yesterday's date in the default time zone in the form each entry's start string
        // must begin with.
        String key = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        String titles = "";
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            EpgEntry entry = (EpgEntry) events.getAdapter().getItem(i);
            assertTrue(entry.start.startsWith(key));
            titles += entry.title + ";";
        }
        // Yesterday's programmes for the channel, in list order.
        assertEquals("Night Desk;Morning Report;World Today;Evening News;", titles);

        clickRow(catchup, R.id.channelList, 1);             // another channel, yesterday's list still shown
        // Row 1 is still Morning Report from the list shown before the channel changed.
        Intent play = clickRow(catchup, R.id.eventlist, 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("Morning Report", play.getStringExtra("title"));
        // The timeshift path holds the account, a fixed 360, the start as date:HH-mm (06-00 for
        // Morning Report) and stream 101 of the first chosen channel.
        assertEquals("http://streamhost.example/timeshift/" + USER + "/" + PASSWORD + "/360/" + key + ":06-00/101.ts",
                play.getDataString());
        // Opening the URL against the stub shows it serves at least one byte.
        try (InputStream video = new URL(play.getDataString()).openStream()) {
            assertTrue(video.read() >= 0);
        }
    }

    @Test
    public void popupsRefreshHomeSettingsAndLogout() throws Exception {
        for (Class<? extends Activity> type : new Class[]{TvActivity.class, ActivityVod.class, CatchupActivity.class}) {
            // Logs in again on every pass, because the previous screen's logout cleared the
            // credentials.
            loggedIn();
            Activity activity = Robolectric.buildActivity(type).setup().get();
            int[] items = {R.id.refresh, R.id.home, R.id.settings};
            Class<?>[] opens = {LoadingActivity.class, SplashActivity.class, SplashActivity.class};
            for (int i = 0; i < items.length; i++) {
                // Refresh starts LoadingActivity, while Home and Settings both start
                // SplashActivity.
                assertEquals(opens[i].getName(), pick(activity, items[i]).getComponent().getClassName());
            }

            // Logout starts nothing at first; it only asks for confirmation.
            assertNull(pick(activity, R.id.logout));
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Declining keeps the credentials.
            assertTrue(new ApiClient(activity).hasCredentials());

            pick(activity, R.id.logout);
            ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the confirmed logout finish on the main looper before its effects are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen name is the failure message, so a failure tells which of the three
            // screens broke.
            assertFalse(type.getSimpleName(), new ApiClient(activity).hasCredentials());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Opens the screen's popup and picks an item; returns the screen it starts, if any. */
    private static Intent pick(Activity activity, int item) {
        // The settings button opens the popup; the listener is then called directly with the item
        // looked up by id.
        activity.findViewById(R.id.settings_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }
}
