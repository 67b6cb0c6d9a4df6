/*
 * Holds the fields describing one ad, including pod information, skippability, size, wrapper ids
 * and systems, click-through URL and duration. It exposes only a few of them through getters. No
 * code here assigns a field. Every field starts at its Java default except adPodInfo, which starts
 * as a new AdPodInfoImpl. A bare instance therefore reports a pod of one ad at position one.
 */
package ads.api.impl.ad;

import lib.core.ads.media.sdk.api.Ad;
import lib.core.ads.media.sdk.api.AdPodInfo;
import lib.core.ads.media.sdk.api.UiElement;

import java.util.Arrays;
import java.util.Set;

/**
 * A single ad and its details.
 */
public class AdImpl implements Ad {

  private Set<UiElement> uiElements;

  /** Information on the pod this ad is part of. */
  private AdPodInfoImpl adPodInfo = new AdPodInfoImpl();

  private boolean skippable;

  private String adId;

  private String title;

  private String description;

  private String contentType;

  private String[] adWrapperIds;

  private String[] adWrapperSystems;

  private String adSystem;

  private boolean linear;

  private int width;

  private int height;

  private String trafficking;

  private String clickThroughUrl;

  private double duration;

  @Override
  public AdPodInfo getAdPodInfo() {
    return adPodInfo;
  }

  @Override
  public boolean isSkippable() {
    return skippable;
  }

  public String getClickThroughUrl() {
    return clickThroughUrl;
  }

  public boolean isLinear() {
    return linear;
  }

  @Override
  public boolean equals(Object obj) {
    return a.a.a.a.a.b_2.a(this, obj, new String[0]);
  }

  @Override
  public int hashCode() {
    return a.a.a.a.a.c_2.a(this, new String[0]);
  }

  @Override
  public String toString() {
    // Arrays.toString prints the elements of each wrapper array, or "null" for a null array,
    // rather than the array identity. The trafficking field appears under the label
    // traffickingParameters.
    return "Ad [adId="
        + adId
        + ", title="
        + title
        + ", description="
        + description
        + ", contentType="
        + contentType
        + ", adWrapperIds="
        + Arrays.toString(adWrapperIds)
        + ", adWrapperSystems="
        + Arrays.toString(adWrapperSystems)
        + ", adSystem="
        + adSystem
        + ", linear="
        + linear
        + ", skippable="
        + skippable
        + ", width="
        + width
        + ", height="
        + height
        + ", traffickingParameters="
        + trafficking
        + ", clickThroughUrl="
        + clickThroughUrl
        + ", duration="
        + duration
        + ", adPodInfo="
        + adPodInfo
        + ", uiElements="
        + uiElements
        + "]";
  }
}
