package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.dordevex.dark.R;

/**
 * Lists files by name, one list_item text row each, inflating a new view per call.
 */
public class FileListAdapter extends ArrayAdapter<File> {

    public FileListAdapter(Context context, List<File> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        // getName gives only the last path segment, so /sdcard/movies/a.mkv shows as a.mkv and a
        // directory shows its own name.
        File item = getItem(position);
        TextView textView = view.findViewById(R.id.textview);
        textView.setText(item.getName());

        return view;
    }
}
