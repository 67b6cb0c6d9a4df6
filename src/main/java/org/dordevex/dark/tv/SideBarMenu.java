/*
 * A sidebar view for a TV screen that inflates a layout holding a category list and a settings
 * list, and links them to the activity's EPG view, the database and stored preferences. Picking a
 * category loads it into the EPG view. A long press starts an edit mode in which moving the
 * selection reorders rows, and the next click writes that order to the database. Clicking a
 * setting matches its name against fixed strings and opens a dialog, starts an activity or calls
 * the activity. The editMode, selectedPosition, categoryAdapter and dialog fields are shared among
 * these listeners.
 */
package org.dordevex.dark.tv;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.dordevex.dark.MultiScreenActivity;
import org.dordevex.dark.R;
import org.dordevex.dark.RecordingActivity;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.ResponseCallback;
import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.ApiClient;
import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.TimeFormatHelper;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.CategoryOrder;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;
import org.dordevex.dark.database.HiddenCategory;
import org.dordevex.dark.menu.ItemListAdapter;
import org.dordevex.dark.menu.StringListAdapter;
import org.json.JSONObject;

/**
 * Acts as the key listener for both lists and for every view in the settings group, so onKey
 * receives their key events.
 */
public class SideBarMenu extends ConstraintLayout implements View.OnKeyListener {

    /**
     * Both lists are assigned in initViews only after the settings-group click listeners are
     * attached; those listeners read the fields only when a click arrives, by which time both are
     * set.
     */
    private ListView categoryList, settingsList;
    private ItemListAdapter categoryAdapter;
    /**
     * Index of the last selected category row, starting at 0; moveItem compares it with the new
     * position before onItemSelected overwrites it.
     */
    private int selectedPosition;
    /**
     * Row text currently enlarged to 16sp; stays null until the first selection, so the shrink
     * animation is skipped the first time.
     */
    private TextView selectedText = null;
    private SplashActivity activity;
    private PrefsHelper preferences;
    /**
     * Shared by the Default Category and Multiple Screen branches; their inner click handlers
     * dismiss whatever dialog this field holds when the click happens, which is the one assigned
     * just before show().
     */
    private AlertDialog dialog;
    /**
     * Set by enterEditMode and cleared by saveOrder; while true, selecting a row moves a category
     * and clicking a row saves the order instead of loading the category.
     */
    public boolean editMode = false;
    /**
     * Top-level categories read in initViews and read again after each show/hide toggle; a
     * category click picks its id from this list by row position.
     */
    List<Category> categories;
    private Group settingsGroup;

    /**
     * Each constructor ends in initViews, which casts the context to SplashActivity, so the view
     * can only be built with that activity as its context; any other context throws
     * ClassCastException.
     */
    public SideBarMenu(Context context) {
        super(context);
        initViews();
    }

    public SideBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SideBarMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // Moves the neighbouring category into the newly selected slot while sorting.
    private void moveItem(int position) {
        // Traced for one-step moves: going from 2 to 3 removes the item at index 2 and inserts it
        // at 3, swapping rows 2 and 3; going from 3 to 2 removes the item at 3 and inserts it at
        // 2. Equal positions change nothing. A jump, for example from 1 to 4, swaps rows 3 and 4.
        Category category;
        if (selectedPosition < position) {
            int previous;
            // The zero check keeps the index at 0 rather than letting it reach -1.
            if (position == 0) {
                previous = 0;
            } else {
                previous = position - 1;
            }
            category = categoryAdapter.getItem(previous);
        } else if (selectedPosition > position) {
            category = categoryAdapter.getItem(position + 1);
        } else {
            return;
        }

        // The remove-then-insert happens on the adapter, so saveOrder, which reads the adapter,
        // sees the new order.
        categoryAdapter.remove(category);
        categoryAdapter.insert(category, position);
    }

