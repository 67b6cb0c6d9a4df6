/*
 * Shows plain strings as list_item rows at a fixed text size with extra padding, inflating a new
 * view per call.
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

public class StringListAdapter extends ArrayAdapter<String> {

    /**
     * setTextSize(float) reads this in scaled pixels, so rows follow the user's font scale.
     */
    private float textSize = 14f;
    public StringListAdapter(Context context, List<String> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

        String item = getItem(position);
        TextView textView = view.findViewById(R.id.textview);
        textView.setTextSize(textSize);
        // setPadding takes raw pixels, so the inset of 10 on the left and 5 elsewhere doesn't
        // scale with screen density.
        textView.setPadding(10, 5, 5, 5);
        textView.setText(item);

        return view;
    }
}
