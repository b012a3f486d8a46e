// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.core;

import android.view.ViewGroup;

import java.util.List;

/**
 * One ad unit as a request sees it: its id and how it is to be loaded, cached and shown.
 */
public abstract class AdSource {

    static final long DEFAULT_CACHE_TIME = 3600 * 1000L;

    static final long DEFAULT_TIMEOUT = 10 * 1000L;

    protected final String adId;

    long cacheTime = DEFAULT_CACHE_TIME;

    long timeout = DEFAULT_TIMEOUT;

    int priority;

    Class<? extends BaseAdView<?>> viewClass;

    public AdSource(String adId) {
        this.adId = adId;
    }

    /**
     * How long a preloaded result stays usable, in ms.
     */
    public AdSource setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /**
     * How long a load of this source may take before it counts as no fill, in ms.
     */
    public AdSource setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Higher is tried first.
     */
    public AdSource setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The view that a result of this source is bound into; it needs a (Context) constructor.
     */
    public AdSource setViewClass(Class<? extends BaseAdView<?>> viewClass) {
        this.viewClass = viewClass;
        return this;
    }

    /**
     * Starts a load; the callback hears once, with the ads or with null when nothing filled.
     */
    abstract void load(LoadCallback callback);

    /**
     * Ends the load under way: a result that comes later is dropped.
     */
    abstract void cancel();

    /**
     * Puts the ads into the cache under adId.
     */
    abstract void cache(List<?> ads);

    /**
     * Shows the ads in the container; false when they cannot be shown.
     */
    abstract boolean display(ViewGroup container, List<?> ads,
            BaseAdLoader.AdEventListener events, BaseAdView.Listener viewListener);

    interface LoadCallback {
        void onResult(List<?> ads);
    }
}
