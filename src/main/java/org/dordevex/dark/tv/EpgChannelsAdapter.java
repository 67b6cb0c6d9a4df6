/*
 * Shows EPG-model channels as rows, using the same channels layout and view ids as the database
 * channel list. Each row's logo is loaded by Picasso and scaled with fit and centerCrop. A click
 * takes the channel at the holder's current position and passes the whole channel object to
 * SplashActivity.playChannel, so the constructor's context must be a SplashActivity.
 */
package org.dordevex.dark.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;

import se.melravel.tvepg.epg.model.Channel;

public class EpgChannelsAdapter extends RecyclerView.Adapter<EpgChannelsAdapter.EpgChannelViewHolder> {
    private List<Channel> epgChannels;
    private Context context;
    public EpgChannelsAdapter(Context context, List<Channel> epgChannels){
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if(epgChannels==null){
            epgChannels=new ArrayList<>();
        }
        this.context=context;
        this.epgChannels=epgChannels;
    }

    @Override
    public int getItemCount() {
        return epgChannels.size();
    }

    @Override
    public void onBindViewHolder(final EpgChannelViewHolder epgChannelViewHolder, int i) {

        final Channel epgChannel=epgChannels.get(i);

        // The request is configured with fit() and centerCrop() before being loaded into the row image.
        RequestCreator request=Picasso.with(context.getApplicationContext()).load(epgChannel.getLogoUrl());
        // fit() defers the load until the ImageView is measured and resizes the image to its
        // bounds. centerCrop then fills those bounds and crops whatever overflows.
        request.fit();
        request.centerCrop();
        request.into(epgChannelViewHolder.imageView);

        // String.valueOf keeps the int from being treated as a string resource id by setText.
        epgChannelViewHolder.channelNumber.setText(String.valueOf(epgChannel.getNumber()));

        epgChannelViewHolder.channelTitle.setText(epgChannel.getName());
    }

    @Override
    public EpgChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A null parent means the root layout params from the XML are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channels,null);
        final EpgChannelViewHolder holder=new EpgChannelViewHolder(view);

        // Captured once. Since epgChannels is never reassigned after construction, this is the
        // same list onBindViewHolder reads.
        final List<Channel> items=epgChannels;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a recycled holder resolves to the channel
                // it currently shows.
                int position = holder.getAdapterPosition();
                Channel channel=items.get(position);
                ((SplashActivity)context).playChannel(channel);


            }
        });
        return holder;
    }




    /**
     * Caches the row's image, number and title views, which are looked up once when the row is
     * inflated.
     */
    public static class EpgChannelViewHolder extends RecyclerView.ViewHolder{
        TextView channelNumber;
        TextView channelTitle;
        ImageView imageView;

        public EpgChannelViewHolder(View view){
            super(view);
            imageView=view.findViewById(R.id.imageView);
            channelNumber=view.findViewById(R.id.channelNumber);
            channelTitle=view.findViewById(R.id.channelTitle);
        }
    }
}
