/*
 * Main TV screen: it shows a programme-guide grid (EPG), plays the selected channel with
 * ExoPlayer, and can hand channels to a cast player or an external app. onCreate checks for stored
 * credentials and looks up the views. It then restores the saved category, builds the player and
 * guide click listener, and loads the guide on a background task, which finally auto-plays the
 * last channel. Overlays and layouts switch by applying ConstraintSets to one root layout. The
 * flags fullscreen, navigationEnabled and channelStarted decide how keys, clicks and overlays
 * behave. The screen also records with FFmpeg, searches channels by typed number, checks for app
 * updates and sets a parental pin.
 */
package org.dordevex.dark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;

import com.android.volley.VolleyError;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.squareup.picasso.Picasso;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.dordevex.dark.menu.EpgChannelAdapter;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;
import org.dordevex.dark.tv.EpgChannelsAdapter;
import org.dordevex.dark.tv.RecentChannels;
import org.dordevex.dark.views.EventListView;
import org.dordevex.dark.views.SearchView;
import org.dordevex.dark.views.SidebarNew;
import org.json.JSONArray;
import org.json.JSONObject;

import se.melravel.tvepg.epg.EPG;
import se.melravel.tvepg.epg.EpgListener;
import se.melravel.tvepg.epg.EpgDataSource;
import se.melravel.tvepg.epg.impl.EpgDataManager;
import se.melravel.tvepg.epg.model.Channel;
import se.melravel.tvepg.epg.model.Program;

public class SplashActivity extends BaseActivity implements Player.EventListener, DirectoryChooserFragment.OnFragmentInteractionListener {
    /**
     * True while the player layout fills the screen. The key handler, back toggle, overlay and
     * menu methods all branch on it.
     */
    public boolean fullscreen = false;
    private String categoryId;
    private EPG epgView;
    /**
     * Category id whose presence in the database makes checkParentalPin ask for a pin when none is
     * stored.
     */
    public int adultCategoryId = 366;
    private Channel currentChannel;
    /**
     * Channel last passed to updateChannelInfo; showChannelOverlay redraws the overlay from it.
     */
    private Channel pendingChannel;
    private DataSource.Factory dataSourceFactory;
    private ImageView menuButton;
    private FrameLayout videoTouchArea;
    private MediaSource mediaSource;
    private SimpleExoPlayer player;
    private RecyclerView channelRecycler;
    private TextView searchNumberText;
    private DirectoryChooserFragment directoryChooser;
    private Group searchGroup;
    private CastPlayer castPlayer;
    /**
     * When true, guide clicks load the channel into castPlayer and stop the local player instead
     * of playing locally.
     */
    private boolean castingActive;

    private Handler handler;
    private Runnable backRunnable, hideInfoRunnable;
    public Handler recordStopHandler, recordStartHandler;

    /**
     * Set by the first back press and cleared when its delayed runnable runs; a second press while
     * it is set asks to exit.
     */
    private boolean backPending;
    private PlayerView playerView;
    private PrefsHelper preferences;
    private SidebarNew sidebar;
    /**
     * Non-null while a recording runs; setLayout uses it to keep the record icon shown, and
     * startRecording stops the old one first.
     */
    public AsyncTask<SplashActivity, Integer, Long> recordTask;
    private Channel previousChannel;
    /**
     * When set, recordCurrentChannel records this channel instead of currentChannel; stopRecording
     * clears it.
     */
    public Channel recordingChannel;
    private List<Channel> channelList;
    private Group errorGroup;
    public android.app.ProgressDialog updateDialog;
    private TextView channelNumberText, channelNameText, programTitleText, programDescText, programTimeText, progressText,
            audioModeText, resolutionText;
    private ImageView channelLogo;
    private ListView playlistView;
    private ProgressBar programProgress;
    private Runnable searchHideRunnable;
    /**
     * Index of the channel played by up/down navigation; -1 means it has not yet been taken from
     * the guide's focus position.
     */
    private int focusIndex = -1;
    /**
     * Idle time after the last typed digit before the typed number is played.
     */
    public int searchDelayMs = 2000;
    public SearchView searchManager;
    public Group detailsGroup;
    private RecentChannels recentChannels;
    private EpgChannelsAdapter channelAdapter;
    private Format videoFormat, audioFormat;
    /**
     * navigationEnabled is false while an overlay list or number search owns the keys;
     * channelStarted stays false until a channel plays, so the info overlay is not shown before
     * then.
     */
    private boolean eventListShown, controlsVisible, navigationEnabled = true, channelStarted = false;
    public boolean searchActive;

    /**
     * One cookie store shared by every instance and installed as the process-wide default in
     * initPlayer, so stream requests keep their cookies.
     */
    private final static CookieManager cookieManager = new CookieManager();

