/*
 * RecyclerView adapter for a poster grid of either films (VodRecord) or series (SeriesEntry). Each
 * cell loads the item's poster or cover through Picasso, and a click opens the matching details
 * screen with the item's id in the vodId extra.
 */
package org.dordevex.dark;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.dordevex.dark.database.SeriesEntry;
import org.dordevex.dark.database.VodRecord;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.VodViewHolder> {


    private Context context;
    // Series (SeriesEntry) or films (VodRecord)
    private List<?> items;

    public VodAdapter(Context context, List<?> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only valid for series lists: for a VodRecord item the cast throws ClassCastException.
     */
    public SeriesEntry getItem(int i)
    {
        return (SeriesEntry) items.get(i);
    }


    public static class VodViewHolder extends RecyclerView.ViewHolder
    {
        ImageView poster ;
        public VodViewHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.poster);

        }
    }


    @Override
    public void onBindViewHolder(VodViewHolder holder, int position) {
        Object item = items.get(position);
        // The item's type picks the image: getPoster for films and getCover for series.
        RequestCreator requestCreator = Picasso.with(context.getApplicationContext()).load(item instanceof VodRecord ? ((VodRecord) item).getPoster() : ((SeriesEntry) item).getCover());

        // The placeholder shows until the image loads; fit and centerCrop scale the image to the
        // poster view's measured size and crop the overflow.
        requestCreator.placeholder(R.drawable.noposter);
        requestCreator.fit();
        requestCreator.centerCrop();

        requestCreator.into(holder.poster);
    }

    @Override
    public VodViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {

        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.vod_items, null);

        // Cells are sized from the parent's measured width: at 1600 px the width is 200 and the
        // minimum height 300, a 2:3 ratio.
        int width = vg.getMeasuredWidth() / 8;
        view.setMinimumHeight(width+(width/2));
        final VodViewHolder holder = new VodViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it reflects any
                // later inserts or removals.
                int position = holder.getAdapterPosition();
                Object selectedVod = items.get(position);

                // Uses the adapter's context, which the galleries give as their activity.
                Intent details = selectedVod instanceof VodRecord
                        ? new Intent(context, ActivityVodDetails.class).putExtra("vodId", ((VodRecord) selectedVod).getVodId())
                        : new Intent(context, ActivitySeriesDetails.class).putExtra("vodId", ((SeriesEntry) selectedVod).getSeriesId());
                context.startActivity(details);

            }
        });
        return holder;
    }
}
