package org.dordevex.dark;

import d.a.a.t;

/**
 * Result callbacks for ApiClient.request.
 */
public interface ResponseCallback {
    void onStart();
    void onError(t error);
    void onResponse(String response);

}
