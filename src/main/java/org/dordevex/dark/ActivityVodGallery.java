/*
 * Shows video-on-demand records from the local media database in an eight-column TV grid and opens
 * a details screen for the record picked. onCreate reads the "category_id" extra, and its value
 * chooses which DAO query fills the shared vods list. A search view reruns the matching search
 * query on every text change and swaps in a new VodAdapter. The key listener keeps its own
 * position counter in step with D-pad moves and drives the grid's selection from it. Enter, centre
 * and item clicks look up the record in vods and pass its id as "vodId".
 */
package org.dordevex.dark;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SearchView;

import app.com.tvrecyclerview.TvRecyclerView;

import java.util.List;

import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.VodRecord;

public class ActivityVodGallery extends BaseActivity {
    private TvRecyclerView recyclerView = null;
    private int position = 0;
    private List<VodRecord> vods = null;
    VodAdapter adapter;

    /**
     * Finishes through the default back handling, then swaps the exit animation for the platform
     * slide-in-left / slide-out-right pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Adds the same gap above and to the left of every grid cell, with none on the right or
     * bottom; for a space of 12 px, each item sits 12 px from its left and upper neighbours.
     */
    final class SpaceDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");

        setContentView(R.layout.activity_vod_gallery);

        ImageView settings = (ImageView) findViewById(R.id.settings_button);
        settings.setBackgroundResource(R.drawable.more);
        settings.setVisibility(View.GONE);

        String categoryId = getIntent().getStringExtra("category_id");
        SearchView searchView = (SearchView) findViewById(R.id.search);
        searchView.setVisibility(View.VISIBLE);
        int id = getResources()
                .getIdentifier("android:id/search_button", null, null);
        ImageView searchButton = (ImageView) searchView.findViewById(id);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting runs no new query: it reattaches the adapter built by the last text
                // change and resets the tracked position to the first cell. Returning false leaves
                // the search view's own submit handling in place.
                position = 0;
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke runs a new query with the text wrapped in % signs, so typing
                // "man" sends "%man%". The same category codes as in onCreate choose the query,
                // and the result replaces vods, which the open-on-Enter and click handlers read.
                vods = null;
                if(categoryId.equals("0"))
                    vods = DatabaseFactory.getMediaDao(getApplicationContext()).searchFavouriteVods("%"+query+"%");
                else
                    if(categoryId.equals("-1"))
                        vods = DatabaseFactory.getMediaDao(getApplicationContext()).searchAllVods("%"+query+"%");
                    else
                        if(categoryId.equals("-2"))
                            vods = DatabaseFactory.getMediaDao(getApplicationContext()).searchNewestVods("%"+query+"%");
                        else
                        if(categoryId.equals("-3"))
                            vods = DatabaseFactory.getMediaDao(getApplicationContext()).searchRecentVods("%"+query+"%");
                        else
                    vods = DatabaseFactory.getMediaDao(getApplicationContext()).searchVodsByCategory(Integer.parseInt(categoryId), "%"+query+"%");
                // A fresh adapter and a position of 0 keep the tracked position from pointing past
                // the end of a shorter result list.
                adapter = new VodAdapter(ActivityVodGallery.this, vods);
                position = 0;
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
                return false;
            }
        });

        recyclerView = (TvRecyclerView) findViewById(R.id.tv_recycler_view);

        // The eight columns match the +8 / -8 steps the key listener uses for DOWN and UP, so
        // changing one needs the other changed too.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 8);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setSelectedScale(1.2f); // 放大
        recyclerView.setLayoutManager(layoutManager);

        int mSpace = getResources().getDimensionPixelSize(R.dimen.recyclerview_item_space);
        recyclerView.addItemDecoration(new SpaceDecoration(mSpace));
        recyclerView.requestFocus();

        vods = null;

        // Category codes: "0" is favourites, "-2" newest, "-3" recent and "-1" all; any other
        // value is parsed as an integer category id.
        if (categoryId.equals("0"))
            vods = DatabaseFactory.getMediaDao(getApplicationContext()).getFavouriteVods();
        else
        if (categoryId.equals("-2"))
            vods = DatabaseFactory.getMediaDao(getApplicationContext()).getNewestVods();
        else
        if (categoryId.equals("-3"))
            vods = DatabaseFactory.getMediaDao(getApplicationContext()).getRecentVods();
        else
            if (categoryId.equals("-1"))
            vods = DatabaseFactory.getMediaDao(getApplicationContext()).getAllVods();
        else
            vods = DatabaseFactory.getMediaDao(getApplicationContext()).getVodsByCategory(Integer.parseInt(categoryId));

        adapter = new VodAdapter(this, vods);


        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Opening happens on the key release, not ACTION_DOWN. It reads adapter.items, so
                // it follows the current search results; an empty grid opens nothing.
                if (event.getAction() != KeyEvent.ACTION_DOWN && !vods.isEmpty()
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Intent intent = new Intent(ActivityVodGallery.this, ActivityVodDetails.class);
                    VodRecord cur = vods.get(recyclerView.getSelectedPosition());
                    int vodId = cur.getVodId();
                    intent.putExtra("vodId", vodId);
                    startActivity(intent);
                    return true;
                }

                // While the widget reports a view to move focus to, the key is left to the widget
                // and position stays unchanged; otherwise UP is pointed back at the grid itself.
                View next = recyclerView.getNextFocusView();
                if(next != null) {

                    return false;
                }else{
                    recyclerView.setNextFocusUpId(R.id.tv_recycler_view);
                }

                // Only key-down events move the tracked position, so each press counts once.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                if(keyCode ==  KeyEvent.KEYCODE_DPAD_RIGHT)
                    position++;
                if(keyCode ==  KeyEvent.KEYCODE_DPAD_LEFT)
                    position--;
                if(keyCode ==  KeyEvent.KEYCODE_DPAD_DOWN)
                    position = position + 8;

                // UP on the first cell hands focus to the search button if it is visible, else to
                // the search view. From any other top-row cell, such as 3, the step gives -5,
                // which the clamp below turns into 0 without leaving the grid.
                if(keyCode ==  KeyEvent.KEYCODE_DPAD_UP) {
                    if(position == 0)
                        if(searchButton.getVisibility() == View.VISIBLE)
                            searchButton.requestFocus();
                        else
                            searchView.requestFocus();
                    position = position - 8;
                }

                // Keeps position inside 0..itemCount-1 (0 in an empty list). For example, DOWN from 5
                // in a 10-item list gives 13, which is clamped to 9.
                if(position < 0){
                    position = 0;
                }

                if(position > adapter.getItemCount()-1){
                    position = Math.max(adapter.getItemCount()-1, 0);
                }

                // The counter, not the widget, decides the selection; returning false still lets
                // the widget see the key.
                recyclerView.setItemSelected(position);
                recyclerView.scrollToPosition(position);
                recyclerView.invalidate();

                return false;
            }
        });

        recyclerView.setAdapter(adapter);
        // Clicks index vods with the position the widget supplies, which shadows the field.
        recyclerView.setOnItemStateListener(new TvRecyclerView.OnItemStateListener() {

            @Override
            public void onItemViewClick(View itemView, int position) {
                Intent intent = new Intent(getApplicationContext(), ActivityVodDetails.class);
                VodRecord vod = vods.get(position);
                int vodId = vod.getVodId();
                intent.putExtra("vodId", vodId);
                startActivity(intent);
            }

            @Override
            public void onItemViewFocusChanged(boolean gainFocus, View itemView, int position) {
            }
        });

        recyclerView.setSelectPadding(0, 0, 0, 0);

        super.onCreate(savedInstanceState);
    }
}
