package org.dordevex.dark.database;

/**
 * A channels_views row: how often a channel (by num) was watched and when last, in epoch seconds.
 */
public class ChannelViews {
    /**
     * channelNum matches Channel.getNumber, not the stream id the favourites use.
     */
    int channelNum, views, lastViewedAt;

    public ChannelViews(int channelNum, int views, int lastViewedAt) {
        this.channelNum = channelNum;
        this.views = views;
        this.lastViewedAt = lastViewedAt;
    }
}
