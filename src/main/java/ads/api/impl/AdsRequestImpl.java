/*
 * Carries one ad request: the ad tag URL, the container for ad UI, extra parameters, a content
 * progress provider, a content id, a caller-supplied context object and an activation mode. In
 * this class only the tag URL and the container have setters. The other fields are only read here,
 * so they keep their starting values (null, or UNKNOWN for the mode).
 */
package ads.api.impl;

import lib.core.ads.media.sdk.api.AdDisplayContainer;
import lib.core.ads.media.sdk.api.AdsRequest;
import lib.core.ads.media.sdk.api.player.ContentProgressProvider;
import lib.core.ads.media.sdk.internal.json.SerializedName;

import java.util.Map;

public class AdsRequestImpl implements AdsRequest {

  /** Creates a new {@link AdsRequestImpl} instance. */
  public AdsRequestImpl() {}

  /**
   * Each constant carries its serialized name, auto, click or unknown, through its annotation.
   */
  public enum ActivationMode {
    @SerializedName(value = "auto")
    AUTO,
    @SerializedName(value = "click")
    CLICK,
    @SerializedName(value = "unknown")
    UNKNOWN
  }

  private String adTagUrl;

  private ActivationMode activationMode = ActivationMode.UNKNOWN;

  private AdDisplayContainer adUiContainer;

  private Map<String, String> extraParams;

  private ContentProgressProvider contentProgressProvider;

  private String contentId;

  /**
   * Marked transient, so Java serialization leaves it out; getUserRequestContext returns whatever
   * object it holds.
   */
  private transient Object userRequestContext;

  @Override
  public String getAdTagUrl() {
    return adTagUrl;
  }

  @Override
  public Object getUserRequestContext() {
    return userRequestContext;
  }

  @Override
  public void setAdTagUrl(String url) {
    adTagUrl = url;
  }

  @Override
  public void setAdUiContainer(AdDisplayContainer context) {
    adUiContainer = context;
  }

  @Override
  public AdDisplayContainer getAdUiContainer() {
    return adUiContainer;
  }

  @Override
  public ContentProgressProvider getContentProgressProvider() {
    return contentProgressProvider;
  }

  @Override
  public Map<String, String> getExtraParams() {
    return extraParams;
  }

  @Override
  public String getContentId() {
    return contentId;
  }

  public ActivationMode getActivationMode() {
    return activationMode;
  }
}
