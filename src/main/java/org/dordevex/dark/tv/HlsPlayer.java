package org.dordevex.dark.tv;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import d.c.c.a.i1.l0;
import d.c.c.a.k1.k;
import d.c.c.a.l1.m;
import d.c.c.a.l1.v;
import d.c.c.a.m0;
import d.c.c.a.m1.k0;
import d.c.c.a.o0;
import d.c.c.a.p0;
import d.c.c.a.x;
import d.c.c.a.x0;
import d.c.c.a.y0;
import d.c.c.a.z;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the player for an HLS uri and passes its state changes on to the registered listeners.
 */
public class HlsPlayer implements d.c.c.d.a.a.c_2, o0.b_2 {
    /**
     * The copy-on-write list allows listeners to be added while the state callback is looping over
     * them.
     */
    private final List<d.c.c.d.a.a.c_2.a_2> listeners = new CopyOnWriteArrayList<>();
    private m.a_2 dataSourceFactory;
    public x0 exoPlayer;
    private HlsMediaSource mediaSource;

    public HlsPlayer(Context context, int format, Uri contentUri){


        exoPlayer = z.b(context);
        // Every request uses a user agent built from "app-name".
        dataSourceFactory = new v(k0.a(context,"app-name"));
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
        exoPlayer.a(mediaSource);
    }

    public void release() {
        exoPlayer.E();
    }

    @Override
    public void a(float volume) {
        exoPlayer.a(volume);
    }

    @Override
    public void a(int repeatMode) {
        p0.a(this,repeatMode);
    }

    @Override
    public void a(long timeMs) {
        exoPlayer.a(timeMs);
    }

    @Override
    public void a(PlaybackParams playbackParams) {

    }

    @Override
    public void a(Surface surface) {
        exoPlayer.a(surface);
    }

    @Override
    public void a(l0 trackGroups, k trackSelections) {
        p0.a(this,trackGroups,trackSelections);
    }

    @Override
    public void a(m0 error) {
        p0.a(this,error);
    }

    @Override
    public void a(x cause) {
        p0.a(this,cause);
    }

    @Override
    public void a(y0 timeline, Object manifest, int reason) {
        p0.a(this,timeline,manifest,reason);
    }

    @Override
    public void a(d.c.c.d.a.a.c_2.a_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void a(boolean isPlaying) {


    }

    /**
     * Listeners are told only while playWhenReady is true; any other state, or a paused player,
     * notifies no one.
     */
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // State 4: playback ended, state 3: ready
        for (d.c.c.d.a.a.c_2.a_2 listener : listeners) {
            if ((playWhenReady) && (playbackState == 4)) {
                listener.a();
            } else if ((playWhenReady) && (playbackState == 3)) {
                listener.b();
            }
        }
    }

    @Override
    public void b() {
        p0.a(this);
    }

    @Override
    public void b(int repeatMode) {
        p0.c(this,repeatMode);
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        p0.c(this,shuffleModeEnabled);
    }

    public void stop() {
        exoPlayer.c();
    }

    @Override
    public void c(int playbackState) {
        p0.b(this,playbackState);
    }

    @Override
    public void c(boolean isLoading) {
        p0.a(this,isLoading);
    }

    /**
     * The flag is ignored, so playback always starts.
     */
    public void startPlayback(boolean play) {
        i();
    }

    /**
     * Position and duration are always reported as 0.
     */
    @Override
    public long e() {
        return 0;
    }

    @Override
    public void f() {
        exoPlayer.a(false);
    }

    @Override
    public long g() {
        return 0;
    }

    @Override
    public void i() {
        exoPlayer.a(true);
    }
}
