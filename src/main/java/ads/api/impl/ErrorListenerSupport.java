/*
 * Keeps an ordered list of ad error listeners and passes each error event to every registered
 * listener in registration order. A listener added twice is notified twice, and
 * removeErrorListener drops only its first match.
 */
package ads.api.impl;

import lib.core.ads.media.sdk.api.AdErrorEvent;

import java.util.ArrayList;
import java.util.List;

public class ErrorListenerSupport {

  private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>(1);

  public void addErrorListener(AdErrorEvent.AdErrorListener adsLoadListener) {
    errorListeners.add(adsLoadListener);
  }

  public void notifyError(AdErrorEvent errorEvent) {
    for (AdErrorEvent.AdErrorListener loadListener : errorListeners) {
      loadListener.onAdError(errorEvent);
    }
  }

  public void removeErrorListener(AdErrorEvent.AdErrorListener adsLoadListener) {
    errorListeners.remove(adsLoadListener);
  }

  @Override
  public String toString() {
    return "ErrorListenerSupport [errorListeners=" + errorListeners + "]";
  }
}
