/*
 * Checks how MainService.getRunningProcesses picks its source by SDK level, and how
 * isProcessRunning and getProcessPss match package names. Each test sets SDK_INT through
 * reflection. It then feeds the ActivityManager shadow running services or processes, or, for API
 * 21 to 23, defines a ps shell function in the shared MainService.ShellSession so the reading
 * parses canned rows. PssShadow reports each queried pid as its PSS, so a PSS assertion shows
 * which pid was looked up. tearDown puts SDK_INT back and unsets ps, since both outlive a test.
 */
package com.xy.superbooster.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.xy.superbooster.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessReadingsTest.PssShadow.class)
public class ProcessReadingsTest {

    /**
     * Captured when the test instance is built, before any test overwrites it, so tearDown can
     * restore the runner's level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // The shell session is a singleton whose shell lives on after the test; without this the
        // fake ps would keep answering later readings.
        MainService.ShellSession.getInstance().exec("unset -f ps");
    }

    @Test
    public void fromApi24ListsOneProcessPerPackageOfTheRunningServices() {
        // Three services but two packages. The first service of com.a wins, keeping its full
        // process name com.a:remote and pid 11, with the name before ':' in pkgList. The later
        // com.a service is dropped.
        shadowOf(manager()).setServices(Arrays.asList(
                service("com.a:remote", 11), service("com.a", 12), service("com.b", 13)));
        List<RunningAppProcessInfo> processes = MainService.getRunningProcesses();
        assertEquals(2, processes.size());
        assertEquals("com.a:remote", processes.get(0).processName);
        assertEquals("com.a", processes.get(0).pkgList[0]);
        assertEquals(11, processes.get(0).pid);
    }

    @Test
    public void onApi21To23KeepsThePsRowsOfInstalledAppProcesses() {
        Phone.installApp("com.mail", "Mail", false);
        Phone.installApp("com.maps", "Maps", false);
        // The session's shell lives on: the reading runs this ps.
        MainService.ShellSession.getInstance().exec("ps() { printf '%s\\n'"
                + " 'USER PID PPID VSIZE RSS WCHAN PC NAME'"
                + " 'u0_a1 301 180 1024 300 f 0 S com.mail'"
                + " 'u0_a2 302 2 1024 300 f 0 S com.maps'"
                + " 'u0_a2 303 180 0 0 f 0 S com.maps'"
                + " 'u0_a3 304 180 1024 300 f 0 S com.gone'"
                + " 'u0_a2 305 180 1024 300 f 0 com.maps'; }");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        List<RunningAppProcessInfo> processes = MainService.getRunningProcesses();
        // Of the five rows only pid 301 survives. Each other row differs from it in one field: 302
        // has parent pid 2, 303 has zero VSIZE and RSS, 304's package was never installed, and 305
        // lacks the state column.
        assertEquals(1, processes.size());
        assertEquals("com.mail", processes.get(0).processName);
        assertEquals(301, processes.get(0).pid);
    }

    @Test
    public void belowApi21TakesTheSystemList() {
        // Below level 21 the shadow's process list comes back as set here, so its single entry is
        // first.
        shadowOf(manager()).setProcesses(Collections.singletonList(
                new RunningAppProcessInfo("com.c", 21, new String[] {"com.c"})));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        assertEquals("com.c", MainService.getRunningProcesses().get(0).processName);
    }

    @Test
    public void findsProcessesAndTheirPssByPackageNameWithoutSuffix() {
        // com.a runs only as com.a:remote, while com.ab merely starts with com.a. A name matches a
        // process equal to it or equal to its part before ':'.
        shadowOf(manager()).setServices(Arrays.asList(service("com.a:remote", 11), service("com.ab", 12)));
        assertTrue(MainService.isProcessRunning("com.a"));
        assertFalse(MainService.isProcessRunning("com"));
        // PSS equals the pid through PssShadow. So 11 shows com.a found com.a:remote, 12 shows
        // com.ab was not taken for com.a, and an unknown package reads 0. Both a null and a given
        // ActivityManager argument are accepted.
        assertEquals(11, MainService.getProcessPss(Phone.context(), "com.a", null));
        assertEquals(12, MainService.getProcessPss(Phone.context(), "com.ab", manager()));
        assertEquals(0, MainService.getProcessPss(Phone.context(), "com.x", null));
    }

    private static ActivityManager manager() {
        return (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Only the process name and pid are set; every other field keeps its default.
     */
    private static ActivityManager.RunningServiceInfo service(String process, int pid) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = process;
        service.pid = pid;
        return service;
    }

    /** Each process's PSS reads as its pid. */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the first pid is read, so one pid per call is assumed. The pid goes into
            // otherPss with the other PSS fields left at zero, so a total built from them equals
            // the pid.
            info.otherPss = pids[0];
            return new Debug.MemoryInfo[] {info};
        }
    }
}
