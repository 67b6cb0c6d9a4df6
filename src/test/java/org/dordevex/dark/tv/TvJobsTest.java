/*
 * Drives the TV input service's session and the boot-completed broadcast under Robolectric. The
 * session tests check the player that a session builds from a channel's or an advertisement's URL,
 * and what release does to it. The boot helper commits an input id and a startup-launch setting,
 * sends the broadcast, drains the main looper so the broadcast is delivered, and returns the
 * JobScheduler's pending jobs. The two boot tests differ only in that setting and in whether a
 * one-off sync was requested before boot.
 */
package org.dordevex.dark.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.media.tv.companionlibrary.BaseTvInputService;
import com.google.android.media.tv.companionlibrary.model.Advertisement;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;

import java.util.List;

import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TV input session and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest extends AppTestBase {
    /**
     * The media URL handed to the session, both in a channel's provider data and as an
     * advertisement; the player's current item must carry it back unchanged.
     */
    private static final String URL = "http://streamhost.example/live/demo/demo1234/101.ts";

    @Test
    public void sessionPlaysTheChannelHandedToItAndReleasesIt() {
        HlsTvService service = Robolectric.setupService(HlsTvService.class);
        BaseTvInputService.Session session = service.onCreateSession("input");
        // The provider data is JSON whose videoUrl key holds the stream, and the assertion below
        // expects the session to play exactly that URL.
        session.onPlayChannel(new Channel("World News", "1", new InternalProviderData("{\"videoUrl\":\"" + URL + "\"}")));
        HlsPlayer player = (HlsPlayer) session.getTvPlayer();
        assertEquals(URL, player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.exoPlayer.getPlayWhenReady());
        // The player is kept in a local because release must both drop the session's reference and
        // stop ExoPlayer, leaving it idle.
        session.onRelease();
        assertNull(session.getTvPlayer());
        assertEquals(Player.STATE_IDLE, player.exoPlayer.getPlaybackState());
    }

    @Test
    public void sessionPlaysAnAdvertisementHandedToIt() {
        BaseTvInputService.Session session = Robolectric.setupService(HlsTvService.class).onCreateSession("input");
        session.onPlayAdvertisement(new Advertisement(URL));
        assertTrue(((HlsPlayer) session.getTvPlayer()).exoPlayer.getPlayWhenReady());
        session.onRelease();
    }

    @Test
    public void aStoreWithoutProgrammesFindsNoneForAChannel() {
        // A freshly built store holds no programme list, so the lookup gives null for the channel
        // rather than an empty list.
        assertNull(new ChannelDataStore().getProgramsFor(new Channel("World News", "1", new InternalProviderData("{\"channelId\":\"1\"}"))));
    }

    /**
     * startupLaunch is the string written to the lunch_on_boot preference; the tests pass "0"
     * where the app should open after boot and "1" where it should stay closed.
     */
    private static List<JobInfo> boot(String startupLaunch) {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the input id is written before the broadcast is sent.
        app.getSharedPreferences(EpgSyncJobService.PREFERENCE_EPG_SYNC, Context.MODE_PRIVATE).edit()
                .putString(EpgSyncJobService.BUNDLE_KEY_INPUT_ID, "input").commit();
        new PrefsHelper(app).setPref("lunch_on_boot", startupLaunch);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper, so idling it delivers the boot intent before
        // the pending jobs are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    @Test
    public void bootReschedulesTheSyncAndOpensTheApp() {
        // With startup launch on and no earlier jobs, boot leaves exactly one job: a periodic sync
        // served by SampleJobService.
        List<JobInfo> jobs = boot("0");
        assertEquals(1, jobs.size());
        assertEquals(SampleJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        // The same boot also starts SplashActivity, seen as the next activity intent the
        // application started.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void bootKeepsPendingJobsAndStaysClosedWithStartupLaunchOff() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-off immediate sync is queued first; after boot only that non-periodic job remains,
        // so no periodic job was added alongside it.
        EpgSyncJobService.requestImmediateSync(app, "input", new android.content.ComponentName(app, SampleJobService.class));
        List<JobInfo> jobs = boot("1");
        assertEquals(1, jobs.size());
        assertTrue(!jobs.get(0).isPeriodic());
        // With the setting at "1" no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
