/*
 * Callbacks for observers of EPG data changes and channel changes.
 */
package se.melravel.tvepg.epg;

import se.melravel.tvepg.epg.model.Channel;

public interface EpgListener {

    void onDataChanged();

    void onChannelChanged(int channelIndex, Channel channel);

}
