/*
 * Drives the Settings entries in the sidebar of a started SplashActivity as a user would. It then
 * checks the stored preferences, the dialogs, the activities started and how the guide looks. open
 * expands the Settings group and clicks an entry by its label; choose then picks a dialog item and
 * yes presses the positive button, and each is followed by waitFor. Some tests call start() again
 * for a fresh SplashActivity, so they can see choices that apply at the next start.
 */
package org.dordevex.dark.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.DemoApplication;
import org.dordevex.dark.LoginActivity;
import org.dordevex.dark.MultiScreenActivity;
import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.R;
import org.dordevex.dark.RecordingActivity;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.EpgProgramme;
import org.dordevex.dark.database.MediaDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import se.melravel.tvepg.epg.EPG;
import se.melravel.tvepg.epg.model.Program;

/** Settings (the sidebar's Settings group) and My Account's logout, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class SettingsTest extends AppTestBase {
    /**
     * Both read the same application's stored data that the activity writes.
     */
    private final PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
    private final MediaDao dao = DatabaseFactory.getMediaDao(RuntimeEnvironment.getApplication());

    @Before
    public void fillDb() {
        refreshed();
    }

    /**
     * The tests read the guide through getEPGData, so start() waits until it is loaded.
     */
    private static SplashActivity start() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> activity.getEpgView().getEPGData() != null);
        return activity;
    }

    /** Clicks the entry in the sidebar's Settings group. */
    private static void open(SplashActivity activity, String entry) {
        // Group 8 is the Settings group; its children follow the order of R.array.list_settings.
        ExpandableListView menu = activity.getSidebar().findViewById(R.id.expandable_menu);
        menu.expandGroup(8);
        // The entry must be in list_settings; otherwise indexOf gives -1.
        int child = Arrays.asList(activity.getResources().getStringArray(R.array.list_settings)).indexOf(entry);
        // performItemClick takes a flat position, so the group and child pair is packed and
        // converted; expanding the group first puts its children into that flat list.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(8, child));
        menu.performItemClick(menu.getAdapter().getView(flat, null, menu), flat, menu.getItemIdAtPosition(flat));
        waitFor(() -> true);
    }

    private static AlertDialog dialog() {
        // The latest dialog from open or choose; the callers expect an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(SplashActivity activity, String entry, int item) {
        open(activity, entry);
        // The item index serves as both the position and the id.
        dialog().getListView().performItemClick(null, item, item);
        waitFor(() -> true);
    }

    private static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void refreshEntriesReloadTheDb() {
        SplashActivity activity = start();
        // Clearing first means the counts below can only come from the refreshes.
        dao.clearChannels();
        dao.clearProgrammes();
        open(activity, "Refresh Channels");
        yes();
        // The refresh finishes asynchronously, and its toast marks the end.
        waitFor(() -> "Channels successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, dao.getChannelsByCategory(1).size());
        open(activity, "Refresh EPG");
        yes();
        waitFor(() -> "EPG successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dao.getAllProgrammes().isEmpty());
        // The last dialog is closed once both refreshes have succeeded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choicesAreStoredAndApplied() {
        SplashActivity activity = start();
        EPG epg = activity.getEpgView();
        // Theme item 1 is stored as epg_mode "1"; the bottom-left pixel then has the opaque colour
        // 0xFF121212.
        choose(activity, "Theme", 1);
        assertEquals("1", prefs.getPref("epg_mode"));
        Bitmap bitmap = Bitmap.createBitmap(epg.getWidth(), epg.getHeight(), Bitmap.Config.ARGB_8888);
        epg.draw(new Canvas(bitmap));
        assertEquals(0xFF121212, bitmap.getPixel(1, epg.getHeight() - 1));

        choose(activity, "Time Format", 1);
        // Time Format item 1 sets the clock's 24-hour pattern.
        assertEquals("HH:mm", ((TextClock) activity.findViewById(R.id.text_clock)).getFormat24Hour().toString());
        choose(activity, "EPG Font Size", 5);
        assertEquals("5", prefs.getPref("epg_font_size"));
        float sp = activity.getResources().getDisplayMetrics().scaledDensity; // rows of 18sp: a touch here is the 2nd channel (at 15sp, none)
        // ACTION_UP at x 10 and 130 sp down the view; the row height follows the chosen font size.
        epg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 130 * sp, 0));
        assertEquals(1, epg.getFocusPosition());
        choose(activity, "Startup Launch", 0);
        // The key is stored under the name as spelled, "lunch_on_boot".
        assertEquals("0", prefs.getPref("lunch_on_boot"));
        open(activity, "Sort Categories");
        // Sort Categories only opens a dialog here.
        assertTrue(dialog().isShowing());
    }

    @Test
    public void timeShiftMovesTheGuide() {
        SplashActivity activity = start();
        open(activity, "EPG Time Shift");
        // Item 12, the zero shift, is checked when nothing is stored.
        assertEquals(12, dialog().getListView().getCheckedItemPosition());
        ListView times = dialog().getListView();
        for (int i = 0; i < times.getCount(); i++) { // each label is the shift the guide gets
            prefs.setPref("time_shift", String.valueOf(i));
            // The "+" is removed before parsing; index 14 gives 2 × 3 600 000 = 7 200 000 ms, and
            // index 12 gives 0.
            assertEquals(Integer.parseInt(((String) times.getItemAtPosition(i)).replace("+", "")) * 3600000L,
                    ((DemoApplication) activity.getApplication()).getTimeShiftMillis());
        }
        dialog().dismiss();
        // Index 14 is +2 h, so a programme appears in the guide two hours before its stored start.
        choose(activity, "EPG Time Shift", 14);
        long twoHours = 2 * 3600000L;
        EpgProgramme next = null;
        // Picks the earliest stored programme that starts more than two hours from now, so it
        // still starts after now once shifted.
        for (EpgProgramme p : dao.getAllProgrammes())
            if (p.getStart() > System.currentTimeMillis() + twoHours && (next == null || p.getStart() < next.getStart()))
                next = p;
        boolean found = false;
        for (Map<?, List<Program>> group : new ChannelLoader(activity).loadGuide().values())
            for (List<Program> programs : group.values())
                for (Program program : programs)
                    found |= program.getStartTime() == next.getStart() - twoHours && program.getTitle().equals(next.getTitle());
        assertTrue(found);
    }

    @Test
    public void hiddenCategoryLeavesTheSidebar() {
        SplashActivity activity = start();
        open(activity, "Hide Category");
        // Ticks the Sports box among all checkboxes in the dialog; the sidebar is read back after
        // the dialog is dismissed.
        for (CheckBox box : find(dialog().getWindow().getDecorView(), CheckBox.class, new ArrayList<>()))
            if (box.getText().equals("Sports")) box.performClick();
        dialog().dismiss();
        waitFor(() -> true);
        ExpandableListView menu = activity.getSidebar().findViewById(R.id.expandable_menu);
        StringBuilder names = new StringBuilder();
        // Group 4 lists the categories; each child's label is read from the row view the adapter
        // builds.
        for (int i = 0; i < menu.getExpandableListAdapter().getChildrenCount(4); i++)
            names.append(((TextView) menu.getExpandableListAdapter().getChildView(4, i, false, null, menu).findViewById(R.id.textview)).getText()).append(',');
        assertEquals("News,Kids,Special Events,Adult,", names.toString());
    }

    @Test
    public void defaultCategoryAndAutoPlayApplyAtNextStart() {
        SplashActivity activity = start();
        open(activity, "Default Category");
        // The first ListView found among the dialog's views.
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        list.performItemClick(null, 2, 2); // Favorite, News, Sports
        assertEquals("2", prefs.getPref("epg_category"));
        choose(activity, "Auto Play Channel", 0);
        // Channel 3 is picked here, and the next start must play it fullscreen with its number in
        // textView3.
        activity.selectChannelByNumber("3");

        SplashActivity next = start();
        // Category 2 and fullscreen playback of channel 3 hold for a fresh SplashActivity.
        assertEquals(2, next.getEpgView().getCategoryId());
        assertTrue(next.fullscreen);
        assertEquals("3", ((TextView) next.findViewById(R.id.textView3)).getText().toString());
    }

    /**
     * Depth-first walk that adds each view of the type, the root included, to found and returns
     * found.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    @Test
    public void channelSortingOrdersTheGuide() {
        SplashActivity activity = start();
        choose(activity, "EPG Channel Sorting", 1);
        // A fresh start shows the guide in the new order: 1 puts City News first, 2 puts World
        // News first.
        assertEquals("City News", start().getEpgView().getEPGData().getChannel(0).getName());
        choose(activity, "EPG Channel Sorting", 2);
        assertEquals("World News", start().getEpgView().getEPGData().getChannel(0).getName());
    }

    @Test
    public void vlcPlayerGetsTheChannel() {
        SplashActivity activity = start();
        choose(activity, "Player", 1);
        // Centre on the guide sends the first channel's stream URL to the external player package
        // instead of playing it in the app.
        activity.getEpgView().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc", played.getPackage());
        assertEquals(activity.getEpgView().getEPGData().getChannel(0).buildStreamUrl(activity), played.getDataString());
    }

    @Test
    public void myAccountShowsTheAccountAndLogsOut() throws Exception {
        SplashActivity activity = start();
        open(activity, "My Account");
        AlertDialog account = dialog();
        // The account fields fill in asynchronously, so waiting for the username keeps the test
        // from reading them empty.
        waitFor(() -> "demo".contentEquals(((TextView) account.findViewById(R.id.username)).getText()));
        assertEquals("2", ((TextView) account.findViewById(R.id.max_connections)).getText().toString());
        // The version shown matches the installed package's versionName.
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                ((TextView) account.findViewById(R.id.version)).getText().toString());
        account.findViewById(R.id.logout).performClick();
        // Confirming logout removes the stored username and opens LoginActivity.
        yes();
        assertNull(prefs.getPref("username"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitFinishes() {
        SplashActivity activity = start();
        open(activity, "Exit");
        yes();
        // Confirming Exit finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherEntriesReachTheirScreens() {
        SplashActivity activity = start();
        open(activity, "Recordings");
        assertEquals(RecordingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        open(activity, "Multiple Screen");
        // Clicking frameLayout2 stores layout "1" and opens MultiScreenActivity.
        dialog().findViewById(R.id.frameLayout2).performClick();
        assertEquals("1", prefs.getPref("multi_screen_layout"));
        assertEquals(MultiScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        open(activity, "Recording Directory");
        // Passes when the fragment manager holds at least one fragment.
        assertNotNull(activity.getFragmentManager().getFragments().isEmpty() ? null : activity.getFragmentManager().getFragments().get(0));
        // Kept so the wait below can tell a new dialog from the old one.
        Dialog before = ShadowDialog.getLatestDialog();
        open(activity, "Check For Updates");
        // Ends once a new dialog or any toast shows; nothing is asserted after it.
        waitFor(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.getTextOfLatestToast() != null);
    }
}
