/*
 * Static device helpers: dp-to-pixel conversion, SDK and screen checks, memory figures, package
 * queries, and market and URL launching. Total memory is read once from /proc/meminfo when the
 * class loads and is cached in TOTAL_MEMORY. getUsedMemoryMb subtracts the live available memory
 * from that cached total, or returns the figure saved in Preferences within 20 seconds of a boost.
 * installedPackages is shared state guarded by packageLock. refreshInstalledPackages must fill it
 * before initWhiteList can add installed input methods; initWhiteList then adds fixed packages and
 * audio-capable apps to the Preferences white list.
 */
package com.xy.superbooster.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.xy.superbooster.R;
import com.xy.superbooster.SuperBoosterApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备工具
 * 设备、设备属性：版本，内存，网络，屏幕
 * 包安装列表
 * 白名单初始化
 */
public class DeviceUtils {
    /*
    * 已安装包列表的同步锁
    * */
    static Object packageLock = new Object();

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public static int getScreenWidth() {
        // Uses the application instance's display metrics, so no Context argument is needed.
        return SuperBoosterApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }


    //单位转换 dp 是设备独立用户单位，根据设备分配宽度
    //根据此方法的简化约等式，dp * density,density是密度

    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5, where plain truncation would give 4. The density comes from the system
        // resources, not from an app Context.
        return (int) (dp * displayMetrics.density + 0.5F);
    }

    /**
     * 返回设备默认状态下该单位px
     * @param dp  单位
     * @return
     */
    public static int dpToPxDefault(int dp){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setToDefaults();
        // Truncates without the 0.5 rounding step, so for the same dp the result can be one pixel
        // smaller than dpToPx.
        return (int)(displayMetrics.density *dp);
    }
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5F);
    }

    /**
     * 获取设备系统版本API，其中Build.VERSION_CODES，可查看常量
     * @return 设备版本号
     */
    public static int getSdkVersion() {
        return  Build.VERSION.SDK_INT;
    }

    /**
     * 获取可用内存
     * @param context 上下文
     * @return 可用内存
     */
    public static long getAvailableMemory(Context context) {
        /*
        * 通过ActivityManager.getMemoryInfo获取当前内存的使用状态，返回其中的可用内存。
        * */
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // availMem is in bytes. getUsedMemoryMb subtracts it from TOTAL_MEMORY, which is also in
        // bytes.
        return  memInfo.availMem;

    }


    /* 总内存，读取/proc/meminfo中的MemTotal。  */
    public static long TOTAL_MEMORY = readTotalMemory();
        
    /* 解析该行中第一个数字（单位kB），返回字节数 */
    public static long parseMemValue(byte[] buffer, int index) {
        // Three passes over one line: first find the line end, then the first digit, then the end
        // of that run of digits. For "MemTotal:  2048000 kB" the digits 2048000 are taken.
        int start, end;
        for (end = index; end < buffer.length && buffer[end] != '\n'; end++)
            ;
        for (start = index; start < end; start++) {
            if (buffer[start] >= '0' && buffer[start] <= '9') {
                break;
            }
        }
        for (index = start; index < end; index++) {
            if (buffer[index] < '0' || buffer[index] > '9') {
                break;
            }
        }
        // start equals end when the line holds no digit, and then the result is 0.
        if (start < end) {
            String str = new String(buffer, 0, start, index - start);
            // The 1024L factor widens the parsed kB value to long, so 2048000 kB becomes
            // 2097152000 bytes without int overflow.
            return Integer.parseInt(str) * 1024L;
        }
        else {
            return 0;
        }
    }
     
    
    public static void openInMarket(Context context, String packageName, String extra) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context.getApplicationContext(), R.string.send_receive_error, Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                if (DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
                    // Construct an Intent as normal
                    Uri marketUri = Uri.parse("market://details?id=" + packageName + extra);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    
                    // 查找能处理该Intent的Google Play Store界面
                    PackageManager manager = context.getPackageManager();
                    List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
                    // 此类用于检索有关单个Intent的组件的信息
                    apps = manager.queryIntentActivities(marketIntent, 0);
                    for (int i = 0; i < apps.size(); i++) {
                        // Pins the intent to an activity of the store package, so another market
                        // handler cannot take it.
                        if (apps.get(i).activityInfo.packageName.equals("com.android.vending")) {
                            // 这个类表示完整的、明确的组件名称，包括目标应用程序的包以及该包中的类的名称
                            ComponentName comp = new ComponentName("com.android.vending", apps.get(i).activityInfo.name);
                            marketIntent.setComponent(comp);
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an Activity.
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 在Google Play Store中打开应用详情
                            context.getApplicationContext().startActivity(marketIntent);
                        }
                    }
                }
                else {
                    openUrl(context, ("http://play.google.com/store/apps/details?id=" + packageName + extra));
                }
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * Returns false both when the package is missing and when the lookup throws anything.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean enabled = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getPackageInfo(packageName, 0).applicationInfo;
            if (appInfo.enabled) {
                enabled = true;
            }
        }
        catch (Exception e) {
        }
        return enabled;
    }
    
  //判断是否是系统应用
    public static boolean isSystemApp(ApplicationInfo info) {
        // Nonzero only when the FLAG_SYSTEM bit is set in flags.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    public static boolean isActivityAlive(FragmentActivity context) {
        boolean isAlive = true;
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1. Older devices fall back to the
        // support FragmentManager's destroyed flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = !context.isDestroyed();
        }
        else {
            isAlive = !(context.getSupportFragmentManager().isDestroyed());
        }
        
        return isAlive;
    }

    public static boolean isViewInDeadActivity(View view) {
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException.
        return !isActivityAlive((FragmentActivity) view.getContext());
    }
    
    /**
     * Compares bytes with chars, so only ASCII targets can match. The strict less-than means a
     * match that ends exactly at the buffer's end returns false.
     */
    public static boolean matchesAt(byte[] buffer, int index, String target) {
        boolean result = false;
        int targetLength = target.length();
        if (index + targetLength < buffer.length) {
            for (int i = 0; i < targetLength; i++) {
                if (buffer[index + i] != target.charAt(i)) 
                    return false;              
            }
            result = true;
        }
        return result;
    }

    /**
     * Reads a single chunk of at most 1024 bytes from /proc/meminfo and parses the first
     * "MemTotal" line. It returns 512 MB when the line is absent, parses to zero, or the file
     * cannot be read.
     */
    public static long readTotalMemory() {
        byte[] buffer = new byte[1024];
        int i, length;
        // 512 * 1024 * 1024 = 536870912 bytes, the fallback total.
        long totalMemory = 512L * 1024 * 1024;
        try {
            FileInputStream fis = new FileInputStream("/proc/meminfo");
            length = fis.read(buffer);
            fis.close();

            // When read returns -1 for an empty file, this loop does not run and the fallback
            // stays.
            for (i = 0; i < length; i++) {
                  if (matchesAt(buffer, i, "MemTotal")){
                      // Parsing starts at offset 7, the last letter of "MemTotal", and
                      // parseMemValue then skips ahead to the first digit on that line.
                      totalMemory = parseMemValue(buffer, i + 7);
                      if (totalMemory <= 0) {
                          totalMemory = 512L * 1024 * 1024;
                      }
                return totalMemory;
            }
            }
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
        return totalMemory;
    }
    
    /**
     * Within 20 seconds of a boost, returns the stored last-used figure if it is positive.
     * Otherwise it computes MB from bytes. For example, a total of 2097152000 and available memory
     * of 1048576000 give 1048576000 / 1048576 = 1000.
     */
    public static long getUsedMemoryMb(Context context) {
        long memUsed = 0;  
        if (isRecentlyBoosted(context)) {
            memUsed = Preferences.getLastUsedMemory();
            if (memUsed > 0) {
                return memUsed;
            }
        }
        
        memUsed = (TOTAL_MEMORY - getAvailableMemory(context)) / (1024*1024);
        return memUsed;
    }
    
    /**
     * check if package contains inputmethod 检查package中是否有输入法
     * @param context
     * @param pkg
     * @return
     */
    public static boolean hasInputMethodService(Context context, String pkg) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_SERVICES is needed to fill packageInfo.services. Without it the array is null
            // and the method returns false.
            PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;

            if (services != null) {
                for (int i = 0; i < services.length; i++) {
                    ServiceInfo info = services[i];
                    if (info.permission != null) {
                        // A service guarded by BIND_INPUT_METHOD is treated as an input method.
                        // The first such service ends the scan.
                        if (info.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void openUrl(Context context, String urlStr) {
        try {
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity context start the viewer. A missing handler or a bad
            // URL is swallowed silently.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e) {
        }
    }
    
    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True as soon as an active network is reported, without checking whether it is connected.
        return networkInfo != null;
    }
    
    /**
     * 判断设备是否亮屏
     */
    public static boolean isScreenOn() {
        boolean screenOn = false;
        PowerManager pm = (PowerManager) SuperBoosterApplication.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // isInteractive is used above KITKAT. Older releases use isScreenOn. If the
            // PowerManager is null, the result is false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                screenOn = pm.isInteractive();
            }
            else {
                screenOn = pm.isScreenOn();
            }
        }
        return screenOn;
    }

    public static boolean isRecentlyBoosted(Context context) {
        // True only when the last boost is strictly between 0 and 20000 ms in the past. A
        // never-set time of 0 gives a huge difference, and a stored time in the future gives a
        // negative one, so both are false.
        return ((System.currentTimeMillis() - Preferences.getLastBoostTime()) > 0
                && (System.currentTimeMillis() - Preferences.getLastBoostTime()) < 20000);
    }
    
    /**
     * 判断是否安装对应包名的应用
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }
    
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = null;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            // Null when the package has no launcher activity or the lookup throws.
            intent = packageManager.getLaunchIntentForPackage(packageName);
        }
        catch (Exception e) {
        }
        return intent;
    }
    
    /**
     * 包名列表信息，存储所有安装的应用信息
     */
    static List<PackageInfo> installedPackages = null;
    
    public static void refreshInstalledPackages(Context context) {
        // The old list is emptied and replaced under packageLock, so initWhiteList never iterates
        // it while it is being swapped.
        synchronized (packageLock) {
            if (installedPackages != null) {
                installedPackages.clear();
                installedPackages = null;
            }
//          获取已安装包列表信息
            installedPackages = context.getPackageManager()
                    .getInstalledPackages(0);
        }
    }
    
    public static void initWhiteList(Context context) {
        synchronized (packageLock) {
        	//添加自身程序加入到白名单
            Preferences.addSelfToWhiteList(context);
            if (installedPackages != null) {
                for (PackageInfo info : installedPackages) {
                    // Each installed package is queried separately while the lock is held, so this
                    // loop blocks refreshInstalledPackages until it finishes.
                    if (info.packageName != null && hasInputMethodService(context, info.packageName)) {
                    	//当系统中已经安装了输入法程序时，将其加入到白名单
                        Preferences.addToWhiteList(context, info.packageName);
                    }
                }
            }
        }
        //固定加入白名单的应用
        Preferences.addToWhiteList(context, "com.android.providers.drm");
        Preferences.addToWhiteList(context, "com.tencent.qqmusic");
        Preferences.addToWhiteList(context, "com.whatsapp");
        // A view intent for one internal audio item finds every activity that can open audio. Each
        // of those activities' packages is white-listed below.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"));
        List<ResolveInfo> resInfo = null;
        PackageManager pkgManager = context.getPackageManager();
        try {
            resInfo = pkgManager.queryIntentActivities(intent, 0);
        }
        catch (Exception e) {
        }
        if (resInfo != null) {
            for (ResolveInfo resolveInfo : resInfo) {
            	//能打开音频的应用加入白名单
                Preferences.addToWhiteList(context, resolveInfo.activityInfo.packageName);
            }
        }
    }
}
