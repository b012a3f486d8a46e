// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.core;

import android.content.Context;
import android.view.ViewGroup;

import com.library.ad.log.AdLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the loaders for each ad network: loadAd asks the network, which answers through
 * notifyResult.
 */
public abstract class BaseAdLoader<T> extends AdSource {

    private static final String SUCCESS = "network_success";

    protected AdEventListener adEventListener;

    private PreCacheCallback<T> preCacheCallback;

    private LoadCallback callback;

    private int attempts;

    public BaseAdLoader(String adId) {
        super(adId);
    }

    /**
     * Asks the network for ads; false when no request was made, which counts as a failure.
     */
    protected abstract boolean loadAd(int index);

    /**
     * Whether a failed load is tried once more.
     */
    protected boolean shouldRetry() {
        return true;
    }

    /**
     * False for ads that show themselves through showAd rather than in a view of viewClass.
     */
    protected boolean showInContainer() {
        return true;
    }

    protected void showAd(ViewGroup container, List<T> ads) {
    }

    protected void setPreCacheCallback(PreCacheCallback<T> preCacheCallback) {
        this.preCacheCallback = preCacheCallback;
    }

    protected List<T> wrapAds(T[] ads) {
        return new ArrayList<T>(Arrays.asList(ads));
    }

    /**
     * The network's answer: "network_success" with the list from wrapAds, or a failure status
     * with the error.
     */
    protected void notifyResult(String status, Object result) {
        if (callback == null) {
            AdLogger.log(adId + ": no load waits for " + status);
            return;
        }
        if (SUCCESS.equals(status) && result instanceof List && !((List<?>) result).isEmpty()) {
            LoadCallback done = callback;
            callback = null;
            done.onResult((List<?>) result);
        } else {
            fail(status + ": " + result);
        }
    }

    @Override
    final void load(LoadCallback callback) {
        this.callback = callback;
        attempts = 0;
        request();
    }

    private void request() {
        if (!loadAd(attempts++)) {
            fail("no request made");
        }
    }

    private void fail(String reason) {
        if (callback == null) {
            return;
        }
        AdLogger.log(adId + " failed, " + reason);
        if (attempts < 2 && shouldRetry()) {
            request();
            return;
        }
        LoadCallback done = callback;
        callback = null;
        done.onResult(null);
    }

    @Override
    final void cancel() {
        callback = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    final void cache(List<?> ads) {
        if (preCacheCallback != null) {
            preCacheCallback.onBeforeCache((List<T>) ads);
        }
        AdManager.put(adId, this, ads, cacheTime);
    }

    @Override
    @SuppressWarnings("unchecked")
    final boolean display(ViewGroup container, List<?> ads, AdEventListener events,
            BaseAdView.Listener viewListener) {
        adEventListener = events;
        if (!showInContainer()) {
            showAd(container, (List<T>) ads);
            return true;
        }
        if (viewClass == null) {
            AdLogger.log(adId + " has no view class");
            return false;
        }
        BaseAdView<T> view;
        try {
            view = (BaseAdView<T>) viewClass.getConstructor(Context.class)
                    .newInstance(container.getContext());
        } catch (ReflectiveOperationException e) {
            AdLogger.log(adId + ": cannot make " + viewClass.getName() + ", " + e);
            return false;
        }
        view.name = adId;
        view.adEventListener = events;
        view.listener = viewListener;
        view.inflateLayout();
        view.bindAd((T) ads.get(0));
        container.addView(view);
        return true;
    }

    public interface PreCacheCallback<T> {
        void onBeforeCache(List<T> list);
    }

    public interface AdEventListener {
        void onAdClick(int index);

        void onAdShow(int index);
    }
}
