/*
 * Wraps an ExoPlayer instance as a TvPlayer for the TV input framework and plays one HLS stream
 * fetched over HTTP. The constructor builds the player, registers itself for player events and
 * prepares the stream, so playback begins once play() sets play-when-ready. State changes are
 * forwarded to the registered TvPlayer callbacks. release() frees the player once it is no longer
 * used.
 */
package org.dordevex.dark.tv;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.media.tv.companionlibrary.TvPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HlsPlayer implements TvPlayer, Player.EventListener {
    /**
     * CopyOnWriteArrayList lets callbacks be registered while onPlayerStateChanged iterates,
     * without a ConcurrentModificationException.
     */
    private final List<TvPlayer.Callback> listeners = new CopyOnWriteArrayList<>();
    private DataSource.Factory dataSourceFactory;
    public SimpleExoPlayer exoPlayer;
    private HlsMediaSource mediaSource;

    public HlsPlayer(Context context, int format, Uri contentUri){


        // Preparing in the constructor starts loading the playlist at once, but nothing plays
        // until play-when-ready is set.
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayer.addListener(this);
        // Every HTTP request for playlists and segments carries a user agent built from the given
        // name plus app and ExoPlayer version details.
        dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context,"app-name"));
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
        exoPlayer.prepare(mediaSource);
    }

    public void release() {
        exoPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
    }

    @Override
    public void seekTo(long timeMs) {
        exoPlayer.seekTo(timeMs);
    }

    @Override
    public void setPlaybackParams(PlaybackParams playbackParams) {

    }

    @Override
    public void setSurface(Surface surface) {
        exoPlayer.setVideoSurface(surface);
    }

    @Override
    public void registerCallback(TvPlayer.Callback listener) {
        listeners.add(listener);
    }

    /**
     * Only states reached with playWhenReady true are reported: READY becomes onStarted and ENDED
     * becomes onCompleted, while idle, buffering and paused states reach no callback. Example:
     * play() on a prepared stream reaches STATE_READY with playWhenReady true, so every registered
     * callback gets onStarted.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (TvPlayer.Callback listener : listeners) {
            if ((playWhenReady) && (playbackState == Player.STATE_ENDED)) {
                listener.onCompleted();
            } else if ((playWhenReady) && (playbackState == Player.STATE_READY)) {
                listener.onStarted();
            }
        }
    }

    /**
     * stop() halts loading and playback but keeps the player instance. Only release() frees it.
     */
    public void stop() {
        exoPlayer.stop();
    }

    public void startPlayback(boolean play) {
        play();
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void play() {
        exoPlayer.setPlayWhenReady(true);
    }
}
