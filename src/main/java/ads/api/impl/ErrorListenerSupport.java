package ads.api.impl;

import lib.core.ads.media.sdk.api.AdErrorEvent;

import java.util.ArrayList;
import java.util.List;

public class ErrorListenerSupport {

  /**
   * Sized for one listener; duplicates are allowed and are notified once each.
   */
  private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>(1);

  public void addErrorListener(AdErrorEvent.AdErrorListener errorListener) {
    errorListeners.add(errorListener);
  }

  public void notifyError(AdErrorEvent errorEvent) {
    // Listeners are called in the order they were added; an exception from one stops the rest.
    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
      listener.onAdError(errorEvent);
    }
  }

  public void removeErrorListener(AdErrorEvent.AdErrorListener errorListener) {
    // Removes only the first matching entry.
    errorListeners.remove(errorListener);
  }

  @Override
  public String toString() {
    return "ErrorListenerSupport [errorListeners=" + errorListeners + "]";
  }
}
