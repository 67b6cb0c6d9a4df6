/*
 * Immutable value pairing an app version with a non-null package name as a MarketAppInfo. equals
 * accepts any MarketAppInfo with the same version and package name, and hashCode mixes both
 * fields, so equal values hash alike.
 */
package ads.api.impl;

final class PackageVersionInfo extends PlatformInfo.MarketAppInfo {

    private final int appVersion;
    private final String packageName;

    PackageVersionInfo(int appVersion, String packageName) {
        this.appVersion = appVersion;
        // Rejecting null here lets equals and hashCode call methods on packageName without checks.
        if (packageName == null) {
            throw new NullPointerException("Null packageName");
        }
        this.packageName = packageName;
    }

    @Override
    public int getAppVersion() {
        return appVersion;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PlatformInfo.MarketAppInfo) {
            PlatformInfo.MarketAppInfo that = (PlatformInfo.MarketAppInfo) o;
            return (this.appVersion == that.getAppVersion())
                    && (this.packageName.equals(that.getPackageName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is folded in by multiplying by 1000003 and then XORing. For version 1 this
        // gives 1*1000003 = 1000003, then 1000003^1 = 1000002, before the name is mixed in.
        h *= 1000003;
        h ^= appVersion;
        h *= 1000003;
        h ^= packageName.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "MarketAppInfo{"
                + "appVersion=" + appVersion + ", "
                + "packageName=" + packageName
                + "}";
    }

}
