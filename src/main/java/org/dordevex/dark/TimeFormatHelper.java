package org.dordevex.dark;

import android.app.Activity;
import android.content.Context;
import android.widget.TextClock;

public class TimeFormatHelper {
    public static void applyTimeFormat(Context context)
    {

        try{
            TextClock textClock = ((Activity)context).findViewById(R.id.text_clock);
            PrefsHelper prefsHelper = new PrefsHelper(context);
            // getPref returns null for a missing key, so equals throws here; the catch swallows
            // that and any missing clock view.
            if(prefsHelper.getPref("time_format").equals("0")) {
                // Value "0" selects 12-hour display for both modes; anything else uses 24-hour.
                textClock.setFormat24Hour("hh:mm aaa");
                textClock.setFormat12Hour("hh:mm aaa");
            }
            else {
                textClock.setFormat24Hour("HH:mm");
                textClock.setFormat12Hour("HH:mm");
            }
        }
        catch(Exception e)
        {}
    }
}
