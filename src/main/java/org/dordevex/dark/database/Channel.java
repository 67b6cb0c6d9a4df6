package org.dordevex.dark.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channels row: one live stream of get_live_streams. favorite is not a column; it comes from
 * the join with channel_favs.
 */
public class Channel {
    public int streamId;
    public String name;
    /**
     * num is the channels_views key, while streamId is the channel_favs key.
     */
    int num, categoryId, tvArchive;
    long added;
    String streamIcon, epgChannelId;
    boolean favorite;

    /**
     * Sets every field but added and tvArchive, which parseChannels assigns after the call.
     */
    public void populate(int num, String name, int streamId, String streamIcon, int categoryId, String epgChannelId, int views, boolean favorite) {
        this.num = num;
        this.name = name;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.categoryId = categoryId;
        this.epgChannelId = epgChannelId;
        this.favorite = favorite;
    }

    /**
     * The channel's num, the key that channels_views rows join on.
     */
    public int getNumber() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Reads the JSON array of get_live_streams; a malformed answer gives the rows read before the
     * fault.
     */
    public List<Channel> parseChannels(String json) {
        List<Channel> channels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Channel channel = new Channel();
                // Parsed channels start with favorite false; the flag comes only from the
                // channel_favs join.
                channel.populate(o.optInt("num"), o.optString("name"), o.optInt("stream_id"), o.optString("stream_icon"),
                        o.optInt("category_id"), o.isNull("epg_channel_id") ? null : o.optString("epg_channel_id"), 0, false);
                // A missing added or tv_archive reads as 0.
                channel.added = o.optLong("added");
                channel.tvArchive = o.optInt("tv_archive");
                channels.add(channel);
            }
        } catch (Exception e) {
            // keep what was read
        }
        return channels;
    }
}
