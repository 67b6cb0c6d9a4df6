/*
 * Provides the app's TV input service. Each session owns at most one HlsPlayer and recreates it
 * whenever a channel or advertisement is played. Playback follows the same order each time:
 * release the old player, build a new one on the stream URL, start it, then tell the framework
 * video is available. Tuning, content blocking and session release all tear the player down, and
 * getTvPlayer hands the current player, or null, to the base service.
 */
package org.dordevex.dark.tv;

import android.content.Context;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.media.tv.companionlibrary.BaseTvInputService;
import com.google.android.media.tv.companionlibrary.TvPlayer;
import com.google.android.media.tv.companionlibrary.model.Advertisement;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.model.RecordedProgram;

public class HlsTvService extends BaseTvInputService {

    @Override
    public BaseTvInputService.Session onCreateSession(String inputId) {
        Log.e("sdf","df");
        HlsSession hlsSession = new HlsSession(this, inputId);
        // The overlay view is enabled so the session can draw above the video surface.
        hlsSession.setOverlayViewEnabled(true);
        // Registers the session with the base service before it is returned to the framework.
        super.sessionCreated(hlsSession);
        return hlsSession;
    }

    class HlsSession extends BaseTvInputService.Session  {
        private HlsPlayer player;
        private Context context;

        HlsSession(Context context, String inputId) {
            super(context, inputId);
            this.context = context;
        }

        private void startPlayer(int format, Uri uri) {
            // Releasing first keeps to a single player per session. Without it, the previous
            // stream would keep playing under the new one.
            releasePlayer();


            player = new HlsPlayer(context, format, uri);
        }

        private void releasePlayer() {
            if (player != null) {
                // Teardown order is detach surface, stop, release. The field is then nulled, so a
                // second call does nothing and getTvPlayer returns null.
                player.setSurface(null);
                player.stop();
                player.release();
                player = null;
            }
        }

        @Override
        public TvPlayer getTvPlayer() {
            Log.e("getting the player","sdf");
            return player;
        }


        @Override
        public void onBlockContent(TvContentRating tvContentRating) {
            super.onBlockContent(tvContentRating);
            // After the base class handles the block, the player is released so the blocked
            // content stops playing.
            releasePlayer();
        }

        @Override
        public void onPlayAdvertisement(Advertisement item) {
            // Format code 3 is used for advertisements and 1 for live channels.
            startPlayer(3, Uri.parse(item.getRequestUrl()));
            // startPlayback only sets play-when-ready, because the stream was already prepared
            // when the player was built.
            player.startPlayback(true);
            notifyVideoAvailable();
        }

        @Override
        public void onPlayChannel(Channel channel) {
            // The stream URL comes from the channel's internal provider data, where the sync job
            // writes a videoUrl entry.
            startPlayer(1, Uri.parse(channel.getInternalProviderData().getVideoUrl()));
            player.startPlayback(true);
            notifyVideoAvailable();
        }

        @Override
        public boolean onPlayProgram(Program program, long startPosMs) {
            return true;

        }

        @Override
        public boolean onPlayRecordedProgram(RecordedProgram entry) {
            return true;
        }


        @Override
        public void onRelease() {
            super.onRelease();
            releasePlayer();
        }

        @Override
        public boolean onSelectTrack(int type, String trackId) {
            // No track switching is offered, so false reports the selection as not done.
            return false;
        }

        @Override
        public void onSetCaptionEnabled(boolean enabled) {

        }


        @Override
        public boolean onTune(Uri uri) {
            // Video is marked unavailable with the tuning reason and the player released before
            // the base class resolves the new channel URI.
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);
            releasePlayer();


            return super.onTune(uri);
        }


    }
}
