/*
 * Side menu for the TV app: avatar, user name and an expandable list of fixed sections, plus the
 * behaviour behind each entry. Group clicks are dispatched by comparing lowercased section titles.
 * Home and Sports Pass expand into category children read from the database at construction. A
 * long press on a child turns on edit mode: D-pad moves then drag the previously selected category
 * along, and the next child click writes the new order back. The avatar is fetched from and
 * uploaded to a remote endpoint, and the adult category is gated by a stored PIN.
 */
package org.dordevex.dark.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dordevex.dark.ApiClient;
import org.dordevex.dark.CircleTransform;
import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.R;
import org.dordevex.dark.SpeedTestActivity;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.CategoryOrder;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;
import org.dordevex.dark.menu.AvatarGridAdapter;
import org.dordevex.dark.menu.ItemListAdapter;
import org.dordevex.dark.menu.SidebarAdapter;
import org.dordevex.dark.settings.SettingsClickListener;

public class SidebarNew extends LinearLayout implements View.OnKeyListener {

    private ImageView avatar;

    /**
     * Kept in a field so the grid's click listener can dismiss the dialog.
     */
    private AlertDialog avatarDialog;
    public List<Category> homeCategories;
    /**
     * Reassigned by moveItem to the adapter of the section being reordered.
     */
    private ItemListAdapter adapter;
    private LayoutInflater inflater;
    private ExpandableListView menuList;
    private SidebarAdapter menuAdapter;
    private String[] menuTitles;
    /**
     * Index of the child selected before the current one. onItemSelected updates it only after
     * moveItem has used it, which is how moveItem knows which way the selection travelled.
     */
    private int childPosition;
    /**
     * While true, selection moves reorder categories, and the next child click saves the order
     * instead of opening a category.
     */
    public boolean editMode = false;
    /**
     * Row styled as selected last time; it is reset to normal when another row is selected.
     */
    private TextView selectedText = null;
    private ImageView selectedIcon = null;
    public PrefsHelper prefs;
    private ProgressDialog uploadDialog;
    private List<Category> sportsPassCategories;

    public SplashActivity activity;

    /**
     * Index of the one open group, or -1 before any group has been expanded.
     */
    private int lastExpandedGroup = -1;

    public SidebarNew(Context context) {
        super(context);
        init();
    }

    public SidebarNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SidebarNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SidebarNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Moves the category beside the new selection into the new position, so the dragged item
     * follows the cursor. Moving down, childPosition 2 and newPosition 3 take the item at index 2
     * and reinsert it at 3. Moving up, childPosition 3 and newPosition 2 take the item at index 3
     * and reinsert it at 2. Equal positions move nothing but still refresh the menu.
     */
    private void moveItem(int newPosition, int groupPos) {
        // Any group other than Sports Pass falls back to the Home list.
        adapter = menuTitles[groupPos].toLowerCase().equals("sports pass") ?
                menuAdapter.getSportsAdapter() : menuAdapter.getHomeAdapter();

        if(childPosition < newPosition) {
            int newPos = newPosition == 0 ? 0 : newPosition - 1;
            Category item = adapter.getItem(newPos);
            adapter.remove(item);
            adapter.insert(item, newPosition);
        } else if ((childPosition > newPosition)) {
            Category item = adapter.getItem(newPosition + 1);
            adapter.remove(item);
            adapter.insert(item, newPosition);
        }

        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the image as a form, then reloads the avatar on success so the new picture replaces
     * the old one.
     */
    private void uploadAvatar(final Bitmap avatarImage) {
        Log.e("image", "data returned");

        // Non-cancelable progress dialog; both the success and the error callback dismiss it.
        uploadDialog = ProgressDialog.show(getContext(), "Uploading...", "Please wait...", false, false);
        // A fresh queue per upload, stopped in either callback once its single request finishes.
        final RequestQueue queue = Volley.newRequestQueue(getContext());

        final StringRequest request = new StringRequest(Request.Method.POST,
                "http://media-host.example/proxyapi//upload.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("upload suceess", response);
                        queue.stop();
                        uploadDialog.dismiss();
                        // The server's response text is shown to the user as it is.
                        Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                        loadAvatar();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                uploadDialog.dismiss();
                Log.e("upload error", error.getMessage() + " ee");
                Toast.makeText(getContext(), String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parmas = new Hashtable<String, String>();

                parmas.put("image", encodeBitmap(avatarImage));
                parmas.put("user", new ApiClient(getContext()).getUsername());


                return parmas;
            }
        };
        queue.add(request);
    }

    /**
     * Compares the entered PIN with the one in preferences; on a match it loads the adult category
     * into the EPG view.
     */
    private void showPinDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Parental Control");
        builder.setMessage("Please enter pin");
        builder.setView(R.layout.pin_ask_form);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                EditText pin = alertDialog.findViewById(R.id.pin);

                PrefsHelper prefsHelper = new PrefsHelper(getContext());

                String truePin = prefsHelper.getPref("pin");
                String userInput = pin.getText().toString();
                if (userInput.equals(truePin)) {
                    activity.getEpgView().setCategoryId(activity.adultCategoryId);
                    activity.getEpgView().setLoading(true);
                    activity.getEpgView().loadCategory();
                } else {
                    // On a wrong PIN the same builder is shown again with the typed text filled
                    // back in, since pressing the button already closed the first dialog.
                    AlertDialog shown = builder.show();
                    ((EditText) shown.findViewById(R.id.pin)).setText(userInput);
                    Toast.makeText(getContext(), "Invalid pin", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancel closes the dialog without loading anything.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface sd, int whichButton) {
            }
        });

