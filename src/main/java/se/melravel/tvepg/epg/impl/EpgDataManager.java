/*
 * Serves EPG data from a map that links each group key to a map of channel to program list.
 * setGroupKey copies one group's channels and program lists into two parallel lists, and the
 * index-based getters read those lists, so setGroupKey must run before them. Lookups by number,
 * prefix and name scan every group, and so do the searches for a channel's programs. Key -1 holds
 * favorites, which setFavorite creates when first needed. The group map comes from the constructor
 * and is changed in place.
 */
package se.melravel.tvepg.epg.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import se.melravel.tvepg.epg.EpgDataSource;
import se.melravel.tvepg.epg.model.Channel;
import se.melravel.tvepg.epg.model.Program;

public class EpgDataManager implements EpgDataSource {

    /**
     * channels and programs are parallel lists: index i in both belongs to the same channel. Both
     * come from the keySet and values of one map, which iterate in matching order. They stay empty
     * until setGroupKey runs.
     */
    private List<Channel> channels = Lists.newArrayList();
    private List<List<Program>> programs = Lists.newArrayList();

    private HashMap<Integer, HashMap<Channel, List<Program>>> channelGroups;
    private int selectedGroup;

    public EpgDataManager(HashMap<Integer, HashMap<Channel, List<Program>>> channelGroups){
        this.channelGroups = channelGroups;
    }

    /**
     * Returns the first non-null program list found in values() order, or null if the channel is
     * in no group. HashMap order is unspecified, so if a channel maps to different lists in
     * different groups, which list is returned is not fixed.
     */
    private List<Program> findProgramsFor(Channel channel) {
        List<HashMap<Channel, List<Program>>> allGroups  = Lists.newArrayList(channelGroups.values());
        for(HashMap<Channel, List<Program>> map : allGroups){
            // Channel does not override equals or hashCode, so this lookup matches only the same
            // Channel instance.
            List<Program> prog = map.get(channel);
            if(prog!=null)
                return prog;
        }
        return null;
    }

    @Override
    public int getGroupKey() {
        return selectedGroup;
    }

    /**
     * Matches number prefixes across all groups except favorites, so a favorited channel is not
     * listed twice. favoritesPosition is the position of key -1 in keySet(), which iterates in
     * the same order as values(). If -1 is absent, favoritesPosition equals the size and nothing
     * is removed.
     */
    @Override
    public List<Channel> findChannelsByNumberPrefix(String prefix) {
        List<Channel> channels = new ArrayList<>();
        Set<Integer> groups= channelGroups.keySet();
        ArrayList<Integer> keys = Lists.newArrayList(groups);
        // Example: if keySet() yields 5, -1, 7, favoritesPosition ends at 1 and the map for key -1
        // is removed from groupMaps.
        int favoritesPosition = 0;for (Integer key : keys){
        if (key==-1)
            break;
        else
            favoritesPosition++;}
        List<HashMap<Channel, List<Program>>> groupMaps = Lists.newArrayList(channelGroups.values());
        try{
            groupMaps.remove(favoritesPosition);
        }catch (Exception e){
        }
        for (HashMap<Channel, List<Program>> map : groupMaps){
            Set<Channel> ch = map.keySet();
            for(Channel channel : ch)
                if(String.valueOf(channel.getNumber()).startsWith(prefix))
                    channels.add(channel);
        }
        return channels;
    }



    @Override
    public Channel getChannel(int index) {
        return channels.get(index);
    }

    @Override
    public Program getProgram(int channelIndex, int relativeProgramIndex) {
        // -1 means "no program" and gives null. Any other index outside the selected group's list
        // throws IndexOutOfBoundsException.
        if(relativeProgramIndex == -1)
            return null;
        return programs.get(channelIndex).get(relativeProgramIndex);
    }

    @Override
    public Program getCurrentProgram(Channel c) {

        List<Program> program_all_channels = new ArrayList<>();
        List<HashMap<Channel, List<Program>>> allGroups  = Lists.newArrayList(channelGroups.values());
        // Returns the first airing program in the first group that contains the channel. It
        // returns null if no program there is airing, or if no group has the channel.
        for(HashMap<Channel, List<Program>> map : allGroups){
            List<Program> prog = map.get(c);
            if(prog !=null){
                for (Program p : prog)
                    if(p.isAiring())
                        return p;
            }
        }
        return null;
    }

