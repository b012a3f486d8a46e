package com.xy.superbooster.ui.materialanimatedswitch.observer;

import java.util.Observable;

/**
 * This is an observer for the progress animation.
 * <p/>
 * Observers are notified whenever the progress changes; the limit is only stored.
 * <p/>
 * 这是一个对进度动画的观察者.
 * 进度改变时通知观察者, 限度只做保存.
 */
public class ProgressObservable extends Observable {
    private int progress;
    private int limit;


    public int getProgress() {
        return progress;
    }

    /**
     * Every call notifies observers, even with an unchanged value. setChanged must come first, or
     * notifyObservers does nothing.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        setChanged();
        notifyObservers();
    }


    /**
     * Only stored. Observers are not notified when the limit changes.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
