// Stand-in for the DAP weather SDK, which is not served: it shows nothing and keeps what it is told.
package com.daps.weather;

import android.content.Context;

/**
 * The weather service set-up.
 */
public class DapWeather {

    // Taken by BaiduAdInitializer for starting the weather service with its app id; there is no service here.
    public static void init(Context context, int appId) {
    }
}
