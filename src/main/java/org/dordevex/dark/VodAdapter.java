package org.dordevex.dark;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import d.e.b.t;
import d.e.b.x;

import java.util.List;

import org.dordevex.dark.database.SeriesEntry;

public class VodAdapter extends RecyclerView.g_2<VodAdapter.VodViewHolder> {


    private Context context;
    private List<SeriesEntry> items;

    public VodAdapter(Context context, List<SeriesEntry> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int a() {
        return items.size();
    }

    public SeriesEntry getItem(int i)
    {
        return items.get(i);
    }


    /**
     * Holds the poster image view.
     */
    public static class VodViewHolder extends RecyclerView.d0
    {
        ImageView poster ;
        public VodViewHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.poster);

        }
    }


    @Override
    public void b(VodViewHolder holder, int position) {
        SeriesEntry item = items.get(position);
        // Loads the cover with a placeholder for missing images.
        x requestCreator = t.a(context.getApplicationContext()).a(item.getCover());

        requestCreator.a(R.drawable.noposter);
        requestCreator.c();
        requestCreator.a();

        requestCreator.a(holder.poster);
    }

    @Override
    public VodViewHolder b(ViewGroup vg, int viewType) {

        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.vod_items, null);

        // Row height is 1.5 times an eighth of the parent width, e.g. 800 px gives 100 and height
        // 150.
        int width = vg.getMeasuredWidth() / 8;
        view.setMinimumHeight(width+(width/2));
        final VodViewHolder holder = new VodViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time from the holder, so it follows later list
                // changes.
                int position = holder.i();
                SeriesEntry selectedVod = items.get(position);

                // Uses the adapter's context; a non-activity context needs FLAG_ACTIVITY_NEW_TASK
                // to start an activity.
                Intent details = new Intent(context, ActivitySeriesDetails.class);
                details.putExtra("vodId", selectedVod.getSeriesId());
                context.startActivity(details);

            }
        });
        return holder;
    }
}
