/*
 * Shows a loading screen while the TV companion library runs an immediate program-guide sync for
 * the input built from HlsTvService. onStart registers a local-broadcast receiver for sync status,
 * then requests the sync and stores the input id. onStop unregisters the receiver, so status
 * reaches the listener methods only while the activity is started. When the sync finishes, a
 * periodic sync is scheduled and SplashActivity is opened; an error also opens SplashActivity,
 * without scheduling.
 */
package org.dordevex.dark;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;
import com.google.android.media.tv.companionlibrary.sync.SyncStatusBroadcastReceiver;

import org.dordevex.dark.tv.HlsTvService;
import org.dordevex.dark.tv.SampleJobService;

public class LoadingActivity<J extends EpgSyncJobService> extends BaseActivity implements SyncStatusBroadcastReceiver.SyncListener {
    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    private SyncStatusBroadcastReceiver inputReceiver;
    /**
     * Built in onStart and reused by onScanFinished to schedule the periodic sync for the same
     * input.
     */
    private String inputId;

    @Override
    public void onScanStepCompleted(int completedStep, int totalSteps) {
    }

    @Override
    public void onScannedChannel(CharSequence displayName, CharSequence displayNumber) {
    }

    @Override
    public void onScanError(int reason) {
        Intent intent = new Intent(this, SplashActivity.class);
        Toast.makeText(getApplicationContext(), "Data successfully updated", Toast.LENGTH_LONG).show();
        startActivity(intent);
    }

    @Override
    public void onScanFinished() {
        // Clears queued requests first so only the periodic job set up next stays scheduled.
        EpgSyncJobService.cancelAllSyncRequests(getApplicationContext());
        // Repeats every 28,800,000 ms (8 hours) and covers 604,800,000 ms (7 days) of program data
        // per sync.
        EpgSyncJobService.setUpPeriodicSync(getApplicationContext(), this.inputId, new ComponentName(getApplicationContext(), getJobServiceClass()), 28800000L, 604800000L);
        Intent intent = new Intent(this, SplashActivity.class);
        Toast.makeText(getApplicationContext(), "Data successfully updated", Toast.LENGTH_LONG).show();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        TextView loadingView = findViewById(R.id.loading);
        TextView waitView = findViewById(R.id.wait);
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.inputId = TvContract.buildInputId(new ComponentName(this, HlsTvService.class));
        this.inputReceiver = new SyncStatusBroadcastReceiver(this.inputId, this);
        // Registered before the sync is requested so no status broadcast from that sync is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.inputReceiver, new IntentFilter(EpgSyncJobService.ACTION_SYNC_STATUS_CHANGED));
        // Earlier requests are dropped, so every onStart, including a return to this screen,
        // starts a fresh immediate sync.
        EpgSyncJobService.cancelAllSyncRequests(getApplicationContext());
        EpgSyncJobService.requestImmediateSync(getApplicationContext(), this.inputId, new ComponentName(getApplicationContext(), getJobServiceClass()));
        // Stores the input id in the library's EPG sync preference file under its input-id key.
        SharedPreferences.Editor edit = getSharedPreferences(EpgSyncJobService.PREFERENCE_EPG_SYNC, MODE_PRIVATE).edit();
        edit.putString(EpgSyncJobService.BUNDLE_KEY_INPUT_ID, this.inputId);
        edit.apply();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.inputReceiver);
        super.onStop();
    }

    /**
     * The job service used for both the immediate and the periodic sync.
     */
    public Class<SampleJobService> getJobServiceClass() {
        return SampleJobService.class;
    }
}
