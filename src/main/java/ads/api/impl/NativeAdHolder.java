/*
 * Holds one AdData set at construction and returns that same reference whenever AdDataProvider
 * callers ask.
 */
package ads.api.impl;

import ads.client.media.video.sdk.api.AdData;

public class NativeAdHolder implements ads.client.media.video.sdk.api.AdDataProvider {
  private final AdData adData ;

  /**
   * Package-private, so only classes in ads.api.impl can create a holder.
   */
  NativeAdHolder(AdData inputAdData, Object controller) {
    adData = inputAdData;
  }

  @Override
  public AdData getAdData() {
    return this.adData;
  }

}
