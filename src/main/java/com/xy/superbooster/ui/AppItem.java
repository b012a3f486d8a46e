/*
 * Holds one app or process entry for the list adapters. The label and icon are fetched lazily from
 * a PackageManager held in a static field, then cached on the item. Memory is drawn at random on
 * the first read and kept after that. Items sort by memory, largest first, while equals and
 * hashCode look only at uid, so compareTo returning 0 does not imply equals.
 */
package com.xy.superbooster.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.xy.superbooster.R;
import com.xy.superbooster.util.CountedStringList;
import com.xy.superbooster.util.DeviceUtils;

import java.util.HashMap;
import java.util.Random;

public class AppItem implements Comparable
{
	private Context context;
	/**
	 * Shared by every item; it is set from the first non-null context passed to getIcon or
	 * getLabel.
	 */
	private static PackageManager packageManager;

	public String packageName;
    public String label;
    public String processName;
    public int pid;
    public int uid;
    public int priority;
    private int memory;
    private Drawable icon;
    public boolean selected = false;
    public CountedStringList appLevel = new CountedStringList();

    public AppItem(Context context)
    {
        this.context = context;
    }

	public AppItem(String packageName)
	{
		this.packageName = packageName;
	}

    /**
     * Works as a set of names: only the keys matter, and every value put here is "1".
     */
    public static HashMap<String, String> systemPackages = new HashMap<String, String>();
	static
	{
		systemPackages.put("com.android.phone", "1");
		systemPackages.put("android.process.acore", "1");
		systemPackages.put("com.android.providers.telephony", "1");
		systemPackages.put("system", "1");
	}

	public int getMemory()
	{
		// Zero means not yet assigned, so calling setMemory(0) causes a new random value on the
		// next read.
		if (memory == 0)
		{
			// Random estimate scaled by total device memory
			Random generator = new Random();
			double fakeMemory;

			// After scaling by 1024, the three branches give 10240 to 51200, 10240 to 25600, and
			// 5120 to 12288. The modulo folds high draws back down, so nextInt(50) returning 45
			// gives 45 % 41 + 10 = 14.
			if (DeviceUtils.TOTAL_MEMORY / (1024 * 1024) > 1024)
			{
				fakeMemory = generator.nextInt(50) % 41 + 10;
			}
			else if (DeviceUtils.TOTAL_MEMORY / (1024 * 1024) > 512)
			{
				fakeMemory = generator.nextInt(25) % 16 + 10;
			}
			else
			{
				fakeMemory = generator.nextInt(12) % 8 + 5;
			}

			memory = (int)fakeMemory * 1024;

			setMemory(memory);
		}

        return memory;
	}

	/**
	 * Negative when the other item has less memory, so this item sorts first: 20480 against 10240
	 * gives -10240. The call also assigns random memory to either item that had none.
	 */
	public int compareByMemory(AppItem another)
	{
		return another.getMemory() - getMemory();
	}
	public Drawable getIcon(Context context){
        if (icon != null)
            return icon;

        // Returns null without caching anything, so a later call that passes a context still loads
        // the icon.
        if (context == null)
            return null;

        if (packageManager == null)
            packageManager = context.getPackageManager();

        try
        {
            icon = packageManager.getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            icon = context.getResources().getDrawable(R.drawable.default_apk);
        }

        return icon;
    }
    public void setMemory(int memory){
        this.memory = memory;
    }
    public void setLabel(String label){
        this.label = label;
    }
    public String getLabel(Context context){

        if (label != null)
            return label;

        if (context == null)
            return null;

        if (packageManager == null)
            packageManager = context.getPackageManager();

        try
        {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = packageManager.getApplicationLabel(info).toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed lookup leaves label null, so every later call tries the lookup again.
            // getIcon, by contrast, caches its default drawable.
            e.printStackTrace();
        }

        return label;
    }
	public int compareTo(Object another)
	{
		return compareByMemory((AppItem)another);
	}

 	public boolean equals(Object o)
    {
        boolean result = true;

        if (this == o)
            result = true;
        else if (o == null)
            result = false;
        else if (getClass() != o.getClass())
            result = false;
        else
        {
            // Only uid is compared, so entries for different packages that share a uid are equal.
            AppItem other = (AppItem) o;
            if (uid != other.uid)
            {
                result = false;
            }
        }

        return result;
    }

    public int hashCode()
    {
        return this.uid + 31;
    }

    public String toString()
    {
        return String.format("(:PKG_NAME '%s' :PROC_NAME '%s' :PID %d :SEL_STAT %B : APP_LEVEL '%d' : UID %d )",
                this.packageName, processName, this.pid, selected, appLevel.getCount(), this.uid);
    }
}
