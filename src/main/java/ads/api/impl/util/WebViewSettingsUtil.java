/*
 * Lets WebView media play without a user gesture, only on API 17 and later, where
 * setMediaPlaybackRequiresUserGesture exists; older versions are left unchanged.
 */
package ads.api.impl.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

public class WebViewSettingsUtil {

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static void disableUserGestureForMedia(WebSettings settings) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }
  }
}
