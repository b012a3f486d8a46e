package com.xy.superbooster.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.text.TextUtils;

import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.ui.AppItem;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Foreground service plus static helpers that list running processes and read their memory.
 */
public class MainService extends Service {
    private static ArrayList<AppItem> observers = new ArrayList();
    private static ArrayList<AppItem> pendingObservers = new ArrayList();
    /**
     * Static snapshot shared by isProcessRunning and getProcessPss, with no synchronisation.
     */
    private static List<ActivityManager.RunningAppProcessInfo> cachedProcesses;

    private void startKeepAlive() {
        // On API 18+ the inner service takes the same notification id and removes it again
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(198, new Notification());
        } else {
            startService(new Intent(this, GrayInnerService.class));
            startForeground(198, new Notification());
        }
    }

    /**
     * Returns the total PSS in kB of the first process whose name, with any ":suffix" removed,
     * equals packageName. Returns 0 if there is no match.
     */
    public static int getProcessPss(Context context, String packageName, ActivityManager activityManager) {
        if (cachedProcesses == null) {
            cachedProcesses = getRunningProcesses();
        }
        List<ActivityManager.RunningAppProcessInfo> processes = cachedProcesses;
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = processes.get(i);
            String processName = processInfo.processName;
            // For example, "com.a:remote" becomes "com.a" before comparing.
            if ((processName != null) && (!TextUtils.isEmpty(processName)) && (processName.contains(":"))) {
                processName = processName.substring(0, processName.indexOf(":"));
            }
            if ((processName != null) && (!TextUtils.isEmpty(processName)) && (processName.equals(packageName))) {
                ActivityManager manager = activityManager;
                if (activityManager == null)
                    manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int[] pids = new int[1];
                pids[0] = processInfo.pid;
                Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(pids);
                // The snapshot is dropped whether or not a match is found. It is used at most
                // once, and the next call lists processes again.
                if (cachedProcesses != null) {
                    cachedProcesses.clear();
                    cachedProcesses = null;
                }
                return memoryInfo[0].getTotalPss();
            }
        }
        if (cachedProcesses != null) {
            cachedProcesses.clear();
            cachedProcesses = null;
        }
        return 0;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        Context context = SuperBoosterApplication.getInstance();
        int sdk = android.os.Build.VERSION.SDK_INT;
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Below API 21 the system list is used. API 21 to 23 parses ps output. API 24 and above
        // derives processes from running services, so only processes with a service appear.
        if (sdk < android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = manager.getRunningAppProcesses();
        } else if (sdk >= android.os.Build.VERSION_CODES.N) {
            result = getRunningProcessesFromServices(context);
        } else {
            result = getProcessesFromShell(context);
        }
        return result;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getProcessesFromShell(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();

        StringBuffer stringBuffer = ShellSession.getInstance().exec("ps");
        String psLines[], fields[];
        psLines = stringBuffer.toString().split("\n");
        // skip first line, because it is a header
        for (int l = 1; l < psLines.length; l++) {
            fields = psLines[l].split("[\\s]+");
            // Only rows that split into exactly 9 fields are parsed. The last field is the process
            // name.
            if (fields.length != 9) {
                continue;
            }
            try {
                if (Integer.parseInt(fields[2]) <= 10 || Integer.parseInt(fields[3]) == 0) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String process_name = fields[8];
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            PackageManager pm = context.getPackageManager();
            try {
                // Only names that match an installed package are kept. processName comes from that
                // package's ApplicationInfo, not from ps.
                PackageInfo pi = pm.getPackageInfo(process_name, 0);
                processInfo.uid = pi.applicationInfo.uid;
                processInfo.processName = pi.applicationInfo.processName;
                processInfo.pid = Integer.parseInt(fields[1]);
            } catch (Exception e) {
                continue;
            }
            appProcesses.add(processInfo);
        }
        return appProcesses;
    }

    public static boolean isProcessRunning(String packageName) {
        boolean running = false;
        // Refreshes the shared snapshot. The next getProcessPss call uses it and then clears it.
        cachedProcesses = getRunningProcesses();
        for (int i = 0; i < cachedProcesses.size(); i++) {
            String processName = cachedProcesses.get(i).processName;
            if ((processName != null) && (!TextUtils.isEmpty(processName)) && (processName.contains(":")))
                processName = processName.substring(0, processName.indexOf(":"));
            if ((processName != null) && (!TextUtils.isEmpty(processName)) && (processName.equals(packageName)))
                running = true;
            if (running == true) {
                break;
            }
        }
        return running;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcessesFromServices(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE means the number of services returned is not limited.
        final List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
        List<String> runningProcesses = new ArrayList<String>();
        for (ActivityManager.RunningServiceInfo item : runningServiceInfoList) {
            String process_name = item.process;
            if (process_name.contains(":")) {
                process_name = process_name.substring(0, process_name.indexOf(":"));
            }
            // The first service seen for each stripped name wins, and its pid and uid are used.
            // pkgList holds the stripped name.
            if (Collections.frequency(runningProcesses, process_name) < 1) {
                runningProcesses.add(process_name);
                try {
                    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                    processInfo.pkgList = new String[] { process_name };
                    processInfo.pid = item.pid;
                    processInfo.processName = item.process;
                    processInfo.uid = item.uid;
                    processes.add(processInfo);
                } catch (Exception e) {
                }
            }
        }
        return processes;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MainService.class);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent. A null intent counts as command 0, so the
        // foreground start runs again.
        int command = intent != null ? intent.getIntExtra("command", 0) : 0;
        switch (command) {
            default:
                return START_NOT_STICKY;
            case 0:
                startKeepAlive();
                return START_STICKY;
        }
    }

    /**
     * Starts in the foreground with id 198, then removes that notification and stops itself.
     */
    public static class GrayInnerService extends Service {

        public IBinder onBind(Intent intent) {
            return null;
        }

        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(198, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * A single long-lived sh process. Commands are written to its stdin, and output is read until
     * the line "finish".
     */
    public static class ShellSession {

        private static ShellSession instance = null;
        private DataOutputStream stdin;
        private DataInputStream stdout;
        private Process process;

        private ShellSession() {
            ensureShell();
        }

        public synchronized static ShellSession getInstance() {
            if (instance == null) {
                instance = new ShellSession();
            }
            return instance;
        }

        public StringBuffer exec(String... commands) {
            StringBuffer output = new StringBuffer();
            ensureShell();
            if (stdin != null) {
                ShellResult result = new ShellResult();
                result.exitCode = 0;
                result.success = false;
                try {
                    for (String cmd : commands) {
                        stdin.writeBytes(cmd + "\n");
                    }
                    // marker line that tells where the command output ends
                    stdin.writeBytes("echo finish\n");
                    stdin.flush();
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));
                    // Blocks until the marker line arrives or the stream ends. stderr is included
                    // because of redirectErrorStream.
                    while ((line = reader.readLine()) != null) {
                        if (line.equals("finish")) {
                            break;
                        } else {
                            output.append(line + "\n");
                        }
                    }
                    result.exitCode = 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    result.exitCode = -1;
                } catch (IOException e) {
                    e.printStackTrace();
                    result.exitCode = 255;
                    // The shell is gone: the next call starts a new one.
                    stdin = null;
                } catch (Exception e) {
                    result.exitCode = 255;
                    e.printStackTrace();
                }
            }
            return output;
        }


        synchronized public void ensureShell() {
            try {
                if (stdin == null || stdout == null) {
                    // Runs only while a stream is null, so the shell is started at most once
                    // unless startup failed before both streams were set.
                    process = new ProcessBuilder().command("sh").redirectErrorStream(true).start();
                    stdin = new DataOutputStream(process.getOutputStream());
                    stdout = new DataInputStream(process.getInputStream());
                    // Drains any startup output up to the marker so the first exec reads only its
                    // own output.
                    stdin.writeBytes("echo finish\n");
                    stdin.flush();
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));
                    while ((line = reader.readLine()) != null) {
                        if (line.equals("finish")) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        static class ShellResult {
            int exitCode;
            boolean success;
        }
    }
}
