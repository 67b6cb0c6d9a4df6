/*
 * Handles a broadcast by making sure the EPG sync job is scheduled and then, depending on a saved
 * preference, starting SplashActivity. If the scheduler has no pending jobs, a new periodic sync
 * is set up for the input id saved by EpgSyncJobService. Otherwise, on API 22 and below, every
 * persisted pending job is scheduled again. The launch check runs in both cases.
 */
package org.dordevex.dark.tv;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.List;

import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;

import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.SplashActivity;

public class RichBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();

        if(allPendingJobs.isEmpty()){
            // No pending jobs: set up the periodic job again from the saved value
            SharedPreferences sharedPreferences=context.getSharedPreferences(EpgSyncJobService.PREFERENCE_EPG_SYNC, Context.MODE_PRIVATE);

            String inputId = sharedPreferences.getString(EpgSyncJobService.BUNDLE_KEY_INPUT_ID, null);

            // Without a saved input id there is nothing to rebuild and the job stays unscheduled.
            if(inputId!=null){
                // The job runs once a day, each run syncing the next two days.
                EpgSyncJobService.setUpPeriodicSync(context,inputId,new ComponentName(context, SampleJobService.class),DateUtils.DAY_IN_MILLIS,2 * DateUtils.DAY_IN_MILLIS);

            }

        }else{

            // Re-scheduling applies only up to API 22 (LOLLIPOP_MR1), and newer versions skip this
            // branch.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                for (JobInfo ji : allPendingJobs) {
                    if (ji.isPersisted()) {
                        // schedule replaces any job with the same id, so each persisted job is
                        // registered again rather than duplicated.
                        jobScheduler.schedule(ji);
                    }
                }
            }


        }

        PrefsHelper prefsHelper=new PrefsHelper(context);
        // The app starts only when the saved value exists and contains the character 0. For
        // example "0" launches it, while "1" or a missing value does not.
        if(prefsHelper.getPref("lunch_on_boot")!=null) {
            if (prefsHelper.getPref("lunch_on_boot").contains("0")) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
                // context, which has no task of its own. The isBoot extra is passed to
                // SplashActivity with the launch.
                Intent launchIntent = new Intent(context, SplashActivity.class);
                launchIntent.putExtra("isBoot", "yes");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }

    }
}
