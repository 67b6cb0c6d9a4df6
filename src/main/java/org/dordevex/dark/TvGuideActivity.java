/*
 * Channel guide screen for one category. Without stored credentials it sends the user to login;
 * otherwise it builds the layout, a sidebar with watch and favourite buttons and a search view,
 * then loadEpg sets up an ExoPlayer and loads the guide off the main thread with EpgLoadTask
 * behind a modal progress dialog. Choosing a channel in the EPG view plays its HLS stream in the
 * embedded player, and choosing the one already playing stops the player and hands the channel to
 * the system TV app through a TvContract channel URI. selectedChannel and playingChannel are
 * shared between the EPG listener and the sidebar buttons.
 */
package org.dordevex.dark;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import se.melravel.tvepg.epg.EPG;

public class TvGuideActivity extends BaseActivity {

    /**
     * The channel chosen last in the EPG. The watch and favourite buttons dereference it, so a
     * channel must be chosen before they are used.
     */
    private se.melravel.tvepg.epg.model.Channel selectedChannel;
    /**
     * Shown and hidden together with overlay by toggleSideBar.
     */
    private View sideBar;
    private View overlay;
    private TextView sidebarTitle = null;

    /**
     * Category id as a string, taken from the category_id extra or a fixed default when the intent
     * has no extras.
     */
    private String categoryId;

    /**
     * Builds the EPG data source on a background thread from ChannelLoader.loadGuide, then on the
     * UI thread hands it to the EPG view, clears its loading state and dismisses the dialog. Being
     * static, it keeps its own references instead of the activity's.
     */
    private static class EpgLoadTask extends AsyncTask<Void, Void, se.melravel.tvepg.epg.EpgDataSource> {
        EPG epgView;
        ChannelLoader dataProvider;
        ProgressDialog progressDialog;

        public EpgLoadTask(EPG epgView, String category, ChannelLoader loader, ProgressDialog progressDialog) {
            this.dataProvider = loader;
            this.epgView = epgView;
            this.progressDialog = progressDialog;
        }

        @Override
        protected final se.melravel.tvepg.epg.EpgDataSource doInBackground(
                Void... params) {
            // A positive priority value lowers this worker thread's priority, so guide loading
            // competes less with the UI thread.
            android.os.Process.setThreadPriority(20);
            se.melravel.tvepg.epg.EpgDataSource epgData = new se.melravel.tvepg.epg.impl.EpgDataManager(dataProvider.loadGuide());

            return epgData;
        }

        @Override
        protected void onPostExecute(se.melravel.tvepg.epg.EpgDataSource epgData) {
            // The data is set before loading is switched off, so the view leaves its loading state
            // with the data already in place.
            epgView.setEPGData(epgData);
            epgView.setLoading(false);
            progressDialog.dismiss();
        }
    }

    /**
     * Created once in loadEpg and reused for every channel; each choice prepares it with a new
     * source.
     */
    private SimpleExoPlayer player;

    private HlsMediaSource hlsSource;

    private DataSource.Factory dataSourceFactory;

    private PlayerView playerView;

    /**
     * The channel whose stream was started last. Comparing its number with a new choice decides
     * between switching streams and opening the TV app.
     */
    private se.melravel.tvepg.epg.model.Channel playingChannel;

    private EPG epg;


    private void loadEpg() {
        // The player, the data-source factory and the player view are created before the EPG
        // listener is attached, because the listener uses them.
        player = new SimpleExoPlayer.Builder(getApplicationContext()).build();

        dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(getApplicationContext(), "app-name"));

        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setPlayer(player);

        epg = (EPG) findViewById(R.id.epg);
        epg.setEPGClickListener(new se.melravel.tvepg.epg.EpgListener() {
            @Override
            public void onDataChanged() {
                // A data change puts the view back into its loading state.
                epg.setLoading(true);
            }

            @Override
            public void onChannelChanged(int index, se.melravel.tvepg.epg.model.Channel channel) {
                // A different channel number, or no channel yet, starts that channel's HLS stream.
                // Choosing the same number again stops playback and opens the TvContract URI with
                // ACTION_VIEW; for example, choosing 7 plays it and choosing 7 again opens channel
                // 7 outside this screen.
                if( playingChannel == null || playingChannel.getNumber() != channel.getNumber()) {
                    hlsSource = new HlsMediaSource.Factory(dataSourceFactory).
                            createMediaSource(Uri.parse(channel.buildStreamUrl(getApplicationContext())));
                    // Setting play-when-ready before prepare makes playback begin as soon as the
                    // source has buffered.
                    player.setPlayWhenReady(true);
                    player.prepare(hlsSource);

                }
                else
                {
                    player.stop();
                    Uri intentUri;
                    intentUri = TvContract.buildChannelUri(channel.getNumber());
                    Log.e("channel uri", TvContract.buildChannelUri(channel.getNumber()).toString());

                    Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                    startActivity(intent);

                }
                playingChannel = channel;
                selectedChannel = channel;

            }
        }

        );


