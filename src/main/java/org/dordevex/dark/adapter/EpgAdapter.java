package org.dordevex.dark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.database.EpgEntry;

/**
 * Rows show a catch-up event's start time and title.
 */
public class EpgAdapter extends ArrayAdapter<EpgEntry> {

    public EpgAdapter(Context context, List<EpgEntry> items) {
        super(context, R.layout.recording_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.recording_list_item, parent, false);
        EpgEntry entry = getItem(position);
        ((TextView) view.findViewById(R.id.recordTime)).setText(entry.getStartTime());
        ((TextView) view.findViewById(R.id.textview)).setText(entry.title);
        return view;
    }
}
