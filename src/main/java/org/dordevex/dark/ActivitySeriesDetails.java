/*
 * Shows one series fetched by the "vodId" extra: it records a visit and calls loadSeriesInfo, then
 * showSeriesDetails fills the page from a series-info JSON object. showSeriesDetails must store
 * seriesInfo and bind seasonText before calling showSeasons, since both later builders read those
 * fields. showSeasons makes one tile per season whose view id is the season number; clicking a
 * tile passes it to showEpisodes, which uses that id as the key into the "episodes" object. The
 * inEpisodes flag ties the two rows to the back key, which returns from episodes to seasons before
 * leaving the screen.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;

import androidx.sqlite.db.SimpleSQLiteQuery;

import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.SeriesEntry;
import org.dordevex.dark.database.Visit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySeriesDetails extends BaseActivity {



    /**
     * The entry loaded in onCreate; its title labels every playback, and the main play button
     * builds its URL from it.
     */
    private SeriesEntry series;
    private TextView seasonText;

    private JSONObject seriesInfo;
    /**
     * True while the episode row is shown; onBackPressed reads it to go back to the season row
     * instead of finishing.
     */
    private boolean inEpisodes = false;
    /**
     * Reused for every episode click: only its id and extension are overwritten, so the
     * Play Episode button plays whatever episode was clicked last, or an empty entry if none
     * was.
     */
    private SeriesEntry streamItem = new SeriesEntry();

    /**
     * The view is the clicked season tile, and only its id is used, as the season number.
     */
    private void showEpisodes(View view) {

        // Swaps the season row for the episode row and sets inEpisodes, so a back press rebuilds
        // the seasons.
        seasonText.setText("Episodes");
        ((HorizontalScrollView) findViewById(R.id.season)).setVisibility(View.GONE);
        ((HorizontalScrollView) findViewById(R.id.episode)).setVisibility(View.VISIBLE);
        inEpisodes = true;
        LinearLayout episodesLayout = findViewById(R.id.episodes);
        // Clears tiles from an earlier season so opening another season does not append to the old
        // row.
        episodesLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        JSONArray episodes = new JSONArray();
        try {
            // The episodes object is keyed by season number as a string; for example, tile id 2
            // reads key "2". A missing key leaves the empty array, which gives an empty row.
            episodes = seriesInfo.getJSONObject("episodes").getJSONArray(String.valueOf(view.getId()));
        } catch (Exception e) {

        }


        // Maps the number on each tile to its episode JSON, which the click listener reads back. A
        // repeated episode_num overwrites the earlier entry, so both tiles play the later one.
        final HashMap<Integer, JSONObject> episodeMap = com.google.common.collect.Maps.newHashMap();
        String image = null;
        int episodeNum = 0;
        // If an entry fails to parse, image and episodeNum keep the previous iteration's values,
        // so the new view can reuse the last good poster and id; an entry without a poster keeps
        // only the previous image.
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = null;
            try {
                episode = episodes.getJSONObject(i);
                episodeNum = episode.getInt("episode_num");
                image = episode.getJSONObject("info").getString("movie_image");

            } catch (Exception e) {

            }
            ImageView episodeView = new ImageView(getApplicationContext());
            episodeView.setClickable(true);
            episodeView.setFocusable(true);
            // The view id is the episode number, which the focus text and the click lookup both
            // read back.
            episodeView.setId(episodeNum);
            episodeMap.put(episodeNum, episode);
            episodeView.setLayoutParams(params);
            if (i == 0)
                episodeView.requestFocus();

            // An empty or missing poster URL is passed to Picasso as null, so the noposter
            // placeholder is shown.
            RequestCreator creator = Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(image) ? null : image);
            creator.placeholder(R.drawable.noposter);
            creator.resize(454, 287);
            creator.into(episodeView);

            // On focus, a white overlay at alpha 70 of 255 lightens the tile and the header shows
            // "Episode N" from the view id. On blur, a fully transparent filter removes the
            // overlay.
            episodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        seasonText.setText("Episode " + v.getId());
                        ((ImageView) v).setColorFilter(Color.argb(70, 255, 255, 255));
                    } else {
                        ((ImageView) v).setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
            });
            episodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Defaults used when the lookup throws JSONException: with no "id", both
                    // defaults remain; with an id but no extension, only "mp4" remains.
                    int episodeId = 0;
                    String extension = "mp4";
                    try {
                        episodeId = episodeMap.get(view.getId()).getInt("id");
                        extension = episodeMap.get(view.getId()).getString("container_extension");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Here the shared entry's series id holds the episode's own id, which is what
                    // the series URL is built from.
                    streamItem.setSeriesId(episodeId);
                    // The episode's container extension is carried in the containerExtension field,
                    // which the URL builder reads.
                    streamItem.setContainerExtension(extension);
                    playVideo(ApiClient.seriesUrlFor(getApplicationContext(), streamItem), series.getTitle());
                }
            });
            episodesLayout.addView(episodeView);

        }

    }

    /**
     * Rebuilds the season row from seriesInfo's "seasons" array. A missing array gives an empty
     * row.
     */
    private void showSeasons() {

        seasonText.setText("Seasons");
        inEpisodes = false;
        ((HorizontalScrollView) findViewById(R.id.season)).setVisibility(View.VISIBLE);
        ((HorizontalScrollView) findViewById(R.id.episode)).setVisibility(View.GONE);
        LinearLayout seasonsRow = (LinearLayout) findViewById(R.id.related);
        // Clears the previous tiles, because this runs again on each back press from the episode
        // row.
        seasonsRow.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        JSONArray seasonJsonArray = new JSONArray();
        try {
            seasonJsonArray = seriesInfo.getJSONArray("seasons");
        } catch (Exception e) {

        }
        // Declared outside the loop, so an entry that fails to parse keeps the previous entry's
        // number and cover and produces a duplicate tile.
        int seasonId = 0;
        JSONObject season = null;
        String cover = null;
        for (int i = 0; i < seasonJsonArray.length(); i++) {
            try {
                season = seasonJsonArray.getJSONObject(i);
                seasonId = season.getInt("season_number");

                cover = season.getString("cover");

            } catch (Exception e) {

            }
            if (seasonId != 0) {
                ImageView streamImage = new ImageView(getApplicationContext());
                streamImage.setClickable(true);
                streamImage.setFocusable(true);
                streamImage.setLayoutParams(params);
                // The season number becomes the view id, which the focus header reads and
                // showEpisodes uses as its lookup key.
                streamImage.setId(seasonId);
                if (i == 0)
                    streamImage.requestFocus();


                RequestCreator creator = Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(cover) ? null : cover);
                creator.resize(280, 400);
                creator.placeholder(R.drawable.noposter);
                creator.into(streamImage);

                streamImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {


                        if (hasFocus) {
                            // Header reads "Season N"; the tile is highlighted and cleared the
                            // same way as episode tiles.
                            seasonText.setText("Season " + v.getId());
                            ((ImageView) v).setColorFilter(Color.argb(70, 255, 255, 255));
                        } else {
                            ((ImageView) v).setColorFilter(Color.argb(0, 0, 0, 0));
                        }
                    }
                });
                streamImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HorizontalScrollView) findViewById(R.id.season)).setVisibility(View.GONE);

                        showEpisodes(view);
                        ((HorizontalScrollView) findViewById(R.id.episode)).setVisibility(View.VISIBLE);
                        Log.e("id", String.valueOf(view.getId()));


                        Intent mIntent = new Intent(getApplicationContext(), ActivitySeriesDetails.class);
                        mIntent.putExtra("vodId", series.getSeriesId());

                    }
                });
                seasonsRow.addView(streamImage);
            }

        }


    }

    /**
     * Replaces the loading layout with the details layout, so it must run before any findViewById
     * below. Each call also records another visit for this series.
     */
    public void showSeriesDetails(JSONObject seriesInfo) {
        this.seriesInfo = seriesInfo;
        setContentView(R.layout.activity_series_details);
        series.recordVisit(getApplicationContext());

        ImageView favoriteButton = (ImageView) findViewById(R.id.favorite);
        // The heart starts from the stored favorite state, and the click handler asks storage
        // again on each tap instead of caching it.
        if (series.isFavorite(getApplicationContext()))
            favoriteButton.setBackground(getResources().getDrawable(R.drawable.heart_active));
        else
            favoriteButton.setBackground(getResources().getDrawable(R.drawable.heart_default));

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (series.isFavorite(getApplicationContext())) {

                    series.removeFromFavorites(getApplicationContext());
                    v.setBackground(getResources().getDrawable(R.drawable.heart_default));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.heart_active));
                    series.addToFavorites(getApplicationContext());
                }
            }
        });


        String cover = null, backdrop = null, overview = null, date = null, directedBy = null, genre = null, runtime = null;
        JSONObject info;

        // If "info" or the "backdrop_path" array is missing, the outer catch skips the remaining
        // reads, and those fields stay null, so their text views show nothing.
        try {
            info = seriesInfo.getJSONObject("info");
            cover = info.optString("cover");

            // Only the first backdrop is used; an empty array leaves it empty.
            backdrop = info.getJSONArray("backdrop_path").optString(0);
            try {
                overview = info.getString("description");
            } catch (Exception e) {
                // Falls back to "plot" when "description" is absent; a missing key gives "" here
                // and below.
                overview = info.optString("plot");
            }

            // Expected to start with a four-digit year; a shorter or missing date shows no year.
            date = info.optString("releaseDate");

            String trailerUrl = "https://www.youtube.com/watch?v=" + info.optString("youtube_trailer");
            directedBy = info.optString("director");
            genre = info.optString("genre");

        } catch (Exception e) {
            Log.e("not", "dsfd");
        }

        ImageView backdropImage = (ImageView) findViewById(R.id.backdrop);
        ImageView coverImage = (ImageView) findViewById(R.id.play);
        Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(cover) ? null : cover).into(coverImage);
        Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(backdrop) ? null : backdrop).into(backdropImage);
        TextView overviewView = (TextView) findViewById(R.id.overview);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans.ttf");
        overviewView.setTypeface(custom_font);
        overviewView.setText(overview);
        ((TextView) findViewById(R.id.title)).setText(series.getTitle());
        ((TextView) findViewById(R.id.year)).setText(date != null && date.length() >= 4 ? " (" + date.substring(0, 4) + ")" : "");
        ((TextView) findViewById(R.id.runtime)).setText(runtime);
        ((TextView) findViewById(R.id.directedby)).setText(directedBy);
        ((TextView) findViewById(R.id.genre)).setText(genre);

        Button playButton = (Button) findViewById(R.id.playvideo);

        // Despite its id, this button plays the last clicked episode through the shared
        // streamItem, not a trailer.
        Button playEpisodeButton = (Button) findViewById(R.id.trailer);
        playEpisodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo(ApiClient.seriesUrlFor(getApplicationContext(), streamItem), series.getTitle());
            }
        });
        // Plays the series entry itself, not a chosen episode.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(ApiClient.seriesUrlFor(getApplicationContext(), series), series.getTitle());
            }
        });
        // Must be bound before showSeasons, which writes the header text straight away.
        seasonText = (TextView) findViewById(R.id.seasontxt);
        showSeasons();


    }

    @Override
    public void onBackPressed() {
        // In the episode row, back only rebuilds the season row; otherwise it leaves with a
        // slide-out animation.
        if (inEpisodes)
            showSeasons();
        else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }


    /**
     * The window feature is requested before any setContentView, as Android requires.
     * super.onCreate runs last, after the database work and the loadSeriesInfo call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FontHelper.setDefaultFont(this, "SERIF", "fonts/OpenSans.ttf");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_loading);
        Bundle arguments = getIntent().getExtras();
        // The Intent must carry "vodId" as an int extra; the cast unboxes the value, so a missing
        // extra throws.
        int vodId = (int) arguments.get("vodId");
        MediaDao mediaDao = DatabaseFactory.getMediaDao(getApplicationContext());
        series = mediaDao.getSeriesById(vodId);

        Visit visit = new Visit();
        visit.setItemId(vodId);
        // The visit time is stored as epoch milliseconds in string form.
        visit.setCreatedAt(String.valueOf(System.currentTimeMillis()));
        // Drop any earlier recent-entry for this series before recording the new visit
        mediaDao.executeRawQuery(new SimpleSQLiteQuery("Delete FROM series_recent WHERE series_id = ? ", new Object[]{vodId}));
        mediaDao.insertVisit(visit);
        series.loadSeriesInfo(this);


        super.onCreate(savedInstanceState);

    }


}
