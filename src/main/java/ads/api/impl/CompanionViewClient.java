package ads.api.impl;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CompanionViewClient extends WebViewClient {

  final CompanionChromeClient chromeClient;

  CompanionViewClient(CompanionChromeClient chromeClient) {
    this.chromeClient = chromeClient;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // The URL is opened through the dispatcher instead of in this WebView.
    chromeClient.dispatcher.openUrl(url);
    // Returning true stops the WebView from loading the URL.
    return true;
  }
}