    @Override
    public void setFavorite(Channel channel, boolean isFavorite) {
        // Key -1 is the favorites group.
        int key = -1;
        HashMap<Channel, List<Program>> favorites = channelGroups.get(key);
        if(!isFavorite){
            favorites.remove(channel);
        }else{
            // A LinkedHashMap keeps favorites in the order they were added.
            if(favorites == null) {
                favorites = new LinkedHashMap<>();
            }
            // Stores whatever findProgramsFor returns, which is null for a channel that is in no
            // group. The cached lists from setGroupKey are not refreshed, so call setGroupKey(-1)
            // again to see a change to the selected favorites.
            favorites.put(channel, findProgramsFor(channel));
            channelGroups.put(key, favorites);
        }
    }

    @Override
    public List<Channel> getChannels() {
        // Returns the field itself, so changes made by the caller alter what getChannel and
        // getChannelCount report until the next setGroupKey.
        return channels;
    }

    @Override
    public List<Program> getPrograms(int channelIndex) {
        return programs.get(channelIndex);
    }

    @Override
    public Channel findChannelByNumber(String number) {
        Collection<HashMap<Channel, List<Program>>> values = channelGroups.values();
        ArrayList<HashMap<Channel, List<Program>>> mapList = Lists.newArrayList(values);
        for(HashMap<Channel, List<Program>> map : mapList){
            Set<Channel> channelList = map.keySet();
            for (Channel channel : channelList){
                // Exact text match: "7" finds channel 7 but "07" does not. Every group is
                // searched, favorites included, and the first match in values() order wins.
                if(String.valueOf(channel.getNumber()).equals(number))
                    return channel;
            }
        }
        return null;
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public List<Channel> searchChannels(String query) {
        List<Channel> channels = new ArrayList<>();
        Set<Integer> groups= channelGroups.keySet();
        ArrayList<Integer> keys = Lists.newArrayList(groups);
        int favoritesPosition = 0;for (Integer key : keys){
            if (key==-1)
                break;
            else
                favoritesPosition++;}

        // Same scan as favoritesPosition: this is the position of key 366 in key order, or the
        // size if it is absent.
        int group366Position = 0;for (Integer key : keys){
            if (key==366)
                break;
            else
                group366Position++;}

        List<HashMap<Channel, List<Program>>> groupMaps = Lists.newArrayList(channelGroups.values());
        try{
            // If 366 is not a key, group366Position equals the size, so this throws and is ignored.
            groupMaps.remove(group366Position);
        }catch (Exception e){}
        try{
            // Runs after the 366 removal, on the already shortened list.
            groupMaps.remove(favoritesPosition);
        }catch (Exception e){
        }

        for (HashMap<Channel, List<Program>> map : groupMaps){
            Set<Channel> ch = map.keySet();
            for(Channel channel : ch)
                if(String.valueOf(channel.getName()).toLowerCase().contains(query.toLowerCase()))
                    channels.add(channel);
        }
        return channels;
    }

    @Override
    public void setGroupKey(int groupKey){
        // The key is stored even when no such group exists. In that case get returns null, the
        // keySet call throws, and both lists become empty, so getChannelCount is 0 and hasChannels
        // is false.
        selectedGroup = groupKey;
        try{
            this.channels = Lists.newArrayList(channelGroups.get(groupKey).keySet());
            this.programs = Lists.newArrayList(channelGroups.get(groupKey).values());
        }catch (Exception e){
            this.channels = Lists.newArrayList();
            this.programs = Lists.newArrayList();
        }
    }

    @Override
    public List<Program> getUpcomingPrograms(int channelIndex) {
        Channel c  = getChannel(channelIndex);
        List<Program> program_all_channels = new ArrayList<>();
        List<HashMap<Channel, List<Program>>> allGroups  = Lists.newArrayList(channelGroups.values());
        List<Program> prog = new ArrayList<>();
        for(HashMap<Channel, List<Program>> map : allGroups){
            // The channel comes from the selected group by index, but its programs are taken from
            // the first group that contains it.
            prog = map.get(c);
            if(prog !=null)
                break;
        }

        Program currentProgram = getCurrentProgram(c);
        List<Program> upcoming = new ArrayList<>();
        for (Program p : prog){
            // With nothing airing, every programme that starts later than now is upcoming.
            if(currentProgram == null ? System.currentTimeMillis() < p.getStartTime() : currentProgram.getStartTime() < p.getStartTime()){
                // This tags the shared Program object itself with its channel, so the change is
                // seen by every list that holds it.
                p.setChannel(c);
                upcoming.add(p);
            }
        }
        return upcoming;
    }

    @Override
    public boolean hasChannels() {
        return !channels.isEmpty();
    }
}
