/*
 * Holds the channel list and a map from channel id to that channel's programmes, both filled
 * through the setters and read back by the EPG sync job. Programmes are found through the
 * "channelId" value stored in each channel's internal provider data.
 */
package org.dordevex.dark.tv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.model.Program;

public class ChannelDataStore {

  /**
   * Stays null until setChannels is called.
   */
  private List<Channel> channels;
  private HashMap<String,List<Program>> programsByChannelId = new HashMap<>();

  public List<Channel> getChannels(){
      return channels;
  }
    /**
     * Returns null when the id has no entry. An empty list comes back only when the provider data
     * fails to parse.
     */
    public List<Program> getProgramsFor(Channel channel) {
        try {
            // A missing key returns null.
            return programsByChannelId.get(channel.getInternalProviderData().get("channelId"));
        } catch (InternalProviderData.ParseException e) {
            e.printStackTrace();
        }
     return new ArrayList<>();

    }

    public void setChannels(List<Channel> channels) {
        this.channels=channels;
    }

    public void setPrograms(HashMap<String,List<Program>> programsByChannelId) {
        this.programsByChannelId=programsByChannelId;
    }

}
