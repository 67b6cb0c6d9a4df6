/*
 * Shows the details screen for one stored VOD title. onCreate puts up the loading layout, loads
 * the VodRecord named by the "vodId" extra from the media DAO and asks it to fetch its info.
 * loadVodDetails takes a JSON info object, swaps in the details layout, fills the text and image
 * views, and wires the favorite toggle, trailer and play buttons. Last, it fills a row with up to
 * ten shuffled titles of the same category, each of which opens a fresh instance of this activity.
 * The vod field set in onCreate is read by every handler, and trailerUrl is set in loadVodDetails
 * before the trailer button can be pressed.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.VodRecord;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityVodDetails extends BaseActivity {
    /**
     * Built from the "youtube_trailer" field in loadVodDetails; it stays null until that runs and
     * is read only when the trailer button is clicked.
     */
    private String trailerUrl = null;
    /**
     * The title being shown, set once in onCreate and shared by the favorite, play and trailer
     * handlers and by the related-titles lookup.
     */
    private VodRecord vod;

    /**
     * Fills the "related" LinearLayout with poster tiles of titles that share this vod's category
     * id, in random order. It looks the container up in the details layout, so it works only after
     * loadVodDetails has set that layout.
     */
    private void populateRelatedVideos() {
        VodRecord vodRecord;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.related);
        List<VodRecord> related = DatabaseFactory.getMediaDao(getApplicationContext()).getRelatedVods(this.vod.getCategoryId());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10-pixel right margin spaces the tiles apart in the row; this one params object is
        // shared by every tile.
        layoutParams.setMargins(0, 0, 10, 0);
        int i = 0;
        // Shuffling the list in place means the ten tiles shown differ between visits when the
        // category holds more than ten titles.
        Collections.shuffle(related);
        Iterator<VodRecord> it = related.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            vodRecord = it.next();
            // next counts the tiles including this one. With i reassigned from it at the end, the
            // loop stops once the tenth tile is added or the list runs out, and an empty list adds
            // nothing.
            int next = i + 1;
            ImageView imageView = new ImageView(getApplicationContext());
            // Clickable and focusable so the tiles can be reached and selected with key navigation
            // as well as touch.
            imageView.setClickable(true);
            imageView.setFocusable(true);
            imageView.setLayoutParams(layoutParams);
            // An empty poster path is turned into null, since Picasso rejects an empty path string
            // while a null path just yields a request with no image.
            RequestCreator request = Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(vodRecord.getPoster()) ? null : vodRecord.getPoster());
            // Every poster is scaled to 200 by 300 pixels so the tiles line up whatever size the
            // source image is.
            request.resize(200, 300);
            request.into(imageView);
            // Tiles start dimmed; the focus listener raises the focused one to full opacity and
            // dims it again when focus moves on.
            imageView.setAlpha(0.5f);
            imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    view.setAlpha(hasFocus ? 1.0f : 0.5f);
                }
            });
            // vodRecord is reassigned on each pass, so each listener gets its own final copy of
            // the record it was built for.
            final VodRecord clickedRecord = vodRecord;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens another instance of this activity with the related title's id under
                    // "vodId", the same extra onCreate reads.
                    Intent intent = new Intent(ActivityVodDetails.this.getApplicationContext(), ActivityVodDetails.class);
                    intent.putExtra("vodId", clickedRecord.getVodId());
                    ActivityVodDetails.this.startActivity(intent);
                    // This must follow startActivity directly for the custom enter and leave
                    // animations to apply to this transition.
                    ActivityVodDetails.this.overridePendingTransition(R.anim.animation_enter, R.anim.anim_leave);
                }
            });
            linearLayout.addView(imageView);
            i = next;
            // at most ten related titles
            if (next == 10) {
                break;
            }
        }
    }

    /**
     * Public entry for the fetched info JSON. setContentView here replaces the loading layout, so
     * every findViewById below and in populateRelatedVideos depends on this call coming first.
     */
    public void loadVodDetails(JSONObject info) {
        String image = null;
        String backdrop = null;
        String overview = null;
        String releaseDate = null;
        String runtime = null;
        String director = null;
        String genre = null;
        setContentView(R.layout.activity_vod_details);
        // Records a visit each time the details are loaded, including when this screen is reached
        // from a related tile.
        this.vod.recordVisit(getApplicationContext());
        ImageView imageView = (ImageView) findViewById(R.id.favorite);
        imageView.setFocusable(true);
        // The heart shows whether the record is already saved. exists() is asked again on every
        // click, so the icon follows the stored state rather than a local flag.
        if (this.vod.exists(getApplicationContext())) {
            imageView.setBackground(getResources().getDrawable(R.drawable.heart_active));
        } else {
            imageView.setBackground(getResources().getDrawable(R.drawable.heart_default));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: a saved title is deleted, its heart is reset and the handler returns;
                // otherwise the heart turns active and the details are saved.
                if (ActivityVodDetails.this.vod.exists(ActivityVodDetails.this.getApplicationContext())) {
                    ActivityVodDetails.this.vod.delete(ActivityVodDetails.this.getApplicationContext());
                    view.setBackground(ActivityVodDetails.this.getResources().getDrawable(R.drawable.heart_default));
                    return;
                }
                view.setBackground(ActivityVodDetails.this.getResources().getDrawable(R.drawable.heart_active));
                ActivityVodDetails.this.vod.saveDetails(ActivityVodDetails.this.getApplicationContext());
            }
        });
        // a missing field is left empty; only a missing backdrop list leaves the later ones null
        try {
            image = info.optString("movie_image");
            // getJSONArray throws when "backdrop_path" is absent or not an array. Only its first
            // entry is used, and an empty array leaves backdrop null.
            JSONArray backdrops = info.getJSONArray("backdrop_path");
            if (backdrops.length() != 0) {
                backdrop = backdrops.get(0).toString();
            }
            // "description" is preferred. When getString throws for a missing key, "plot" is used
            // instead, which optString turns into an empty string if it is missing too.
            try {
                overview = info.getString("description");
            } catch (Exception e) {
                overview = info.optString("plot");
            }
            releaseDate = info.optString("releasedate");
            // optString gives an empty id when "youtube_trailer" is missing, so the URL is still
            // set but ends in "v=".
            this.trailerUrl = "https://www.youtube.com/watch?v=" + info.optString("youtube_trailer");
            int duration = info.optInt("duration_secs", -1);
            // A missing duration gives -1 and so a null runtime. Example: 5430 seconds gives 5430
            // / 3600 = 1 hour and (5430 % 3600) / 60 = 1830 / 60 = 30 minutes, "1h 30m"; leftover
            // seconds are dropped.
            runtime = duration < 0 ? null : String.valueOf(duration / 3600) + "h " + String.valueOf((duration % 3600) / 60) + "m";
            director = info.optString("director");
            genre = info.optString("genre");
        } catch (Exception e) {
            // Logs the backdrop as it stood when the exception was thrown, or "null" if the
            // failure came before it was set.
            Log.e("not", String.valueOf(backdrop));
        }
        ImageView backdropView = (ImageView) findViewById(R.id.backdrop);
        ImageView playView = (ImageView) findViewById(R.id.play);
        // The "movie_image" poster goes into the play view and the backdrop into the background
        // view, each with the same empty-to-null rule as the related tiles.
        Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(image) ? null : image).into(playView);
        Picasso.with(getApplicationContext()).load(TextUtils.isEmpty(backdrop) ? null : backdrop).into(backdropView);
        TextView textView = (TextView) findViewById(R.id.overview);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans.ttf"));
        // Below, the year view shows the first four characters of the release date in parentheses,
        // so "2014-05-16" gives " (2014)", and a shorter date shows nothing. A null runtime,
        // director or genre leaves its view empty.
        textView.setText(overview);
        ((TextView) findViewById(R.id.title)).setText(this.vod.getTitle());
        ((TextView) findViewById(R.id.year)).setText(releaseDate != null && releaseDate.length() >= 4
                ? " (" + releaseDate.substring(0, 4) + ")" : "");
        ((TextView) findViewById(R.id.runtime)).setText(runtime);
        ((TextView) findViewById(R.id.directedby)).setText(director);
        ((TextView) findViewById(R.id.genre)).setText(genre);
        // Both buttons hand a URL and a title to playVideo; the movie URL is worked out only when
        // play is clicked.
        Button playButton = (Button) findViewById(R.id.playvideo);
        ((Button) findViewById(R.id.trailer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityVodDetails activity = ActivityVodDetails.this;
                StringBuilder sb = new StringBuilder();
                sb.append(ActivityVodDetails.this.vod.getTitle());
                sb.append(" - Trailer");
                // The trailer plays under the title with " - Trailer" appended, e.g. "Some Film -
                // Trailer".
                activity.playVideo(activity.trailerUrl, sb.toString());
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ApiClient.movieUrlFor builds the stream address from the context and the record
                // at click time.
                String movieUrlFor = ApiClient.movieUrlFor(ActivityVodDetails.this.getApplicationContext(), ActivityVodDetails.this.vod);
                ActivityVodDetails activity = ActivityVodDetails.this;
                activity.playVideo(movieUrlFor, activity.vod.getTitle());
            }
        });
        // Runs last, once the details layout holding the related row is in place.
        populateRelatedVideos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animations replace the default ones for
        // the finishing transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The default font is replaced before any layout is inflated.
        FontHelper.setDefaultFont(this, "SERIF", "fonts/OpenSans.ttf");
        // Title removal must be requested before setContentView, which adds content and locks the
        // window features.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        // Requires an Integer "vodId" extra; a missing bundle or extra makes this line throw
        // before the screen shows anything.
        this.vod = DatabaseFactory.getMediaDao(getApplicationContext()).getVod(((Integer) getIntent().getExtras().get("vodId")).intValue());
        // The loading layout stays up until loadVodDetails puts the details layout in place.
        this.vod.fetchInfo(this);
        super.onCreate(bundle);
    }
}
