package org.dordevex.dark.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.e.b.t;
import d.e.b.x;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;

import se.melravel.tvepg.epg.c.a_2;

/**
 * Same row layout as ChannelsAdapter, but for EPG channels; a click hands the channel object
 * itself to the activity.
 */
public class EpgChannelsAdapter extends RecyclerView.g_2<EpgChannelsAdapter.EpgChannelViewHolder> {
    private List<a_2> epgChannels;
    private Context context;
    public EpgChannelsAdapter(Context context, List<a_2> epgChannels){
        if(epgChannels==null){
            epgChannels=new ArrayList<>();
        }
        this.context=context;
        this.epgChannels=epgChannels;
    }

    @Override
    public int a() {
        return epgChannels.size();
    }

    @Override
    public void b(final EpgChannelViewHolder epgChannelViewHolder, int i) {

        final a_2 epgChannel=epgChannels.get(i);

        // The request is configured with c() and a() before being loaded into the row image.
        x request=t.a(context.getApplicationContext()).a(epgChannel.b());
        request.c();
        request.a();
        request.a(epgChannelViewHolder.imageView);

        epgChannelViewHolder.channelNumber.setText(String.valueOf(epgChannel.d()));

        epgChannelViewHolder.channelTitle.setText(epgChannel.c());
    }

    @Override
    public EpgChannelViewHolder b(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channels,null);
        final EpgChannelViewHolder holder=new EpgChannelViewHolder(view);

        final List<a_2> items=epgChannels;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.i();
                a_2 channel=items.get(position);
                ((SplashActivity)context).playChannel(channel);


            }
        });
        return holder;
    }




    public static class EpgChannelViewHolder extends RecyclerView.d0{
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
