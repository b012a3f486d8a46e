// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.core;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.library.ad.log.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One request over a set of sources: preload them into the cache, or show the first that fills.
 */
public class AdRequest {

    public interface Listener {
        default void onStart() {
        }

        default void onLoaded() {
        }

        default void onShown() {
        }

        default void onClicked() {
        }

        default void onFailed() {
        }
    }

    private final List<AdSource> sources;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ViewGroup container;

    private Listener listener = new Listener() {
    };

    private int next;

    private final BaseAdLoader.AdEventListener events = new BaseAdLoader.AdEventListener() {
        @Override
        public void onAdClick(int index) {
            listener.onClicked();
        }

        @Override
        public void onAdShow(int index) {
            AdLogger.log("ad " + index + " opened");
        }
    };

    private final BaseAdView.Listener viewListener = new BaseAdView.Listener() {
        @Override
        public void onAdClicked(String name) {
            listener.onClicked();
        }
    };

    AdRequest(List<AdSource> sources) {
        this.sources = new ArrayList<AdSource>(sources);
        // Highest priority first; equal ones keep the given order.
        Collections.sort(this.sources, new Comparator<AdSource>() {
            @Override
            public int compare(AdSource a, AdSource b) {
                return Integer.compare(b.priority, a.priority);
            }
        });
    }

    public AdRequest setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public AdRequest setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * True loads every source not yet cached into the cache and shows nothing; false shows.
     */
    public void preload(boolean cacheOnly) {
        if (!cacheOnly) {
            show();
            return;
        }
        for (final AdSource source : sources) {
            if (AdManager.isLoaded(source.adId)) {
                continue;
            }
            load(source, new AdSource.LoadCallback() {
                @Override
                public void onResult(List<?> ads) {
                    if (ads != null) {
                        source.cache(ads);
                    }
                }
            });
        }
    }

    /**
     * Shows a cached result if a source has one, else loads the sources one by one.
     */
    public void show() {
        listener.onStart();
        for (AdSource source : sources) {
            AdManager.Cached cached = AdManager.take(source.adId);
            if (cached != null) {
                // The SDK objects still report to the loader that loaded them.
                cached.loader.adEventListener = events;
                if (display(source, cached.ads)) {
                    return;
                }
            }
        }
        next = 0;
        loadNext();
    }

    private void loadNext() {
        if (next >= sources.size()) {
            listener.onFailed();
            return;
        }
        final AdSource source = sources.get(next++);
        load(source, new AdSource.LoadCallback() {
            @Override
            public void onResult(List<?> ads) {
                if (ads == null || !display(source, ads)) {
                    loadNext();
                }
            }
        });
    }

    /**
     * Loads the source within its timeout; past it the load is dropped and counts as no fill.
     */
    private void load(final AdSource source, final AdSource.LoadCallback callback) {
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                AdLogger.log(source.adId + " timed out");
                source.cancel();
                callback.onResult(null);
            }
        };
        handler.postDelayed(timeout, source.timeout);
        source.load(new AdSource.LoadCallback() {
            @Override
            public void onResult(List<?> ads) {
                handler.removeCallbacks(timeout);
                callback.onResult(ads);
            }
        });
    }

    private boolean display(AdSource source, List<?> ads) {
        if (!source.display(container, ads, events, viewListener)) {
            return false;
        }
        listener.onLoaded();
        listener.onShown();
        return true;
    }
}
