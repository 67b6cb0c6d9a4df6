/*
 * Wraps the default SharedPreferences for string values. Reads return null for an absent key,
 * setPref writes synchronously with commit, and removePref writes asynchronously with apply.
 */
package org.dordevex.dark;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    Context appContext;

    public PrefsHelper(Context context)
    {
        // Keeping the application context rather than the caller's avoids holding an Activity
        // through this helper.
        appContext = context.getApplicationContext();
    }

    public String getPref(String key)
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        return prefs.getString(key, null);
    }
    public void setPref(String key, String value)
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public void removePref(String key)
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.apply();
    }
}
