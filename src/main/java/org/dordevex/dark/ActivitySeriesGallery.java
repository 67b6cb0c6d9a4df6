/*
 * Shows the series of one category in an 8-column TV grid and opens ActivitySeriesDetails for the
 * chosen entry. The "category_id" string extra chooses the query: "-1" for all series, "0" for
 * favourites, "-2" for newest, "-3" for recent, and any other value is parsed as a numeric
 * category id. Typing in the search box runs the matching search query with a substring pattern
 * and swaps in a new adapter. A key listener keeps its own position in step with D-pad moves
 * across the 8-column layout and clamps it to the item count. It also opens the selected item when
 * the center or enter key is released.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.tvrecyclerview.TvRecyclerView;

import java.util.List;

import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.SeriesEntry;

public class ActivitySeriesGallery extends BaseActivity {

    /**
     * Index of the selected cell as tracked by the key listener; it is reset to 0 whenever the
     * list changes.
     */
    private int position = 0;
    private List<SeriesEntry> items = null;
    private TvRecyclerView recyclerView = null;
    /**
     * Replaced on every search change; listeners read it through getAdapter so they always see the
     * current list.
     */
    VodAdapter adapter = null;

    /**
     * Adds the spacing only above and to the left of each cell; right and bottom edges get no
     * offset.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            outRect.left = spacing;
        }

    }

    private VodAdapter getAdapter() {
        return adapter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");

        setContentView(R.layout.activity_vod_gallery);
        ImageView moreButton2 = (ImageView) findViewById(R.id.settings_button);
        moreButton2.setBackgroundResource(R.drawable.more);
        moreButton2.setVisibility(View.GONE);
        final String categoryId = getIntent().getStringExtra("category_id");

        final SearchView searchView = (SearchView) findViewById(R.id.search);
        searchView.setVisibility(View.VISIBLE);
        // Looks up the platform id of the SearchView's inner search button, so that moving up from
        // the first cell can focus it.
        int id = getResources().getIdentifier("android:id/search_button", null, null);
        final ImageView searchIcon = (ImageView) searchView.findViewById(id);
        // Both callbacks return false, so the SearchView's own handling of the query still runs.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                position = 0;
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                position = 0;
                items = null;
                // The category dispatch matches the one in onCreate, but each branch runs the
                // search version of its query.
                if (categoryId.equals(String.valueOf(-1)))
                    items = DatabaseFactory.getMediaDao(getApplicationContext()).searchSeries("%" + newText + "%");

                else {
                    if (categoryId.equals(String.valueOf(0)))
                        items = DatabaseFactory.getMediaDao(getApplicationContext()).searchFavouriteSeries("%" + newText + "%");
                    else {
                        if (categoryId.equals(String.valueOf(-2)))
                            items = DatabaseFactory.getMediaDao(getApplicationContext()).searchNewestSeries("%" + newText + "%");
                        else {
                            if (categoryId.equals(String.valueOf(-3)))
                                items = DatabaseFactory.getMediaDao(getApplicationContext()).searchRecentSeries("%" + newText + "%");

                            else {

                                // Text "abc" becomes the LIKE pattern "%abc%", a substring match.
                                // Empty text gives "%%", which matches any non-null value. A
                                // category id that is not numeric makes parseInt throw.
                                items = DatabaseFactory.getMediaDao(getApplicationContext()).findSeriesInCategory(Integer.parseInt(categoryId), "%" + newText + "%");
                            }
                        }
                    }
                }
                adapter = new VodAdapter(ActivitySeriesGallery.this, items);
                position = 0;
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();

                return false;

            }
        });

        recyclerView = findViewById(R.id.tv_recycler_view);
        recyclerView.requestFocus();

        // The 8 columns must match the ±8 steps used for up and down in the key listener.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 8);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setSelectedScale(1.2f);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.recyclerview_item_space);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setSelected(false);
        items = null;
        if (categoryId.equals(String.valueOf(-1)))
            items = DatabaseFactory.getMediaDao(getApplicationContext()).getAllSeries();

        else {
            if (categoryId.equals(String.valueOf(0)))
                items = DatabaseFactory.getMediaDao(getApplicationContext()).getFavouriteSeries();
            else {
                if (categoryId.equals(String.valueOf(-2)))
                    items = DatabaseFactory.getMediaDao(getApplicationContext()).getNewestSeries();
                else {
                    if (categoryId.equals(String.valueOf(-3)))
                        items = DatabaseFactory.getMediaDao(getApplicationContext()).getRecentSeries();
                    else {

                        items = DatabaseFactory.getMediaDao(getApplicationContext()).getSeriesByCategoryId(Integer.parseInt(categoryId));
                    }
                }
            }
        }
        adapter = new VodAdapter(this, items);

        // Attached before the adapter is set. Returning false after tracking a move leaves the
        // actual navigation to the grid.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Activation fires on key release, not press, so the down event is left to the
                // grid; an empty grid opens nothing.
                if (event.getAction() != KeyEvent.ACTION_DOWN && getAdapter().getItemCount() > 0) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {

                        Intent mIntent = new Intent(ActivitySeriesGallery.this, ActivitySeriesDetails.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Log.e("se", String.valueOf(recyclerView.getSelectedPosition()));
                        // Uses the current adapter, so after a search it opens the filtered item.
                        mIntent.putExtra("vodId", getAdapter().getItem(recyclerView.getSelectedPosition()).getSeriesId());
                        startActivity(mIntent);

                        return true;
                    }
                }

                // While the grid reports a view to receive focus next, position is left as it is.
                if (recyclerView.getNextFocusView() != null)
                    return false;

                // Only key presses move the position, so each press moves it once.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                // Moves through the grid in row-major order: left and right by one cell, up and
                // down by one row of 8.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    position++;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    position--;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    position = position + 8;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Only the very first cell sends focus up to the search controls. The position
                    // still becomes -8, and the clamp brings it back to 0.
                    if (position == 0) {

                        if (searchIcon.getVisibility() == View.VISIBLE)
                            searchIcon.requestFocus();
                        else
                            searchView.requestFocus();
                    }
                    position = position - 8;

                }
                // For example, at position 20 of 25 items, down gives 28, which clamps to 24; at
                // position 3, up gives -5, which clamps to 0.
                if (position < 0)
                    position = 0;

                // On an empty adapter this gives 0.
                if (position > adapter.getItemCount() - 1)
                    position = Math.max(adapter.getItemCount() - 1, 0);

                // Selects and scrolls to the tracked cell so the highlight follows the counter.
                recyclerView.setItemSelected(position);
                recyclerView.scrollToPosition(position);
                recyclerView.invalidate();
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // The click passes its own position, independent of the tracked counter, and starts the
        // details screen without the new-task flag used on the key path.
        recyclerView.setOnItemStateListener(new TvRecyclerView.OnItemStateListener() {
            @Override
            public void onItemViewClick(View itemView, int position) {

                Intent mIntent = new Intent(getApplicationContext(), ActivitySeriesDetails.class);
                mIntent.putExtra("vodId", getAdapter().getItem(position).getSeriesId());
                startActivity(mIntent);
            }

            @Override
            public void onItemViewFocusChanged(boolean gainFocus, View itemView, int position) {

            }
        });
        recyclerView.setSelectPadding(0, 0, 0, 0);

        // super.onCreate runs only after the layout, adapter and listeners are in place.
        super.onCreate(savedInstanceState);
    }


}
