package ads.api.impl;

import android.content.Context;
import android.view.ViewGroup;
import ads.api.impl.ad.AdImpl;
import ads.client.media.video.sdk.api.Ad;
import ads.client.media.video.sdk.api.AdContainer;
import ads.client.media.video.sdk.api.AdException;
import ads.client.media.video.sdk.api.events.AdEvent;

/**
 * Shows one ad at a time in the container, either as a native view or a web view, chosen by the UI
 * style.
 */
public class AdsUiManager implements AdEventSource.AdsUiListener {
  private final String adUnitId;
  private UiConfig uiConfig;
  private AdContainer container;
  private AdEventDispatcher eventDispatcher;
  private Context context;
  private VideoEventListener listener;

  private AdImpl pendingAd;
  private AdViews.NativeAdView nativeAdView;
  private AdViews.WebAdView webAdView;

  public AdsUiManager(String adUnitId,
                      UiConfig uiConfig,
                      AdEventDispatcher eventDispatcher,
                      AdContainer container,
                      Context context) throws AdException {
    // Only the native and web view styles are accepted; any other style fails here so that showAd
    // never meets a style it cannot render.
    if ((uiConfig.getUiStyle() == AdEventMessage.UiStyle.nativeUi) ||
        (uiConfig.getUiStyle() == AdEventMessage.UiStyle.webViewUi)) {
      this.uiConfig = uiConfig;
      this.eventDispatcher = eventDispatcher;
      this.context = context;
      this.adUnitId = adUnitId;
      this.container = container;
      this.listener = new VideoEventListener();
    } else {
      throw new AdException(AdException.AdPlatform.PLAY,
          AdException.ErrorCode.INTERNAL_ERROR,
          "AdsManagerUi is used for an unsupported UI style: " + uiConfig.getUiStyle());
    }
  }


  private void showAd(Ad ad) {
    // Native ad view or the web view ad view
    if (uiConfig.getUiStyle() == AdEventMessage.UiStyle.nativeUi) {
      // Create the native ad view
      AdViews.NativeAdModel adModel = AdViews.NativeAdModel.from(ad);
      nativeAdView = new AdViews.NativeAdView(context, adModel,
          eventDispatcher, adUnitId);

      // Register the native ad view to the event dispatcher
      this.eventDispatcher.addListener(nativeAdView,
          adUnitId);
      nativeAdView.setListener(listener);

      // Show the native ad view
      ViewGroup containerView = container.getView();
      nativeAdView.getView();
      // The native view is attached before bind, so the ad is bound to a view that is already in
      // the container.
      containerView.addView(nativeAdView);
      nativeAdView.bind(ad);
    } else {
      webAdView = new AdViews.WebAdView(this.eventDispatcher,
          container.getView());
      webAdView.show();
    }
  }

  /**
   * Destroys any active ad view.
   */
  public void destroy() {
    // Remove the native ad if necessary
    if (nativeAdView != null) {
      nativeAdView.destroy();
      ViewGroup containerView = container.getView();
      nativeAdView.getView();
      containerView.removeView(nativeAdView);
      nativeAdView = null;
      // Unregisters by ad unit id, undoing the addListener made in showAd.
      this.eventDispatcher.removeListener(adUnitId);
    } else if (webAdView != null) {
      webAdView.destroy();
      webAdView = null;
    }
    // Cleared on both branches, so a later loadAd will not call destroy again.
    pendingAd = null;
  }

  /**
   * Handles all AdsUiListener events.
   * @param event The event to process.
   */
  @Override
  public void onAdEvent(AdEvent event) {
    // Events reach only the native view; the web view gets nothing through this path.
    if (nativeAdView != null) {
      nativeAdView.handleEvent(event);
    }
  }

  /**
   * Informs the manager that a new ad has been loaded. Any ad that is already showing
   * is destroyed first; the new ad is only shown if it is linear.
   * @param ad The loaded ad.
   */
  public void loadAd(AdImpl ad) {
    // Destroy runs only when an ad is pending, which means whenever any view is showing.
    if (pendingAd != null) {
      destroy();
    }
    // A non-linear ad still clears the previous ad above but is never shown or stored.
    if (ad.isLinear()) {
      pendingAd = ad;
      showAd(pendingAd);
    }
  }

  /**
   * Turns native view callbacks into videoDisplay messages tagged with this ad unit id.
   */
  private class VideoEventListener implements AdViews.NativeAdView.NativeAdViewListener {
    @Override
    public void onSkip() {
      AdsUiManager.this.eventDispatcher.sendMessage(new AdEventMessage(
          AdEventMessage.EventCategory.videoDisplay,
          AdEventMessage.EventAction.skip, adUnitId));
    }

    @Override
    public void onSkipShown() {
      AdsUiManager.this.eventDispatcher.sendMessage(new AdEventMessage(
          AdEventMessage.EventCategory.videoDisplay,
          AdEventMessage.EventAction.skipShown, adUnitId));
    }

    @Override
    public void onClick() {
      AdsUiManager.this.eventDispatcher.sendMessage(new AdEventMessage(
          AdEventMessage.EventCategory.videoDisplay,
          AdEventMessage.EventAction.click, adUnitId));
    }
  }
}
