/*
 * Binds a list of Channel rows to freshly inflated list_item views, setting each row's text to the
 * channel's name at a fixed size.
 */
package org.dordevex.dark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.database.Channel;

/**
 * Adapter over Channel rows that shows their names; items report as not all enabled.
 */
class ChannelNameAdapter extends ArrayAdapter<Channel> {
    private float itemPadding = 0;

    public ChannelNameAdapter(android.content.Context context, List<Channel> channels) {
        super(context, R.layout.list_item, channels);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position instead of assuming every
     * row is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new view is inflated on every call and convertView is never reused, so each row is
        // built from scratch.
        View view = inflater.inflate(R.layout.list_item, parent, false);
        Channel listItem = getItem(position);
        TextView channelName = view.findViewById(R.id.textview);
        channelName.setTextSize(15);
        if(itemPadding!=0)
            channelName.setPadding(10, 5, 5, 5);

        channelName.setText(listItem.getName());
        return view;
    }
}
