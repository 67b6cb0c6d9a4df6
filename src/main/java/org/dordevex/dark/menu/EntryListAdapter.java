package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.database.VodRecent;

/**
 * Shows each VodRecent as one list_item row whose text is the entry's creation value, inflating a
 * new view on every call.
 */
public class EntryListAdapter extends ArrayAdapter<VodRecent> {
    public EntryListAdapter(Context context, List<VodRecent> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

        // getItem reads from the list given to the constructor; the row carries no title, only
        // what getCreatedAt returns.
        VodRecent item = getItem(position);
        TextView textView = view.findViewById(R.id.textview);
        textView.setText(item.getCreatedAt());

        return view;
    }
}
