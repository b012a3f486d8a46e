// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.core;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes requests and keeps the preloaded results, one per ad id, until they expire or are shown.
 */
public class AdManager {

    private static final Map<String, Cached> cache = new HashMap<String, Cached>();

    public static AdRequest request(List<AdSource> sources) {
        return new AdRequest(sources);
    }

    public static AdRequest request(AdSource... sources) {
        return new AdRequest(Arrays.asList(sources));
    }

    /**
     * True while an unexpired result for the id is cached.
     */
    public static boolean isLoaded(String adId) {
        return fresh(adId) != null;
    }

    static void put(String adId, BaseAdLoader<?> loader, List<?> ads, long cacheTime) {
        cache.put(adId, new Cached(loader, ads, SystemClock.elapsedRealtime() + cacheTime));
    }

    /**
     * Takes the unexpired result for the id out of the cache, or null.
     */
    static Cached take(String adId) {
        Cached cached = fresh(adId);
        cache.remove(adId);
        return cached;
    }

    private static Cached fresh(String adId) {
        Cached cached = cache.get(adId);
        if (cached != null && SystemClock.elapsedRealtime() >= cached.expiresAt) {
            cache.remove(adId);
            cached = null;
        }
        return cached;
    }

    static final class Cached {
        final BaseAdLoader<?> loader;
        final List<?> ads;
        final long expiresAt;

        Cached(BaseAdLoader<?> loader, List<?> ads, long expiresAt) {
            this.loader = loader;
            this.ads = ads;
            this.expiresAt = expiresAt;
        }
    }
}
