/*
 * Handles taps on the sidebar's settings list by matching the tapped label text and then opening a
 * dialog, starting a screen or calling into SplashActivity. Most branches fill an
 * AlertDialog.Builder that is shown once at the end of onItemClick, while branches that build
 * their own dialog, start an activity or delegate to the activity return early. Single-choice
 * settings are saved through PrefsHelper as the string form of the chosen list position, so each
 * stored value is an index into that branch's option array. Category visibility is read from and
 * written to the MediaDao, and the sidebar is reloaded from it when that dialog closes. The dialog
 * field holds the last dialog built with create() so that click handlers inside it can dismiss it.
 */
package org.dordevex.dark.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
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

import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.dordevex.dark.ApiClient;
import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.MultiScreenActivity;
import org.dordevex.dark.R;
import org.dordevex.dark.RecordingActivity;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.TimeFormatHelper;
import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.ResponseCallback;
import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;
import org.dordevex.dark.database.HiddenCategory;
import org.dordevex.dark.menu.ItemListAdapter;
import org.dordevex.dark.views.SidebarNew;
import org.json.JSONObject;

public class SettingsClickListener implements AdapterView.OnItemClickListener {

    private Context context;
    private SidebarNew sidebar;
    /**
     * onItemClick looks up the label by the clicked row position, so these labels must be in the
     * same order as the rows of the list this listener is attached to.
     */
    private List<String> items;
    /**
     * The same object as context, held with its SplashActivity type so branches can reach the EPG
     * view, the update check, exit confirmation and startActivity.
     */
    private SplashActivity activity;
    private final PrefsHelper prefs;
    /**
     * Opened once in the constructor and used for the reads when the category dialog opens; the
     * other database work in this class gets its own MyDatabase from DatabaseFactory and closes it
     * afterwards.
     */
    private final MediaDao categoryDao;
    private final LayoutInflater inflater;
    /**
     * Set only by the Default Category and Multiple Screen branches just before show(); their
     * click handlers read this field when tapped, so it must be assigned before the dialog can
     * receive clicks, which create() followed by show() guarantees.
     */
    private AlertDialog dialog;

    public SettingsClickListener(SidebarNew sidebar, String[] items) {
        this.sidebar = sidebar;
        // Arrays.asList gives a fixed-size view over the passed array, which is enough because the
        // labels are only read by position.
        this.items = Arrays.asList(items);
        this.context = sidebar.getContext();
        // The cast throws ClassCastException unless the sidebar was created with a SplashActivity
        // as its context, so this listener can only be used inside that activity.
        this.activity = (SplashActivity) context;
        prefs = new PrefsHelper(getContext());
        inflater = LayoutInflater.from(getContext());
        categoryDao = DatabaseFactory.getDatabase(getContext()).getDao();
    }

