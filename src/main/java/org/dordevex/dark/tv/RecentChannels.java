/*
 * A panel of recent channels and options, laid out from the recent_channels layout and meant to
 * live inside a SplashActivity. Every constructor runs the same setup: find the two horizontal
 * lists, attach an options list holding only "Clear Recent", and take focus. showRecentChannels
 * disables the activity's controls, hides its details group and makes the panel visible. It then
 * reloads the recent channels into a fresh ChannelsAdapter and moves focus to that list.
 */
package org.dordevex.dark.tv;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.database.Channel;

public class RecentChannels extends ConstraintLayout{
    private SplashActivity activity;
    private RecyclerView channelsView;
    private RecyclerView optionsView;

    private void initView(){
        // The view's context is cast to SplashActivity, so inflating this view from any other
        // context throws ClassCastException.
        activity=(SplashActivity)this.getContext();
        // Using this view as the root attaches the layout's children to it, so the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.recent_channels,this);

        // Hide runnable and its handler are created but never scheduled
        final Handler handler=new Handler();
        final Runnable runnable=new Runnable() {
            @Override
            public void run() {
                 activity.setControlsEnabled(true);
                setVisibility(GONE);

            }
        };

        // The listener consumes nothing: returning false leaves every key event to normal
        // handling.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                event.getAction();
                return false;
            }
        });

        channelsView = findViewById(R.id.r_channels);
        optionsView = findViewById(R.id.options);

        // Two separate managers are needed because a LayoutManager can be attached to only one
        // RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager optionsLayout = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);

        // The channels list gets its adapter only when showRecentChannels runs.
        channelsView.setLayoutManager(layoutManager);
        optionsView.setLayoutManager(optionsLayout);

        activity.loadRecentChannels();

        String[] rOptions=new String[]{
                "Clear Recent",

        };

        // With a single entry, OptionsAdapter shows only the Clear Recent button with its cc icon.
        OptionsAdapter optionsAdapter=new OptionsAdapter(activity,rOptions);
        optionsView.setAdapter(optionsAdapter);

        this.requestFocus();


    }

    public RecentChannels(Context context) {
        super(context);
        initView();
    }

    public RecentChannels(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public RecentChannels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
   public void showRecentChannels(){
        // The activity's controls are turned off and its details group hidden before the panel
        // appears.
        activity.setControlsEnabled(false);
       activity.detailsGroup.setVisibility(GONE);
       this.setVisibility(VISIBLE);

       List<Channel> channels= activity.loadRecentChannels();
       // A new adapter is built on each call so the list reflects the latest history. A null
       // result becomes an empty list inside ChannelsAdapter.
       channelsView.setAdapter(new ChannelsAdapter(this.getContext(),channels));

       channelsView.requestFocus();


   }
}
