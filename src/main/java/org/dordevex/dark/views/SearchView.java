/*
 * Sidebar search panel: a submitted query is matched against the EPG's channels, and the matches
 * fill a list whose rows play a channel or open its options. Each submission stores the result in
 * searchResult and sets a new adapter over it. Both row listeners index into that same list, so
 * rows and data stay aligned. Key handling adapts the search box to D-pad remotes, and the hosting
 * context must be a SplashActivity because initView casts it.
 */
package org.dordevex.dark.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.menu.SearchResultAdapter;

import se.melravel.tvepg.epg.model.Channel;

public class SearchView extends ConstraintLayout {

    private android.widget.SearchView searchView;
    /**
     * Null until the first query is submitted, then replaced on each submission.
     */
    private List<Channel> searchResult;

    SplashActivity activity;

    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        activity = (SplashActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.sidebar_new_search, this);

        // Sets the duration used by later animations started through this view's animator.
        SearchView.this.animate().setDuration(1000);
        setupListeners();
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Called from initView after inflation, because it looks up children of the inflated layout.
     */
    void setupListeners() {
        searchView = findViewById(R.id.searchView);
        final ListView lv = findViewById(R.id.search_result);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press opens channel options instead of playing, and returning true
                // consumes it so no click follows.
                Channel channel = getSearchResult().get(i);
                activity.getEpgView().showChannelOptions(channel);
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The flags are set before setLayout switches to the full-screen layout and the
                // chosen channel starts playing.
                activity.searchActive = true;
                activity.fullscreen = true;
                activity.setLayout(R.layout.activity_splash_3);
                activity.playChannel(getSearchResult().get(i));
            }
        });

        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchResult = activity.getEpgView().getEPGData().searchChannels(query);
                lv.setAdapter(new SearchResultAdapter(getContext(), searchResult));
                // Returning false leaves the widget's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showKeyboard(v.findFocus());
                }
            }
        });
        searchView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so each press acts once. Center or Enter on a collapsed
                // box expands it and lets the event continue; on an expanded box the key is
                // consumed.
                if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN){

                    if(searchView.isIconified()) {
                        searchView.setIconified(false);
                        return false;
                    }

                    return true;
                }
                // D-pad down collapses the box but returns false, so focus can still move down
                // into the result list.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchView.setIconified(true);
                }
                return false;
            }
        });
        // A click on the box always expands it for typing.
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
    }


    public List<Channel> getSearchResult() {
        return searchResult;
    }
}
