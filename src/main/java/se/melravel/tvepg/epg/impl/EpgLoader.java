package se.melravel.tvepg.epg.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import d.e.a.q;
import d.e.b.c0;
import d.e.b.s;
import d.e.b.t;
import d.e.b.x;

import h.b.a.l;
import h.b.a.x.a_2;

public class EpgLoader {
    static {
        // the "HH:mm" pattern result is not kept
        a_2.b("HH:mm");
    }

    public static String formatTime(long time) {
        return new l(time)
                .a()
                .b();
    }
    private static t imageLoader = null;

    /**
     * Built only on the first call. Contexts passed later are not used for the loader.
     */
    private static void initImageLoader(Context context){
        if(imageLoader == null){
            t.b_2 as = new t.b_2(context);
            as.a(new s(new q()));
            as.a(new t.d_2() {
                @Override
                public void a(t picasso, Uri uri, Exception exception) {
                    Log.e("EPGUtil", exception.getMessage());
                }
            });
            imageLoader = as.a();
        }
    }
    /**
     * Initialises the shared loader before the first request.
     */
    public static void loadImage(Context context, String imgUrl, final int maxHeight, int maxWidth,final c0 callback){
        initImageLoader(context);
        x x =imageLoader.a(imgUrl);
        x.a(400, 400);
        x.b();
        x.a(callback);

    }

}
