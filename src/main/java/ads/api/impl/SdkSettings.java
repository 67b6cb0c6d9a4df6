package ads.api.impl;

import android.net.Uri;

/**
 * This class holds compile-time settings for the SDK.
 */
public class SdkSettings {

  public static final Uri sdkLoaderUri =
      Uri.parse("https://imasdk.googleapis.com/native/sdkloader/native_sdk_v3.html");

  /** The minimum level that is logged. */
  public static final LogLevel defaultLogLevel = LogLevel.PROD;

  public enum LogLevel {
    VERBOSE,
    ABRIDGED,
    LIFECYCLE,
    PROD;

    /**
     * True when level is at or after the default in declaration order; with PROD, only PROD
     * qualifies.
     */
    public static boolean isAtLeast(LogLevel level) {
      return level.ordinal() >= defaultLogLevel.ordinal();
    }
  }
}
