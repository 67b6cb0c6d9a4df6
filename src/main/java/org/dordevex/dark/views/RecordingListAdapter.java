/*
 * Adapts a list of Program objects for a list view. Each row shows the program's title and its
 * start time as a weekday and a 12-hour clock time.
 */
package org.dordevex.dark.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.dordevex.dark.R;
import se.melravel.tvepg.epg.model.Program;

class RecordingListAdapter extends ArrayAdapter<Program> {

    public RecordingListAdapter(Context context, List<Program> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View list_item = inflater.inflate(R.layout.recording_list_item, parent, false);
        Program program = getItem(position);
        TextView itemText = list_item.findViewById(R.id.textview);
        // The title is shown after a "| " prefix, so "News" appears as "| News".
        itemText.setText("| "+ program.getTitle());

        TextView recordTime = list_item.findViewById(R.id.recordTime);
        Calendar cal = Calendar.getInstance();
        // The start time is read as epoch milliseconds. Calendar and SimpleDateFormat use the
        // device's default time zone and locale, so "EEE - hh:mm aa" gives text like "Mon - 08:30
        // PM".
        cal.setTimeInMillis(program.getStartTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE - hh:mm aa");
        recordTime.setText(dateFormat.format(cal.getTime()));
        return list_item;
    }
}
