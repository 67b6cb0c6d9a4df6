package org.dordevex.dark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.database.Channel;

/**
 * Adapter over Channel rows although named for categories; items report as not all enabled.
 */
class CategoryAdapter extends ArrayAdapter<Channel> {
    private float itemPadding = 0;

    public CategoryAdapter(android.content.Context context, List<Channel> categories) {
        super(context, R.layout.list_item, categories);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh view is inflated every call; convertView is not reused.
        View view = inflater.inflate(R.layout.list_item, parent, false);
        Channel listItem = getItem(position);
        TextView categoryName = view.findViewById(R.id.textview);
        categoryName.setTextSize(15);
        // itemPadding is always 0 here, so the padding branch never runs.
        if(itemPadding!=0)
            categoryName.setPadding(10, 5, 5, 5);

        categoryName.setText(listItem.getName());
        return view;
    }
}
