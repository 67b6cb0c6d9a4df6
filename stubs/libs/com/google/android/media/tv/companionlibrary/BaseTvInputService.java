/*
 * Stand-in for the Android TV companion library's BaseTvInputService (no registry here serves
 * it): a TvInputService whose sessions tune by looking the channel up in the TV provider and
 * handing it to onPlayChannel, and give the surface and volume to their TvPlayer.
 */
package com.google.android.media.tv.companionlibrary;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.view.Surface;

import com.google.android.media.tv.companionlibrary.model.Advertisement;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.model.RecordedProgram;

public abstract class BaseTvInputService extends TvInputService {
    @Override
    public abstract Session onCreateSession(String inputId);

    /** Hands back the session that onCreateSession made. */
    public Session sessionCreated(Session session) {
        return session;
    }

    public abstract static class Session extends TvInputService.Session {
        private final Context context;
        private Surface surface;
        private float volume = 1f;

        public Session(Context context, String inputId) {
            super(context);
            this.context = context;
        }

        public abstract TvPlayer getTvPlayer();

        public abstract void onPlayAdvertisement(Advertisement advertisement);

        public abstract void onPlayChannel(Channel channel);

        public abstract boolean onPlayProgram(Program program, long startPosMs);

        public abstract boolean onPlayRecordedProgram(RecordedProgram recordedProgram);

        /** Tells the system that the content is blocked for its rating. */
        public void onBlockContent(TvContentRating rating) {
            notifyContentBlocked(rating);
        }

        @Override
        public boolean onTune(Uri channelUri) {
            Channel channel = findChannel(channelUri);
            if (channel == null) return false;
            onPlayChannel(channel);
            TvPlayer player = getTvPlayer();
            if (player != null) {
                player.setSurface(surface);
                player.setVolume(volume);
            }
            return true;
        }

        private Channel findChannel(Uri channelUri) {
            String[] projection = {TvContract.Channels.COLUMN_DISPLAY_NAME,
                    TvContract.Channels.COLUMN_DISPLAY_NUMBER, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA};
            try (Cursor cursor = context.getContentResolver().query(channelUri, projection, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) return null;
                byte[] data = cursor.getBlob(2);
                return new Channel(cursor.getString(0), cursor.getString(1),
                        new InternalProviderData(data == null ? "{}" : new String(data)));
            }
        }

        @Override
        public boolean onSetSurface(Surface surface) {
            this.surface = surface;
            TvPlayer player = getTvPlayer();
            if (player != null) player.setSurface(surface);
            return true;
        }

        @Override
        public void onSetStreamVolume(float volume) {
            this.volume = volume;
            TvPlayer player = getTvPlayer();
            if (player != null) player.setVolume(volume);
        }

        @Override
        public void onRelease() {
        }
    }
}
