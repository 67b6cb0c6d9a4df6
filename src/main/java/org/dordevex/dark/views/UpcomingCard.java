/*
 * A self-contained card view. It inflates card_view into itself, puts the given title and
 * date-time text into its text views, and hands the image URL to Picasso for the image view.
 */
package org.dordevex.dark.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.dordevex.dark.R;

public class UpcomingCard extends LinearLayout {
    private String imageUrl;
    private String dateTime;
    private String title;

    public UpcomingCard(String imageUrl, String dateTime, String title, Context context) {
        super(context);
        // The fields must be set before bindViews runs, because bindViews reads them.
        this.imageUrl = imageUrl;
        this.dateTime = dateTime;
        this.title = title;
        bindViews();
    }

    private void bindViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.card_view, this);
        ((TextView)findViewById(R.id.title)).setText(title);
        ((TextView)findViewById(R.id.date_time)).setText(dateTime);
        ImageView iv = findViewById(R.id.image);
        // Picasso loads the image asynchronously. The text shows at once and the image appears
        // once it has downloaded.
        Picasso.with(getContext()).load(imageUrl).into(iv);}
}
