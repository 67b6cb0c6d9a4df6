/*
 * Lists the VOD categories from the database, headed by four built-in entries, and opens
 * ActivityVodGallery for the one clicked. Each entry's length field carries the category code sent
 * as the "category_id" extra; the built-in entries use -1, 0, -2 and -3, the same codes
 * ActivitySeriesGallery dispatches on. A popup menu on the settings button starts other screens or
 * asks to log out. onRestart finishes the screen and starts it again so the list is rebuilt.
 */
package org.dordevex.dark;

import android.content.Intent;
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

import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.ProgramRecord;
import org.dordevex.dark.menu.BookmarkAdapter;

public class ActivityVod extends BaseActivity {
    /**
     * The text view of the item bolded last, so the next selection can reset it.
     */
    private TextView selectedItemView;

    private void setupMenu() {

        // The returned list is changed in place, so it must allow inserts at the front.
        List<ProgramRecord> categories = DatabaseFactory.getMediaDao(getApplicationContext()).getVodCategories();

        ProgramRecord allVods= new ProgramRecord();
        ProgramRecord favorites= new ProgramRecord();

        // The length field holds the category code, not a length; -1 stands for all items.
        allVods.setLength(-1);
        allVods.setLabel("ALL");
        // Fixed insert indexes keep the order ALL, FAVORITES, NEWLY ADDED, RECENTLY VIEWED,
        // followed by the database categories.
        categories.add(0,allVods);

        favorites.setLength(0);
        favorites.setLabel("FAVORITES");
        categories.add(1,favorites);

        ProgramRecord newlyAdded= new ProgramRecord();
        newlyAdded.setLength(-2);
        newlyAdded.setLabel("NEWLY ADDED");
        categories.add(2,newlyAdded);

        ProgramRecord recentlyViewed= new ProgramRecord();
        recentlyViewed.setLength(-3);
        recentlyViewed.setLabel("RECENTLY VIEWED");
        categories.add(3,recentlyViewed);

        final ListView mainMenu = (ListView) findViewById(R.id.mainMenu);
        BookmarkAdapter adapter = new BookmarkAdapter(this, categories);

        mainMenu.setAdapter(adapter);

        mainMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                // Pressing down on the last entry jumps back to the first; moving up from the
                // first entry has no wrap.
                if (mainMenu.getSelectedItemPosition() == categories.size()-1)
                    if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                        mainMenu.setSelection(0);

                return false;
            }
        });
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                Intent intent = new Intent(ActivityVod.this, ActivityVodGallery.class);
                // Sends the code as a string, for example "-1" for ALL, or the category's own
                // number.
                intent.putExtra("category_id", String.valueOf(categories.get(position).getLength()));
                startActivity(intent);
            }
        });
        mainMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Restores the size and normal weight of the previously bolded item before the
                // newly selected one is bolded.
                if (selectedItemView != null) {

                    selectedItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP,getResources().getInteger(R.integer.menu_font_size));
                    selectedItemView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);

                }
                TextView textView = view.findViewById(R.id.textview);
                textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                selectedItemView = textView;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mainMenu.setSelected(true);
    }

    @Override

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");

        setContentView(R.layout.activity_vod);
        ImageView moreButton2 = (ImageView) findViewById(R.id.settings_button);
        moreButton2.setBackgroundResource(R.drawable.more_drawable);
        moreButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ActivityVod.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {


                        Intent mIntent = null;

                        // Each menu id picks the screen to open; home and settings both open
                        // SplashActivity. Logout only asks for confirmation through ApiClient and
                        // opens nothing here.
                        if (item.getItemId() == R.id.refresh)
                            mIntent = new Intent(ActivityVod.this, LoadingActivity.class);

                        if (item.getItemId() == R.id.selectCategory)
                            mIntent = new Intent(ActivityVod.this, ActivityManageVodCategory.class);

                        if (item.getItemId() == R.id.home)
                            mIntent = new Intent(ActivityVod.this, SplashActivity.class);

                        if (item.getItemId() == R.id.settings)
                            mIntent = new Intent(ActivityVod.this, SplashActivity.class);

                        if (item.getItemId() == R.id.logout) {
                            final ApiClient apiClient = new ApiClient(ActivityVod.this);
                            apiClient.confirmLogout();
                        }

                        if (mIntent != null) {
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.animation_enter, R.anim.anim_leave);
                        }
                        // Returns false whichever item was chosen, so the click is not reported as
                        // consumed.
                        return false;
                    }
                });

                popup.inflate(R.menu.popup);
                popup.show();
            }
        });
        // The menu is built after setContentView, because it looks up mainMenu in that layout.
        setupMenu();
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Restarts with the same Intent instead of resuming, so onCreate and setupMenu run again
        // and the category list is reloaded from the database.
        finish();
        startActivity(getIntent());
    }


}
