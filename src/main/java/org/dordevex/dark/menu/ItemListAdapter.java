package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.database.Category;

/**
 * Lists categories by name and picks the row layout from the hosting SplashActivity's sidebar edit
 * mode; the context must be that activity, or the cast in getView fails.
 */
public class ItemListAdapter extends ArrayAdapter<Category> {
    public ItemListAdapter(Context context, List<Category> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int layout = R.layout.sidebar_new_child_items;
        // The flag is read at bind time, so switching edit mode only changes rows the list draws
        // afterwards, for example after notifyDataSetChanged.
        if (((SplashActivity) getContext()).getSidebar().editMode)
            layout = R.layout.sortable_list_item;

        View view = LayoutInflater.from(getContext()).inflate(layout, parent, false);

        Category item = getItem(position);
        TextView textView = view.findViewById(R.id.textview);
        textView.setText(item.getCategoryName());

        return view;
    }
}
