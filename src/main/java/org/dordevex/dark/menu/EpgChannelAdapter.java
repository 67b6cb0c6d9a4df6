package org.dordevex.dark.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;

/**
 * Builds the channel rows of the left playlist: the logo through Picasso, the channel number and
 * name, and the current programme's title with its elapsed share as a progress bar. The current
 * programme comes from the EPG data of the SplashActivity that must be this adapter's context.
 */
public class EpgChannelAdapter extends ArrayAdapter<se.melravel.tvepg.epg.model.Channel> {

    List<se.melravel.tvepg.epg.model.Channel> items;
    Context context;
    /**
     * These fields are reassigned on each getView call, so after binding they point at the views
     * of the last row built.
     */
    TextView channelNumber, channelTitle, description;
    ImageView logo;
    ProgressBar progressBar;


    public EpgChannelAdapter(Context context, List<se.melravel.tvepg.epg.model.Channel> items) {
        super(context, R.layout.list_item, items);

        this.items = items;
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.left_playlist, parent, false);

        // Lookup view for data population
        logo = view.findViewById(R.id.imageView);
        channelNumber = view.findViewById(R.id.channelNumber);
        channelTitle = view.findViewById(R.id.channelTitle);
        description = view.findViewById(R.id.textView15);
        progressBar = view.findViewById(R.id.progressBar3);

        final se.melravel.tvepg.epg.model.Channel item = items.get(position);
        Picasso.with(context.getApplicationContext()).load(item.getLogoUrl()).into(logo);
        channelNumber.setText(String.valueOf(item.getNumber()));
        channelTitle.setText(item.getName());

        // The cast fails with ClassCastException if the adapter was created with any context other
        // than SplashActivity.
        se.melravel.tvepg.epg.model.Program nowProgram = ((SplashActivity) context).getEpgView().getEPGData().getCurrentProgram(item);
        if (nowProgram == null) {
            // Without a current programme this one has equal start and end times, so its duration
            // is 0 and the else branch clears the bar and the text.
            nowProgram = new se.melravel.tvepg.epg.model.Program(System.currentTimeMillis(), System.currentTimeMillis(), " ", " ", "");
        }

        // EPG progress value and description
        if ((nowProgram.getEndTime() - nowProgram.getStartTime()) != 0) {
            // Multiplying by 100 before dividing keeps whole percents: 10 minutes into a 30-minute
            // programme gives 600000*100/1800000 = 33.
            progressBar.setProgress((int) ((System.currentTimeMillis() - nowProgram.getStartTime()) * 100 / (nowProgram.getEndTime() - nowProgram.getStartTime())));
            description.setText(nowProgram.getTitle());
        }
        else {
            progressBar.setProgress(0);
            description.setText("");
        }

        return view;
    }
}
