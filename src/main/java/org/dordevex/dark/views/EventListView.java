/*
 * Shows a list of programme events and, when one is tapped, schedules a recording of it through
 * the hosting SplashActivity. setEvents binds the list and installs the click handler. The handler
 * sets recordingChannel, replaces the activity's start and stop handlers, and posts delayed start
 * and stop callbacks. setActivity must be called before any row is tapped, because the handler
 * dereferences the activity field.
 */
package org.dordevex.dark.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.List;

import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;

public class EventListView extends LinearLayout {

    /**
     * Set through setActivity; the constructors leave it null.
     */
    public SplashActivity activity;

    public EventListView(Context context) {
        super(context);
        initView();
    }

    public void setActivity(SplashActivity activity) {
        this.activity = activity;
    }

    public EventListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EventListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EventListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor routes here, so the list layout is inflated as children of this view
     * however it is created.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.schedule_record_list, this);
    }

    /**
     * events must stay index-aligned with the adapter, because the click handler reads
     * events.get(i) using the tapped row position.
     */
    public void setEvents(List<se.melravel.tvepg.epg.model.Program> events) {
        ListView recordingList = findViewById(R.id.recording_list);

        RecordingListAdapter eventAdapter = new RecordingListAdapter(getContext(), events);
        recordingList.setAdapter(eventAdapter);

        recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final se.melravel.tvepg.epg.model.Program event = events.get(i);

                PrefsHelper prefsHelper = new PrefsHelper(getContext());
                activity.recordingChannel = event.getChannel();

                // Delay in milliseconds until the programme starts; a start five minutes ahead
                // gives 300000. A start already past gives a negative delay, which Handler treats
                // as zero, so recording begins at once.
                Long time = event.getStartTime() - System.currentTimeMillis();

                // Clears callbacks still pending from an earlier tap, so only the latest schedule
                // remains.
                if (activity.recordStartHandler != null) {
                    activity.recordStartHandler.removeCallbacksAndMessages(null);
                    activity.recordStopHandler.removeCallbacksAndMessages(null);
                }

                // Handlers made here bind to the calling thread's looper, so both callbacks run on
                // the UI thread.
                activity.recordStartHandler = new Handler();
                activity.recordStopHandler = new Handler();

                setVisibility(GONE);

                Toast.makeText(getContext(), "Event scheduled for recording", Toast.LENGTH_LONG).show();


                activity.recordStartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set again when the callback fires, since a later tap may have changed
                        // recordingChannel in the meantime.
                        activity.recordingChannel = event.getChannel();
                        activity.startRecording();
                    }
                }, time);

                activity.recordStopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.stopRecording();
                    }
                }, event.getEndTime() - System.currentTimeMillis());

                // While a recording task exists, the times are not written to preferences; the
                // callbacks above are still posted.
                if (activity.recordTask != null) {
                    return;
                }

                prefsHelper.setPref("record_start", String.valueOf(event.getStartTime()));
                prefsHelper.setPref("record_stop", String.valueOf(event.getEndTime()));
            }
        });

    }
}
