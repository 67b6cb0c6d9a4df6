package org.dordevex.dark.database;

import android.content.Context;

import com.android.volley.VolleyError;

import org.dordevex.dark.ActivitySeriesDetails;
import org.dordevex.dark.ApiClient;
import org.dordevex.dark.ResponseCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A series row: seriesId is stream_id, title name and cover stream_icon; containerExtension is
 * the extension of the stream URL.
 */
public class SeriesEntry {
    /**
     * num, categoryId, added and rating are set only by parseSeries and have no getters.
     */
    int num, seriesId, categoryId;
    long added;
    String title, cover, rating, containerExtension;

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Moves this series to the top of the recently viewed list.
     */
    public void recordVisit(Context context) {
        // The shared DAO runs these queries on the calling thread.
        MediaDao dao = DatabaseFactory.getMediaDao(context);
        // Deleting first leaves one series_recent row per series, carrying the newest time.
        dao.deleteSeriesRecent(getSeriesId());
        Visit visit = new Visit();
        visit.setItemId(getSeriesId());
        // createdAt holds epoch milliseconds as decimal text.
        visit.setCreatedAt(String.valueOf(System.currentTimeMillis()));
        dao.insertVisit(visit);
    }

    /**
     * True when this series is a favourite.
     */
    public boolean isFavorite(Context context) {
        return DatabaseFactory.getMediaDao(context).isSeriesFavorite(getSeriesId());
    }

    public void addToFavorites(Context context) {
        DatabaseFactory.getMediaDao(context).insertSeriesFavorite(getSeriesId());
    }

    public void removeFromFavorites(Context context) {
        DatabaseFactory.getMediaDao(context).deleteSeriesFavorite(getSeriesId());
    }

    /**
     * Requests the series info (info, seasons, episodes) and passes the whole answer to the
     * activity.
     */
    public void loadSeriesInfo(final ActivitySeriesDetails activity) {
        ApiClient helper = new ApiClient(activity);
        // series_id is the stream_id read by parseSeries.
        helper.request("player_api.php?action=get_series_info&series_id=" + getSeriesId() + "&", new ResponseCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onError(VolleyError error) {}

            @Override
            public void onResponse(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    // A malformed answer likewise leaves the activity uncalled.
                    return; // ignore malformed response
                }
                // The whole object is passed on, with no keys checked.
                activity.showSeriesDetails(json);
            }
        });
    }

    /**
     * Reads the JSON array of get_series; a malformed answer gives the rows read before the fault.
     */
    public List<SeriesEntry> parseSeries(String json) {
        List<SeriesEntry> series = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // An element that is not an object throws and ends the loop with the entries before
            // it.
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SeriesEntry entry = new SeriesEntry();
                // Missing keys read as 0 or an empty string, and the entry is still kept.
                entry.num = o.optInt("num");
                entry.title = o.optString("name");
                entry.seriesId = o.optInt("stream_id");
                entry.cover = o.optString("stream_icon");
                entry.rating = o.optString("rating");
                entry.added = o.optLong("added");
                entry.categoryId = o.optInt("category_id");
                entry.containerExtension = o.optString("container_extension");
                series.add(entry);
            }
        } catch (Exception e) {
            // keep what was read
        }
        return series;
    }
}
