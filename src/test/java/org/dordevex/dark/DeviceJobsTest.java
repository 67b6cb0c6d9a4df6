/*
 * Drives recording, the multi-screen layout, the speed test, the update check and the avatar
 * picker under Robolectric. The steps follow the order a user takes them. Most tests build the
 * guide through splash(), which fills the database before SplashActivity is created. They then
 * reach each feature through the Settings sidebar with setting(). Asynchronous results are awaited
 * with waitFor polls on conditions read from views, dialogs, toasts and started intents. Tests
 * that stop the stub portal restart it in a finally block, so later tests find it running.
 */
package org.dordevex.dark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.dordevex.dark.database.Channel;
import org.dordevex.dark.settings.SettingsClickListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Recording, multi-screen, speed test, update check and avatar, each as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends AppTestBase {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; it serves as a download path
     * and as a replacement portal data directory.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static Application app() {
        // Returns the Robolectric application, which supplies the resources and backs each
        // PrefsHelper in these tests.
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in, fills the database through the app's loader and opens the guide once it has loaded. */
    private static SplashActivity splash() {
        // The database must be filled before the activity is built, so that its first setup finds
        // channels to load into the guide.
        refreshed();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for channels, not just for non-null data, because callers read channel 0 straight
        // away.
        waitFor(() -> splash.getEpgView().getEPGData() != null && splash.getEpgView().getEPGData().hasChannels());
        return splash;
    }

    /** Chooses a Settings entry of the sidebar. */
    private static void setting(SplashActivity splash, String label) {
        // The listener works by position in list_settings; a label missing from that array gives
        // indexOf -1.
        String[] items = app().getResources().getStringArray(R.array.list_settings);
        // Calls the listener directly with a null parent and view instead of clicking a real row;
        // it is bound to the guide's own sidebar.
        new SettingsClickListener(splash.getSidebar(), items).onItemClick(null, null, Arrays.asList(items).indexOf(label), 0);
    }

    private static AlertDialog dialogTitled(String title) {
        // Only the topmost dialog counts, so an earlier dialog with another title keeps the wait
        // going until the expected one is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && title.equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View content(android.app.Activity activity) {
        // Returns the first child of the content frame, the root of the layout the activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void recordingWritesTheStreamAndRecordingsPlaysIt() throws Exception {
        SplashActivity splash = splash();
        // The directory name has a space, which is why the played file's name is compared
        // URI-encoded below.
        File dir = new File(Environment.getExternalStorageDirectory(), "TV Recordings");
        dir.mkdirs();
        // Setting download_path beforehand keeps startRecording from asking for a directory, as it
        // does in the test without one.
        new PrefsHelper(app()).setPref("download_path", dir.getPath());
        // A channel has to be playing first, since startRecording records the current channel.
        splash.playChannel(splash.getEpgView().getEPGData().getChannel(0));
        splash.startRecording();
        // The stub serves sample.ts, so the recording is complete when the one file in the
        // directory reaches the same length; with an N-byte sample, the wait ends at one file of N
        // bytes.
        long size = new File("stubs/portal/sample.ts").length();
        waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() == size);
        View icon = splash.findViewById(R.id.recordIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Clicking the visible record icon stops the recording, which both hides the icon and
        // clears recordTask.
        icon.performClick();
        assertEquals(View.GONE, icon.getVisibility());
        assertNull(splash.recordTask);

        setting(splash, "Recordings");
        // The Recordings entry starts RecordingActivity; launch builds the activity from the
        // captured intent.
        RecordingActivity recordings = (RecordingActivity) launch(shadowOf(splash).getNextStartedActivity());
        ListView list = (ListView) content(recordings);
        assertEquals(1, list.getCount());
        // Clicking a row hands the file to an external viewer through ACTION_VIEW rather than
        // playing it in the app.
        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(recordings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith(Uri.encode(dir.listFiles()[0].getName())));
    }

    @Test
    public void recordingLabelNamesTheChannelFromTheMainThread() throws Exception {
        SplashActivity splash = splash();
        // Gives the recorder a fresh, empty target directory for this test only.
        new PrefsHelper(app()).setPref("download_path", temp.newFolder().getPath());
        TextView label = splash.findViewById(R.id.recordingText);
        // A one-element array lets the anonymous watcher store a value that the test reads
        // afterwards.
        Thread[] changedOn = {null};
        label.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Keeps the thread of the latest text change, so the assertion checks where the label
            // was last written.
            public void afterTextChanged(Editable s) { changedOn[0] = Thread.currentThread(); }
        });
        se.melravel.tvepg.epg.model.Channel channel = splash.getEpgView().getEPGData().getChannel(0);
        splash.playChannel(channel);
        splash.startRecording();
        // The first change ends the wait, and recording is stopped before checking, so no further
        // change lands after the assertions.
        waitFor(() -> changedOn[0] != null);
        splash.stopRecording();
        assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);
        assertEquals(channel.getName(), label.getText().toString());
    }

    @Test
    public void recordingWithoutDirectoryAsksForOneAndStartsInIt() {
        SplashActivity splash = splash();
        // With no download_path stored, startRecording starts no task and leaves the icon hidden,
        // showing the directory chooser instead.
        splash.startRecording();
        assertNull(splash.recordTask);
        assertEquals(View.GONE, splash.findViewById(R.id.recordIcon).getVisibility());
        waitFor(() -> !splash.getFragmentManager().getFragments().isEmpty());
        assertTrue(splash.getFragmentManager().getFragments().get(0) instanceof DirectoryChooserFragment);
        String dir = Environment.getExternalStorageDirectory().getPath();
        // Choosing a directory both stores it in prefs and starts the pending recording, which the
        // test stops again before it ends.
        splash.onSelectDirectory(dir);
        assertEquals(dir, new PrefsHelper(app()).getPref("download_path"));
        assertNotNull(splash.recordTask);
        splash.stopRecording();
    }

    @Test
    public void multiScreenPlaysTheChosenChannelInItsPane() throws Exception {
        SplashActivity splash = splash();
        setting(splash, "Multiple Screen");
        // frameLayout2 picks the layout with two rows, which the child count below confirms.
        dialogTitled("Choose Layout").findViewById(R.id.frameLayout2).performClick();
        MultiScreenActivity multi = (MultiScreenActivity) launch(shadowOf(splash).getNextStartedActivity());
        ViewGroup rows = (ViewGroup) content(multi);
        assertEquals(2, rows.getChildCount());
        // Takes the first pane of the second row, whose first child is the PlayerView checked
        // below.
        ViewGroup pane = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        pane.performClick();
        // Clicking a pane shows a channel chooser whose adapter yields database Channel rows; row
        // 1 is read before it is clicked.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        Channel chosen = (Channel) chooser.getListView().getAdapter().getItem(1);
        shadowOf(chooser).clickOnItem(1);
        Player player = ((PlayerView) pane.getChildAt(0)).getPlayer();
        // The expected live URL ends with the chosen row's stream id followed by .ts, so the pane
        // plays exactly the picked channel.
        assertEquals("http://streamhost.example/live/demo/demo1234/" + chosen.getStreamId() + ".ts",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void speedTestShowsServerAndSpeed() {
        // The measurement runs on its own against the stub server once the activity is set up.
        SpeedTestActivity speed = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // The title switches to this heading when the result is shown, which marks the end of the
        // measurement.
        waitFor(() -> "Your internet speed is".equals(((TextView) speed.findViewById(R.id.title)).getText().toString()));
        assertEquals("Server Location: Stockholm, Sweden", ((TextView) speed.findViewById(R.id.location)).getText().toString());
        assertTrue(((TextView) speed.findViewById(R.id.unit)).getText().toString().matches("KBPS|MBPS"));
        // Integer.parseInt throws on a decimal or empty text, so the result must be a whole number
        // above zero.
        assertTrue(Integer.parseInt(((TextView) speed.findViewById(R.id.result)).getText().toString()) > 0);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        SplashActivity splash = splash();
        setting(splash, "Check For Updates");
        // The positive button of the offer starts the download, followed by an install intent.
        dialogTitled("Update available").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = {null};
        // Each poll takes one started intent and keeps polling until it is a VIEW; intents with
        // other actions are consumed and skipped.
        waitFor(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The stub's update.apk is a zip whose versionCode entry must match the code the portal
        // advertises (330, which the latest-version test lowers).
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("330", new String(zip.getInputStream(zip.getEntry("versionCode")).readAllBytes()));
        }
    }

    @Test
    public void olderDeviceGetsAnInstallablePackageIntent() {
        SplashActivity splash = splash();
        setting(splash, "Check For Updates");
        AlertDialog offer = dialogTitled("Update available");
        // SDK_INT is lowered after the offer is shown but before the click, so only the download
        // and install path runs at API 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = {null};
        waitFor(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // At that level the installer gets a plain file URI to the downloaded package.
        assertEquals("file", install[0].getData().getScheme());
    }

    @Test
    public void failedDownloadClosesTheProgressAndStartsNoInstaller() {
        SplashActivity splash = splash();
        setting(splash, "Check For Updates");
        AlertDialog offer = dialogTitled("Update available");
        List<String> started = new ArrayList<>();
        // With the portal down, the download has to fail; the finally block brings it back for the
        // other tests.
        portal.PortalServer.stop();
        try {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> {
                // Drains every intent started so far on each poll and keeps their actions.
                for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) started.add(next.getAction());
                // Ends once the progress dialog is gone or an installer appears; the assertion
                // below then tells which of the two happened.
                return !splash.updateDialog.isShowing() || started.contains(Intent.ACTION_VIEW);
            });
        } finally {
            portal.PortalServer.start();
        }
        assertFalse(started.contains(Intent.ACTION_VIEW));
    }

    @Test
    public void sameVersionSaysLatestInstalled() throws Exception {
        File data = temp.newFolder();
        // Copies portal.json with versionCode 330 replaced by 329, along with the sample stream,
        // so the rest of the stub stays the same.
        Files.write(new File(data, "portal.json").toPath(), new String(Files.readAllBytes(new File("stubs/portal/portal.json").toPath()))
                .replace("\"versionCode\": 330", "\"versionCode\": 329").getBytes());
        Files.copy(new File("stubs/portal/sample.ts").toPath(), new File(data, "sample.ts").toPath());
        portal.PortalServer.stop();
        // The server reads portal.dir when it starts, so the property is set between stop and
        // start.
        System.setProperty("portal.dir", data.getPath());
        try {
            portal.PortalServer.start();
            SplashActivity splash = splash();
            setting(splash, "Check For Updates");
            // With the portal now at 329, the check reports through a toast that no update is
            // offered.
            waitFor(() -> "You have the latest version installed.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the default portal: stop, clear the property, then start again, so the
            // server reads its usual directory.
            portal.PortalServer.stop();
            System.clearProperty("portal.dir");
            portal.PortalServer.start();
        }
    }

    /** Lets the clock run on, so that Picasso's batched results reach the main thread. */
    private static boolean later() {
        // Advances the main looper by 250 ms of virtual time; returning true lets it head every &&
        // chain and run once per poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return true;
    }

    private static int width(ImageView view) {
        // Gives -1 when no bitmap is shown, so width comparisons fail until an image has actually
        // arrived.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void chosenAvatarIsUploadedAndShown() {
        SplashActivity splash = splash();
        ImageView avatar = splash.getSidebar().findViewById(R.id.avatar);
        // The bundled default avatar's width serves as a marker for "still showing the default".
        int standard = BitmapFactory.decodeResource(app().getResources(), R.drawable.avatar).getWidth();
        // Waits for the sidebar to show the default avatar before anything is changed.
        waitFor(() -> later() && width(avatar) == standard);
        avatar.performClick();
        GridView grid = dialogTitled("Choose avatar").findViewById(R.id.grid_view);
        // Makes the grid create its child views, so getChildAt(0) returns an image.
        shadowOf(grid).populateItems();
        ImageView first = (ImageView) grid.getChildAt(0);
        // The first choice counts as loaded once it has a bitmap whose width differs from the
        // default.
        waitFor(() -> later() && width(first) > 0 && width(first) != standard);
        shadowOf(grid).performItemClick(0);
        // After the click, the sidebar avatar shows the chosen image, judged by its width matching
        // the grid's first cell.
        waitFor(() -> later() && width(avatar) == width(first));
        // Everything from the first " (" on is cut off before comparing, so only the fixed part of
        // the toast is checked.
        assertEquals("Avatar of demo saved", ShadowToast.getTextOfLatestToast().replaceAll(" \\(.*", ""));
    }
}
