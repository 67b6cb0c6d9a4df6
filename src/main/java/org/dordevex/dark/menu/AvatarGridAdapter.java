/*
 * Feeds a grid of circular avatar images, one cell per placeholders entry; each getView call
 * inflates a focusable_image_list_item and has Picasso fetch that position's avatar, crop it to a
 * circle and fit it to the view.
 */
package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.dordevex.dark.CircleTransform;
import org.dordevex.dark.R;

public class AvatarGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * The array's length, 16, sets how many cells the grid shows, and getItem hands back the
     * drawable id at a position.
     */
    public Integer[] placeholders = {
            R.drawable.placeholder,R.drawable.placeholder,R.drawable.placeholder,
            R.drawable.placeholder,R.drawable.placeholder,R.drawable.placeholder,
            R.drawable.placeholder,R.drawable.placeholder,R.drawable.placeholder,
            R.drawable.placeholder,R.drawable.placeholder,R.drawable.placeholder,
            R.drawable.placeholder,R.drawable.placeholder,R.drawable.placeholder,
            R.drawable.placeholder
    };

    public AvatarGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return placeholders.length;
    }

    @Override
    public Object getItem(int position) {
        return placeholders[position];
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so item ids can't tell cells apart.
        return 0;
    }

    /**
     * Ignores convertView and builds a new cell each time; the image address numbers avatars from
     * one, so position 0 requests avatar 1 and position 15 requests avatar 16.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create a new view for this item
        View gridViewItem = LayoutInflater.from(context)
                .inflate(R.layout.focusable_image_list_item, parent, false);

        ImageView imageView = gridViewItem.findViewById(R.id.avatar);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 2. Load the avatar for this position from the server
        RequestCreator request = Picasso.with(context).load("http://media.example/proxyapi//avatars/pre/"+String.valueOf(position+1)+".jpg");
        // Set your image into the ImageView
        request.transform(new CircleTransform());
        // fit() defers the load until the ImageView has been measured and resizes the image to its
        // bounds.
        request.fit();
        request.into(imageView);

        // 3. Return the view
        return imageView;
    }
}
