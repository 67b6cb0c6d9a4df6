/*
 * Shows database channels as rows, each with an icon loaded by Picasso from the stream icon URL,
 * the channel number and the name. A click looks up the channel at the holder's current adapter
 * position and asks the host SplashActivity to select it by its number as a string. The context
 * given to the constructor must therefore be a SplashActivity, or the cast in the click handler
 * throws.
 */
package org.dordevex.dark.tv;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;
import org.dordevex.dark.database.Channel;

class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelViewHolder>{
    private List<Channel> channels;
    private Context context;



     /**
      * Finds the three row views once per inflated row, so binding does not search the view tree
      * again.
      */
     public static class ChannelViewHolder extends RecyclerView.ViewHolder{
         TextView channelNumber;
         TextView channelTitle;
        ImageView imageView;

        public ChannelViewHolder(View view){
            super(view);
            imageView=view.findViewById(R.id.imageView);
            channelNumber=view.findViewById(R.id.channelNumber);
            channelTitle=view.findViewById(R.id.channelTitle);
        }
    }

    public ChannelsAdapter(Context context, List<Channel> channels){
        // A null list is turned into an empty one so that getItemCount() never throws.
        if(channels==null){
            channels=new ArrayList<>();
        }
       this.context=context;
       this.channels=channels;
    }
    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder channelViewHolder, int i) {
        Channel channel=channels.get(i);
        // Picasso loads the image asynchronously and sets it on the holder's ImageView when the
        // request finishes. Uri.parse needs a non-null stream icon string.
        Picasso.with(context.getApplicationContext()).load(Uri.parse(channel.getStreamIcon())).into(channelViewHolder.imageView);

        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        channelViewHolder.channelNumber.setText(String.valueOf(channel.getNumber()));

        channelViewHolder.channelTitle.setText(channel.getName());

    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflating with a null parent means the layout params of the XML root are not applied to
        // the row.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channels,null);
       final ChannelViewHolder holder=new ChannelViewHolder(view);

       // The listener captures the list held now. The field is only set in the constructor, so
       // clicks index the same list the rows were bound from.
       final List<Channel> items=channels;
       view.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // getAdapterPosition gives the holder's position at click time, not the one it had
               // when created, so a recycled holder still maps to the channel it currently shows.
               int position = holder.getAdapterPosition();
                Channel channel=items.get(position);
              ((SplashActivity)context).selectChannelByNumber(String.valueOf(channel.getNumber()));

           }
           });
        return holder;
    }
}
