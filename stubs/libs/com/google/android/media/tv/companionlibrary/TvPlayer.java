/*
 * Stand-in for the Android TV companion library's TvPlayer (no registry here serves it): the
 * player a BaseTvInputService.Session plays through; only the members HlsPlayer implements.
 */
package com.google.android.media.tv.companionlibrary;

import android.media.PlaybackParams;
import android.view.Surface;

public interface TvPlayer {
    /** Told about playback by the player. */
    abstract class Callback {
        public void onStarted() {
        }

        public void onCompleted() {
        }
    }

    void setSurface(Surface surface);

    void setVolume(float volume);

    void seekTo(long positionMs);

    void setPlaybackParams(PlaybackParams params);

    long getCurrentPosition();

    long getDuration();

    void play();

    void pause();

    void registerCallback(Callback callback);
}