    /**
     * Every dialog, toast, intent and database lookup in this class is built from this context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Compares the label at the clicked position with each known setting name in turn; the first
     * exact, case-sensitive match decides the branch, and a label that matches none returns
     * without showing anything.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Stays null only in branches that return before the final show(), so every branch that
        // falls through to the end must assign it.
        AlertDialog.Builder builder = null;
        if (items.get(i).equals("Refresh Channels")) {
            builder = new AlertDialog.Builder(getContext())
                    .setTitle("Refresh Channels")
                    .setMessage("Do you want to refresh channels?")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Not cancelable, so the user cannot close it with back; it stays up
                            // until the loader's callback dismisses it.
                            final ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setTitle("Refresh Channels");
                            progressDialog.setMessage("Updating...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            final ChannelLoader channelLoader = new ChannelLoader(getContext());
                            // The listener is attached before loadLiveData is called so the
                            // callback is in place before the load begins.
                            channelLoader.setListener(new ResponseCallback() {
                                @Override
                                public void onStart() {
                                    // ChannelLoader reports the end of the refresh through onStart.
                                    progressDialog.dismiss();
                                    // Refreshing the EPG view makes the newly loaded channel data
                                    // visible once the progress dialog is gone.
                                    activity.getEpgView().refresh();
                                    Toast.makeText(getContext(), "Channels successfully updated", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                }

                                @Override
                                public void onResponse(String response) {
                                }
                            });
                            channelLoader.loadLiveData();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);
        } else if (items.get(i).equals("Refresh EPG")) {
            // Same confirm-then-progress flow as the channel refresh, but the loader is asked for
            // EPG data instead of live channel data.
            builder = new AlertDialog.Builder(getContext())
                    .setTitle("EPG").setMessage("Do you want to update EPG data?")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setTitle("EPG");
                            progressDialog.setMessage("Updating...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            final ChannelLoader channelLoader = new ChannelLoader(getContext());
                            channelLoader.setListener(new ResponseCallback() {
                                @Override
                                public void onStart() {
                                    // Completion is reported through onStart here too, so this is
                                    // where the progress dialog closes and the EPG view redraws.
                                    progressDialog.dismiss();
                                    activity.getEpgView().refresh();
                                    Toast.makeText(getContext(), "EPG successfully updated", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(VolleyError error) {

                                }

                                @Override
                                public void onResponse(String response) {
                                }
                            });
                            // Called after setListener so the EPG completion callback above is
                            // registered first.
                            channelLoader.loadEpg();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);
        } else if (items.get(i).equals("Sort Categories")) {
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Sort Categories");
            // The dialog body is a scrolling vertical LinearLayout; no category rows are added to
            // it in this branch.
            ScrollView scrollView = new ScrollView(getContext());
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout);
            // setMinimumHeight takes pixels, so the scroll area is at least 400 px tall however
            // little it holds.
            scrollView.setMinimumHeight(400);
            builder.setView(scrollView);
        } else if (items.get(i).equals("Theme")) {
            String[] epgModes = new String[]{"Light", "Dark"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Theme");
            // A missing value falls back to "0", the "Light" entry; a stored value must parse as
            // an integer between 0 and 1 or Integer.valueOf and the preselection fail.
            String epgMode = prefs.getPref("epg_mode");
            epgMode = (epgMode == null) ? "0" : epgMode;
            builder.setSingleChoiceItems(epgModes, Integer.valueOf(epgMode), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The chosen index is stored first and the EPG adapter then updates its theme,
                    // so the adapter sees the new value when it runs.
                    prefs.setPref("epg_mode", String.valueOf(i));
                    ((SplashActivity) getContext()).getEpgView().getAdapter().updateTheme();
                    // Any Error thrown by applyTimeFormat is caught so the dialog is still
                    // dismissed after the theme change.
                    try {
                        TimeFormatHelper.applyTimeFormat(getContext());
                    } catch (Error err) {
                        //Intentionally left blank
                    }
                    dialogInterface.dismiss();
                }
            });
        } else if (items.get(i).equals("Hide Category")) {
            // Copied into a final local so the dismiss listener below can refer to it.
            final SidebarNew sidebar = this.sidebar;
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Show/Hide Categories");
            // Both lists are read once when the dialog opens; the boxes' starting state comes from
            // this snapshot and is not re-read while the dialog is open.
            List<Integer> hiddenCategoryIds = categoryDao.getHiddenCategoryIds();
            List<Category> categoryList = categoryDao.getCategoryList();
            ScrollView scrollView = new ScrollView(getContext());
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (Category category : categoryList) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(category.getCategoryName());
                checkBox.setBackground(context.getResources().getDrawable(R.drawable.btn));
                // The tag carries the category id; the change listener turns it back into an int
                // with Integer.parseInt(getTag().toString()), so the id's string form must parse
                // as an int.
                checkBox.setTag(category.getCategoryId());
                checkBox.setTextColor(Color.WHITE);
                // setWidth is in pixels, giving every box the same 400 px width.
                checkBox.setWidth(400);
                // A checkbox is checked when its category id is not in the list returned by
                // getHiddenCategoryIds, so checked means shown and unchecked means hidden.
                if (!hiddenCategoryIds.contains(category.getCategoryId())) {
                    checkBox.setChecked(true);
                }
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Each toggle opens the database, writes or deletes one row and closes it
                        // again, so every change is stored immediately rather than on dismiss.
                        MyDatabase helper = DatabaseFactory.getDatabase(getContext());
                        MediaDao categoryDao = helper.getDao();

                        // Checking removes the row for this id and unchecking inserts a HiddenCategory
                        // holding the id, keeping the stored rows in step with the unchecked
                        // boxes.
                        if (isChecked) {
                            categoryDao.deleteHiddenCategory(Integer.parseInt(compoundButton.getTag().toString()));
                        } else {
                            HiddenCategory hiddenCategory = new HiddenCategory();
                            hiddenCategory.setCategoryId(Integer.parseInt(compoundButton.getTag().toString()));
                            categoryDao.insertHiddenCategory(hiddenCategory);
                        }
                        helper.close();
                    }
                });
                linearLayout.addView(checkBox);
            }
            // On close the sidebar's top-level and sub-category lists are reloaded from the
            // database, so shown or hidden categories only change in the sidebar after this dialog
            // is dismissed.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MyDatabase helper = DatabaseFactory.getDatabase(getContext());
                    MediaDao categoryDao = helper.getDao();
                    sidebar.setHomeCategories(categoryDao.getTopLevelCategories());
                    sidebar.setSportsPass(categoryDao.getSubCategories());
                    helper.close();
                }
            });
            scrollView.addView(linearLayout);
            builder.setView(scrollView);
        } else if (items.get(i).equals("Recordings")) {
            // Opens the recordings screen; nothing is built with the builder, hence the early
            // return.
            Intent intent = new Intent(getContext(), RecordingActivity.class);
            getContext().startActivity(intent);
            return;
        } else if (items.get(i).equals("Time Format")) {
            String[] formats = new String[]{"12 Hour", "24 Hour"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Time Format");
            String timeFormat = prefs.getPref("time_format");
            // A missing value falls back to "0", which preselects "12 Hour".
            timeFormat = (timeFormat == null) ? "0" : timeFormat;
            builder.setSingleChoiceItems(formats, Integer.valueOf(timeFormat), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.setPref("time_format", String.valueOf(i));
                    try {
                        // Runs after the new index is saved; any Error it throws is swallowed so
                        // the dialog still closes.
                        TimeFormatHelper.applyTimeFormat(getContext());
                    } catch (Error err) {
                        //Intentionally left blank
                    }
                    dialogInterface.dismiss();
                }
            });
        } else if (items.get(i).equals("EPG Time Shift")) {
            // The 30 entries run from -12 to +17 in order, and the position in this array is what
            // gets saved under "time_shift", so reordering or resizing it changes the meaning of
            // values already stored.
            String[] times = new String[]{"-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10", "+11", "+12", "+13", "+14", "+15", "+16", "+17"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("EPG Time Shift");
            String timeShift = prefs.getPref("time_shift");
            // Defaults to index 12, which is the "0" entry of the times array, so the stored value
            // is a list index and not an hour offset; the offset is the index minus 12, e.g. index
            // 15 is "+3".
            timeShift = (timeShift == null) ? "12" : timeShift;
            // The stored index must be in 0..29 to match one of the 30 entries.
            builder.setSingleChoiceItems(times, Integer.valueOf(timeShift), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Saves the tapped position, not the hour text; tapping "-12" stores "0" and
                    // tapping "+17" stores "29".
                    prefs.setPref("time_shift", String.valueOf(i));
                    dialogInterface.dismiss();
                }
            });
        } else if (items.get(i).equals("Recording Directory")) {
            ((SplashActivity) getContext()).showRecordingDialog();
            return;
        } else if (items.get(i).equals("Default Category")) {
            // The database is opened only long enough to read the top-level categories and is
            // closed before the list is built.
            MyDatabase helper = DatabaseFactory.getDatabase(getContext());
            MediaDao categoryDao = helper.getDao();
            final List<Category> categories = categoryDao.getTopLevelCategories();
            helper.close();
            // A Favorite entry with id -1 is put at position 0, so the list shows Favorite first
            // and every real category moves down one row.
            Category favorite = new Category();
            favorite.setCategoryId(-1);
            favorite.setCategoryName("Favorite");
            categories.add(0, favorite);
            final ItemListAdapter adapter = new ItemListAdapter(getContext(), categories);
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Chose default category");
            String df_cat = prefs.getPref("epg_category");
            // Unlike the other settings this stores a category id, not a list position; a missing
            // value falls back to id 0.
            df_cat = (df_cat == null) ? String.valueOf(0) : df_cat;
            final ListView dialogList = new ListView(getContext());
            dialogList.setAdapter(adapter);
            dialogList.setSelector(context.getResources().getDrawable(R.drawable.btn));
            dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Saves the id of the tapped row, for example "-1" when Favorite is chosen,
                    // then closes the dialog through the dialog field set below.
                    prefs.setPref("epg_category", String.valueOf(categories.get(i).getCategoryId()));
                    dialog.dismiss();
                }
            });
            // Making the list and its rows focusable lets it take focus, which requestFocus below
            // relies on.
            dialogList.setItemsCanFocus(true);
            dialogList.setFocusable(true);
            dialogList.setFocusableInTouchMode(true);
            builder.setView(dialogList);
            // Created and shown here instead of at the end of the method because dialog must be
            // set before a row can be tapped and the list's selection is set after showing.
            dialog = builder.create();
            dialog.show();
            // Finds the row whose id equals the stored id, for example stored "-1" gives index 0;
            // if no row matches, the loop ends with index equal to the list size.
            int index = 0;
            for (Category category : categories) {
                // df_cat is parsed again on every pass, and a stored value that is not an integer
                // throws NumberFormatException here.
                if (category.getCategoryId() == Integer.parseInt(df_cat)) {
                    break;
                }
                index++;
            }
            dialogList.setSelection(index);
            dialogList.requestFocus();
            return;
        } else if (items.get(i).equals("EPG Font Size")) {
            // Thirteen sizes from 13 to 25; the stored value is the position, so size equals 13
            // plus the stored index.
            String[] sizes = new String[]{"13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("EPG Font Size");
            String df_font_size = prefs.getPref("epg_font_size");
            // A missing value falls back to index 2, which is the "15" entry.
            df_font_size = (df_font_size == null) ? String.valueOf(2) : df_font_size;
            builder.setSingleChoiceItems(sizes, Integer.valueOf(df_font_size), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.setPref("epg_font_size", String.valueOf(i));
                    // The EPG view is reloaded so the new size is applied, and its loading state
                    // is then set to false.
                    activity.getEpgView().reload();
                    activity.getEpgView().setLoading(false);
                    dialogInterface.dismiss();
                }
            });
        } else if (items.get(i).equals("Check For Updates")) {
            // The activity handles the update check itself, so no dialog is built here.
            activity.checkForUpdate();
            return;
        } else if (items.get(i).equals("Auto Play Channel")) {
            // This local array hides the items field inside this branch only; the label lookup
            // above has already run.
            String[] items = new String[]{"Yes", "No"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Auto play channel when app starts?");
            String autoplay = prefs.getPref("auto_play_channel");
            // A missing value falls back to "1", which preselects "No".
            autoplay = (autoplay == null) ? "1" : autoplay;
            builder.setSingleChoiceItems(items, Integer.valueOf(autoplay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.setPref("auto_play_channel", String.valueOf(i));
                    dialogInterface.dismiss();
                }
            });
        } else if (items.get(i).equals("My Account")) {
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("My Account");
            // account_details is inflated into this LinearLayout, and the same view is both the
            // dialog body and the target that onResponse fills in.
            final LinearLayout accountView = new LinearLayout(getContext());
            inflater.inflate(R.layout.account_details, accountView);
            Button logoutButton = accountView.findViewById(R.id.logout);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logout goes through ApiClient's confirmLogout rather than being done here.
                    new ApiClient(getContext()).confirmLogout();
                }
            });
            ApiClient client = new ApiClient(getContext());
            client.request("player_api.php?", new ResponseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject accountInfo = new JSONObject(response);
                        // The fields are read from the nested "user_info" object; a missing key,
                        // bad JSON or a number that cannot be parsed all land in the catch below
                        // and show the network error toast.
                        accountInfo = accountInfo.getJSONObject("user_info");
                        TextView username = accountView.findViewById(R.id.username);
                        TextView expiry = accountView.findViewById(R.id.expiry_date);
                        TextView max_con = accountView.findViewById(R.id.max_connections);
                        TextView active_cons = accountView.findViewById(R.id.active_cons);
                        TextView created_at = accountView.findViewById(R.id.created_at);

                        username.setText(accountInfo.getString("username"));
                        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                        String exp_date = accountInfo.getString("exp_date");
                        // org.json's getString returns the text "null" for a JSON null, which is
                        // taken to mean no expiry and shown as "Unlimited".
                        if (exp_date.equals("null")) {
                            expiry.setText("Unlimited");
                        } else {
                            // The value is in seconds and Calendar wants milliseconds, so it is
                            // multiplied by 1000; for example "86400" becomes 86400000 ms, one day
                            // after the epoch.
                            cal.setTimeInMillis(Long.valueOf(exp_date) * 1000);
                            expiry.setText(DateFormat.format("MMMM dd, yyyy", cal).toString());
                        }

                        max_con.setText(accountInfo.getString("max_connections"));
                        active_cons.setText(accountInfo.getString("active_cons"));
                        Calendar cal1 = Calendar.getInstance(Locale.ENGLISH);
                        // created_at has no "null" check, so a non-numeric value throws
                        // NumberFormatException and is handled by the catch above.
                        cal1.setTimeInMillis(Long.valueOf(accountInfo.getString("created_at")) * 1000);
                        created_at.setText(DateFormat.format("MMMM dd, yyyy", cal1).toString());
                    } catch (Exception ignored) {
                        Log.e("err", ignored.getMessage());
                        Toast.makeText(getContext(), "Network error. Please check your connection", Toast.LENGTH_LONG).show();
                    }

                    // Kept in its own try so the app version is filled in even when parsing the
                    // account data failed.
                    try {
                        PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                        String version = pInfo.versionName;
                        TextView version_view = accountView.findViewById(R.id.version);
                        version_view.setText(version);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setView(accountView);
        } else if (items.get(i).equals("Multiple Screen")) {
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Choose Layout");
            LinearLayout linearLayout = new LinearLayout(getContext());
            inflater.inflate(R.layout.multi_screen_layouts, linearLayout);
            // The six frames of multi_screen_layouts map in order to stored values "0" to "5";
            // only layout1 is final because the null-preference path below also refers to it.
            final FrameLayout layout1 = linearLayout.findViewById(R.id.frameLayout1);
            FrameLayout layout2 = linearLayout.findViewById(R.id.frameLayout2);
            FrameLayout layout3 = linearLayout.findViewById(R.id.frameLayout3);
            FrameLayout layout4 = linearLayout.findViewById(R.id.frameLayout4);
            FrameLayout layout5 = linearLayout.findViewById(R.id.frameLayout5);
            FrameLayout layout6 = linearLayout.findViewById(R.id.frameLayout6);

            // This local PrefsHelper hides the field of the same name for the six click handlers
            // below.
            final PrefsHelper prefs = new PrefsHelper(getContext());

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.setPref("multi_screen_layout", "0");
                    // dialog is assigned from builder.create() further down, before the dialog is
                    // shown, so it is set by the time a frame can be clicked.
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                    activity.startActivity(intent);
                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.setPref("multi_screen_layout", "1");
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                    activity.startActivity(intent);
                }
            });
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.setPref("multi_screen_layout", "2");
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                    activity.startActivity(intent);
                }
            });
            layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.setPref("multi_screen_layout", "3");
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                    activity.startActivity(intent);
                }
            });
            layout5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.setPref("multi_screen_layout", "4");
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                    activity.startActivity(intent);
                }
            });
            layout6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.setPref("multi_screen_layout", "5");
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), MultiScreenActivity.class);
                    activity.startActivity(intent);
                }
            });

            String df_layout = prefs.getPref("multi_screen_layout");
            // With no saved layout the first frame gets focus and df_layout is set to "0", which
            // also keeps the string switch below from receiving null, since a switch on a null
            // String throws NullPointerException.
            if (df_layout == null) {
                layout1.requestFocus();
                df_layout = "0";
            }

            // Gives focus to the frame matching the saved layout, for example "3" focuses layout4;
            // "0" has no case, so layout1 is explicitly focused only when the preference was
            // missing.
            switch (df_layout) {
                case "5":
                    layout6.requestFocus();
                    break;
                case "4":
                    layout5.requestFocus();
                    break;
                case "3":
                    layout4.requestFocus();
                    break;
                case "2":
                    layout3.requestFocus();
                    break;
                case "1":
                    layout2.requestFocus();
                    break;
            }

            builder.setView(linearLayout);
            // Created before show so the frame handlers can dismiss it through the field.
            dialog = builder.create();
            dialog.show();
            return;
        } else if (items.get(i).equals("Exit")) {
            // Exit confirmation is left to the activity, so no builder is used.
            activity.confirmExit();
            return;
        } else if (items.get(i).equals("EPG Channel Sorting")) {
            String[] sortModes = new String[]{"Adaptive Sort", "Sort By Name", "Sort By Number"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("EPG Channel Sorting");
            String orderBy = prefs.getPref("order_by");
            // A missing value falls back to "0", the "Adaptive Sort" entry.
            orderBy = (orderBy == null) ? "0" : orderBy;
            builder.setSingleChoiceItems(sortModes, Integer.valueOf(orderBy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.setPref("order_by", String.valueOf(i));
                    dialogInterface.dismiss();
                    // The EPG view is refreshed after saving so the channel list is redrawn with
                    // the new sort mode.
                    activity.getEpgView().refresh();
                }
            });
        } else if (items.get(i).equals("Startup Launch")) {
            String[] answers = new String[]{"Yes", "No"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Start app at device startup?");
            // A missing value falls back to "1", which preselects "No"; the key is read and
            // written as "lunch_on_boot".
            String launchOnBoot = prefs.getPref("lunch_on_boot");
            launchOnBoot = (launchOnBoot == null) ? "1" : launchOnBoot;
            builder.setSingleChoiceItems(answers, Integer.valueOf(launchOnBoot), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.setPref("lunch_on_boot", String.valueOf(i));
                    dialogInterface.dismiss();
                }
            });
        } else if (items.get(i).equals("Player")) {
            String[] players = new String[]{"Default Player", "VLC"};
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Start app at device startup?");
            String player = prefs.getPref("default_player");
            // A missing value falls back to "0", the "Default Player" entry; "VLC" is stored as
            // "1".
            player = (player == null) ? "0" : player;
            builder.setSingleChoiceItems(players, Integer.valueOf(player), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.setPref("default_player", String.valueOf(i));
                    dialogInterface.dismiss();
                }
            });
        } else {
            // Labels with no matching branch do nothing.
            return;
        }

        // Reached only by branches that assigned builder; any listeners attached to it, such as
        // the category dismiss listener, take effect with this show().
        builder.show();
    }
}
