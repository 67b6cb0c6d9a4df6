/*
 * A channel model with logo URL, name, category, stream id and number. Its helpers reach the local
 * database and ApiClient: favorites are stored by stream id, watch counts by channel number, and
 * the live stream URL is built from the client's base URL and credentials. Adding or removing a
 * favorite shows a toast, and removing one also resets the heart icon in the hosting activity.
 */
package se.melravel.tvepg.epg.model;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import org.dordevex.dark.ApiClient;
import org.dordevex.dark.R;
import org.dordevex.dark.database.ChannelFavorite;
import org.dordevex.dark.database.ChannelViews;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;

public class Channel {

    private final String logoUrl;
    private final String name;
    private final String category;
    /**
     * streamId identifies the stream and the favorite records. number identifies watch counts and
     * is what EpgDataManager's number lookups use.
     */
    private int streamId;

    public int getNumber() {
        return number;
    }

    private int number;
    public Channel(String logoUrl, String name, String category, int streamId, int number) {
        this.logoUrl = logoUrl;
        this.name = name;
        this.category = category;
        this.streamId = streamId;
        this.number = number;
    }

    public String getCategory() {
        return category;
    }
    /**
     * ctx is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public void addToFavorites(Context ctx){
        ChannelFavorite c = new ChannelFavorite();
        c.setChannelId(streamId);
        DatabaseFactory.getMediaDao(ctx).insertChannelFavorite(c);
        Toast.makeText(ctx, "Channel Added to favorites", Toast.LENGTH_LONG).show();
        ImageView fav = (ImageView)((Activity)ctx).findViewById(R.id.fav);
    }

    public String getLogoUrl() {
        // A logo shorter than 5 characters, including an empty one, is replaced by a fallback
        // image URL.
        if (logoUrl.length() < 5){
            return "http://media.example/images/logos/no.png";
        }
        return logoUrl;
    }
    /**
     * The first watch inserts a record with count 1 and the current time in epoch seconds. Later
     * watches add one to the count and update the time. The seconds are cast to int and overflow after
     * Integer.MAX_VALUE.
     */
    public void recordWatch(Context ctx){
        MyDatabase database = DatabaseFactory.getDatabase(ctx);
        MediaDao dao = database.getDao();
        // Watch records are keyed by number, not by streamId.
        ChannelViews record = dao.getChannelViews(this.number);

        if(record==null){
            dao.insertChannelViews(
                    new ChannelViews(
                            this.getNumber(),
                            1,
                            (int)(System.currentTimeMillis() / 1000L)
                    )
            );
        }else{
            dao.addChannelView(this.getNumber(), (int)(System.currentTimeMillis() / 1000L));
        }
        database.close();
    }

    public String getName() {
        return name;
    }

    public String buildStreamUrl(Context ctx){
        ApiClient client = new ApiClient(ctx);
        // The parts are joined with no separator before "live/", so the base URL must end with
        // "/". For base B, user U, password P and stream 42, the result is B + "live/U/P/42.ts".
        String streamUrl = client.getBaseUrl() + "live/" + client.getUsername() + "/" +
                client.getPassword() + "/"+ streamId+".ts";
        return streamUrl;
    }
    public boolean isFavorite(Context ctx){
        MyDatabase database = DatabaseFactory.getDatabase(ctx);
        MediaDao dao = database.getDao();
        // The database is closed before the result is checked. Any record for this streamId counts
        // as a favorite.
        ChannelFavorite favorite =dao.getChannelFavorite(streamId);
        database.close();
        if(favorite ==null)
            return false;
        return true;
    }

    public void removeFromFavorites(Context ctx) {

        DatabaseFactory.getMediaDao(ctx).deleteChannelFavorite(streamId);
        Toast.makeText(ctx, "Channel removed from favorites", Toast.LENGTH_LONG).show();
        // ctx must be an Activity whose layout contains R.id.fav.
        ImageView fav = (ImageView)((Activity)ctx).findViewById(R.id.fav);
        fav.setBackground(ctx.getResources().getDrawable(R.drawable.heart_default));
    }
}
