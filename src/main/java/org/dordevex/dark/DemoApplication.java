/*
 * Holds app-wide playback and settings helpers. onCreate sets the user agent that
 * buildHttpDataSourceFactory hands to each HTTP source. buildDataSourceFactory wraps that HTTP
 * source in a factory that reads through an on-disk cache, which is created once and reused.
 * getTimeShiftMillis turns the "time_shift" preference into a signed hour offset in milliseconds.
 * The cache, its folder and the preference helper are each created lazily on first use and then
 * kept in fields.
 */
package org.dordevex.dark;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class DemoApplication extends Application {
    /**
     * Arguments in order: the cache, the upstream source for data not in the cache, a file source
     * for reading cached data, a null sink factory, flags and a null event listener. With no sink
     * the cache is only read, never written. FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error
     * fall back to the upstream source for the rest of the request.
     */
    private static CacheDataSourceFactory createCacheDataSourceFactory(DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSourceFactory(), null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    /**
     * Created by getDownloadCache and kept for the life of the application.
     */
    private Cache downloadCache;
    /**
     * Chosen once by getDownloadDirectory: the external app files folder, or the internal files
     * folder when that is unavailable.
     */
    private File externalFilesDir;
    /**
     * Null until onCreate runs; an HTTP factory built before then would get a null agent.
     */
    protected String userAgent;
    private PrefsHelper settings = null;

    public DataSource.Factory buildDataSourceFactory() {
        // Each call builds new factory objects, but they all share the single cache from
        // getDownloadCache. DefaultDataSourceFactory also serves local file, asset and content
        // URIs, using the HTTP factory only for network ones.
        return createCacheDataSourceFactory(new DefaultDataSourceFactory(this, buildHttpDataSourceFactory()), getDownloadCache());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Uses the userAgent set in onCreate.
        return new DefaultHttpDataSourceFactory(this.userAgent);
    }

    /**
     * Created lazily on first call; unlike getDownloadCache, this getter is not synchronized.
     */
    private PrefsHelper getSettings() {
        if (this.settings == null) {
            this.settings = new PrefsHelper(getApplicationContext());
        }
        return this.settings;
    }

    /**
     * Synchronized so concurrent first calls cannot build two SimpleCache objects, since only one
     * may use a given folder at a time. NoOpCacheEvictor removes nothing, so stored data stays
     * until it is deleted by other means.
     */
    private synchronized Cache getDownloadCache() {
        if (this.downloadCache == null) {
            this.downloadCache = new SimpleCache(new File(getDownloadDirectory(), "downloads"), new NoOpCacheEvictor());
        }
        return this.downloadCache;
    }

    private File getDownloadDirectory() {
        if (this.externalFilesDir == null) {
            // getExternalFilesDir returns null when shared storage is not available, hence the
            // fallback to the internal folder.
            this.externalFilesDir = getExternalFilesDir(null);
            if (this.externalFilesDir == null) {
                this.externalFilesDir = getFilesDir();
            }
        }
        return this.externalFilesDir;
    }

    /**
     * Returns the offset in milliseconds for the "time_shift" preference; a missing or
     * unrecognised value gives 0. The first switch turns the text into an index, and the second
     * turns that index into hours.
     */
    public long getTimeShiftMillis() {
        byte value;
        String timeShift = getSettings().getPref("time_shift");
        if (timeShift == null) {
            return 0;
        }
        // "0".."29" map to an offset of -12..+17 hours, "12" being no shift
        switch (timeShift.hashCode()) {
            // Example: "0" hashes to 48 and becomes index 12, which the second switch turns into
            // -12 hours.
            case 48:
                if (timeShift.equals("0")) {
                    value = 12;
                    break;
                }
                value = -1;
                break;
            case 49:
                if (timeShift.equals("1")) {
                    value = 11;
                    break;
                }
                value = -1;
                break;
            case 50:
                if (timeShift.equals("2")) {
                    value = 10;
                    break;
                }
                value = -1;
                break;
            case 51:
                if (timeShift.equals("3")) {
                    value = 9;
                    break;
                }
                value = -1;
                break;
            case 52:
                if (timeShift.equals("4")) {
                    value = 8;
                    break;
                }
                value = -1;
                break;
            case 53:
                if (timeShift.equals("5")) {
                    value = 7;
                    break;
                }
                value = -1;
                break;
            case 54:
                if (timeShift.equals("6")) {
                    value = 6;
                    break;
                }
                value = -1;
                break;
            case 55:
                if (timeShift.equals("7")) {
                    value = 5;
                    break;
                }
                value = -1;
                break;
            case 56:
                if (timeShift.equals("8")) {
                    value = 4;
                    break;
                }
                value = -1;
                break;
            case 57:
                if (timeShift.equals("9")) {
                    value = 3;
                    break;
                }
                value = -1;
                break;
            // Two-digit labels follow the same hashing: "10" hashes to 31 * 49 + 48 = 1567.
            case 1567:
                if (timeShift.equals("10")) {
                    value = 2;
                    break;
                }
                value = -1;
                break;
            case 1568:
                if (timeShift.equals("11")) {
                    value = 1;
                    break;
                }
                value = -1;
                break;
            case 1569:
                // "12" becomes index 0, which has no case below and so yields no shift.
                if (timeShift.equals("12")) {
                    value = 0;
                    break;
                }
                value = -1;
                break;
            // From "13" upward the index equals the text, and the second switch subtracts 12 to
            // get positive hours.
            case 1570:
                if (timeShift.equals("13")) {
                    value = 13;
                    break;
                }
                value = -1;
                break;
            case 1571:
                if (timeShift.equals("14")) {
                    value = 14;
                    break;
                }
                value = -1;
                break;
            case 1572:
                if (timeShift.equals("15")) {
                    value = 15;
                    break;
                }
                value = -1;
                break;
            case 1573:
                if (timeShift.equals("16")) {
                    value = 16;
                    break;
                }
                value = -1;
                break;
            case 1574:
                if (timeShift.equals("17")) {
                    value = 17;
                    break;
                }
                value = -1;
                break;
            case 1575:
                if (timeShift.equals("18")) {
                    value = 18;
                    break;
                }
                value = -1;
                break;
            case 1576:
                if (timeShift.equals("19")) {
                    value = 19;
                    break;
                }
                value = -1;
                break;
            case 1598:
                if (timeShift.equals("20")) {
                    value = 20;
                    break;
                }
                value = -1;
                break;
            case 1599:
                if (timeShift.equals("21")) {
                    value = 21;
                    break;
                }
                value = -1;
                break;
            case 1600:
                if (timeShift.equals("22")) {
                    value = 22;
                    break;
                }
                value = -1;
                break;
            case 1601:
                if (timeShift.equals("23")) {
                    value = 23;
                    break;
                }
                value = -1;
                break;
            case 1602:
                if (timeShift.equals("24")) {
                    value = 24;
                    break;
                }
                value = -1;
                break;
            case 1603:
                if (timeShift.equals("25")) {
                    value = 25;
                    break;
                }
                value = -1;
                break;
            case 1604:
                if (timeShift.equals("26")) {
                    value = 26;
                    break;
                }
                value = -1;
                break;
            case 1605:
                if (timeShift.equals("27")) {
                    value = 27;
                    break;
                }
                value = -1;
                break;
            case 1606:
                if (timeShift.equals("28")) {
                    value = 28;
                    break;
                }
                value = -1;
                break;
            case 1607:
                if (timeShift.equals("29")) {
                    value = 29;
                    break;
                }
                value = -1;
                break;
            default:
                value = -1;
                break;
        }
        // Index 1..12 gives -1..-12 hours and 13..29 gives +1..+17; index 0 and -1 fall to the
        // default and return 0.
        switch (value) {
            case 1:
                value = -1;
                // The product is computed in int and widened afterwards. The largest magnitude, 17
                // * 3,600,000 = 61,200,000, fits in an int.
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 2:
                value = -2;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 3:
                value = -3;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 4:
                value = -4;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 5:
                value = -5;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 6:
                value = -6;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 7:
                value = -7;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 8:
                value = -8;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 9:
                value = -9;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 10:
                value = -10;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 11:
                value = -11;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            // Example: index 12 (text "0") gives -12 * 3,600,000 = -43,200,000 ms.
            case 12:
                value = -12;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 13:
                value = 1;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 14:
                value = 2;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 15:
                value = 3;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 16:
                value = 4;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 17:
                value = 5;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 18:
                value = 6;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 19:
                value = 7;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            // Example: "20" stays index 20 and becomes +8 hours, 28,800,000 ms.
            case 20:
                value = 8;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 21:
                value = 9;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 22:
                value = 10;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 23:
                value = 11;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 24:
                value = 12;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 25:
                value = 13;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 26:
                value = 14;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 27:
                value = 15;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 28:
                value = 16;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            case 29:
                value = 17;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
            // Reached for index 0 (text "12") and -1 (any other text), both giving 0 ms.
            default:
                value = 0;
                return Long.valueOf(((long) ((value * 60 * 60) * 1000)));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so factories built from
        // activities already see this value.
        this.userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
    }
}
