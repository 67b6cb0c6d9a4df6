/*
 * Signs a user in against the server address typed in the form. The login button saves that
 * address as the "url" preference, shows a blocking progress dialog and sends a player_api.php
 * request with the encoded username and password through ApiClient. The reply is decrypted by
 * AesDecryptor with a key built from the same credentials, and handleLoginResponse reads the
 * result as JSON. An "Active" user_info status stores the credentials in the default shared
 * preferences and opens LoadingActivity. A network error, a non-active status or an unreadable
 * reply each leave the user on this screen with a toast.
 */
package org.dordevex.dark;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * These field references are set in onCreate; the getters read their current text.
     */
    private EditText passwordField;
    /**
     * Replaced with a new dialog on each click and dismissed by whichever callback runs.
     */
    private ProgressDialog progressDialog;
    private EditText urlField;
    private EditText usernameField;

    private String getPassword() {
        return this.passwordField.getText().toString();
    }

    private String getUsername() {
        return this.usernameField.getText().toString();
    }

    /**
     * A parse failure, a missing user_info object or a missing status throws JSONException and
     * ends in the invalid-credentials toast. A null input becomes "", which fails the same way.
     */
    public void handleLoginResponse(String decrypted) {
        try {
            JSONObject response = new JSONObject(decrypted == null ? "" : decrypted);
            // Only an exact "Active" counts; any other status shows the activation prompt.
            if (response.getJSONObject("user_info").getString("status").equals("Active")) {
                Toast.makeText(this, "Login Successful.", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                edit.putString("username", this.usernameField.getText().toString());
                edit.putString("password", this.passwordField.getText().toString());
                // commit writes synchronously, so the stored credentials are in place before
                // LoadingActivity starts.
                edit.commit();
                startActivity(new Intent(this, LoadingActivity.class));
            } else {
                Toast.makeText(this, "Please active your account.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException unused) {
            Toast.makeText(this, "Invalid username or password!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans.ttf");
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        Button button = findViewById(R.id.loginbutton);
        final EditText usernameText = findViewById(R.id.username);
        final EditText passwordText = findViewById(R.id.password);
        final EditText urlText = findViewById(R.id.url);
        // The field is prefilled with a default address, which is stored at once below so the
        // "url" preference has a value before any click.
        urlText.setText("http://iptv-portal.example/proxyapi/");
        this.usernameField = usernameText;
        this.passwordField = passwordText;
        this.urlField = urlText;
        final PrefsHelper prefsHelper = new PrefsHelper(getApplicationContext());
        prefsHelper.setPref("url", this.urlField.getText().toString());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's current text overwrites the stored address before the request is
                // sent.
                prefsHelper.setPref("url", urlText.getText().toString());
                LoginActivity.this.progressDialog = new ProgressDialog(LoginActivity.this);
                LoginActivity.this.progressDialog.setTitle("Login");
                LoginActivity.this.progressDialog.setMessage("Please Wait...");
                // Not cancelable, so the dialog stays until onError or onResponse dismisses it.
                LoginActivity.this.progressDialog.setCancelable(false);
                LoginActivity.this.progressDialog.show();
                // Uri.encode keeps characters such as &, = or spaces in the credentials from
                // breaking the query string.
                new ApiClient(LoginActivity.this).request("player_api.php?username=" + Uri.encode(usernameText.getText().toString()) + "&password=" + Uri.encode(passwordText.getText().toString()), new ResponseCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        LoginActivity.this.progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Login Failed! Please check your connection.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LoginActivity.this.progressDialog.dismiss();
                        // the response is decrypted with the first 16 characters of the repeated credentials
                        StringBuilder sb = new StringBuilder();
                        // The key uses the field contents at the moment the reply arrives.
                        // Example: username "ab" and password "cd" give "abcd" eight times, 32
                        // characters, and the key "abcdabcdabcdabcd". The total is eight times the
                        // combined length, so it is under 16 only when the two fields together
                        // hold fewer than two characters.
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        sb.append(LoginActivity.this.getUsername());
                        sb.append(LoginActivity.this.getPassword());
                        // shorter credentials give no key: the answer is taken as a refusal
                        LoginActivity.this.handleLoginResponse(sb.length() < 16 ? null : AesDecryptor.decrypt(sb.toString().substring(0, 16), response));
                    }

                    @Override
                    public void onStart() {
                    }
                });
            }
        });
        super.onCreate(bundle);
    }
}
