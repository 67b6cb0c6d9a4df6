package ads.api.impl;

import android.util.Log;
import lib.core.ads.media.sdk.api.player.ContentProgressProvider;
import lib.core.ads.media.sdk.api.player.VideoProgressUpdate;

public class ContentProgressTracker extends AdsCallbacks {

  /** A reference to the Content Progress Provider. */
  protected final ContentProgressProvider progressProvider;

  public ContentProgressTracker(
      ContentProgressProvider progressProvider, long timeoutMs) {
    super(timeoutMs);
    this.progressProvider = progressProvider;
  }

  /**
   * Returns the provider's progress, or VIDEO_TIME_NOT_READY with a warning when it returns null.
   */
  @Override
  public VideoProgressUpdate getContentProgress() {
    // The provider must not be null; otherwise this call throws.
    VideoProgressUpdate result = progressProvider.getContentProgress();
    if (result == null) {
      Log.w(
          "IMASDK", "ContentProgressProvider.getContentProgress() is null. "
              + "Use VideoProgressUpdate.VIDEO_TIME_NOT_READY instead.");
      // The NOT_READY constant is returned instead of null, so callers never receive null.
      result = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }
    return result;
  }
}
