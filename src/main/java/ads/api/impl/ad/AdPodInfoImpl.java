package ads.api.impl.ad;

import lib.core.ads.media.sdk.api.AdPodInfo;

/** Information related to the series of ads in which this Ad is displayed. */
public class AdPodInfoImpl implements AdPodInfo {

  /** The total number of ads in this pod. */
  public int totalAds = 1;

  /** The position of the ad in the pod. */
  public int adPosition = 1;

  /** Whether the ad is a bumper. */
  public boolean bumper = false;

  /** The maximum duration of the pod. */
  public double maxDuration = -1;

  /** The index of this pod among all pods of the video. */
  public int podIndex;

  /** The time into the video when this pod plays. */
  public double timeOffset;

  @Override
  public int getTotalAds() {
    return totalAds;
  }

  @Override
  public int getAdPosition() {
    return adPosition;
  }

  @Override
  public boolean equals(Object obj) {
    // equals and hashCode must stay paired; both use the same helpers with no excluded fields.
    return a.a.a.a.a.b_2.a(this, obj, new String[0]);
  }

  @Override
  public int hashCode() {
    return a.a.a.a.a.c_2.a(this, new String[0]);
  }

  @Override
  public String toString() {
    return "AdPodInfo [totalAds="
        + totalAds
        + ", adPosition="
        + adPosition
        + ", isBumper="
        + bumper
        + ", maxDuration="
        + maxDuration
        + ", podIndex="
        + podIndex
        + ", timeOffset="
        + timeOffset
        + "]";
  }
}
