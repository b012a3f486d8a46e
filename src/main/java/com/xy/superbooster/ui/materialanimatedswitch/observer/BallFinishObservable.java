package com.xy.superbooster.ui.materialanimatedswitch.observer;

import java.util.Observable;

/**
 * This is an observer for the animation of the ball in the switch.
 * <p/>
 * This observer is to handle when the animation of releasing, pressing and
 * moving the ball in the switch has ended.
 * <p/>
 * 这是一个对开关中球的动画的观察者.
 * 这个观察者是为了处理释放,按下和在开关中移动球的动画已经结束的时候.
 */
public class BallFinishObservable extends Observable {
    private BallState state;

    public BallState getState() {
        return state;
    }

    /**
     * setChanged must come first, or notifyObservers does nothing. Every call notifies observers,
     * even when the state is unchanged.
     */
    public void setState(BallState state) {
        this.state = state;
        setChanged();
        notifyObservers();
    }

    public enum BallState {
        RELEASE,
        PRESS,
        MOVE
    }
}
