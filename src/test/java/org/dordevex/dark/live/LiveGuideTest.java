/*
 * Drives the launcher's guide as a remote would, sending key presses through the EPG view and the
 * window and advancing the main looper's clock by hand for the delayed steps. openGuide refreshes
 * the data, starts SplashActivity and waits until the guide has data. Each test then plays the
 * first channel and goes fullscreen. The stream that is playing is read back from the player's
 * current media item.
 */
package org.dordevex.dark.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;

import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import se.melravel.tvepg.epg.EPG;

/** Jobs 3 and 4: the live guide on the launcher, fullscreen keys, the channel list and recent channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveGuideTest extends AppTestBase {
    /**
     * Base of every stream URL; a channel's URL appends its number and ".ts", so channel 101 gives
     * ".../101.ts".
     */
    private static final String STREAM = "http://streamhost.example/live/demo/demo1234/";
    private SplashActivity activity;
    private EPG epg;

    @Before
    public void openGuide() {
        refreshed();
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        epg = activity.findViewById(R.id.epg);
        // The tests read channels through getEPGData, so setup must wait until the guide data has
        // arrived.
        waitFor(() -> epg.getEPGData() != null);
    }

    private String playing() {
        PlayerView view = activity.findViewById(R.id.surfaceView2);
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * Sends a full press, down then up, since a view may act on either event.
     */
    private void key(View view, int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(() -> true);
    }

    /**
     * Moves the paused main looper's clock forward, running each task posted to fire within that
     * time.
     */
    private void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void fullscreenOnFirstChannel() {
        // The first centre press plays the focused channel in the preview; only a second press on
        // the same channel goes fullscreen.
        key(epg, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(STREAM + "101.ts", playing());
        assertFalse(activity.fullscreen);
        key(epg, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.fullscreen);
    }

    @Test
    public void guidePlaysGoesFullscreenZapsFindsByNumberShowsInfoAndAsksToExit() {
        assertEquals(2, epg.getEPGData().getChannelCount()); // the first category, News
        assertEquals("World News", epg.getEPGData().getChannel(0).getName());
        assertEquals("City News", epg.getEPGData().getChannel(1).getName());
        assertTrue(epg.getEPGData().getCurrentProgram(epg.getEPGData().getChannel(0)).isAiring());
        fullscreenOnFirstChannel();

        View root = activity.getWindow().getDecorView();
        // In fullscreen, down zaps to the next channel and up returns to the previous one.
        key(root, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(STREAM + "102.ts", playing());
        key(root, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(STREAM + "101.ts", playing());

        // Typing a digit lists the matching channels at once; channel 301 starts only after the
        // 2100 ms wait.
        key(root, KeyEvent.KEYCODE_4);
        RecyclerView found = activity.findViewById(R.id.recyclearview);
        assertEquals(1, found.getAdapter().getItemCount());
        later(2100);
        assertEquals(STREAM + "301.ts", playing());

        View info = activity.findViewById(R.id.detailsGroup);
        // After about four seconds the info panel is hidden; a tap on the video shows it again
        // with the current programme's title.
        later(4100);
        assertEquals(View.GONE, info.getVisibility());
        activity.findViewById(R.id.video_touch).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Cartoon Time", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());

        // Two Back presses are sent before the exit question is read.
        key(root, KeyEvent.KEYCODE_BACK);
        key(root, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
    }

    @Test
    public void channelListPlaysTheChoiceAndRecentChannelsClear() {
        fullscreenOnFirstChannel();
        View root = activity.getWindow().getDecorView();
        // Left opens the channel list for the current category, which here holds the two news
        // channels.
        key(root, KeyEvent.KEYCODE_DPAD_LEFT);
        ListView list = activity.findViewById(R.id.leftPlaylist);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 plays channel 102 and closes the list.
        shadowOf(list).performItemClick(1);
        assertEquals(STREAM + "102.ts", playing());
        assertEquals(View.GONE, list.getVisibility());

        // Right opens the recent channels: 101 and 102, both played in this test.
        key(root, KeyEvent.KEYCODE_DPAD_RIGHT);
        RecyclerView recent = activity.findViewById(R.id.r_channels);
        assertEquals(2, recent.getAdapter().getItemCount());
        RecyclerView options = activity.findViewById(R.id.options);
        // The 50 ms step runs pending main-looper work, so the options list has a first child to
        // click.
        later(50);
        // The first option empties the recent list.
        options.getChildAt(0).performClick();
        assertEquals(0, recent.getAdapter().getItemCount());
    }
}
