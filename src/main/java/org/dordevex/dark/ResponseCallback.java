/*
 * Callback for a text request: a start notice, a Volley error, or the response body as a string.
 */
package org.dordevex.dark;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onStart();
    void onError(VolleyError error);
    void onResponse(String response);

}
