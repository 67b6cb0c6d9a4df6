/*
 * Stand-in for the Android TV companion library's SyncStatusBroadcastReceiver: hands the sync
 * statuses that EpgSyncJobService broadcasts for its input id to a SyncListener.
 */
package com.google.android.media.tv.companionlibrary.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncStatusBroadcastReceiver extends BroadcastReceiver {
    public interface SyncListener {
        void onScanStepCompleted(int completedStep, int totalSteps);

        void onScannedChannel(CharSequence displayName, CharSequence displayNumber);

        void onScanFinished();

        void onScanError(int reason);
    }

    private final String inputId;
    private final SyncListener listener;

    public SyncStatusBroadcastReceiver(String inputId, SyncListener listener) {
        this.inputId = inputId;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!inputId.equals(intent.getStringExtra(EpgSyncJobService.BUNDLE_KEY_INPUT_ID))) return;
        String status = intent.getStringExtra(EpgSyncJobService.SYNC_STATUS);
        if (EpgSyncJobService.SYNC_SCANNED.equals(status)) {
            listener.onScannedChannel(intent.getStringExtra(EpgSyncJobService.CHANNEL_DISPLAY_NAME),
                    intent.getStringExtra(EpgSyncJobService.CHANNEL_DISPLAY_NUMBER));
            listener.onScanStepCompleted(intent.getIntExtra(EpgSyncJobService.SCANNED_STEP, 0),
                    intent.getIntExtra(EpgSyncJobService.TOTAL_STEPS, 0));
        } else if (EpgSyncJobService.SYNC_FINISHED.equals(status)) {
            listener.onScanFinished();
        } else if (EpgSyncJobService.SYNC_ERROR.equals(status)) {
            listener.onScanError(intent.getIntExtra(EpgSyncJobService.ERROR_REASON, 0));
        }
    }
}
