// Stand-in for the DAP weather SDK, which is not served: it shows nothing and keeps what it is told.
package com.daps.weather.notification;

import android.content.Context;

/**
 * The weather notification's settings. They are kept; no notification is posted.
 */
public class DapWeatherNotification {

    private static DapWeatherNotification instance;

    private boolean ongoing;

    private boolean pushElevatingTemperature;

    private boolean pushTodayTomorrowWeather;

    private DapWeatherNotification() {
    }

    // Taken by BaiduAdInitializer for the one notification settings object.
    public static synchronized DapWeatherNotification getInstance(Context context) {
        if (instance == null) {
            instance = new DapWeatherNotification();
        }
        return instance;
    }

    // Taken for making the weather notification one the user can't swipe away.
    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    // Taken for pushing a notice when the temperature rises.
    public void setPushElevatingTemperature(boolean push) {
        this.pushElevatingTemperature = push;
    }

    // Taken for pushing today's and tomorrow's weather.
    public void setPushTodayTomorrowWeather(boolean push) {
        this.pushTodayTomorrowWeather = push;
    }
}
