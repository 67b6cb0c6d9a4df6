package ads.api.impl;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class CompanionChromeClient extends WebChromeClient {

  final Context context;
  final AdEventDispatcher dispatcher;

  CompanionChromeClient(
      CompanionWebView view, Context context, AdEventDispatcher eventDispatcher) {
    this.context = context;
    this.dispatcher = eventDispatcher;
  }

  @Override
  public boolean onCreateWindow(
      WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    // Hands a fresh WebView to the new window; the URL it would load is passed to the dispatcher.
    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    // A new WebView is created for each window request and not added to any layout.
    transport.setWebView(new WebView(context));
    transport.getWebView().setWebViewClient(new CompanionViewClient(this));
    // Sending the message completes the handoff, and returning true reports that a window was
    // made.
    resultMsg.sendToTarget();
    return true;
  }
}
