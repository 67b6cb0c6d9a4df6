/*
 * Sends a contentTimeUpdate event through the dispatcher only when the playhead has passed a cue
 * point since the previous update, moving forward or backward. The last seen time is kept between
 * calls as shared state.
 */
package ads.api.impl;

import lib.core.ads.media.sdk.api.player.VideoProgressUpdate;

import java.util.SortedSet;

public class ContentTimeUpdater implements AdsCallbacks.AdsUiListener {

  private float lastTime = 0F;
  private AdEventDispatcher listener;
  private String contentId;
  private final SortedSet<Float> cuePoints;

  /** Creates a new ContentTimeUpdater instance. */
  public ContentTimeUpdater(
      AdEventDispatcher listener, SortedSet<Float> cuePoints, String contentId) {
    this.listener = listener;
    this.contentId = contentId;
    this.cuePoints = cuePoints;
  }

  /** Dispatches a content time update when a cue point was passed since the last update. */
  @Override
  public void onContentTimeUpdate(VideoProgressUpdate adEvent) {
    // Null updates and updates with a negative duration are skipped and leave lastTime unchanged.
    if (adEvent != null && !(adEvent.getDuration() < 0F)) {
      SortedSet<Float> cuePointsInView = getCuePointsBetween(adEvent.getCurrentTime());
      boolean dispatchEvent = !cuePointsInView.isEmpty();
      lastTime = adEvent.getCurrentTime();
      if (dispatchEvent) {
        listener.dispatch(
            new AdEventMessage(
                AdEventMessage.EventCategory.contentTimeUpdate,
                AdEventMessage.EventAction.contentTimeUpdate,
                contentId, adEvent)
        );
      }
    }
  }

  /**
   * subSet includes the lower bound and excludes the upper. With cue points {10, 20} and lastTime
   * 5, time 10 checks [5,10), which is empty, while time 15 checks [5,15) and finds 10. Equal
   * times give an empty set.
   */
  private SortedSet<Float> getCuePointsBetween(float time) {
    if (lastTime < time) {
      return cuePoints.subSet(Float.valueOf(lastTime), Float.valueOf(time));
    } else {
      return cuePoints.subSet(Float.valueOf(time), Float.valueOf(lastTime));
    }
  }
}
