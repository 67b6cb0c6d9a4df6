/*
 * Abstract settings value with TV and strict-mode flags; the annotation also lists extraParams,
 * which has no accessor here.
 */
package ads.api.impl.ad;

import lib.core.value.ValueClass;

@ValueClass(
    value = SettingsBaseValue.class,
    names = {"extraParams", "isTv", "ignoreStrictModeFalsePositives"})
public abstract class SettingsBase {

  public abstract boolean isTv();

  public abstract boolean ignoreStrictModeFalsePositives();
}
