package org.dordevex.dark.database;

/**
 * A channel_favs row: a favourite channel, keyed by its stream id.
 */
public class ChannelFavorite {
    /**
     * id is the row id; channelId holds a stream id, not the channel num.
     */
    int id, channelId;

    /**
     * Sets the favourite's channel_id, the channel's stream id.
     */
    public void setChannelId(int streamId) {
        this.channelId = streamId;
    }
}
