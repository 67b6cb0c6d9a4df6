/*
 * Returns true for a null ad tag, otherwise whatever StringUtils.isTrusted reports.
 */
package ads.api.impl.util;

import lib.core.common.text.StringUtils;

public class UrlUtil {

  public static boolean isNullOrTrusted(String adTag) {
    return adTag == null || StringUtils.getInstance().isTrusted(adTag);
  }

}
