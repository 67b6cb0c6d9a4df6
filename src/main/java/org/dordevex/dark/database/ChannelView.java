package org.dordevex.dark.database;

/**
 * A channel_favs row: a favourite channel, keyed by its stream id.
 */
public class ChannelView {
    int id, channelId;

    /**
     * Sets the favourite's channel_id, the channel's stream id.
     */
    public void setViews(int streamId) {
        this.channelId = streamId;
    }
}