    static {
        // Accepts cookies only from the server that served the response.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Switches to the fullscreen player constraints and re-enables channel navigation.
     */
    private void showPlayerLayout() {
        navigationEnabled = true;
        fullscreen = true;
        setLayout(R.layout.activity_splash_3);
    }

    /**
     * Builds a new ExoPlayer with adaptive track selection and binds it to the player view. It
     * also gets the data source factory that playChannel uses and installs the shared cookie
     * manager. It must run before any channel plays, because playChannel calls player.stop()
     * unconditionally.
     */
    private void initPlayer() {

        detailsGroup = findViewById(R.id.detailsGroup);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector)
                .setBandwidthMeter(new DefaultBandwidthMeter()).build();
        player.addListener(this);
        // The view is bound and its key listener added only once, the first time it is looked up.
        if (playerView == null) {
            playerView = findViewById(R.id.surfaceView2);
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
            new ChannelLoader(getBaseContext());
            playerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //in fullscreen, key presses pass through to the activity
                    if (event.getAction() == KeyEvent.ACTION_DOWN && fullscreen)
                        return false;
                    // Outside fullscreen, or for key-up events, the key is consumed here so the
                    // player controls do not react.
                    return true;
                }
            });
        }

        // Every stream and subtitle source in playChannel is built from this factory.
        dataSourceFactory = ((DemoApplication) getApplication()).buildDataSourceFactory();
        // Installing the default only when it differs avoids replacing it on every call.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        onPlayerSetup();
    }

    private void onPlayerSetup() {
    }

    /**
     * Scans all categories; if the configured adult category exists and no "pin" preference is
     * stored, it opens the pin setup dialog. The database is opened here and closed after the
     * scan.
     */
    private void checkParentalPin() {
        MyDatabase database = DatabaseFactory.getDatabase(this);
        Iterator<Category> it = database.getDao().getCategoryList().iterator();
        while (it.hasNext()) {
            Category category = it.next();
            if (category.getCategoryId() == adultCategoryId) {
                if (new PrefsHelper(this).getPref("pin") == null) {
                    showPinSetupDialog();
                }
            }
        }
        database.close();
    }

    /**
     * Shows channels whose number starts with the digits typed so far. Each call removes the
     * pending timer and posts it again, so the timer restarts with every digit. For example,
     * typing 1 then 2 within two seconds lists channels starting with "12", and two seconds after
     * the last digit the timer plays channel 12 and closes the search.
     */
    private void showSearchResults() {
        navigationEnabled = false;
        channelRecycler.removeCallbacks(searchHideRunnable);
        detailsGroup.setVisibility(View.GONE);
        // The runnable is created once and reused, so removeCallbacks always targets the same
        // instance.
        if (searchHideRunnable == null) {
            searchHideRunnable = new Runnable() {
                @Override
                public void run() {
                    //find channel by number
                    selectChannelByNumber(String.valueOf(searchNumberText.getText()));
                    searchNumberText.setText("");
                    searchGroup.setVisibility(View.GONE);
                    navigationEnabled = true;
                }
            };
        }
        // channelList is replaced by the filtered result; showChannelList later overwrites it with
        // the full list.
        channelList = epgView.getEPGData().findChannelsByNumberPrefix(String.valueOf(searchNumberText.getText()));
        channelAdapter = new EpgChannelsAdapter(this, channelList);
        channelRecycler.setAdapter(channelAdapter);
        searchGroup.setVisibility(View.VISIBLE);
        channelRecycler.requestFocus();
        channelRecycler.postDelayed(searchHideRunnable, searchDelayMs);
    }

    /**
     * Chooses the starting category from the "epg_category" preference and applies it through
     * setCategory, which also sets the layout and categoryId. setupEpgListener parses categoryId,
     * so this must run first.
     */
    private void restoreLastCategory() {
        sidebar = findViewById(R.id.listView);
        List<Category> categories = DatabaseFactory.getMediaDao(getApplicationContext()).getTopLevelCategories();
        Category favorites = new Category();
        favorites.setCategoryId(-1);
        favorites.setCategoryName("FAVORITES");
        if (preferences == null)
            preferences = new PrefsHelper(getApplicationContext());

        String defaultCategory = preferences.getPref("epg_category");
        if (defaultCategory == "-1") {
            setCategory(Integer.valueOf(defaultCategory));
        } else {
            // Without a stored preference, the first top-level category is used.
            if (defaultCategory == null)
                defaultCategory = String.valueOf(categories.get(0).getCategoryId());
            // A stored value that is not an integer falls back to the second top-level category,
            // and to -1 if that lookup fails too.
            try {
                setCategory(Integer.valueOf(defaultCategory));
            } catch (Exception e) {
                try {
                    setCategory(categories.get(1).getCategoryId());
                } catch (Exception e2) {
                    setCategory(-1);
                }
            }
        }
    }

    /**
     * Starts a background reload of the guide behind a modal progress dialog. When the loader
     * already has a stored value, categories, channels and programmes are wiped from the database
     * first, so the reload starts from empty tables. EpgLoadTask dismisses the dialog when done;
     * the catch only covers a failure to start the task.
     */
    private void loadEpgData() {
        final ChannelLoader channelsLoader = new ChannelLoader(this);
        if (channelsLoader.hasStoredValue()) {
            //refresh data
            MyDatabase dba = DatabaseFactory.getDatabase(this);
            MediaDao dao = dba.getDao();
            dao.clearCategories();
            dao.clearChannels();
            dao.clearProgrammes();
            dba.close();
        }
        final ProgressDialog epgDialog = new ProgressDialog(this);
        epgDialog.setTitle("Loading");
        epgDialog.setMessage("Please wait while loading...");
        epgDialog.setCancelable(false);
        epgDialog.show();
        try {
            new EpgLoadTask(epgView, categoryId, channelsLoader, epgDialog).execute();
        } catch (Exception e) {
            epgDialog.dismiss();
        }
    }

    /**
     * Replays the channel whose number playChannel last saved. It runs only when
     * "auto_play_channel" equals "0" and a number is stored. It is called from
     * EpgLoadTask.onPostExecute, because the number lookup needs the loaded guide data.
     */
    private void autoPlayLastChannel() {
        if (preferences == null)
            preferences = new PrefsHelper(getApplicationContext());
        if (preferences.getPref("auto_play_channel") != null && preferences.getPref("auto_play_channel").equals("0")) {
            if (preferences.getPref("lastt_viewd_channel") != null) {
                selectChannelByNumber(preferences.getPref("lastt_viewd_channel"));
                showPlayerLayout();
            }
        }
    }

    /**
     * Creates the player, then hooks guide clicks to playback. In the local player path, the first
     * click on a channel plays it in the small view. A second click on the same channel number
     * switches to fullscreen without restarting the stream. previousChannel is updated after each
     * local click, so that comparison always uses the last clicked channel.
     */
    private void setupEpgListener() {
        initPlayer();
        epgView.requestFocus();
        // categoryId must already hold an integer string; restoreLastCategory sets it through
        // setCategory.
        epgView.setCategoryId(Integer.parseInt(categoryId));
        epgView.setEPGClickListener(new EpgListener() {
            @Override
            public void onDataChanged() {
                epgView.setLoading(true);
            }

            @Override
            public void onChannelChanged(final int position, final Channel item) {
                if (castingActive) {
                    if (player != null)
                        player.stop();
                    castPlayer.loadItem(buildCastMedia(item), 0L);
                } else {
                    // "default_player" of "1" sends the stream URL to an external app; a missing
                    // value is treated as "0", local playback.
                    String playerOption = preferences.getPref("default_player");
                    if (playerOption == null)
                        playerOption = "0";
                    if (Integer.valueOf(playerOption) == 1) {
                        playExternal(item.buildStreamUrl(getApplicationContext()), item.getName());
                    } else {

                        //if already on fullscreen, do nothing
                        if (fullscreen)
                            return;
                        //if clicking channel again, jump to fullscreen
                        if (previousChannel == null || previousChannel.getNumber() != item.getNumber()) {
                            // A new channel, or the first click ever, starts playback.
                            playChannel(item);
                        } else {
                            fullscreen = true;
                            // Keeps up/down navigation in step with the clicked guide row.
                            focusIndex = position;//for navigation
                            updateChannelInfo(item);
                            showChannelOverlay();
                            setLayout(R.layout.activity_splash_3);
                        }
                        previousChannel = item;
                    }
                }
            }
        });
    }

    /**
     * Fills the resolution and audio labels once the player is ready. The last known video format
     * is kept when the player reports none, so the resolution does not blank out. Audio shows MONO
     * only for one channel; two or more channels, or no audio format, show STEREO.
     */
    private void updateVideoInfo() {
        if (player.getVideoFormat() != null)
            videoFormat = player.getVideoFormat();
        if (videoFormat != null) {
            Log.e("video format", String.valueOf(videoFormat.frameRate));
            resolutionText.setText(videoFormat.width + "x" + videoFormat.height);
        }
        audioFormat = player.getAudioFormat();
        String audioChannels = "STEREO";
        if (audioFormat != null)
            if (audioFormat.channelCount == 1)

                audioChannels = "MONO";
        audioModeText.setText(audioChannels);
    }

    /**
     * Shows the channel info panel for pendingChannel for four seconds. Nothing happens while an
     * overlay list owns the keys, before any channel has played, or outside fullscreen.
     */
    private void showChannelOverlay() {
        if (!navigationEnabled) {
            return;
        }
        if (!channelStarted) {
            return;
        }
        if (!fullscreen) {
            return;
        }
        updateChannelInfo(pendingChannel);
        // The previous hide timer is removed before a new one is posted, so repeated calls extend
        // the display rather than hiding it early.
        detailsGroup.removeCallbacks(hideInfoRunnable);
        hideInfoRunnable = new Runnable() {
            @Override
            public void run() {
                detailsGroup.setVisibility(View.GONE);
            }
        };
        detailsGroup.postDelayed(hideInfoRunnable, 4000);
        detailsGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps a channel for the cast receiver as a live stream, with the channel name as title and
     * its logo as image.
     */
    private MediaQueueItem buildCastMedia(Channel channel) {
        String url = channel.buildStreamUrl(getApplicationContext());
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        metadata.putString(MediaMetadata.KEY_TITLE, channel.getName());
        metadata.addImage(new WebImage(Uri.parse(channel.getLogoUrl())));
        MediaInfo mediaInfo = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType("video/avc").setMetadata(metadata).build();
        return new MediaQueueItem.Builder(mediaInfo).build();
    }

    private void saveDownloadPath(String path) {
        preferences.setPref("download_path", path);
    }

    /**
     * Fills the info overlay for a channel and remembers it in pendingChannel. Views are looked up
     * lazily on first use. Progress is the percentage of the current programme already elapsed.
     * For example, with start 0 ms, end 3,600,000 ms and now 900,000 ms, it is
     * 900,000*100/3,600,000 = 25.
     */
    private void updateChannelInfo(Channel channel) {
        pendingChannel = channel;
        if (channelNumberText == null)
            channelNumberText = findViewById(R.id.textView3);
        if (channelNameText == null)
            channelNameText = findViewById(R.id.textView4);
        if (programTitleText == null)
            programTitleText = findViewById(R.id.textView7);
        if (programDescText == null)
            programDescText = findViewById(R.id.textView8);
        if (channelLogo == null)
            channelLogo = findViewById(R.id.channelLogo);
        if (programProgress == null)
            programProgress = findViewById(R.id.progressBar2);
        if (progressText == null)
            progressText = findViewById(R.id.textView9);
        if (audioModeText == null)
            audioModeText = findViewById(R.id.textView10);
        if (resolutionText == null)
            resolutionText = findViewById(R.id.textView6);
        if (programTimeText == null)
            programTimeText = findViewById(R.id.textView5);
        Program program = epgView.getEPGData().getCurrentProgram(channel);
        if (program == null) {
            // With no current programme, a placeholder whose start and end are equal makes the
            // duration zero, so the else branch clears the progress and time.
            program = new Program(System.currentTimeMillis(), System.currentTimeMillis(), " ", " ", "");
        }
        if ((program.getEndTime() - program.getStartTime()) != 0) {
            // The multiplication happens in long arithmetic before dividing, so the intermediate
            // value does not overflow int.
            programProgress.setProgress((int) (((System.currentTimeMillis() - program.getStartTime()) * 100) / (program.getEndTime() - program.getStartTime())));
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(program.getStartTime());
            String hours = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            String min = String.valueOf(cal.get(Calendar.MINUTE));
            // Pads single digits with a leading zero, so 9 hours and 5 minutes become "09:05".
            hours = hours.length() < 2 ? "0" + hours : hours;
            min = min.length() < 2 ? "0" + min : min;
            String timeInfo = hours + ":" + min + " - ";
            cal.setTimeInMillis(program.getEndTime());
            hours = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            min = String.valueOf(cal.get(Calendar.MINUTE));
            // Same padding for the end time, done by numeric comparison: a value below 10 gets a
            // leading "0".
            hours = Integer.valueOf(hours) < 10 ? "0" + Integer.valueOf(hours) : hours;
            min = Integer.valueOf(min) < 10 ? "0" + Integer.valueOf(min) : min;
            timeInfo += hours + ":" + min;
            programTimeText.setText(timeInfo);
        } else {
            programProgress.setProgress(0);
            programTimeText.setText("");
        }
        channelNumberText.setText(String.valueOf(channel.getNumber()));
        channelNameText.setText(channel.getName());
        programTitleText.setText(program.getTitle());
        programDescText.setText(program.getDescription());
        Picasso.with(getApplicationContext()).load(Uri.parse(channel.getLogoUrl())).into(channelLogo);
    }

    /**
     * Category 385 uses the sports-pass constraint set and every other id the standard one. The id
     * is stored as a string for the guide.
     */
    private void setCategory(int categoryNumber) {
        if (categoryNumber == 385)
            setLayout(R.layout.activity_sports_pass);
        else
            setLayout(R.layout.activity_splash);
        categoryId = String.valueOf(categoryNumber);
    }

    /**
     * Recordings go to the chosen folder, or to the public Downloads directory when none was
     * chosen.
     */
    public String getDownloadPath() {
        String path = preferences.getPref("download_path");
        if (path == null) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        return path;
    }

    public SidebarNew getSidebar() {
        return sidebar;
    }

    /**
     * Leaves the sidebar layout and returns focus to the guide; it does nothing while in
     * fullscreen.
     */
    public void restoreMenuLayout() {
        if (!fullscreen) {
            if (epgView.getCategoryId() == 385) {
                setLayout(R.layout.activity_sports_pass);
            } else {
                setLayout(R.layout.activity_splash);
            }
            epgView.requestFocus();
            menuButton.setBackground(getDrawable(R.drawable.list_icon));
        }
    }

    /**
     * Runs on RecordTask's background thread. The label update is therefore posted to the UI
     * thread. FFmpeg.execute runs synchronously, so this call lasts as long as the recording and
     * ends when stopRecording calls FFmpeg.cancel.
     */
    public void recordCurrentChannel() {
        final Channel channel = recordingChannel == null ? currentChannel : recordingChannel;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.recordingText)).setText(channel.getName());
            }
        });
        // The output name is the channel name plus the current time, followed by " | " and the
        // programme title when one is known.
        String path = getDownloadPath();
        String title = channel.getName() + Calendar.getInstance().getTime();
        ensureStoragePermission();
        Program program = getEpgView().getEPGData().getCurrentProgram(channel);
        if (program != null && program.getTitle().length() > 0) {
            title += " | " + program.getTitle();
        }
        // Spaces become dashes and quotes are dropped, so `Sport "One"` becomes `Sport-One`, and
        // the name cannot break the quoted output path in the command.
        title = title.replace(" ","-").replace("\"", "").replace("'", "");
        // Spaces and quotes in the URL are percent-encoded, so the URL stays a single argument in
        // the space-separated FFmpeg command. "-map p:1" takes program 1 of the input and "-c
        // copy" stores the streams without re-encoding.
        String streamUrl = channel.buildStreamUrl(this).replace(" ", "%20").replace("\"", "%22").replace("'", "%27");
        // copy the stream into an mp4 file in the download folder
        FFmpeg.execute("-i " + streamUrl + " -map p:1 -c copy \"" + path + "/" + title + ".mp4\"");
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Moves the blocking FFmpeg call off the UI thread; its result is always null.
     */
    private class RecordTask extends AsyncTask<SplashActivity, Integer, Long> {
        @Override
        protected Long doInBackground(SplashActivity... params) {
            // The activity is passed in as the first parameter rather than captured.
            params[0].recordCurrentChannel();
            return null;
        }
    }

    /**
     * Opens the left-hand channel list over the player, positioned at the guide's focused row.
     * navigationEnabled is false while it is open, so onKeyDown sends keys to the overlay branch.
     */
    public void showChannelList() {
        detailsGroup.setVisibility(View.GONE);
        navigationEnabled = false;
        if (playlistView == null) {
            playlistView = findViewById(R.id.leftPlaylist);
            playlistView.setBackground(getDrawable(R.drawable.gradien_transparent));
        }
        channelList = epgView.getEPGData().getChannels();
        EpgChannelAdapter adapter = new EpgChannelAdapter(this, channelList);
        playlistView.setAdapter(adapter);
        playlistView.setSelection(getEpgView().getFocusPosition());
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the clicked channel in the guide's channel list, the same list the
                // adapter shows, then moves the guide focus to it.
                Channel channel = getEpgView().getEPGData().getChannels().get(position);
                playChannel(channel);
                getEpgView().setFocusPosition(position);
                hideChannelList();
                getEpgView().refresh();
            }
        });

        playlistView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Right closes the list; returning false still lets the list handle the key
                // itself.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    hideChannelList();
                }
                return false;
            }
        });
        playlistView.setVisibility(View.VISIBLE);
        playlistView.requestFocus();
    }

    /**
     * Hides the info panel and shows the recently watched channels overlay.
     */
    public void showRecentChannels() {
        detailsGroup.setVisibility(View.GONE);
        if (recentChannels == null)
            recentChannels = findViewById(R.id.recent_channels);
        recentChannels.showRecentChannels();
    }

    /**
     * Shows the search view and moves focus, including touch-mode focus, to its input.
     */
    public void showSearch() {
        if (searchManager == null)
            searchManager = findViewById(R.id.search);
        searchManager.setVisibility(View.VISIBLE);
        searchManager.findViewById(R.id.searchView).requestFocus();
        searchManager.findViewById(R.id.searchView).requestFocusFromTouch();
    }

    /**
     * Applies the sidebar layout and focuses the menu; it does nothing in fullscreen.
     */
    public void showSidebarMenu() {
        if (!fullscreen) {
            setLayout(R.layout.activity_splash_2);
            sidebar.findViewById(R.id.expandable_menu).requestFocus();
            menuButton.setBackground(getDrawable(R.drawable.arrowback));
        }
    }

    /**
     * Shows the schedule of the channel focused in the guide. eventListShown makes onKeyDown pass
     * keys to the default handling, and makes back close this list first.
     */
    public void showEventList() {
        eventListShown = true;
        List<Program> events = getEpgView().getEPGData().getPrograms(getEpgView().getFocusPosition());
        EventListView view = findViewById(R.id.scheduleEventList);
        view.setEvents(events);
        view.setActivity(this);
        view.setVisibility(View.VISIBLE);
        view.requestFocus();
    }

    /**
     * Starts a recording of the current channel. Without a saved download path it opens the folder
     * chooser instead; onSelectDirectory saves the choice and calls this method again.
     */
    public void startRecording() {
        if (recordTask != null) {
            stopRecording(); //can't support many simultaneous recordings.
        }
        if (preferences.getPref("download_path") == null) {
            showRecordingDialog();
            return;
        }
        //show recording icon
        findViewById(R.id.recordIcon).setVisibility(View.VISIBLE);
        findViewById(R.id.recordingText).setVisibility(View.VISIBLE);
        // The task runs recordCurrentChannel off the UI thread.
        recordTask = new RecordTask().execute(this);
    }

    /**
     * Hides the record icon and ends any running recording. Clearing recordTask stops setLayout
     * from showing the icon again.
     */
    public void stopRecording() {
        recordingChannel = null;
        findViewById(R.id.recordIcon).setVisibility(View.GONE);
        if (recordTask == null)
            return;
        try {
            // Cancelling FFmpeg makes the blocking execute call return; any exception from either
            // call is ignored.
            FFmpeg.cancel();
            recordTask.cancel(true);
        } catch (Exception e) {
        }
        recordTask = null;
    }

    /**
     * Moves to the next channel in guide order and plays it. The index wraps to 0 once it reaches
     * the channel count. For example, with 10 channels, index 9 becomes 10 and then 0 before the
     * channel is played.
     */
    public void nextChannel() {
        if (focusIndex == -1) {
            focusIndex = epgView.getFocusPosition();
        }
        focusIndex++;
        epgView.setFocusPosition(focusIndex);
        epgView.refresh();
        if (focusIndex == epgView.getEPGData().getChannelCount())
            focusIndex = 0;
        playChannel(epgView.getEPGData().getChannel(focusIndex));
    }

    /**
     * Moves to the previous channel. Going below 0 wraps to the last index, so with 10 channels
     * index 0 becomes -1 and then 9.
     */
    public void previousChannel() {
        if (focusIndex == -1) {
            focusIndex = epgView.getFocusPosition();
        }
        focusIndex--;
        epgView.setFocusPosition(focusIndex);
        epgView.refresh();
        if (focusIndex == -1)
            focusIndex = epgView.getEPGData().getChannelCount() - 1;
        playChannel(epgView.getEPGData().getChannel(focusIndex));
    }

    // player error
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Parser failures show the error message and keep the player stopped.
        if ((error instanceof ExoPlaybackException) && (error.getCause() instanceof ParserException)) {
            errorGroup.setVisibility(View.VISIBLE);
        } else {
            // restart the current source
            player.stop();
            // Any other error re-prepares the last progressive source built by playChannel and
            // resumes playback.
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    // directory chosen for recordings
    @Override
    public void onSelectDirectory(String path) {
        // The chosen folder is saved before startRecording runs, so the recording starts instead
        // of the chooser opening again.
        saveDownloadPath(path);
        startRecording();
        directoryChooser.dismiss();
    }

    /**
     * When the app came from the store, it opens the store listing, using the app's own store
     * scheme first and a web page if no app handles that scheme. Otherwise, it downloads the
     * package with UpdateTask. The progress dialog is kept in updateDialog.
     */
    public void installUpdate(JSONObject apkData, ProgressDialog dialog) {
        if (isInstalledFromStore(this)) {
            String packageName = getPackageName();
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            return;
        }
        try {
            // The URL keeps the update list's folder and takes only the last path segment of
            // "outputFile", so "builds/app.apk" becomes "app.apk".
            updateDialog = dialog;
            UpdateTask task = new UpdateTask();
            task.setActivity(this);
            // only the file name: the package stays in the update server's folder
            task.execute("http://updates.example/output.json".replace("output.json", apkData.getString("outputFile").replaceAll(".*/", "")));
        } catch (Exception e) {
            Log.e("eee", e.getMessage());
        }
    }

    public void setCurrentChannel(Channel channel) {
        currentChannel = channel;
    }

    public void onProgramChanged(Program program) {
    }

    // player state changed
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                errorGroup.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                // When a stream ends, the same source is prepared and played again.
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                // Format details are read only once the player is ready, when the formats are
                // known.
                updateVideoInfo();
                errorGroup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * True only when the installer package is one of the two listed; an app with no installer
     * recorded returns false.
     */
    boolean isInstalledFromStore(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Plays the channel with exactly this number; an unknown number leaves playback unchanged.
     */
    public void selectChannelByNumber(String channelNumber) {
        Channel match = epgView.getEPGData().findChannelByNumber(channelNumber);
        if (match == null) {
            return;
        }
        updateChannelInfo(match);
        playChannel(match);
    }

    /**
     * Starts local playback of a channel. It saves the number for auto-play, records a view,
     * cancels any pending number search and refreshes the overlay. It then stops the player and
     * prepares a merged source made of the video stream and a subtitle track. mediaSource keeps
     * only the video source, which the error and end handlers re-prepare.
     */
    public void playChannel(final Channel channel) {
        if (channel == null) {
            return;
        }
        //save preferences to remember which channel has been saved
        if (preferences == null) {
            preferences = new PrefsHelper(getApplicationContext());
        }
        // The preference key must match the one autoPlayLastChannel reads.
        preferences.setPref("lastt_viewd_channel", String.valueOf(channel.getNumber()));
        // Setting this before showChannelOverlay lets the overlay appear for the first channel
        // played.
        channelStarted = true;
        channel.recordWatch(getApplicationContext());
        // Cancels a pending number search, so the search timer does not switch to another channel
        // afterwards.
        channelRecycler.removeCallbacks(searchHideRunnable);
        searchNumberText.setText("");
        searchGroup.setVisibility(View.GONE);
        updateChannelInfo(channel);
        showChannelOverlay();

        player.stop();
        Uri uri = Uri.parse(channel.buildStreamUrl(getApplicationContext()));
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

        // subtitle track read from the same stream url
        Format subtitleFormat = Format.createTextSampleFormat(null, "application/x-subrip", 0, null);
        // C.TIME_UNSET gives the subtitle track no fixed duration.
        SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri, subtitleFormat, C.TIME_UNSET); // unset duration
        MergingMediaSource merged = new MergingMediaSource(mediaSource, subtitleSource);
        player.setPlayWhenReady(true);
        // Compose the player with the sources.
        currentChannel = channel;
        // Playback starts as soon as preparation succeeds, because play-when-ready was set just
        // before.
        player.prepare(merged);
    }

    public void setControlsEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    // directory chooser cancelled
    @Override
    public void onCancelChooser() {
        directoryChooser.dismiss();
    }

    /**
     * The view always fills its frame; only the video scaling mode comes from the argument.
     */
    public void setResizeMode(int mode) {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.setVideoScalingMode(mode);
    }

    /**
     * Switches screen modes by applying another layout's constraints to the root ConstraintLayout
     * with an animated transition. All the layouts therefore act on the views already inflated
     * from activity_splash. Applying a set can also change visibility, so the record icon is shown
     * again while a recording runs.
     */
    public void setLayout(int layoutId) {
        if (epgView != null) {
            epgView.refresh();
        }
        final View parent = findViewById(R.id.rootConstraint);
        ConstraintSet set = new ConstraintSet();
        set.clone(this, layoutId);
        TransitionManager.beginDelayedTransition((ViewGroup) parent);
        set.applyTo((ConstraintLayout) parent);
        if (recordTask != null) {
            findViewById(R.id.recordIcon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the directory chooser activity; only a selected folder is saved.
            case (999): {
                if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                    saveDownloadPath(data.getStringExtra("selected_dir"));
                }
                break;
            }

            // This request is handled by the sidebar, and only when the result is OK.
            case 888:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    getSidebar().onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Back presses are handled in this order: close the event list, reopen the search view after a
     * search, close the search view. If none applies, a single press toggles fullscreen after 500
     * ms. A second press within 500 ms cancels that toggle and asks to exit instead.
     */
    @Override
    public void onBackPressed() {
        Log.e("ss", "back pressed");
        if (eventListShown) {
            eventListShown = false;
            ((EventListView) findViewById(R.id.scheduleEventList)).setVisibility(View.GONE);
            return;
        }
        // A search in progress with its view hidden is shown again over the sidebar layout, with
        // focus on the results.
        if (searchActive && searchManager.getVisibility() == View.GONE) {
            this.setLayout(R.layout.activity_splash_2);
            searchManager.setVisibility(View.VISIBLE);
            searchManager.findViewById(R.id.search_result).requestFocus();
            return;
        }
        if (searchManager != null)
            if (searchManager.getVisibility() == View.VISIBLE) {
                searchManager.setVisibility(View.GONE);
                this.getSidebar().findViewById(R.id.expandable_menu).requestFocus();
                searchActive = false;
                return;
            }

        if (handler == null)
            handler = new Handler();
        // Built once and reused, so removeCallbacks can cancel the pending toggle.
        if (backRunnable == null) {
            backRunnable = new Runnable() {
                @Override
                public void run() {
                    backPending = false;
                    //hide visible layouts
                    hideRecentChannels();
                    // An open number search is closed instead of toggling fullscreen.
                    if (searchGroup.getVisibility() == View.VISIBLE) {
                        searchGroup.setVisibility(View.GONE);
                    } else {
                        //Toggle fullscreen
                        fullscreen = !fullscreen;
                        if (!fullscreen) {
                            // Leaving fullscreen restores the category's layout and gives focus
                            // back to the guide.
                            if (epgView.getCategoryId() == 385) {
                                setLayout(R.layout.activity_sports_pass);
                            } else {
                                setLayout(R.layout.activity_splash);
                            }
                            getEpgView().refresh();
                            getEpgView().requestFocus();
                            getEpgView().requestFocusFromTouch();
                        } else {
                            showChannelOverlay();
                            setLayout(R.layout.activity_splash_3);
                        }
                    }
                }
            };
        }
        // The first press only schedules the toggle; the decision waits 500 ms for a possible
        // second press.
        if (!backPending) {
            backPending = true;
            handler.postDelayed(backRunnable, 500);
        } else {
            handler.removeCallbacks(backRunnable);
            confirmExit();
            backPending = false;
        }
    }

    /**
     * Window features must be requested before any content is set. Without credentials, it starts
     * LoginActivity and returns before any view is set up. Otherwise it finds the views, restores
     * the category, builds the player and guide listener, starts the guide load and checks the
     * parental pin. restoreLastCategory runs before setupEpgListener because the listener setup
     * parses categoryId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");
        ApiClient client = new ApiClient(getApplicationContext());
        boolean credentialsMissing = !client.hasCredentials();
        if (credentialsMissing) {
            //user hasn't logged in.
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        /**Setup actions on start*/
        setContentView(R.layout.activity_splash);
        // The menu button alternates between opening the sidebar and restoring the guide layout,
        // tracked by controlsVisible.
        menuButton = findViewById(R.id.imageView5);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    restoreMenuLayout();
                } else {
                    showSidebarMenu();
                }
                controlsVisible = !controlsVisible;
            }
        });
        videoTouchArea = findViewById(R.id.video_touch);
        // Tapping the video goes fullscreen, or in fullscreen shows the info panel; a long press
        // opens the guide's options.
        videoTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fullscreen) {
                    showPlayerLayout();
                } else {
                    showChannelOverlay();
                }
            }
        });
        videoTouchArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getEpgView().showOptions();
                return false;
            }
        });
        // The number search results scroll horizontally.
        if (channelRecycler == null)
            channelRecycler = findViewById(R.id.recyclearview);
        errorGroup = findViewById(R.id.errorMsg);
        epgView = findViewById(R.id.epg);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelRecycler.setLayoutManager(llm);

        if (searchGroup == null)
            searchGroup = findViewById(R.id.searchGroup);
        searchNumberText = findViewById(R.id.searchNumber);
        searchNumberText.setText("");

        //restore last played category from preferences
        restoreLastCategory();

        //init epg view
        setupEpgListener();
        // The guide loads asynchronously, so channels are not available until EpgLoadTask
        // finishes.
        loadEpgData();
        checkParentalPin();



        // Tapping the record icon stops the recording.
        findViewById(R.id.recordIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
        super.onCreate(savedInstanceState);
        ensureStoragePermission();
    }

    @Override
    protected void onDestroy() {
        // Ends the whole app process, so background tasks such as a recording end with it.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the event list is open, keys get the default handling, so the list can navigate.
        if (eventListShown) {

            return super.onKeyDown(keyCode, event);
        }
        // With navigation off and no number search showing, an overlay list owns the keys. Right
        // or back closes the channel list and back closes the recent list. Returning false leaves
        // the key to the overlay.
        if (!navigationEnabled && searchGroup.getVisibility() != View.VISIBLE) {
            //an overlay list is open
            if (playlistView != null)
                if (playlistView.getVisibility() == View.VISIBLE) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_BACK)
                        hideChannelList();
                }
            if (recentChannels != null)
                if (recentChannels.getVisibility() == View.VISIBLE) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        hideRecentChannels();
                }
            return false;
        }
        // Back and Escape go through the same back logic.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            onBackPressed();
            return true;
        }
        //On fullscreen layout
        if (fullscreen) {
            // In fullscreen only key-down events act; key-up is not consumed.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && navigationEnabled) {
                showChannelList();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && navigationEnabled) {
                showRecentChannels();
                return true;
            } else {
                //check Numbers
                char unicodeChar = (char) event.getNumber();
                // getNumber gives the digit character for number keys. Any other key makes
                // parseInt throw, and the catch handles it as a non-number key.
                int number = 0;
                try {
                    // A digit is appended to the typed number, and the filtered channel list is
                    // shown.
                    number = Integer.parseInt(String.valueOf(unicodeChar));
                    //on numric input
                    searchNumberText.setText(searchNumberText.getText() + String.valueOf(number));
                    channelRecycler.setVisibility(View.VISIBLE);

                    showSearchResults();

                    return true;
                } catch (Exception e) {
                    //Presumable not a number key
                    if (searchGroup.getVisibility() == View.VISIBLE) {
                        //If searching, restore search timer
                        channelRecycler.removeCallbacks(searchHideRunnable);
                        // Other keys during a search only restart the search timer and are left to
                        // the focused list.
                        channelRecycler.postDelayed(searchHideRunnable, searchDelayMs);
                        return false;
                    }
                    // Up and down switch channels; every other key just shows the info panel.
                    showChannelOverlay();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && navigationEnabled) {
                        nextChannel();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && navigationEnabled) {
                        previousChannel();
                    }
                    return true;
                }
            }
        } else {
            // Outside fullscreen, left opens the sidebar and all keys continue to the guide.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                showSidebarMenu();
            }
            return false;
        }
    }

    @Override
    protected void onPause() {
        // In picture-in-picture mode playback continues, so nothing is released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
            super.onPause();
            return;
        }
        // Leaving the screen releases casting, stops the player and ends any recording.
        if (castPlayer != null) {
            castPlayer.release();
        }
        if (player != null) {
            player.stop();
        }
        if (recordTask != null)
            stopRecording();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for write access to shared storage when it has not been granted, with request code 101.
     * Recordings write into the download folder.
     */
    public void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }
    }

    /**
     * Asks for a pin twice for the adult category. Matching entries are saved as the "pin"
     * preference. On a mismatch, the builder is shown again as a new dialog, with both fields
     * refilled with the entered text.
     */
    public void showPinSetupDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Parental Control");
        b.setMessage("Setup pin for adult category");
        b.setView(R.layout.pin_form);
        b.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog currentDialog = (AlertDialog) dialog;
                EditText pinInput = currentDialog.findViewById(R.id.pin);
                EditText rePinInput = currentDialog.findViewById(R.id.repin);
                //check two inputs are matched
                String pin = pinInput.getText().toString();
                String rePin = rePinInput.getText().toString();
                if (pin.equals(rePin)) {
                    //hanlde setup pref for pin success
                    new PrefsHelper(getApplicationContext()).setPref("pin", pin);
                    Toast.makeText(getApplicationContext(), "Pin successfully set", Toast.LENGTH_LONG).show();
                } else {
                    // The clicked dialog has already closed, so a fresh dialog from the same
                    // builder is shown.
                    currentDialog = b.show();
                    pinInput = currentDialog.findViewById(R.id.pin);
                    rePinInput = currentDialog.findViewById(R.id.repin);
                    pinInput.setText(pin);
                    rePinInput.setText(rePin);
                    Toast.makeText(getApplicationContext(), "Confirm pin doesn't match", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        b.show();
    }

    /**
     * Fetches the update list through the proxy. It expects a JSON array whose first element holds
     * an "apkData" object. Request errors are ignored.
     */
    public void checkForUpdate() {
        ApiClient client = new ApiClient(this);
        client.setUseProxy(true);
        client.request("http://updates.example/output.json", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray json = new JSONArray(response);
                    final org.json.JSONObject apkData = json.getJSONObject(0).getJSONObject("apkData");
                    // An update is offered only when the remote versionCode is greater than 329;
                    // otherwise a toast says the app is current.
                    if (329 < apkData.getInt("versionCode")) {
                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle("Update available")
                                .setMessage("Do you want to update app now?")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The non-cancellable progress dialog is passed on to
                                        // installUpdate.
                                        ProgressDialog pro = new ProgressDialog(SplashActivity.this);
                                        pro.setTitle("Update");
                                        pro.setMessage("Updating...");
                                        pro.setCancelable(false);
                                        pro.show();
                                        installUpdate(apkData, pro);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "You have the latest version installed.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("rrrr", e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the folder chooser at the current download path and offers to create "TV Recordings".
     * Read-only folders are rejected. The choice comes back through onSelectDirectory or
     * onCancelChooser.
     */
    public void showRecordingDialog() {
        DirectoryChooserConfig.Builder builder = DirectoryChooserConfig.builder();
        builder.newDirectoryName("TV Recordings");
        builder.allowReadOnlyDirectory(false);
        builder.initialDirectory(getDownloadPath());
        builder.allowNewDirectoryNameModification(true);
        directoryChooser = DirectoryChooserFragment.newInstance(builder.build());
        directoryChooser.show(getFragmentManager(), null);
    }

    public void clearViewHistory() {
        MyDatabase db = DatabaseFactory.getDatabase(getApplicationContext());
        // The update is issued through query, which returns a cursor. moveToFirst makes the
        // statement run, and the cursor is then closed.
        Cursor cursor = db.getOpenHelper().getWritableDatabase().query("update channels_views set last_viewed_at = 0 where 1", null);
        cursor.moveToFirst();
        cursor.close();
        // Re-opens the recent list, which now finds no rows, because loadRecentChannels skips zero
        // timestamps.
        showRecentChannels(); //should display empty now
    }

    /**
     * Loads the guide off the UI thread and hands it to the guide view. The category argument is
     * accepted but not stored.
     */
    private static class EpgLoadTask extends AsyncTask<Void, Void, EpgDataSource> {

        ChannelLoader loader;
        EPG epg;
        ProgressDialog dialog;

        public EpgLoadTask(EPG epg, String category, ChannelLoader loader, ProgressDialog dialog) {
            this.loader = loader;
            this.epg = epg;
            this.dialog = dialog;
        }

        @Override
        protected final EpgDataSource doInBackground(Void... params) {
            // The load runs at a lowered thread priority.
            android.os.Process.setThreadPriority(20);
            return new EpgDataManager(loader.loadGuide());
        }

        @Override
        protected void onPostExecute(EpgDataSource result) {
            // onPostExecute runs on the UI thread. The data is set first, because
            // autoPlayLastChannel needs it to find channels by number.
            epg.setEPGData(result);
            epg.setLoading(false);
            dialog.dismiss();
            // The guide's context is this activity, which is why the cast to SplashActivity works.
            epg.requestFocus();
            ((SplashActivity) epg.getContext()).autoPlayLastChannel();
        }
    }

    /**
     * Closing either overlay gives keys back to channel navigation.
     */
    public void hideChannelList() {
        navigationEnabled = true;
        playlistView.setVisibility(View.GONE);
    }

    public void hideRecentChannels() {
        navigationEnabled = true;
        if (recentChannels != null) {
            recentChannels.setVisibility(View.GONE);
        }
    }

    /**
     * Asks before leaving; confirming stops the player and finishes the activity.
     */
    public void confirmExit() {
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        player.stop();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Looks the guide view up lazily, so callers work even if onCreate has not stored it.
     */
    public EPG getEpgView() {
        if (epgView == null)
            epgView = findViewById(R.id.epg);
        return epgView;
    }

    /**
     * Returns up to 20 channels with a nonzero last-viewed time, most recent first. Channels never
     * viewed have no matching row, so their time is null and they are excluded. Columns are read
     * by position, so the index numbers depend on the column order of the two joined tables.
     */
    public List<org.dordevex.dark.database.Channel> loadRecentChannels() {
        MyDatabase db = DatabaseFactory.getDatabase(getApplicationContext());
        String sqlQuery = "select * from " + "channels" + " left join " + "channels_views" + " on num = channel_num " +
                "where last_viewed_at is not null and last_viewed_at != 0 " +
                " order by last_viewed_at desc limit 20 ";
        Cursor cursor = db.getOpenHelper().getWritableDatabase().query(sqlQuery, null);
        cursor.moveToFirst();
        List<org.dordevex.dark.database.Channel> items = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            org.dordevex.dark.database.Channel channel = new org.dordevex.dark.database.Channel();
            int streamId = 0, channelCategoryId = 0, views = 0;
            // Columns that are empty or not numeric leave that value at 0 rather than dropping the
            // row.
            try {
                streamId = Integer.parseInt(cursor.getString(3));
                channelCategoryId = Integer.parseInt(cursor.getString(6));
                views = Integer.valueOf(cursor.getString(10));

            } catch (Exception e) {

            }
            // The column at index 0 is parsed outside the try, and the last argument always marks
            // the item with true.
            channel.populate(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(2), streamId, cursor.getString(4), channelCategoryId, cursor.getString(8), views, true);
            items.add(channel);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }
}
