/*
 * Initializes the DuAd network, the weather module and its notification at app start.
 * readAssetText loads each JSON config from assets into a string and closes the stream through
 * closeQuietly. DuAdNetwork.init is called twice, first with ad_config.json and then with
 * baidu_native_ad_config.json. Both calls pass the application singleton, so
 * SuperBoosterApplication must have set its instance first.
 */
package com.xy.superbooster.ad.baidu;

import android.content.Context;

import com.daps.weather.DapWeather;
import com.daps.weather.floatdisplay.FloatDisplayController;
import com.daps.weather.notification.DapWeatherNotification;
import com.duapps.ad.base.DuAdNetwork;
import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.util.Preferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public class BaiduAdInitializer {

    private static String adConfigFileName = "ad_config.json";

    private static String baiduConfigFileName = "baidu_native_ad_config.json";
    
    private static String readAssetText(Context ctx, String fileName) {

        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        byte[] buffer = new byte[4096];
        int len = 0;
        try {
            in = new BufferedInputStream(ctx.getAssets().open(fileName));
            // Loops until read returns -1 at end of stream. On an IOException the caller gets
            // whatever was read so far, which is empty if the open failed.
            while ((len = in.read(buffer)) > 0) {
                baout.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        // Decodes the bytes with the platform default charset.
        return baout.toString();
    }

    public static void initAdSdks(Context context) {
        // 百度DAP初始化
        DuAdNetwork.init(SuperBoosterApplication.getInstance(), readAssetText(context, adConfigFileName));

        DapWeather.init(SuperBoosterApplication.getInstance(), 139048);
        // The floating search window is shown or hidden from the stored weather-floating
        // preference on each start.
        FloatDisplayController.setFloatSerachWindowIsShow(context, Preferences.isWeatherFloating());
        DapWeatherNotification weatherNotification = DapWeatherNotification.getInstance(context);
        weatherNotification.setOngoing(true);
        weatherNotification.setPushElevatingTemperature(true);
        weatherNotification.setPushTodayTomorrowWeather(true);

        // 百度native广告初始化
        DuAdNetwork
                .init(SuperBoosterApplication.getInstance(), readAssetText(context, baiduConfigFileName));
    }
    
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
