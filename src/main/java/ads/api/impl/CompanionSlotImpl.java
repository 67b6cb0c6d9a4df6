/*
 * Reports the container view, width and height of a companion ad slot through the CompanionSlot
 * getters; the fields start null or zero.
 */
package ads.api.impl;

import android.view.ViewGroup;
import lib.core.ads.media.sdk.api.CompanionSlot;

public class CompanionSlotImpl implements CompanionSlot {

  private ViewGroup container;
  private int width;
  private int height;

  public void setAdSlotId(String adSlotId) {
  }

  @Override
  public ViewGroup getContainer() {
    return container;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getWidth() {
    return width;
  }
}
