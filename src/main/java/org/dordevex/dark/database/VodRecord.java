package org.dordevex.dark.database;

import android.content.Context;

import org.dordevex.dark.ActivityVodDetails;
import org.dordevex.dark.ApiClient;
import org.dordevex.dark.ResponseCallback;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides get and set methods for Vod information.
 */
public class VodRecord {
    /**
     * Numeric fields start at 0, so a record whose id was never set uses id 0 in every database
     * call and in the API request.
     */
    private int vodId = 0, categoryId = 0, num = 0, added = 0;
    private String title, rating, containerExtension, poster;

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    /**
     * Stores a sort entry for this Vod in the database.
     *
     *
     * @param context  The Context object.
     */
    public void saveDetails(Context context) {
        // Only the id is copied into the sort entry; its sort order stays at the int default of 0.
        MediaDao database = DatabaseFactory.getMediaDao(context);
        SortState sort = new SortState();

        sort.setSortIndex(getVodId());
        database.insertEntry(sort);
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    /**
     * Requests the Vod info from the API and passes it to the activity.
     *
     * @param activity The activity receiving the details.
     */
    public void fetchInfo(final ActivityVodDetails activity){
        ApiClient helper = new ApiClient(activity);
        // The id is put straight into the query string, and the request ends with a trailing "&".
        String requestString = "player_api.php?action=get_vod_info&vod_id="+getVodId()+"&";

        helper.request(requestString, new ResponseCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onError(com.android.volley.VolleyError error) {}

            @Override
            public void onResponse(String result) {
                try {
                    // Convert string to Json data to extract specific elements
                    JSONObject json = new JSONObject(result);
                    // A response without an "info" object throws here and is swallowed below, so
                    // loadVodDetails is not called.
                    activity.loadVodDetails(json.getJSONObject("info"));
                } catch (Exception e) {
                    // ignore malformed response
                }
            }
        });
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Moves this Vod to the top of the recently viewed list.
     * @param context
     */
    public void recordVisit(Context context) {
        MediaDao m = DatabaseFactory.getMediaDao(context);

        // The old recent entry is deleted before the new one is inserted, so both calls act on
        // the same id.
        m.deleteVodRecent(getVodId());
        final VodVisit visit = new VodVisit();
        visit.setVodId(getVodId());
        m.insertVodVisit(visit);

    }

    /**
     * Sets the title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the container extension
     */
    public String getContainerExtension() {
        return containerExtension;
    }

    /**
     * Sets the num
     *
     * @param num
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Sets the rating.
     * @param rating
     */

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Returns boolean, checking if the record exists in the
     * database.
     *
     * @param conext The Context object.
     * @return In db or not.
     */
    public boolean exists(Context conext) {
        MediaDao m = DatabaseFactory.getMediaDao(conext);
        // A record counts as existing when the DAO returns a non-null result for this id.
        if (m.getCategoryOrder(getVodId()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the vodId
     *
     * @param vodId
     */
    public void setVodId(int vodId) {
        this.vodId = vodId;
    }

    /**
     * Deletes the VodItem from database.
     *
     * @param context The Context object.
     */
    public void delete(Context context) {
        final MediaDao m = DatabaseFactory.getMediaDao(context);
        // Removal is keyed by id alone, so it works on a record built with only setVodId.
        m.deleteCategory(getVodId());
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Return the num
     */
    public int getNum() {
        return num;
    }

    public String getRating() {
        return rating;
    }

    public String getPoster() {
        return poster;
    }

    /**
     * Returns vodId.
     *
     */
    public int getVodId() {
        return vodId;
    }

    /**
     * Reads the JSON array of get_vod_streams into records as the vods table holds them (see
     * CatalogDaoImpl); a malformed answer gives the rows read before the fault.
     */
    public List<VodRecord> parseVods(String json) {
        List<VodRecord> vods = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                VodRecord vod = new VodRecord();
                vod.setNum(o.optInt("num"));
                vod.setTitle(o.optString("name"));
                vod.setVodId(o.optInt("stream_id"));
                vod.setPoster(o.optString("stream_icon"));
                vod.setRating(o.optString("rating"));
                vod.setAdded(o.optInt("added"));
                vod.setCategoryId(o.optInt("category_id"));
                vod.setContainerExtension(o.optString("container_extension"));
                vods.add(vod);
            }
        } catch (Exception e) {
            // keep what was read
        }
        return vods;
    }
}
