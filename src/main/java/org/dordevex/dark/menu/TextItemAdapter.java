package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.database.Category;

/**
 * Lists categories by name in list_item rows at a 15sp text size, inflating a new view per call.
 */
public class TextItemAdapter extends ArrayAdapter<Category> {

    /**
     * While this stays 0f, rows keep the layout's padding; any other value applies the fixed
     * 10/5/5/5-pixel inset, not the field's own value.
     */
    private float padding = 0f;

    public TextItemAdapter(Context context, List<Category> items) {
        super(context, R.layout.list_item, items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

        // getItem takes the Category from the list given to the constructor.
        Category item = getItem(position);
        TextView textView = view.findViewById(R.id.textview);

        textView.setTextSize(15f);
        if (padding != 0f)
            textView.setPadding(10, 5, 5, 5);
        textView.setText(item.getCategoryName());

        return view;
    }
}
