/*
 * Asks the system which app is in front and which app processes are running. isTopApp and
 * getTopPackageName read ActivityManager's running tasks, and isTopApp also consults isInCall,
 * which queries the telephony service binder directly. getRunningAppGroups walks the running
 * processes, drops some packages and merges the rest into one AppProcessGroup per package.
 */
package com.app.green;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sysinfo.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zensaro.appmanager.utils.Logger;

public class ProcessUtils {

    private static final String TAG = ProcessUtils.class.getSimpleName();

    /**
     * 判断指定应用是否处于前台；应用持有 DISABLE_KEYGUARD 权限或正在通话时，向下多检查相应层数的任务
     */
    public static boolean isTopApp(String app, Context context) {
        boolean ret = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most three tasks are fetched, enough for a maxSize of up to 2.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(3);

        String topPkgName = tasks.get(0).topActivity.getPackageName();

        if (!topPkgName.equals(app)) {
            int maxSize = 0;

            if (com.ixvitro.appkiller.PermissionChecker.hasPermission(context, app,
                    Manifest.permission.DISABLE_KEYGUARD)) {
                maxSize++;
            }
            if (isInCall()) {
                maxSize++;
            }

            // Only the task at index maxSize is compared, not the ones in between. Example: the
            // app holds DISABLE_KEYGUARD and a call is active, so maxSize is 2 and only the third
            // task counts; with neither, maxSize stays 0 and the result is false.
            if (maxSize > 0 && tasks.size() > maxSize
                    && tasks.get(maxSize).topActivity.getPackageName().equals(app)) {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Any non-idle call state, ringing or off hook, counts; a missing service gives false, and so
     * does a RemoteException, which is logged.
     */
    private static boolean isInCall() {
        boolean ret = false;
        try {
            ITelephony telephony = ITelephony.Stub.asInterface(ServiceManager
                    .checkService(Context.TELEPHONY_SERVICE));
            if (telephony != null) {
                if (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    ret = true;
                }
            }
        } catch (RemoteException e) {
            Logger.logError(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Returns null when there is no ActivityManager, when getRunningTasks throws or when it lists
     * no task.
     */
    public static String getTopPackageName(Context ctx) {
        String ret = null;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> running = null;
        if (am != null) {
            try {
                running = am.getRunningTasks(1);
            } catch (Exception e) {
            }
            if (running != null && running.size() > 0) {
                ret = running.get(0).topActivity.getPackageName();
            }
        }
        return ret;
    }

    /**
     * 获取正在运行的应用进程并按应用分组，排除桌面、输入法及本应用的进程
     */
    public static List getRunningAppGroups(Context ctx) {
        // A raw list whose elements are AppProcessGroup, in order of each package's first process.
        List groups = new ArrayList();

        ActivityManager am = (ActivityManager) ctx.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        PackageManager pm = ctx.getPackageManager();

        String home_launcher = SystemInfo.getHomePackage(ctx);
        List<String> ime_pkg = SystemInfo.getInputMethodPackages(ctx);

        AppNameResolver resolver = null;
        try {
            resolver = new AppNameResolver(ctx);
            for (ActivityManager.RunningAppProcessInfo info : processes) {

                if (info.pkgList.length == 0) {
                    continue;
                }
                // Only the first package of a process is used, so a process shared by several
                // packages goes to the first one's group.
                String pkgName = info.pkgList[0];

                if (pkgName.equals(home_launcher) || ime_pkg.contains(pkgName)
                        || info.pid == android.os.Process.myPid()) {
                    continue;
                }
                ApplicationInfo appInfo = null;
                try {
                    appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (appInfo == null) {
                    continue;
                }
                // Type 1 apps are always kept; others are dropped when the resolver reports ztype
                // 2.
                int type = com.ixvitro.appkiller.AppTypeHelper.getAppType(appInfo);
                if (type != 1) {
                    if (resolver.lookup(pkgName).ztype == 2) {
                        continue;
                    }
                }

                boolean hasAdded = false;

                // A linear search keeps one group per package name; a later process of the same
                // package joins the existing group.
                for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
                    AppProcessGroup group = (AppProcessGroup) iterator.next();
                    if (group.appInfo.packageName.equals(appInfo.packageName)) {
                        group.processes.add(info);
                        hasAdded = true;
                        break;
                    }
                }

                if (!hasAdded) {
                    AppProcessGroup group = new AppProcessGroup();
                    group.appInfo = appInfo;
                    group.processes = new ArrayList();
                    group.processes.add(info);
                    groups.add(group);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null process list, ends the walk; the groups
            // built so far are returned and the resolver is closed in finally.
            Logger.logError(TAG, e.toString());
        } finally {
            if (resolver != null) {
                resolver.close();
            }
        }

        return groups;
    }

}
