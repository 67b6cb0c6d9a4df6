/*
 * Stand-in for the Android TV companion library's EpgSyncJobService (no registry here serves it).
 * The static calls schedule this job service through the JobScheduler. A run, off the main thread,
 * takes the subclass's channels and each channel's programmes for the sync window, writes them to
 * the TV provider where the device has one, reports each step and the end (or an error) for the
 * input id through LocalBroadcastManager, and finishes the job.
 */
package com.google.android.media.tv.companionlibrary.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

import java.util.List;

public abstract class EpgSyncJobService extends JobService {
    public static final String ACTION_SYNC_STATUS_CHANGED =
            "com.google.android.media.tv.companionlibrary.sync.ACTION_SYNC_STATUS_CHANGED";
    public static final String PREFERENCE_EPG_SYNC = "com.google.android.media.tv.companionlibrary.sync.preferences";
    public static final String BUNDLE_KEY_INPUT_ID = "input_id";
    public static final int ERROR_INPUT_ID_NULL = 1;
    public static final int ERROR_SYNC_FAILED = 2;

    static final String SYNC_STATUS = "sync_status";
    static final String SYNC_SCANNED = "sync_scanned";
    static final String SYNC_FINISHED = "sync_finished";
    static final String SYNC_ERROR = "sync_error";
    static final String CHANNEL_DISPLAY_NAME = "channel_display_name";
    static final String CHANNEL_DISPLAY_NUMBER = "channel_display_number";
    static final String SCANNED_STEP = "scanned_step";
    static final String TOTAL_STEPS = "total_steps";
    static final String ERROR_REASON = "error_reason";

    private static final String BUNDLE_KEY_SYNC_DURATION = "sync_duration";
    private static final long IMMEDIATE_SYNC_DURATION = 60 * 60 * 1000L;
    private static final int PERIODIC_SYNC_JOB_ID = 0;
    private static final int IMMEDIATE_SYNC_JOB_ID = 1;

    public abstract List<Channel> getChannels();

    public abstract List<Program> getProgramsForChannel(Uri channelUri, Channel channel, long startMs, long endMs);

    /** Runs the job service once, now, for the input; it syncs the next hour of programmes. */
    public static void requestImmediateSync(Context context, String inputId, ComponentName jobService) {
        schedule(context, new JobInfo.Builder(IMMEDIATE_SYNC_JOB_ID, jobService)
                .setExtras(extras(inputId, IMMEDIATE_SYNC_DURATION))
                .setOverrideDeadline(0));
    }

    /** Runs the job service every period, each run syncing the programmes of the next syncDuration. */
    public static void setUpPeriodicSync(Context context, String inputId, ComponentName jobService,
                                         long fullSyncPeriod, long syncDuration) {
        schedule(context, new JobInfo.Builder(PERIODIC_SYNC_JOB_ID, jobService)
                .setExtras(extras(inputId, syncDuration))
                .setPeriodic(fullSyncPeriod));
    }

    public static void cancelAllSyncRequests(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(PERIODIC_SYNC_JOB_ID);
        scheduler.cancel(IMMEDIATE_SYNC_JOB_ID);
    }

    private static PersistableBundle extras(String inputId, long syncDuration) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(BUNDLE_KEY_INPUT_ID, inputId);
        extras.putLong(BUNDLE_KEY_SYNC_DURATION, syncDuration);
        return extras;
    }

    private static void schedule(Context context, JobInfo.Builder job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync(params.getExtras());
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void sync(PersistableBundle extras) {
        String inputId = extras.getString(BUNDLE_KEY_INPUT_ID);
        if (inputId == null) {
            sendStatus(status(null, SYNC_ERROR).putExtra(ERROR_REASON, ERROR_INPUT_ID_NULL));
            return;
        }
        try {
            long start = System.currentTimeMillis();
            long end = start + extras.getLong(BUNDLE_KEY_SYNC_DURATION, IMMEDIATE_SYNC_DURATION);
            ContentResolver resolver = getContentResolver();
            boolean provider = hasTvProvider(resolver);
            if (provider) resolver.delete(TvContract.buildChannelsUriForInput(inputId), null, null);
            List<Channel> channels = getChannels();
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                Uri channelUri = provider ? resolver.insert(TvContract.Channels.CONTENT_URI, values(inputId, channel)) : null;
                List<Program> programs = getProgramsForChannel(channelUri, channel, start, end);
                if (channelUri != null) {
                    for (Program program : programs) {
                        resolver.insert(TvContract.Programs.CONTENT_URI, values(ContentUris.parseId(channelUri), program));
                    }
                }
                sendStatus(status(inputId, SYNC_SCANNED)
                        .putExtra(CHANNEL_DISPLAY_NAME, channel.getDisplayName())
                        .putExtra(CHANNEL_DISPLAY_NUMBER, channel.getDisplayNumber())
                        .putExtra(SCANNED_STEP, i + 1)
                        .putExtra(TOTAL_STEPS, channels.size()));
            }
            sendStatus(status(inputId, SYNC_FINISHED));
        } catch (RuntimeException e) {
            sendStatus(status(inputId, SYNC_ERROR).putExtra(ERROR_REASON, ERROR_SYNC_FAILED));
        }
    }

    private static boolean hasTvProvider(ContentResolver resolver) {
        ContentProviderClient client = resolver.acquireContentProviderClient(TvContract.AUTHORITY);
        if (client == null) return false;
        client.release();
        return true;
    }

    private static ContentValues values(String inputId, Channel channel) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, channel.getDisplayName());
        values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, channel.getDisplayNumber());
        if (channel.getInternalProviderData() != null) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
                    channel.getInternalProviderData().toString().getBytes());
        }
        return values;
    }

    private static ContentValues values(long channelId, Program program) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Programs.COLUMN_CHANNEL_ID, channelId);
        values.put(TvContract.Programs.COLUMN_TITLE, program.getTitle());
        values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, program.getStartTimeUtcMillis());
        values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, program.getEndTimeUtcMillis());
        return values;
    }

    private static Intent status(String inputId, String status) {
        return new Intent(ACTION_SYNC_STATUS_CHANGED)
                .putExtra(BUNDLE_KEY_INPUT_ID, inputId)
                .putExtra(SYNC_STATUS, status);
    }

    private void sendStatus(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