    private void initViews() {
        // The activity field works as an init-once guard: if it is already set, the method returns
        // before inflating a second copy of the layout.
        if (activity == null) {
            activity = (SplashActivity) getContext();
        } else {
            return;
        }

        if (preferences == null) {
            preferences = new PrefsHelper(getContext());
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates the sidebar layout with this view as the root, so findViewById on this view
        // reaches the inflated children.
        inflater.inflate(R.layout.sidebar, this);

        settingsGroup = findViewById(R.id.settingsGroup);

        // Every view referenced by the settings group gets the same key listener and click
        // handler; the handler branches on whether the clicked view is the settings text or
        // another member of the group.
        for (int id : settingsGroup.getReferencedIds()) {
            findViewById(id).setOnKeyListener(this);
            findViewById(id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the settings text toggles the settings list. When the list is
                    // hidden, down-focus points back to the text itself so D-pad down stays there;
                    // when the list is shown, down-focus goes into it and the category list is
                    // hidden.
                    if (v.getId() == R.id.settingsText) {
                        if (settingsList.getVisibility() == VISIBLE) {
                            settingsList.setVisibility(GONE);
                            findViewById(R.id.settingsText).setNextFocusDownId(R.id.settingsText);
                        } else {
                            settingsList.setVisibility(VISIBLE);
                            findViewById(R.id.settingsText).setNextFocusDownId(settingsList.getId());
                            categoryList.setVisibility(GONE);
                        }
                    } else {
                        // A click on any other group view toggles the category list and re-anchors
                        // the settings text with a ConstraintSet. Each time, the current
                        // constraints are cloned, edited and applied again, so other constraints
                        // stay as they were.
                        if (categoryList.getVisibility() == VISIBLE) {
                            ConstraintSet constraintSet = new ConstraintSet();
                            ConstraintLayout sideBarParent = findViewById(R.id.sidebarParent);
                            constraintSet.clone(sideBarParent);
                            // With the categories collapsed, the settings text sits 50 pixels
                            // below the divider's top, and its bottom constraint is cleared so it
                            // does not stretch.
                            constraintSet.connect(R.id.settingsText, ConstraintSet.TOP, R.id.divider, ConstraintSet.TOP, 50);
                            constraintSet.clear(R.id.settingsText,ConstraintSet.BOTTOM);
                            constraintSet.applyTo(sideBarParent);

                            categoryList.setVisibility(GONE);
                        } else {

                            // On expand, the settings list closes and down-focus on the settings
                            // text resets to itself, matching the settings-hidden state in the
                            // branch above.
                            findViewById(R.id.settingsText).setNextFocusDownId(R.id.settingsText);
                            categoryList.setVisibility(VISIBLE);
                            settingsList.setVisibility(GONE);

                            ConstraintSet constraintSet = new ConstraintSet();
                            ConstraintLayout sideBarParent = findViewById(R.id.sidebarParent);
                            constraintSet.clone(sideBarParent);
                            // Puts the settings text 50 pixels under the category list, and the
                            // category list directly at the divider's top, so the text moves down
                            // as the list opens.
                            constraintSet.connect(R.id.settingsText, ConstraintSet.TOP, R.id.categoryList  , ConstraintSet.BOTTOM,50);
                            constraintSet.connect(R.id.categoryList, ConstraintSet.TOP, R.id.divider  , ConstraintSet.TOP,0);
                            constraintSet.clear(R.id.settingsText,ConstraintSet.BOTTOM);
                            constraintSet.applyTo(sideBarParent);
                        }
                    }
                }
            });
        }
        categoryList = findViewById(R.id.categoryList);
        settingsList = findViewById(R.id.settingsList);

