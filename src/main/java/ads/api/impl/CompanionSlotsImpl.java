package ads.api.impl;

import android.view.ViewGroup;
import lib.core.ads.media.sdk.api.AdContainer;
import lib.core.ads.media.sdk.api.CompanionSlot;
import lib.core.common.collect.maps.MapBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class CompanionSlotsImpl implements AdContainer {

  /**
   * Static and never reset, so ids keep rising across all instances, for example compSlot_0,
   * compSlot_1, and so on.
   */
  private static int slotCounter;

  private ViewGroup adContainer;

  private Collection<CompanionSlot> companionSlots = Collections.emptyList();

  /** Slots keyed by a generated id, built on first use. */
  private Map<String, CompanionSlot> slotMap = null;

  @Override
  public ViewGroup getAdContainer() {
    return adContainer;
  }

  @Override
  public void setAdContainer(ViewGroup adContainer) {
    this.adContainer = adContainer;
  }

  public void setCompanionSlots(Collection<CompanionSlot> companionSlots) {
    this.companionSlots = companionSlots;
  }

  /**
   * Builds the id-to-slot map on the first call, skipping null slots. Ids come from a counter
   * shared by all instances.
   */
  public Map<String, CompanionSlot> getCompanionSlotMap() {
    // Built only once; if the slots change afterwards, the map does not.
    if (null == slotMap) {
      MapBuilder<String, CompanionSlot> slotBuilder = new MapBuilder<>();
      for (CompanionSlot slot : companionSlots) {
        if (null != slot) {
          // Null slots use no id, so three slots with one null use two counter values.
          slotBuilder.put("compSlot_" + slotCounter++, slot);
        }
      }
      slotMap = slotBuilder.build();
    }
    return slotMap;
  }
}
