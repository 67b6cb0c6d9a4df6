/*
 * Holds ad rendering settings: bitrate, accepted MIME types, UI elements and a preloading flag,
 * each mapped to a serialized name by its annotation. It also holds an enabled flag for isEnabled.
 * toString reports the four mapped fields.
 */
package ads.api.impl;

import lib.core.ads.media.sdk.api.RenderingSettings;
import lib.core.ads.media.sdk.api.UiElement;
import lib.core.ads.media.sdk.internal.json.SerializedName;

import java.util.List;
import java.util.Set;

public class AdsRenderingSettingsImpl implements RenderingSettings {

  @SerializedName(value = "bitrate")
  private int bitrate = -1;

  @SerializedName(value = "mimeTypes")
  private List<String> mimeTypes = null;

  @SerializedName(value = "uiElements")
  private Set<UiElement> uiElements;

  @SerializedName(value = "enablePreloading")
  private boolean enablePreloading;

  /**
   * Has no serialized-name annotation and no setter in this class, and starts true.
   */
  private boolean enabled = true;

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public String toString() {
    return "AdsRenderingSettings [bitrate="
        + bitrate
        + ", mimeTypes="
        + mimeTypes
        + ", uiElements="
        + uiElements
        + ", enablePreloading="
        + enablePreloading
        + "]";
  }
}