        // One database handle serves the initial category read and is closed at the end of this
        // method; listeners that write later open their own handles.
        MyDatabase myDatabase = DatabaseFactory.getDatabase(getContext());
        MediaDao mediaDao = myDatabase.getDao();
        categories = mediaDao.getTopLevelCategories();
        categoryAdapter = new ItemListAdapter(getContext(), categories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setDivider(null);
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // moveItem runs before selectedPosition is updated, so it compares the old row
                // with the new one.
                if (editMode) moveItem(position);
                selectedPosition = position;

                // The previously highlighted row animates back from 16 to 15. The single-argument
                // setTextSize uses sp units.
                if (selectedText != null) {
                    final TextView previous = selectedText;
                    ValueAnimator animator = ValueAnimator.ofFloat(16, 15);
                    // The shrink takes 100 ms. Each frame sets the size on the captured previous
                    // view, so a fast new selection cannot redirect the animation to a different
                    // row.
                    animator.setDuration(100);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) animation.getAnimatedValue();
                            previous.setTextSize(animatedValue);
                        }
                    });
                    animator.start();
                }

                // The newly selected row jumps straight to 16sp and becomes the row that will
                // shrink on the next selection.
                TextView t = view.findViewById(R.id.textview);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                selectedText = t;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a click ends editing by saving the order; otherwise the category id
                // at that row goes to the EPG view, which then loads it.
                if (editMode) {
                    saveOrder();
                } else {
                    int categoryId = categories.get(position).getCategoryId();
                    activity.getEpgView().setCategoryId(categoryId);
                    activity.getEpgView().loadCategory();
                }
            }
        });

        // A long press always starts edit mode. Returning true marks the long press as handled, so
        // no ordinary click follows it.
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                enterEditMode();
                return true;
            }
        });

        // Names come from a string-array resource, but each branch below compares against fixed
        // English text, so a resource entry must match exactly or its click falls into the final
        // else and does nothing.
        List<String> settingNames = Arrays.asList(getResources().getStringArray(R.array.list_settings));
        StringListAdapter settingsAdapter = new StringListAdapter(getContext(), settingNames);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each branch either assigns the builder or returns, so the builder.show() at the
                // end only runs once a dialog has been built.
                AlertDialog.Builder builder = null;

                if (settingNames.get(position).equals("Refresh Channels")) {
                    builder = new AlertDialog.Builder(getContext())
                            .setTitle("Refresh Channels")
                            .setMessage("Do you want to refresh channels?")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The progress dialog cannot be cancelled; it is dismissed in
                                    // onStart, or in onError when loading fails.
                                    ProgressDialog progress = new ProgressDialog(getContext());
                                    progress.setTitle("Refresh Channels");
                                    progress.setMessage("Updating...");
                                    progress.setCancelable(false);
                                    progress.show();

                                    // Only a confirmed "yes" creates the loader. onStart dismisses
                                    // the progress dialog and reloads the EPG view's channels, and
                                    // a successful response shows a toast.
                                    ChannelLoader channelLoader = new ChannelLoader(getContext());
                                    channelLoader.setListener(new ResponseCallback() {
                                        @Override
                                        public void onStart() {
                                            progress.dismiss();
                                            activity.getEpgView().reloadChannels();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            progress.dismiss();
                                            Toast.makeText(getContext(), "Network error. Please check your connection", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            Toast.makeText(getContext(), "Channels successfully updated", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    // loadLiveData is called only after the listener is set, so
                                    // the callbacks are in place before any request starts.
                                    channelLoader.loadLiveData();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null);
                } else if (settingNames.get(position).equals("Refresh EPG")) {
                    builder = new AlertDialog.Builder(getContext())
                            .setTitle("EPG")
                            .setMessage("Do you want to update EPG data?")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Same flow as Refresh Channels, but it calls loadEpg and uses
                                    // EPG wording; it likewise dismisses the non-cancellable
                                    // progress dialog in onStart or in onError.
                                    ProgressDialog progress = new ProgressDialog(getContext());
                                    progress.setTitle("EPG");
                                    progress.setMessage("Updating...");
                                    progress.setCancelable(false);
                                    progress.show();

                                    ChannelLoader channelLoader = new ChannelLoader(getContext());
                                    channelLoader.setListener(new ResponseCallback() {
                                        @Override
                                        public void onStart() {
                                            progress.dismiss();
                                            // The EPG view reloads its channels in onStart here as
                                            // well, not in onResponse.
                                            activity.getEpgView().reloadChannels();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            progress.dismiss();
                                            Toast.makeText(getContext(), "Network error. Please check your connection", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            Toast.makeText(getContext(), "EPG successfully updated", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    channelLoader.loadEpg();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null);
                } else if (settingNames.get(position).equals("Sort Categories")) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Sort Categories");

                    // The scroll view gets a minimum height of 400 pixels and holds a vertical
                    // LinearLayout to which nothing is added.
                    ScrollView scrollView = new ScrollView(getContext());
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    scrollView.addView(linearLayout);
                    scrollView.setMinimumHeight(400);

                    builder.setView(scrollView);
                } else if (settingNames.get(position).equals("Hide Category")) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Show/Hide Categories");
                    // A category is shown as checked (visible) when its id is absent from this
                    // list. Unchecking inserts a HiddenCategory row with that id; checking deletes it.
                    List<Integer> hiddenCategoryIds = mediaDao.getHiddenCategoryIds();
                    List<Category> categories = mediaDao.getCategoryList();

                    ScrollView scrollView = new ScrollView(getContext());
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    for (Category category : categories) {
                        // One checkbox per category. The category id goes in the tag, and the
                        // listener reads it back through toString and parseInt.
                        CheckBox checkBox = new CheckBox(getContext());
                        checkBox.setText(category.getCategoryName());
                        checkBox.setBackground(getResources().getDrawable(R.drawable.btn));
                        checkBox.setTag(category.getCategoryId());
                        checkBox.setTextColor(Color.WHITE);
                        // Fixed width of 400 pixels, with white text on the btn drawable
                        // background.
                        checkBox.setWidth(400);

                        if (!hiddenCategoryIds.contains(category.getCategoryId())) {
                            checkBox.setChecked(true);
                        }
                        // setChecked is called before this listener is attached, so building the
                        // initial state writes nothing to the database.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Each toggle opens its own database handle, changes the
                                // hidden-category rows, then reads the top-level categories again
                                // so the sidebar drops or restores the category at once.
                                MyDatabase myDatabase = DatabaseFactory.getDatabase(getContext());
                                MediaDao mediaDao = myDatabase.getDao();

                                if (isChecked) {
                                    mediaDao.deleteHiddenCategory(Integer.parseInt(buttonView.getTag().toString()));
                                } else {
                                    HiddenCategory hiddenCategory = new HiddenCategory();
                                    hiddenCategory.setCategoryId(Integer.parseInt(buttonView.getTag().toString()));
                                    mediaDao.insertHiddenCategory(hiddenCategory);
                                }

                                SideBarMenu.this.categories = mediaDao.getTopLevelCategories();
                                // setAdapter only replaces the field; the next line attaches that
                                // new adapter to the list view, so both steps are needed for the
                                // change to show.
                                setAdapter(new ItemListAdapter(getContext(), SideBarMenu.this.categories));
                                categoryList.setAdapter(categoryAdapter);
                                myDatabase.close();
                            }
                        });

                        linearLayout.addView(checkBox);
                    }
                    scrollView.addView(linearLayout);
                    builder.setView(scrollView);
                } else if (settingNames.get(position).equals("Recordings")) {
                    // Recordings starts its activity and returns, so no dialog is built.
                    Intent intent = new Intent(getContext(), RecordingActivity.class);
                    getContext().startActivity(intent);
                    return;
                } else if (settingNames.get(position).equals("Time Format")) {
                    String[] formats = new String[]{"12 Hour", "24 Hour"};

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Time Format");
                    // The preference holds the chosen row index as a string. With no value stored,
                    // index 0 ("12 Hour") is preselected.
                    String selected = preferences.getPref("time_format");
                    if (selected == null) {
                        selected = "0";
                    }
                    builder.setSingleChoiceItems(formats, Integer.valueOf(selected), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.setPref("time_format", String.valueOf(which));
                            // The catch covers Error subclasses only; an exception from
                            // updateClockFormat still propagates, and the dialog would then not be
                            // dismissed.
                            try {
                                TimeFormatHelper.updateClockFormat(getContext());
                            } catch (Error e) {
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (settingNames.get(position).equals("EPG Time Shift")) {
                    // Offsets run from -17 to +17, which is 35 entries. The stored value is the
                    // row index, not the offset: index 17 is "0" and index 20 is "+3".
                    String[] formats = new String[]{"-17", "-16", "-15", "-14", "-13", "-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0",
                            "+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10", "+11", "+12", "+13", "+14", "+15", "+16", "+17"};

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("EPG Time Shift");
                    String selected = preferences.getPref("time_shift");
                    if (selected == null) {
                        // With no value stored, index 17 preselects the zero offset.
                        selected = "17";
                    }
                    builder.setSingleChoiceItems(formats, Integer.valueOf(selected), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.setPref("time_shift", String.valueOf(which));
                            dialog.dismiss();
                        }
                    });
                } else if (settingNames.get(position).equals("Recording Directory")) {
                    // The activity's dialog handles this setting, so the method returns without
                    // building one here.
                    activity.showRecordingDialog();

                    return;
                } else if (settingNames.get(position).equals("Default Category")) {
                    // Categories are read through a short-lived handle that is closed at once; the
                    // list's click handler later uses this local list by position.
                    MyDatabase myDatabase = DatabaseFactory.getDatabase(getContext());
                    MediaDao mediaDao = myDatabase.getDao();
                    List<Category> categories = mediaDao.getTopLevelCategories();
                    myDatabase.close();
                    ItemListAdapter adapter = new ItemListAdapter(getContext(), categories);

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Chose default category");

                    // Unlike the index-based settings, this preference stores a category id. It
                    // falls back to "0" when unset.
                    String epgCategory = preferences.getPref("epg_category");
                    if (epgCategory == null) {
                        epgCategory = String.valueOf(0);
                    }

                    ListView listView = new ListView(getContext());
                    listView.setAdapter(adapter);
                    // The btn drawable is the row selector so the focused row stands out under
                    // D-pad navigation.
                    listView.setSelector(getResources().getDrawable(R.drawable.btn));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the id of the clicked category, not its position. The dialog
                            // field is already assigned by create() below before any click can
                            // arrive.
                            preferences.setPref("epg_category", String.valueOf(categories.get(position).getCategoryId()));

                            dialog.dismiss();
                        }
                    });

                    // Making the list focusable lets requestFocus at the end move D-pad focus into
                    // it once the dialog is shown.
                    listView.setItemsCanFocus(true);
                    listView.setFocusable(true);
                    listView.setFocusableInTouchMode(true);

                    builder.setView(listView);
                    dialog = builder.create();
                    dialog.show();

                    // The loop finds the row whose id equals the saved one; for ids [5, 9, 12] and
                    // a saved 9, pos becomes 1. If no id matches, pos ends equal to the list size.
                    int pos = 0;
                    for (Category category : categories) {
                        if (category.getCategoryId() == Integer.parseInt(epgCategory))
                            break;
                        pos++;
                    }
                    listView.setSelection(pos);
                    listView.requestFocus();

                    return;
                } else if (settingNames.get(position).equals("EPG Font Size")) {
                    // There are 13 sizes, 13 to 25, and the stored value is the row index: the
                    // default index 2 is "15", and index 5 is "18".
                    String[] formats = new String[]{"13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"};

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("EPG Font Size");
                    String selected = preferences.getPref("epg_font_size");

                    if (selected == null) {
                        selected = String.valueOf(2);
                    }

                    builder.setSingleChoiceItems(formats, Integer.valueOf(selected), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.setPref("epg_font_size", String.valueOf(which));
                            // After saving, the EPG view updates its font size and then redraws
                            // with false.
                            activity.getEpgView().updateFontSize();
                            activity.getEpgView().redraw(false);
                            dialog.dismiss();
                        }
                    });
                } else if (settingNames.get(position).equals("My Account")) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("My Account");
                    // The account layout is inflated into a fresh LinearLayout that becomes the
                    // dialog's content; the response callback fills in its text views after the
                    // dialog is already visible.
                    LinearLayout linearLayout1 = new LinearLayout(getContext());

                    inflater.inflate(R.layout.account_details, linearLayout1);

                    Button logout = linearLayout1.findViewById(R.id.logout);

                    // The logout button hands off to ApiClient.confirmLogout using a new client.
                    logout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApiClient apiClient = new ApiClient(getContext());
                            apiClient.confirmLogout();
                        }
                    });

                    ApiClient apiClient = new ApiClient(getContext());
                    // onStart and onError do nothing, so after a failed request the account fields
                    // keep whatever the layout defines.
                    apiClient.request("player_api.php?", new ResponseCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                // Fields come from the user_info object in the JSON response; a
                                // missing key or bad number throws and lands in the catch below.
                                JSONObject object = new JSONObject(response).getJSONObject("user_info");
                                TextView username = linearLayout1.findViewById(R.id.username);
                                TextView expDate = linearLayout1.findViewById(R.id.expiry_date);
                                TextView maxConnections = linearLayout1.findViewById(R.id.max_connections);
                                TextView activeConnections = linearLayout1.findViewById(R.id.active_cons);
                                TextView createdAt = linearLayout1.findViewById(R.id.created_at);

                                username.setText(object.getString("username"));

                                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                // exp_date is checked against the text "null" and shown as
                                // "Unlimited"; otherwise it is read as Unix seconds and multiplied
                                // by 1000 because setTimeInMillis takes milliseconds, so 86400
                                // becomes 86400000.
                                if (object.getString("exp_date").equals("null")) {
                                    expDate.setText("Unlimited");
                                } else {
                                    calendar.setTimeInMillis(Long.valueOf(object.getString("exp_date")) * 1000);
                                    expDate.setText(DateFormat.format("MMMM dd, yyyy", calendar).toString());
                                }


                                maxConnections.setText(object.getString("max_connections"));
                                activeConnections.setText(object.getString("active_cons"));

                                // created_at is converted the same way but has no "null" check, so
                                // a null value throws and triggers the error toast after the
                                // earlier fields are already filled.
                                calendar = Calendar.getInstance(Locale.ENGLISH);
                                calendar.setTimeInMillis(Long.valueOf(object.getString("created_at")) * 1000);
                                createdAt.setText(DateFormat.format("MMMM dd, yyyy", calendar).toString());
                            } catch (Exception e) {
                                Log.e("err", e.getMessage());
                                Toast.makeText(getContext(), "Network error. Please check your connection", Toast.LENGTH_LONG).show();
                            }

                            // The version lookup is outside the JSON try, so the app version is
                            // shown even when parsing fails, but only when a response arrives.
                            try {
                                PackageManager manager = getContext().getPackageManager();
                                PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
                                String version = info.versionName;
                                TextView t = linearLayout1.findViewById(R.id.version);
                                t.setText(version);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    builder.setView(linearLayout1);
                } else if (settingNames.get(position).equals("Multiple Screen")) {
                    // Six frames map to stored values "0" to "5". Each click stores its value,
                    // dismisses the layout dialog and starts MultiScreenActivity.
                    final PrefsHelper prefs = new PrefsHelper(getContext());
                    AlertDialog.Builder layoutBuilder = new AlertDialog.Builder(getContext());
                    layoutBuilder.setTitle("Choose Layout");
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    inflater.inflate(R.layout.multi_screen_layouts, linearLayout);

                    FrameLayout layout1 = linearLayout.findViewById(R.id.frameLayout1);
                    FrameLayout layout2 = linearLayout.findViewById(R.id.frameLayout2);
                    FrameLayout layout3 = linearLayout.findViewById(R.id.frameLayout3);
                    FrameLayout layout4 = linearLayout.findViewById(R.id.frameLayout4);
                    FrameLayout layout5 = linearLayout.findViewById(R.id.frameLayout5);
                    FrameLayout layout6 = linearLayout.findViewById(R.id.frameLayout6);

                    layout1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setPref("multi_screen_layout", "0");
                            // dismiss reads the dialog field, which holds this layout dialog
                            // because create() assigns it below before any frame can be clicked.
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    layout2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setPref("multi_screen_layout", "1");
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    layout3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setPref("multi_screen_layout", "2");
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    layout4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setPref("multi_screen_layout", "3");
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    layout5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setPref("multi_screen_layout", "4");
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    layout6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setPref("multi_screen_layout", "5");
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    String pref = prefs.getPref("multi_screen_layout");

                    // With no stored value, the first frame takes focus and pref becomes "0". The
                    // switch then matches no case, so focus stays on that frame.
                    if (pref == null) {
                        layout1.requestFocus();
                        pref = "0";
                    }

                    // Values "1" to "5" focus the matching frame; any other value leaves focus
                    // where the layout put it.
                    switch (pref) {
                        case "1":
                            layout2.requestFocus();
                            break;
                        case "2":
                            layout3.requestFocus();
                            break;
                        case "3":
                            layout4.requestFocus();
                            break;
                        case "4":
                            layout5.requestFocus();
                            break;
                        case "5":
                            layout6.requestFocus();
                            break;
                    }
                    layoutBuilder.setView(linearLayout);
                    dialog = layoutBuilder.create();
                    dialog.show();
                    return;
                } else if (settingNames.get(position).equals("Exit")) {
                    // Exit only asks the activity to confirm and then returns.
                    activity.confirmExit();
                    return;
                } else if (settingNames.get(position).equals("EPG Channel Sorting")) {
                    String[] orders = {"Adaptive Sort", "Sort By Name", "Sort By Number"};

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("EPG Channel Sorting");

                    // Index 0 is "Adaptive Sort", the default. The channel list is reloaded after
                    // the choice so the EPG uses the new order.
                    String current = preferences.getPref("order_by");
                    if (current == null)
                        current = "0";

                    builder.setSingleChoiceItems(orders, Integer.valueOf(current), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.setPref("order_by", String.valueOf(which));
                            dialog.dismiss();

                            activity.getEpgView().reloadChannels();
                        }
                    });
                } else if (settingNames.get(position).equals("Startup Launch")) {
                    String[] launch = {"Yes", "No"};

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Start app at device startup?");

                    // The key name is used as written. Index 0 means "Yes" and the default "1"
                    // means "No", so startup launch is off until chosen.
                    String current = preferences.getPref("lunch_on_boot");
                    if (current == null)
                        current = "1";

                    builder.setSingleChoiceItems(launch, Integer.valueOf(current), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.setPref("lunch_on_boot", String.valueOf(which));
                            dialog.dismiss();
                        }
                    });
                } else if (settingNames.get(position).equals("Player")) {
                    String[] launch = {"Default Player","VLC"};

                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Player");

                    // Index 0 is "Default Player" and the default; index 1 selects the other
                    // player.
                    String current = preferences.getPref("default_player");
                    if (current == null)
                        current = "0";

                    builder.setSingleChoiceItems(launch, Integer.valueOf(current), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.setPref("default_player", String.valueOf(which));
                            dialog.dismiss();
                        }
                    });
                } else {
                    return;
                }

                // Shows the dialog from whichever branch assigned the builder; branches that
                // return never get here.
                builder.show();
            }
        });
        settingsList.setDivider(null);

        // Both lists forward key events to onKey, the same as the settings-group views.
        settingsList.setOnKeyListener(this);
        categoryList.setOnKeyListener(this);

        // The settings list starts hidden, and the settings-text click handler reveals it.
        settingsList.setVisibility(GONE);

        myDatabase.close();
    }

    /**
     * Replaces only the field; the caller must also attach the adapter to the list view, or the
     * list keeps showing the old one.
     */
    private void setAdapter(ItemListAdapter categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows after the mode flips.
     */
    public void enterEditMode() {
        editMode = true;
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the selector to btn_round, deletes every stored order row, then inserts one
     * CategoryOrder per adapter row with its index as the order. For an adapter holding ids 4 and
     * 7, that writes (4, 0) and (7, 1).
     */
    public void saveOrder() {
        categoryList.setSelector(getResources().getDrawable(R.drawable.btn_round));

        MyDatabase myDatabase = DatabaseFactory.getDatabase(getContext());
        MediaDao mediaDao = myDatabase.getDao();
        mediaDao.clearCategoryOrder();
        List<CategoryOrder> order = new ArrayList<>();

        // The order comes from the adapter, which moveItem rearranged, not from the categories
        // field.
        for (int i = 0; i < categoryAdapter.getCount(); i++) {
            Category category = categoryAdapter.getItem(i);
            order.add(new CategoryOrder(category.getCategoryId(), i));
        }
        mediaDao.insertCategoryOrder(order);
        myDatabase.close();
        categoryAdapter.notifyDataSetChanged();
        // editMode is cleared last, so later clicks load categories again.
        editMode = false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only a D-pad right key-down acts, asking the activity to restore its menu layout. The
        // method always returns false, so the list or view still processes every key normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    activity.restoreMenuLayout();
                }
                break;
            }
        }

        return false;
    }
}
