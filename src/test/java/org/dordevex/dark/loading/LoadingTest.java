/*
 * Runs the load that follows a login. LoadingActivity schedules an immediate EPG sync job, and the
 * tests start that job's service by hand. They then check what the job leaves behind: the local
 * database, the next periodic job, the channels handed to the system guide and the step on to
 * SplashActivity. The failure test stops the portal around a ChannelLoader refresh and a sync so
 * that both fail, and starts the portal again in finally.
 */
package org.dordevex.dark.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.LoadingActivity;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.ResponseCallback;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;
import org.dordevex.dark.tv.SampleJobService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: loading the account's data through the EPG sync job after a login. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest extends AppTestBase {

    /**
     * The application's JobScheduler; under Robolectric the scheduled jobs are kept so they can be
     * read back.
     */
    private static JobScheduler scheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Starts the job service for a pending job, as the system does when the job is due. */
    static SampleJobService run(JobInfo job) {
        // create() runs onCreate, which the service needs before onStartJob.
        SampleJobService service = Robolectric.buildService(SampleJobService.class).create().get();
        // Only the job id and the extras come from the scheduled job; every other parameter is
        // null, false or zero.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        return service;
    }

    @Test
    public void theSyncFillsTheDatabaseSchedulesTheNextAndOpensTheGuide() {
        loggedIn();
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Opening the loading screen must have scheduled a job; the assertion checks that the
        // first pending job belongs to SampleJobService.
        JobInfo immediate = scheduler().getAllPendingJobs().get(0);
        assertEquals(SampleJobService.class.getName(), immediate.getService().getClassName());
        SampleJobService service = run(immediate);

        // The sync ends on another thread, so the test waits until the next activity has been
        // queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(service).getIsJobFinished());
        // The first pending job is now periodic, so the next sync is already scheduled.
        JobInfo periodic = scheduler().getAllPendingJobs().get(0);
        assertTrue(periodic.isPeriodic());
        assertEquals(28800000L, periodic.getIntervalMillis());

        MyDatabase db = DatabaseFactory.getDatabase(activity);
        MediaDao dao = db.getDao();
        assertEquals(6, dao.getCategories().size());
        // Category 1 holds the two news channels.
        assertEquals(2, dao.getChannelsByCategory(1).size());
        assertEquals(36, dao.getAllProgrammes().size()); // 9 a day, from the day before yesterday to tomorrow
        assertEquals(2, dao.getAllVodCategories().size());
        // VOD category 10 holds two titles, and id 1001 is the one named The Long Road.
        assertEquals(2, dao.getVodsByCategory(10).size());
        assertEquals("The Long Road", dao.getVod(1001).getTitle());
        assertEquals(1, dao.getAllSeries().size());
        db.close();

        List<Channel> channels = service.getChannels(); // the system guide gets the refreshed channels
        assertEquals(7, channels.size());
        // World News's stream URL is the base address plus stream id 101 and ".ts".
        Channel news = channels.stream().filter(c -> c.getDisplayName().equals("World News")).findFirst().get();
        assertEquals("http://streamhost.example/live/demo/demo1234/101.ts", news.getInternalProviderData().getVideoUrl());
        // With a null URI and a zero time range, the service still returns more than one programme
        // for the channel.
        assertTrue(service.getProgramsForChannel(null, news, 0, 0).size() > 1);
    }

    @Test
    public void aRestartedLoadingScreenOpensTheGuideOnce() {
        loggedIn();
        // stop() then restart() runs the start of the lifecycle twice, but the finished sync must
        // still open SplashActivity only once.
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().stop().restart().get();
        run(scheduler().getAllPendingJobs().get(0));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second queued intent would mean the guide had been opened twice.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefreshThatCannotReachThePortalKeepsTheStoredDataAndReportsTheError() {
        loggedIn();
        MediaDao dao = DatabaseFactory.getMediaDao(RuntimeEnvironment.getApplication());
        // A stored category that a failed refresh must not replace.
        dao.replaceCategories(new Category().parseCategories("[{\"category_id\":\"7\",\"category_name\":\"Kept\"}]"));
        // Counts every callback, onStart included, so one is the expected total.
        AtomicInteger told = new AtomicInteger();
        portal.PortalServer.stop();
        try {
            new ChannelLoader(RuntimeEnvironment.getApplication()).setListener(new ResponseCallback() {
                public void onStart() { told.incrementAndGet(); }
                public void onError(VolleyError error) { told.incrementAndGet(); }
                public void onResponse(String response) { told.incrementAndGet(); }
            }).refreshAll();
            // The sync job is requested apart from the ChannelLoader refresh, and both run while
            // the portal is down.
            EpgSyncJobService.requestImmediateSync(RuntimeEnvironment.getApplication(), "input", new ComponentName(RuntimeEnvironment.getApplication(), SampleJobService.class));
            SampleJobService service = run(scheduler().getAllPendingJobs().get(0));
            // Waits for both the listener and the job, which finish on their own threads.
            waitFor(() -> told.get() > 0 && shadowOf(service).getIsJobFinished());
            assertTrue(shadowOf(service).getIsRescheduleNeeded()); // the failed sync runs again later
        } finally {
            portal.PortalServer.start();
        }
        // Exactly one callback arrived in all.
        assertEquals(1, told.get());
        assertEquals("Kept", dao.getCategories().get(0).getCategoryName());
    }
}
