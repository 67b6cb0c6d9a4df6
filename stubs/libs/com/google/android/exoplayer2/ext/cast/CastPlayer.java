/*
 * Stand-in for ExoPlayer's Cast extension player, which plays on a Cast device. There is no Cast
 * device here, so nothing happens; only the members SplashActivity calls.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.MediaQueueItem;

public class CastPlayer {
    /** Would load the item on the Cast device at the position; without a device, nothing is sent. */
    public void loadItem(MediaQueueItem item, long positionMs) {
    }

    /** Would end the Cast session; without a device there is none. */
    public void release() {
    }
}
