/*
 * Defines access to EPG data. Channels and programs are addressed by index within the currently
 * selected group. There are also lookups by number, number prefix and name, a favorite toggle, and
 * the group key that decides which channels the index-based methods see.
 */
package se.melravel.tvepg.epg;

import java.util.List;

import se.melravel.tvepg.epg.model.Channel;
import se.melravel.tvepg.epg.model.Program;

public interface EpgDataSource {

    Channel getChannel(int index);
    int getChannelCount();
    List<Channel> getChannels();
    void setFavorite(Channel channel, boolean isFavorite);

    Channel findChannelByNumber(String number);
    List<Channel> findChannelsByNumberPrefix(String prefix);
    boolean hasChannels();

    List<Program> getUpcomingPrograms(int channelIndex);
    Program getProgram(int channelIndex, int relativeProgramIndex);
    List<Program> getPrograms(int channelIndex);
    Program getCurrentProgram(Channel channel);
    void setGroupKey(int groupKey);

    int getGroupKey();

    List<Channel> searchChannels(String query);
}
