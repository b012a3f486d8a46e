/*
 * Gets the storage used by one package through the hidden PackageManager method
 * getPackageSizeInfo, called by reflection. fetchSize only starts the request and returns. The
 * result arrives later in SizeObserver, which stores cache plus code plus data bytes on the
 * calculator. For non-system apps, SizeObserver also records that total in Preferences under the
 * package name.
 */
package com.xy.superbooster.ad.uninstall;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import java.lang.reflect.Method;

public class PackageSizeCalculator {

    /*
     * Get Package Size
     */
    private final PackageManager packageManager;

    /*
     * Package's ApplicationInfo
     */
    private ApplicationInfo appInfo;

    /*
     * Package's Name
     */
    private String packageName;

    /*
     * Package's Size
     */
    private long size;

    public boolean hasInfo = false;

    /**
     * A null info leaves hasInfo false and appInfo null. fetchSize must not be called in that
     * case, because it reads appInfo.packageName.
     */
    public PackageSizeCalculator(ApplicationInfo info) {
        packageManager = SuperBoosterApplication.getInstance().getPackageManager();
        if (null != info) {
            packageName = info.packageName;
            appInfo = info;
            hasInfo = true;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSize(long pkgSize) {
        size = pkgSize;
    }

    public long getSize() {
        return size;
    }

    /**
     * Zero counts as unknown, so each fetchSize call asks again until a positive total has been
     * stored.
     */
    public boolean hasSize() {
        return size > 0;
    }

    public void fetchSize() {
        if (!hasSize()) {
            String appPackageName = appInfo.packageName;
            try {
                Method getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfoMethod.invoke(packageManager, appPackageName, new SizeObserver(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * Get Package Size Info
     */
    class SizeObserver extends IPackageStatsObserver.Stub {

        PackageSizeCalculator mOwner;

        SizeObserver(PackageSizeCalculator owner) {
            mOwner = owner;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // Example: 2 MB of cache, 10 MB of code and 3 MB of data give 15 MB. The
            // external-storage fields of PackageStats are not counted.
            long pkgSize = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
            mOwner.setSize(pkgSize);
            if (!DeviceUtils.isSystemApp(mOwner.appInfo)) {
                Preferences.setPackageSize(mOwner.getPackageName(), mOwner.getSize());
            }
        }
    }
}
