/*
 * Runs a catch-up picker in four stacked panels: a category menu, a channel list, the last three
 * days and that day's programme events. The category and channel lists come from the local media
 * DAO, with a FAVOURITE entry (id -1) added at the top. Choosing a day requests the channel's
 * programme data through ApiClient and keeps only the events that start on that day. Choosing an
 * event builds a timeshift stream URL that is passed to playVideo. The fields selectedChannel,
 * selectedChannelName and epgEntries carry state between the nested listeners, and
 * selectedChannelName also tells onBackPressed whether panels are open.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.android.volley.VolleyError;

import org.dordevex.dark.menu.TextItemAdapter;
import org.dordevex.dark.adapter.EpgAdapter;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.Channel;
import org.dordevex.dark.database.EpgEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatchupActivity extends BaseActivity {
    /**
     * The menu row currently shown in bold, kept so the next selection can set it back to normal.
     */
    TextView selectedMenuText = null;
    /**
     * Non-null once a category has been opened; onBackPressed then closes the panels instead of
     * leaving the activity.
     */
    String selectedChannelName;
    Channel selectedChannel;
    /**
     * Replaced, never cleared, on each day click; its identity tells the response handler which
     * request is current.
     */
    List<EpgEntry> epgEntries = new ArrayList<>();
    List<Channel> channels;
    int streamId;

    /**
     * Back works in two stages. With panels open, the catchup panel slides out and is hidden at
     * once, events and days are hidden when the animation ends, and focus returns to the category
     * menu. Clearing selectedChannelName makes the next press finish the activity with the slide
     * transition.
     */
    @Override
    public void onBackPressed() {

        if (selectedChannelName != null) {

            Animation rightOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right);

            rightOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.events).setVisibility(View.GONE);
                    findViewById(R.id.days).setVisibility(View.GONE);
                }
            });
            final View catchUp = findViewById(R.id.catchup);
            findViewById(R.id.catchup).setAnimation(rightOut);
            catchUp.setVisibility(View.GONE);

            ((ListView) findViewById(R.id.mainMenu)).requestFocus();
            selectedChannelName = null;

            return;
        }

        super.onBackPressed();
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");

        setContentView(R.layout.activity_catchup);

        ImageView settings = (ImageView) findViewById(R.id.settings_button);
        settings.setBackgroundResource(R.drawable.more_drawable);
        // Menu actions: refresh opens LoadingActivity, home and settings both open SplashActivity,
        // and selectCategory opens ActivityManageCategory. Logout asks ApiClient to confirm
        // logging out and starts nothing here.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(CatchupActivity.this, v);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        Intent intent = null;

                        if (item.getItemId() == R.id.refresh) {
                            intent = new Intent(CatchupActivity.this, LoadingActivity.class);

                        } else if (item.getItemId() == R.id.home) {
                            intent = new Intent(CatchupActivity.this, SplashActivity.class);

                        } else if (item.getItemId() == R.id.settings) {
                            intent = new Intent(CatchupActivity.this, SplashActivity.class);

                        } else if (item.getItemId() == R.id.selectCategory) {
                            intent = new Intent(CatchupActivity.this, ActivityManageCategory.class);
                        } else if (item.getItemId() == R.id.logout) {
                            ApiClient session = new ApiClient(CatchupActivity.this);
                            session.confirmLogout();
                        }

                        if (intent != null) {

                            startActivity(intent);
                            overridePendingTransition(R.anim.animation_enter, R.anim.anim_leave);
                        }
                        // Returning false reports the click as not consumed; any chosen screen has
                        // already been started by then.
                        return false;
                    }
                });

                popup.inflate(R.menu.popup);
                popup.show();

            }
        });

        // A FAVOURITE category with id -1 is inserted at index 0, so menu positions run one ahead
        // of the DAO order, and the returned list must accept insertion.
        final List<Category> categories = DatabaseFactory.getMediaDao(this.getApplicationContext()).getCategories();

        Category cat = new Category();
        cat.setCategoryId(-1);
        cat.setCategoryName("FAVOURITE");
        categories.add(0, cat);

        final ListView menuList = (ListView) findViewById(R.id.mainMenu);
        menuList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // DOWN on the last category wraps the selection to the first one. Every event
                // still returns false, so the list handles it as well.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (menuList.getSelectedItemPosition() == categories.size() - 1) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        menuList.setSelection(0);
                    }
                }
                return false;
            }
        });

        menuList.setAdapter(new TextItemAdapter(CatchupActivity.this, categories));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Category category = categories.get(position);
                // Any non-null value marks the panels as open for onBackPressed; a channel click
                // later replaces it with the real channel name.
                selectedChannelName = "a";
                final Animation rightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_enter);

                final View events = findViewById(R.id.events);
                final ListView eventList = (ListView) findViewById(R.id.eventlist);
                final View days = findViewById(R.id.days);
                final ListView dayList = (ListView) findViewById(R.id.dayList);

                // Builds three labels with today first. The calendar starts one day ahead and
                // steps back one day before each label, so indexes 0, 1 and 2 are today, yesterday
                // and the day before. A day click subtracts that same index.
                List<String> dates = new ArrayList<>();
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
                for (int i = 0; i < 3; i++) {
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    dates.add(i, sdf.format(c.getTime()));
                }

                dayList.setAdapter(new ArrayAdapter<>(CatchupActivity.this, R.layout.date_list, dates));
                dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                        events.startAnimation(rightIn);
                        events.setVisibility(View.VISIBLE);
                        // Recomputes the chosen day as today minus position days in yyyy-MM-dd
                        // form, which is then matched against each event's start text; position 2
                        // gives the date two days back.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DAY_OF_YEAR, -position);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        final String dayKey = sdf.format(c.getTime());

                        // A new empty list is shown at once, so the panel stays blank until the
                        // response arrives. It stays blank if no channel has been chosen or the
                        // request fails.
                        epgEntries = new ArrayList<>();
                        eventList.setAdapter(new EpgAdapter(getApplicationContext(), epgEntries));
                        eventList.setAnimation(rightIn);
                        // These local copies fix the channel and the list that this request
                        // belongs to.
                        final Channel selectedChannel = CatchupActivity.this.selectedChannel;
                        final List<EpgEntry> requested = epgEntries;
                        if (selectedChannel != null) {

                            ApiClient session = new ApiClient(getApplicationContext());

                            ResponseCallback cb = new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // The response rebuilds the list from scratch, keeping only
                                    // events whose start contains dayKey; an answer to an earlier
                                    // day click is dropped.
                                    if (epgEntries != requested)
                                        return;
                                    epgEntries = new ArrayList<>();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray epg_listings = jsonObject.getJSONArray("epg_listings");

                                        // A JSONException stops the loop, and the events collected
                                        // before it are still shown below.
                                        for (int j = 0; j < epg_listings.length(); j++) {

                                            JSONObject eventObj = epg_listings.getJSONObject(j);
                                            if (eventObj.getString("start").contains(dayKey)) {

                                                final EpgEntry epgEntry = new EpgEntry();
                                                epgEntry.start = eventObj.getString("start");
                                                epgEntry.end = eventObj.getString("end");
                                                epgEntry.startTimestamp = eventObj.getInt("start_timestamp");
                                                epgEntry.stopTimestamp = eventObj.getInt("stop_timestamp");
                                                // Titles arrive Base64-encoded and are read as
                                                // UTF-8; if that conversion throws, the title stays
                                                // empty.
                                                byte[] bt = Base64.decode(eventObj.getString("title"), Base64.DEFAULT);
                                                String title = "";
                                                try {
                                                    title = new String(bt, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                epgEntry.title = title;

                                                epgEntries.add(epgEntry);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Replaces the adapter with the filled list and moves focus
                                    // into it.
                                    eventList.setAdapter(new EpgAdapter(getApplicationContext(), epgEntries));
                                    eventList.invalidate();
                                    eventList.requestFocus();
                                }

                                // A failed request leaves the empty list in place; nothing is
                                // retried or shown.
                                @Override
                                public void onError(VolleyError error) {

                                }

                                @Override
                                public void onStart() {

                                }
                            };

                            Log.e("heello", "player_api.php?action=get_simple_data_table&stream_id=" + selectedChannel.streamId);

                            // The request is sent only when a channel was chosen; the path carries
                            // the action name and the channel's streamId.
                            session.request("player_api.php?action=get_simple_data_table&stream_id=" + selectedChannel.streamId + "&", cb);
                        }

                        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View eventView, int position, long id) {
                                EpgEntry epgEntry = epgEntries.get(position);
                                ApiClient session = new ApiClient(getApplicationContext());
                                // Uses the channel snapshot taken above, whose events are shown.
                                int sId = selectedChannel.streamId;
                                // Duration is the whole minutes between the timestamps, truncated;
                                // start 1000 and stop 4600 give 3600 / 60 = 60.
                                int duration = (int) (epgEntry.stopTimestamp - epgEntry.startTimestamp) / 60;
                                // <server>timeshift/<user>/<password>/<minutes>/<yyyy-MM-dd:HH-mm>/<stream id>.ts
                                String startKey = epgEntry.start.substring(0, 10) + ":" + epgEntry.getStartTime().replace(":", "-");
                                // The base URL, user name and password all come from ApiClient and
                                // fill the leading path segments.
                                String timeshiftUrl = session.getBaseUrl() + "timeshift/" + session.getUsername() + "/" + session.getPassword()
                                        + "/" + String.valueOf(duration) + "/" + startKey + "/" + String.valueOf(sId) + ".ts";
                                playVideo(timeshiftUrl, epgEntry.title);
                            }
                        });
                        eventList.requestFocus();
                    }
                });

                // The catchup panel opens with the enter animation, and the channel list is filled
                // for the chosen category id, which is -1 for FAVOURITE.
                final View catchup = findViewById(R.id.catchup);
                catchup.startAnimation(rightIn);
                catchup.setVisibility(View.VISIBLE);
                ListView channelList = (ListView) findViewById(R.id.channelList);
                final List<Channel> chan = DatabaseFactory.getMediaDao(CatchupActivity.this.getApplicationContext()).getChannelsByCategory(category.getCategoryId());
                CatchupActivity.this.channels = chan;

                channelList.setAdapter(new ChannelNameAdapter(CatchupActivity.this, chan));
                // Storing the channel in the field is what the next day click reads; the days
                // panel then opens and takes focus.
                channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Channel channel = chan.get(position);
                        selectedChannel = channel;
                        selectedChannelName = channel.name;
                        streamId = channel.streamId;
                        days.startAnimation(rightIn);
                        days.setVisibility(View.VISIBLE);
                        days.requestFocus();
                    }
                });

                catchup.requestFocus();
            }
        });

        // Resets the previously highlighted row to the menu font size and normal weight, then
        // bolds the newly selected row, so only one row is bold at a time.
        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (selectedMenuText != null) {
                    selectedMenuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.menu_font_size));
                    selectedMenuText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                }

                TextView textView = (TextView) v.findViewById(R.id.textview);
                textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                selectedMenuText = textView;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        menuList.setSelected(true);
        // The on-screen back button goes through the same two-stage onBackPressed.
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.onCreate(savedInstanceState);
    }


    /**
     * Only delegates to the platform; onCreate does not run again, so nothing is reloaded and the
     * lists keep the rows loaded earlier.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
