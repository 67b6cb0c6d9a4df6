package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.database.ProgramRecord;

/**
 * Shows each ProgramRecord as one text row holding its label, inflating a fresh list_item on every
 * call instead of reusing convertView.
 */
public class BookmarkAdapter extends ArrayAdapter<ProgramRecord> {
    public BookmarkAdapter(Context context, List<ProgramRecord> items) {
        super(context, R.layout.list_item, items);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

        // Records built by parseRecords get an empty label when category_name is absent, so such
        // rows appear blank.
        ProgramRecord item = getItem(position);
        TextView textView = view.findViewById(R.id.textview);
        textView.setText(item.getLabel());

        return view;
    }
}
