/*
 * Builds stream URLs that carry the user's credentials, and sends API calls to a fixed server
 * through one shared Volley queue. The constructor copies username and password from the default
 * shared preferences when a non-empty username is stored. request then appends them to the query
 * and decrypts the reply with a key made from them. Proxy mode sends the query as a full URL and
 * skips both steps. Results reach the caller only through ResponseCallback, either onResponse or
 * onError. confirmLogout removes the stored username and opens the login screen.
 */
package org.dordevex.dark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.dordevex.dark.database.SeriesEntry;
import org.dordevex.dark.database.VodRecord;

public class ApiClient {

    Context context;
    private String baseUrl = null;
    private String username = null;
    private String password = null;
    private boolean useProxy = false;
    private PrefsHelper preferences;
    /**
     * The queue is static, so every ApiClient instance shares one queue once it has been created.
     */
    private static RequestQueue requestQueue;

    /**
     * Credentials are read only when hasCredentials finds a non-empty "username"; otherwise
     * username and password stay null.
     */
    public ApiClient(Context context) {
        this.context = context;
        preferences = new PrefsHelper(this.context);
        if (hasCredentials()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            setUsername(prefs.getString("username", null));
            setPassword(prefs.getString("password", null));
        }
    }

    /**
     * Creates a short-lived client so the stored credentials are loaded, then forms the series URL
     * from the entry's id and container extension.
     */
    public static String seriesUrlFor(Context context, SeriesEntry entry) {
        return new ApiClient(context).seriesUrl(entry.getSeriesId(), entry.getContainerExtension());
    }

    public static String movieUrlFor(Context context, VodRecord entry) {
        return new ApiClient(context).movieUrl(entry.getVodId(), entry.getContainerExtension());
    }

    /**
     * The path is the base, "series", username, password, then id and extension. User "u",
     * password "p", id 42 and extension "mkv" give base + "series/u/p/42.mkv". Unlike request, the
     * credentials are inserted here without URI encoding.
     */
    private String seriesUrl(int id, String extension) {
        return getBaseUrl() + "series/" + username + "/" + password + "/" + Integer.toString(id) + "." + extension;
    }

    public String getBaseUrl() {
        return "http://streamhost.example/";
    }

    /**
     * Same layout as seriesUrl but under "movie/": id 7 with extension "mp4" yields base +
     * "movie/u/p/7.mp4".
     */
    public String movieUrl(int id, String extension) {
        return getBaseUrl() + "movie/" + username + "/" + password + "/" + Integer.toString(id) + "." + extension;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sends a GET and returns at once. The callback runs later with the body in onResponse, or
     * with a network or decryption failure in onError. The callback's onStart is never called
     * here.
     */
    public void request(String query, final ResponseCallback callback) {
        boolean encrypted = false;
        // Credentials are appended directly after the query text, so callers end it with "?" or
        // "&". For example "xmltv.php?" becomes "xmltv.php?username=...&password=...". Only this
        // branch marks the reply for decryption.
        if (hasCredentials() && !useProxy) {
            query += "username=" + Uri.encode(getUsername()) + "&password=" + Uri.encode(getPassword());
            encrypted = true;
        }
        // Built from the application context, so the shared queue does not keep the Activity that
        // first sent a request.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        // In proxy mode the query must already be a complete URL; otherwise it is placed under the
        // server's proxyapi path.
        String url =  this.useProxy ? query : "http://streamhost.example/proxyapi/" + query;
        // Copied into a final local so the anonymous listener can tell whether credentials were
        // sent.
        final boolean decrypt = encrypted;
        // Request a string response from the provided URL.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(decrypt) {
                            // Authenticated responses are encrypted with a key derived from the credentials
                            String key = getUsername() + getPassword() + getUsername() + getPassword() + getUsername() + getPassword() + getUsername() + getPassword() + getUsername() + getPassword() + getUsername() + getPassword() + getUsername() + getPassword() + getUsername() + getPassword();
                            // The credentials are repeated eight times and cut to 16 characters:
                            // user "ab" and password "cd" give "abcdabcdabcdabcd". If username
                            // plus password together have fewer than two characters, the repeated
                            // text is shorter than 16 and substring throws.
                            key = key.substring(0, 16);
                            response = AesDecryptor.decrypt(key , response);
                            // A null from AesDecryptor counts as failure, so the caller gets
                            // onError and never onResponse.
                            if (response == null) {
                                callback.onError(new VolleyError("The answer could not be decrypted"));
                                return;
                            }
                        }
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });

        // Turns off Volley's response cache, so each call goes to the network.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * True only when the default preferences hold a "username" of at least one character; the
     * password is not checked.
     */
    public boolean hasCredentials() {

        String un = PreferenceManager.getDefaultSharedPreferences(context).getString("username", null);
        if (un == null) {
            return false;
        }

        return un.length() >= 1;
    }

    /**
     * Asks for confirmation; only "yes" clears the stored username and starts LoginActivity, while
     * "no" just closes the dialog.
     */
    public void confirmLogout() {
        new AlertDialog.Builder(context)
                .setTitle("Confirm Logout")
                .setMessage("Do you really want to logout?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {


                        // The progress dialog is shown and dismissed within the same click
                        // handler, with nothing awaited in between.
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle("Logout");
                        progressDialog.setMessage("Logging you out...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        preferences.removePref("username");

                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        progressDialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }


}