        builder.show();
    }

    /**
     * Order matters here: the layout is inflated first so findViewById finds its children, and the
     * adapter is built only after the categories are read.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.sidebar_new, this);

        prefs = new PrefsHelper(getContext());

        final TextView username = findViewById(R.id.username);
        username.setText(prefs.getPref("username"));

        final TextView version = findViewById(R.id.version);
        version.setText("v3.2.9");


        avatar = findViewById(R.id.avatar);
        avatar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                avatar.setForeground(hasFocus ?
                        getResources().getDrawable(R.drawable.circle_avatar) : null);
            }
        });
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });


        menuList = findViewById(R.id.expandable_menu);
        // Titles are index-aligned with menuIcons, and the listeners compare them lowercased, so
        // renaming an entry also means changing those string checks.
        menuTitles = new String[]{
                "Search",
                "Favorites",
                "Refresh",
                "Special Events",
                "Home",
                "Sports Pass",
                "Recordings",
                "Speed Test",
                "Settings", };

        final Integer menuIcons[] = new Integer[]{
                R.drawable.search,
                R.drawable.favorite,
                R.drawable.refresh,
                R.drawable.emoji_events,
                R.drawable.home,
                R.drawable.emoji_events,
                R.drawable.archive,
                R.drawable.avtimer,
                R.drawable.gear,
        };


        // Key presses on the list reach onKey at the end of this class.
        menuList.setOnKeyListener(SidebarNew.this);

        MyDatabase db = DatabaseFactory.getDatabase(getContext());
        MediaDao dao = db.getDao();
        // Top-level categories feed the Home section and subcategories feed Sports Pass.
        homeCategories = dao.getTopLevelCategories();
        sportsPassCategories = dao.getSubCategories();

        // The database is closed right after reading; saveOrder opens its own handle.
        db.close();

        menuAdapter = new SidebarAdapter(
                getContext(),
                menuTitles,
                menuIcons,
                homeCategories,
                sportsPassCategories);

        menuList.setAdapter(menuAdapter);

        // The cast requires the host context to be a SplashActivity; showPinDialog and onKey use
        // this field.
        activity = (SplashActivity) getContext();
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Titles are distinct, so at most one of these independent checks matches per
                // click.
                if (menuTitles[groupPosition].toLowerCase().equals("search")) {
                    ((SplashActivity) getContext()).showSearch();
                }

                if (menuTitles[groupPosition].toLowerCase().equals("favorites")) {
                    // Favorites loads category id -1 through the same path as any category.
                    selectCategory(-1);
                }

                if (menuTitles[groupPosition].toLowerCase().equals("speed test")) {
                    Intent intent = new Intent(getContext(), SpeedTestActivity.class);
                    getContext().startActivity(intent);
                }

                if (menuTitles[groupPosition].toLowerCase().equals("sports pass")) {
                    TextView heading = v.findViewById(R.id.textview);
                    heading.setTextColor(getResources().getColor(R.color.golden));
                }

                if (menuTitles[groupPosition].toLowerCase().equals("special events")) {
                    selectCategory(341);
                }

                if (menuTitles[groupPosition].toLowerCase().equals("refresh")) {
                    String[] list = {"Refresh Channels"};
                    // Refresh and Recordings reuse the settings handler by passing a one-entry
                    // list and position 0, so it handles that label as if it were picked from
                    // settings.
                    new SettingsClickListener(SidebarNew.this, list).onItemClick(null, null, 0, id);
                }

                if (menuTitles[groupPosition].toLowerCase().equals("recordings")) {
                    String[] list = {"Recordings"};
                    new SettingsClickListener(SidebarNew.this, list).onItemClick(null, null, 0, id);
                }


                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });

        // Keeps a single group open: expanding group 5 while group 4 is open collapses 4 and
        // records 5.
        menuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedGroup != -1
                        && groupPosition != lastExpandedGroup) {
                    menuList.collapseGroup(lastExpandedGroup);
                }
                lastExpandedGroup = groupPosition;
            }
        });


        menuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The id is read as a packed position. Only child rows react, entering edit mode
                // and returning true so no click follows; group long presses return false.
                long packedPosition = id;
                int itemType = ExpandableListView.getPackedPositionType(packedPosition);
                switch (itemType) {
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        break;
                    case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                        ExpandableListView listView = (ExpandableListView) parent;

                        long pos = listView.getExpandableListPosition(position);
                        int childPosition = ExpandableListView.getPackedPositionChild(pos);
                        int groupPosition = ExpandableListView.getPackedPositionGroup(pos);

                        // A long press on a child item starts reordering
                        enableEditMode();

                        return true;
                    default:
                }


                return false;
            }
        });

        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                long packedPosition = id;
                int itemType = ExpandableListView.getPackedPositionType(packedPosition);

                // For child rows in edit mode, the item is moved before the new child index is
                // recorded.
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    ExpandableListView listView = (ExpandableListView) parent;

                    long pos = listView.getExpandableListPosition(position);
                    int childPosition = ExpandableListView.getPackedPositionChild(pos);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(pos);

                    if (editMode) {
                        moveItem(childPosition, groupPosition);
                    }

                    SidebarNew.this.childPosition = childPosition;
                }

                // Resets the previously selected row's text to white regular monospace before the
                // new row is styled.
                if (selectedText != null) {
                    selectedText.setTextColor(getResources().getColor(R.color.lb_tv_white));
                    selectedText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                }

                TextView currentText = view.findViewById(R.id.textview);
                ImageView icon = view.findViewById(R.id.icon);

                // The previous icon is tinted white again unless the previous row was Favorites.
                if (selectedIcon != null) {
                    Log.e("ss", String.valueOf(currentText.getText().toString().equals("Favorites")));
                    if (!selectedText.getText().toString().equals("Favorites")) {
                        selectedIcon.setColorFilter(getResources().getColor(R.color.lb_tv_white));
                    }
                }
                // Sports Pass text turns golden; any other selected row gets white bold text.
                currentText.setTextColor(
                        currentText.getText().equals("Sports Pass") ?
                                getResources().getColor(R.color.golden) :
                                getResources().getColor(R.color.lb_tv_white));
                currentText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

                selectedText = currentText;

                if (icon != null) {

                    // The Sports Pass icon turns golden; for other rows except Favorites only the
                    // text colour is set to white again.
                    if (currentText.getText().equals("Sports Pass")) {
                        icon.setColorFilter(getResources().getColor(R.color.golden));
                    } else if (!currentText.getText().equals("Favorites")) {
                        currentText.setTextColor(getResources().getColor(R.color.lb_tv_white));
                    }
                }

                selectedIcon = icon;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // In edit mode any child click ends reordering by saving, and no category is
                // opened.
                if (editMode) {
                    saveOrder();
                    return false;
                }

                // The child position indexes the category list of the same section.
                if (menuTitles[groupPosition].toLowerCase().equals("home")) {
                    selectCategory(homeCategories.get(childPosition).getCategoryId());
                }

                if (menuTitles[groupPosition].toLowerCase().equals("sports pass")) {
                    selectCategory(sportsPassCategories.get(childPosition).getCategoryId());
                }

                // Settings children map by position onto the list_settings string array.
                if (menuTitles[groupPosition].toLowerCase().equals("settings")) {
                        new SettingsClickListener(SidebarNew.this,
                            getResources().getStringArray(R.array.list_settings)).onItemClick(null, null, childPosition, id);
                }

                return false;
            }
        });

        loadAvatar();
    }

    /**
     * Fetches the avatar for the current user name, bypassing memory and network caches so a
     * freshly uploaded image shows. On failure the bundled default is shown instead, and both are
     * cropped to a circle.
     */
    private void loadAvatar() {
        ApiClient apiClient = new ApiClient(getContext());
        RequestCreator builder = Picasso.with(getContext()).load("http://media-host.example/proxyapi//upload.php?u=" + apiClient.getUsername());
        builder.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
        builder.networkPolicy(NetworkPolicy.NO_CACHE, new NetworkPolicy[0]);
        builder.transform(new CircleTransform());
        builder.into(avatar, new Callback() {
            @Override
            public void onError() {
                RequestCreator builder = Picasso.with(getContext()).load(R.drawable.avatar);
                builder.transform(new CircleTransform());
                builder.into(avatar);
            }

            @Override
            public void onSuccess() {
                Log.e("piccass success ", "suc");
            }
        });
    }

    private void showAvatarPicker() {

        // Created on first use and reused on later calls.
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose avatar");

        // This dialog is replaced below once the grid is set as the view; the click listener reads
        // the field at click time, so it dismisses the dialog that is actually shown.
        avatarDialog = builder.create();

        LinearLayout layout = new LinearLayout(getContext());
        inflater.inflate(R.layout.avatar_screen_layouts, layout);
        GridView gridView = layout.findViewById(R.id.grid_view);
        AvatarGridAdapter avatarAdapter = new AvatarGridAdapter(getContext());
        gridView.setAdapter(avatarAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each grid cell must be an ImageView holding a BitmapDrawable, or these casts
                // fail.
                BitmapDrawable myDrawable = (BitmapDrawable) ((ImageView)view).getDrawable();
                uploadAvatar(myDrawable.getBitmap());
                avatarDialog.dismiss();
            }
        });

        builder.setView(layout);
        avatarDialog = builder.create();
        avatarDialog.show();
    }

    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT output contains
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);

    }


    /**
     * Only sets the flag and refreshes the menu; reordering then happens in onItemSelected and
     * ends in saveOrder.
     */
    public void enableEditMode() {
        editMode = true;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The adult category goes through the PIN flow: with no stored PIN the activity asks the user
     * to create one, otherwise the PIN dialog checks it. Any other id is loaded straight into the
     * EPG view, with the loading state set first.
     */
    public void selectCategory(int categoryId) {
        SplashActivity activity = (SplashActivity) getContext();
        if (categoryId == activity.adultCategoryId) {
            PrefsHelper prefsHelper = new PrefsHelper(activity);

            String pin = prefsHelper.getPref("pin");

            if (pin == null) {
                activity.showPinSetupDialog();
            } else {
                showPinDialog();
            }
        } else {
            activity.getEpgView().setCategoryId(categoryId);
            activity.getEpgView().setLoading(true);
            activity.getEpgView().loadCategory();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent imageData) {

    }

    /**
     * Keeps the field and the adapter in step, so child clicks index the list that is shown.
     */
    public void setHomeCategories(List<Category> categories) {
        homeCategories = categories;
        menuAdapter.setHomeItems(categories);
    }

    /**
     * Replaces the whole stored order: clears the table, then records each category's index within
     * its own section. Home A, B and Sports Pass C give (A,0), (B,1), (C,0). Ends edit mode.
     */
    public void saveOrder() {
        MyDatabase db = DatabaseFactory.getDatabase(getContext());
        MediaDao dao = db.getDao();

        dao.clearCategoryOrder();
        List<CategoryOrder> order = new ArrayList<>();
        for (ItemListAdapter adapter : new ItemListAdapter[]{menuAdapter.getHomeAdapter(), menuAdapter.getSportsAdapter()}) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Category category = adapter.getItem(i);
                CategoryOrder categoryOrder = new CategoryOrder(category.getCategoryId(), i);
                order.add(categoryOrder);
            }
        }
        dao.insertCategoryOrder(order);
        db.close();
        menuAdapter.notifyDataSetChanged();
        editMode = false;
    }

    /**
     * Keeps the Sports Pass field and the adapter in step, like setHomeCategories.
     */
    public void setSportsPass(List<Category> categories) {
        sportsPassCategories = categories;
        menuAdapter.setSportsItems(categories);
    }

    public void onAvatarClick() {
        showAvatarChooser();
    }

    public void showAvatarChooser() {
        showAvatarPicker();
    }

    /**
     * On key-down, D-pad right restores the menu layout; returning false lets the list handle the
     * key too.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                activity.restoreMenuLayout();
            }
        }

        return false;
    }
}
