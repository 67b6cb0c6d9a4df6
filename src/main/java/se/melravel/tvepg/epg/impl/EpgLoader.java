/*
 * Static helpers. One gives the weekday name of a timestamp. The other loads images through a
 * single Picasso instance, built on first use with an OkHttp downloader and a listener that logs
 * failed loads.
 */
package se.melravel.tvepg.epg.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class EpgLoader {
    static {
        // the "HH:mm" pattern result is not kept
        DateTimeFormat.forPattern("HH:mm");
    }

    /**
     * The epoch milliseconds become a date in the default time zone, and the name uses the default
     * locale, for example "Monday".
     */
    public static String formatDayOfWeek(long time) {
        return new LocalDate(time)
                .dayOfWeek()
                .getAsText();
    }
    /**
     * Created on the first loadImage call and reused afterwards. Only the context of that first
     * call is passed to the builder.
     */
    private static Picasso imageLoader = null;

    private static void initImageLoader(Context context){
        if(imageLoader == null){
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new OkHttpDownloader(new OkHttpClient()));
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    Log.e("EPGUtil", exception.getMessage());
                }
            });
            imageLoader = builder.build();
        }
    }
    /**
     * Height comes before width here, but resize takes width first: loadImage(ctx, url, 100, 200,
     * t) resizes to 200 wide by 100 high. centerInside keeps the aspect ratio within that box.
     * Picasso holds a Target only weakly, so the caller must keep its own reference to callback
     * until the load finishes.
     */
    public static void loadImage(Context context, String imgUrl, final int maxHeight, int maxWidth,final Target callback){
        initImageLoader(context);
        RequestCreator request =imageLoader.load(imgUrl);
        request.resize(maxWidth, maxHeight);
        request.centerInside();
        request.into(callback);

    }

}