        Bundle bundle = getIntent().getExtras();
        final ChannelLoader channelLoader;
        channelLoader = new ChannelLoader(this);
        // The extra is read as a String and must be a decimal integer for parseInt.
        categoryId = (bundle == null) ? String.valueOf(145) : (String) bundle.get("category_id");
        epg.setCategoryId(Integer.parseInt(categoryId));
        final ProgressDialog progressDialog = new ProgressDialog(TvGuideActivity.this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please wait while loading...");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.show();
        // The dialog cannot be cancelled by the user. EpgLoadTask dismisses it when loading ends,
        // or it is dismissed here if starting the task throws.
        try {
            Log.e("aa", "from Aactiv");
            new EpgLoadTask(epg, categoryId, channelLoader, progressDialog).execute();
        }
        catch (Exception e)
        {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sidebar and returns focus to the guide; only when the sidebar
        // is hidden does it finish the activity.
        if(sideBar.getVisibility() == View.VISIBLE)
        {
            toggleSideBar();
            findViewById(R.id.epg).requestFocus();
        }
        else
            finish() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without stored credentials the login screen is started and this screen, which has no
        // layout then, is finished.
        if(!(new ApiClient(getApplicationContext())).hasCredentials()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Window features are requested before setContentView, as the framework requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");
            setContentView(R.layout.activity_tv_guide);
            final ImageView settings = findViewById(R.id.settings_button);
            settings.setVisibility(View.GONE);
            final ImageView backButton = findViewById(R.id.back_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            this.sideBar = findViewById(R.id.sideBar);
            this.overlay = findViewById(R.id.overlay);
            // The sidebar starts hidden; toggleSideBar shows it.
            sideBar.setVisibility(View.GONE);
            // Returning false leaves touch events unconsumed, so normal handling continues.
            sideBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            final Button watchNow = (Button) findViewById(R.id.watchNow);

            watchNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Plays the selected channel's stream through playVideo, passing its name as
                    // well.
                    playVideo(selectedChannel.buildStreamUrl(getApplicationContext()), selectedChannel.getName());

                }
            });

            final Button addToFavButton = (Button) findViewById(R.id.addToFav);

            addToFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button toggles: a favourite is removed and the label offers adding
                    // again, otherwise the channel is added and the label offers removal.
                    if(selectedChannel.isFavorite(TvGuideActivity.this))
                    {
                        addToFavButton.setText("ADD TO FAVOURITES");
                        selectedChannel.removeFromFavorites(TvGuideActivity.this);
                    }
                    else {
                        addToFavButton.setText("REMOVE FAVOURITE");
                        selectedChannel.addToFavorites(TvGuideActivity.this);

                    }
                }
            });

            SearchView searchView =  findViewById(R.id.search);
            searchView.setVisibility(View.VISIBLE);


            Bundle bundle = getIntent().getExtras();
            // The same fallback as in loadEpg, which reads the extra again.
            categoryId = (bundle == null) ? String.valueOf(145) : (String) bundle.get("category_id");
            final TvGuideActivity activity = this;
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    new ChannelLoader(activity);

                    return false;
                }
            });
            // loadEpg runs after setContentView because it looks up the player and EPG views.
            loadEpg();
        }
        // super.onCreate runs on both branches, after this screen's own setup.
        super.onCreate(savedInstanceState);
    }

    public void toggleSideBar()
    {
        // The target visibility is the opposite of the current one, and the slide direction
        // follows from it.
        int visibility = sideBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;

        TranslateAnimation anim = null;
        if(visibility == View.VISIBLE)
        {
            anim = new TranslateAnimation(sideBar.getWidth(), 0, 0, 0);
            sideBar.requestFocus();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The poster is loaded only after the slide-in ends, using the sidebar title
                    // text for the lookup.
                    loadPoster(sidebarTitle.getText().toString(), (ImageView)findViewById(R.id.sidebarPoster));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        else
        {
            final ImageView sidebarPoster = findViewById(R.id.sidebarPoster);
            // On hiding, the poster is reset to the placeholder first, so the old poster is not
            // shown the next time the sidebar opens.
            Picasso.with(getApplicationContext()).load(R.drawable.no_image)
                    .into(sidebarPoster);
            anim = new TranslateAnimation(0, sideBar.getWidth(), 0, 0);
        }

        anim.setDuration(300);
        sideBar.startAnimation(anim);
        // Visibility changes right after the animation starts, and the overlay always follows the
        // sidebar.
        sideBar.setVisibility(visibility);
        overlay.setVisibility(visibility);

    }
}
