/*
 * A program entry. Its start time, end time, title and description are fixed at construction,
 * while its channel and time label can be set later. getUpcomingPrograms calls setChannel.
 * isAiring compares the times with System.currentTimeMillis, so they are epoch milliseconds.
 */
package se.melravel.tvepg.epg.model;

public class Program {
    private final long startTime;
    private final long endTime;
    private final String title;
    private final String description;
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
    public String getTimeLabel() {
        return timeLabel;
    }

    public Channel getChannel() {
        return channel;
    }

    private Channel channel;
    private String timeLabel;

    public Program(long startTime, long endTime, String title, String description, String timeLabel) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.description = description;
        this.timeLabel = timeLabel;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }
    public boolean isAiring(){
        long time = System.currentTimeMillis();
        // Both ends are inclusive. With start 1000 and end 2000, the program counts as airing at
        // both 1000 and 2000.
        return time >= startTime && time <= endTime;
    }
}
