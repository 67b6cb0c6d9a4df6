/*
 * Main TV menu screen. It lists the categories from the media database with a FAVORITES entry of
 * id -1 placed first, and opening an entry starts TvGuideActivity with that category id as a
 * string extra. Selection styling is tracked through lastSelectedView, and pressing down on the
 * last row jumps to the top. A popup menu behind the settings button opens other screens or asks
 * ApiClient to confirm logout. onRestart finishes and relaunches the activity, so returning to it
 * rebuilds the list.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.menu.TextItemAdapter;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.DatabaseFactory;

public class TvActivity extends BaseActivity {
    /**
     * The row styled as selected most recently; it is reset to the normal style when another row
     * is selected, and it is null until the first selection.
     */
    private TextView lastSelectedView = null;

    private void setupCategoryList() {
        final List<Category> categories;

        categories = DatabaseFactory.getMediaDao(
                getApplicationContext()).getCategories();

        // The favourites entry is inserted at index 0, so list positions match the categories list
        // including it; the list from getCategories must accept add.
        Category favs = new Category();
        favs.setCategoryId(-1);
        favs.setCategoryName("FAVORITES");
        categories.add(0, favs);

        final ListView menuList = (ListView) findViewById(R.id.mainMenu);
        menuList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only key-down events are acted on, and false is returned so the ListView still
                // handles the key itself.
                if(keyEvent.getAction() !=  KeyEvent.ACTION_DOWN)
                    return false;
                // With five categories plus FAVORITES the last position is 5, and pressing down
                // there selects position 0.
                if( menuList.getSelectedItemPosition() == (categories.size() - 1) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                    menuList.setSelection(0);
                }
                return false;
            }
        });
        menuList.setAdapter(new TextItemAdapter(this, categories));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Intent channelGuide = new Intent(TvActivity.this, TvGuideActivity.class);
                // The id is sent as a string and TvGuideActivity parses it back with
                // Integer.parseInt; FAVORITES sends -1.
                channelGuide.putExtra("category_id", String.valueOf(categories.get(pos).getCategoryId()));
                startActivity(channelGuide);
                overridePendingTransition(R.anim.animation_enter, R.anim.anim_leave);
            }
        });

        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The previous row gets the menu font size and normal weight back, while the new
                // row is made bold with a shadow.
                if (lastSelectedView != null) {
                    lastSelectedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.menu_font_size));
                    lastSelectedView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                }
                TextView tv = ((TextView) view.findViewById(R.id.textview));

                tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                tv.setShadowLayer(2, 2, 2, Color.BLACK);

                lastSelectedView = tv;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        menuList.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations are set right after super.onBackPressed, so they apply to the exit
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

           FontHelper.setDefaultFont(this,

                "MONOSPACE", "fonts/OpenSans.ttf");
        setContentView(R.layout.activity_tv);

        final ImageView settings = findViewById(R.id.settings_button);
        settings.setBackgroundResource(R.drawable.more_drawable);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(TvActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Refresh, home, category and settings each choose an intent that is
                        // started with the enter and leave animations; home and settings both open
                        // SplashActivity. Logout starts nothing here and leaves the work to
                        // ApiClient.confirmLogout.
                        Intent intent = null;
                        if (item.getItemId() == R.id.refresh) {
                            intent = new Intent(TvActivity.this, LoadingActivity.class);
                        } else if (item.getItemId() == R.id.home) {
                            intent = new Intent(TvActivity.this, SplashActivity.class);
                        } else if (item.getItemId() == R.id.selectCategory) {
                            intent = new Intent(TvActivity.this, ActivityManageCategory.class);
                        } else if (item.getItemId() == R.id.settings) {
                            intent = new Intent(TvActivity.this, SplashActivity.class);
                        }
                        else if (item.getItemId() == R.id.logout) {
                            ApiClient apiClient = new ApiClient(TvActivity.this);
                            apiClient.confirmLogout();
                        }
                        if (intent != null) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.animation_enter, R.anim.anim_leave);
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.inflate(R.menu.popup);
                popup.show();
            }
        });
        // The list is set up after setContentView because its views are looked up in that layout.
        this.setupCategoryList();

        final ImageView backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onRestart()
    {
        // Each return to this screen after it was stopped finishes it and starts a fresh copy, so
        // the categories are read from the database again.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }


}
