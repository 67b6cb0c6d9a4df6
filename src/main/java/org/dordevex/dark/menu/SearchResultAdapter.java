/*
 * Count, items and row text all come from the results list kept here, the same list object handed
 * to the ArrayAdapter superclass; each row inflates search_list_item and shows the channel name.
 */
package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;

/**
 * Search result list showing each channel's name.
 */
public class SearchResultAdapter extends ArrayAdapter<se.melravel.tvepg.epg.model.Channel> {
    private List<se.melravel.tvepg.epg.model.Channel> results;

    public SearchResultAdapter(Context context, List<se.melravel.tvepg.epg.model.Channel> results) {
        super(context, R.layout.search_list_item, results);

        this.results = results;
    }

    @Override
    public int getCount() {
        // An empty results list yields zero rows, and getItem throws IndexOutOfBoundsException for
        // a position past its end.
        return results.size();
    }

    @Override
    public se.melravel.tvepg.epg.model.Channel getItem(int position) {
        return results.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_list_item, parent, false);

        TextView textView = view.findViewById(R.id.textview);
        textView.setText(results.get(position).getName());

        return view;
    }
}
