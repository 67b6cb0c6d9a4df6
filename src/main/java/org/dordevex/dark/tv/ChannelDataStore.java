package org.dordevex.dark.tv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the channel list and the program lists keyed by each channel's "channelId" value.
 */
public class ChannelDataStore {

  private List<d.c.c.d.a.a.e.b_2> channels;
  private HashMap<String,List<d.c.c.d.a.a.e.e_2>> channelsById;

  public List<d.c.c.d.a.a.e.b_2> getChannels(){
      return channels;
  }
    public List<d.c.c.d.a.a.e.e_2> getChannelsFor(d.c.c.d.a.a.e.b_2 channel) {
        try {
            // channelsById is never assigned here, so this lookup needs it to be set elsewhere
            // first; a missing key returns null.
            return channelsById.get(channel.f().a("channelId"));
        } catch (d.c.c.d.a.a.e.c_2.a_2 e) {
            e.printStackTrace();
        }
     return new ArrayList<>();

    }

    public void setChannels(List<d.c.c.d.a.a.e.b_2> channels) {
        this.channels=channels;
    }

}
