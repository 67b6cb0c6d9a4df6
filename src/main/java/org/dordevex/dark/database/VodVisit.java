package org.dordevex.dark.database;

/**
 * A vod_recent row for inserting: a film that was opened. Provides set and get methods.
 */
public class VodVisit {
    /**
     * Only vodId has a setter, so id stays 0 and createdAt stays null in every
     * instance.
     */
    private int vodId = 0, id;
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * The one setter, so a VodVisit passed to insertVodVisit differs from another only by film id.
     */
    public void setVodId(int vodId) {
        this.vodId = vodId;
    }

    public int getId() {
        return id;
    }

    public int getVodId() {
        return vodId;
    }
}
