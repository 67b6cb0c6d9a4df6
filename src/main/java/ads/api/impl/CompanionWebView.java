/*
 * Shows a companion ad in a WebView. The constructor enables multiple windows and attaches a
 * CompanionChromeClient bound to the event dispatcher. It then loads the content as inline HTML or
 * as a URL, chosen by companion type. Any other type throws IllegalArgumentException.
 */
package ads.api.impl;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import ads.api.impl.ad.CompanionRequest;

/**
 * WebView that shows an HTML or IFrame companion ad.
 */
public class CompanionWebView extends WebView {

  public CompanionWebView(
      Context context, AdEventDispatcher eventDispatcher, CompanionRequest companion) {
    super(context);
    WebSettings settings = getSettings();
    // Without multiple-window support, WebView does not call the chrome client's onCreateWindow
    // when the page opens a new window.
    settings.setSupportMultipleWindows(true);
    setWebChromeClient(new CompanionChromeClient(this, context, eventDispatcher));
    if (companion.getCompanionType() == CompanionRequest.CompanionType.Html) {
      loadData(companion.getContent(), "text/html", null);
    } else if (companion.getCompanionType() == CompanionRequest.CompanionType.IFrame) {
      loadUrl(companion.getContent());
    } else {
      throw new IllegalArgumentException(
          "Companion type "
              + companion.getCompanionType()
              + " is not valid for a CompanionWebView");
    }
  }
}
