/*
 * A horizontal strip that starts loading as soon as it is constructed. It inflates its own layout,
 * then requests a JSON list of upcoming events from a fixed remote endpoint through ApiClient with
 * the proxy option on. When the response arrives, the first three entries of the first bucket
 * become three UpcomingCard views, which are appended to the inner container top_upcoming1. If
 * parsing fails, the failure is logged and the container stays empty.
 */
package org.dordevex.dark.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;

import org.dordevex.dark.ApiClient;
import org.dordevex.dark.R;
import org.dordevex.dark.ResponseCallback;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpcoming extends LinearLayout {

    /**
     * Every constructor calls super and then loadUpcomingEvents, so the request starts whether the
     * view is built in code or inflated from XML.
     */
    public TopUpcoming(Context context) {
        super(context);
        loadUpcomingEvents();
    }

    public TopUpcoming(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadUpcomingEvents();
    }

    public TopUpcoming(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadUpcomingEvents();
    }

    public TopUpcoming(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadUpcomingEvents();
    }

    private void loadUpcomingEvents() {
        // Inflating with this view as the root attaches top_upcoming's children directly to it.
        // This has to happen before the callback looks up R.id.top_upcoming1.
        LayoutInflater.from(getContext())
                .inflate(R.layout.top_upcoming, this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        final ApiClient client = new ApiClient(getContext());
        client.setUseProxy(true);
        String url = "https://watch.product.api.espn.com/api/product/v3/watchespn/web/bucket?bucketId=18446&countryCode=US";
        client.request(url, new ResponseCallback(){

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    // The expected shape is page.buckets[0].contents[0..2], and each entry needs
                    // imageHref, date, time and name. A missing key, or fewer than three contents,
                    // makes the org.json getters throw, and control jumps to the catch below.
                    JSONObject root = new JSONObject(response);
                    JSONObject page = root.getJSONObject("page");
                    JSONArray buckets = page.getJSONArray("buckets");
                    JSONObject firstBucket = buckets.getJSONObject(0);
                    JSONArray contents = firstBucket.getJSONArray("contents");
                    JSONObject one = contents.getJSONObject(0);
                    JSONObject two = contents.getJSONObject(1);
                    JSONObject three = contents.getJSONObject(2);


                    // The date and time are joined with a comma, so "Today" and "7:00 PM" become
                    // "Today, 7:00 PM".
                    UpcomingCard card1 = new UpcomingCard(
                            one.getString("imageHref"),
                            one.getString("date") + ", " + one.getString("time"),
                            one.getString("name"),
                            getContext()
                    );
                    UpcomingCard card2 = new UpcomingCard(
                            two.getString("imageHref"),
                            two.getString("date") + ", " + two.getString("time"),
                            two.getString("name"),
                            getContext()
                    );
                    UpcomingCard card3 = new UpcomingCard(
                            three.getString("imageHref"),
                            three.getString("date") + ", " + three.getString("time"),
                            three.getString("name"),
                            getContext()
                    );
                    // All three cards are built before any is added, so a parsing failure adds
                    // none of them. On success they appear in response order.
                    LinearLayout tuHome = findViewById(R.id.top_upcoming1);
                    tuHome.addView(card1);
                    tuHome.addView(card2);
                    tuHome.addView(card3);

                }catch (Exception e){
                    Log.e("eeeror", e.getMessage());
                }
            }

            @Override
            public void onStart() {
                
            }
        });

    }
}
