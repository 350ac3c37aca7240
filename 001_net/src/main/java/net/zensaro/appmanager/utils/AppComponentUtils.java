/*
 * Finds an app's broadcast receivers for startup-type actions, records whether each is enabled in
 * the app's extras, and switches them all together through a root shell. queryBootReceivers
 * collects receivers for every action in receiverActions, including disabled ones.
 * applyComponentStates or applyStatesToApp then store one entry per receiver class name: 1 for
 * enabled or default, 2 for anything else. toggleAppState reads app.state and those extras, builds
 * pm commands, and rewrites every extra afterwards, so the extras must be filled before a toggle.
 */
package net.zensaro.appmanager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ixvitro.root.ShellExecutor;
import com.ixvitro.root.ShellResult;
import net.zensaro.appmanager.usage.AppInfo;

public class AppComponentUtils {
    /**
     * Actions that queryBootReceivers asks for; the static block below is the only code that adds
     * to this list.
     */
    private static ArrayList receiverActions = new ArrayList();

    static {
        receiverActions.add("android.intent.action.BOOT_COMPLETED");
        // Below API level 14 the list also covers connectivity, power, phone and bluetooth
        // actions; from 14 on, only BOOT_COMPLETED is queried.
        if(Build.VERSION.SDK_INT < 14) {
            receiverActions.add("android.intent.action.USER_PRESENT");
            receiverActions.add("android.net.conn.CONNECTIVITY_CHANGE");
            receiverActions.add("android.net.wifi.WIFI_STATE_CHANGED");
            receiverActions.add("android.net.wifi.STATE_CHANGE");
            receiverActions.add("android.bluetooth.adapter.action.STATE_CHANGED");
            receiverActions.add("android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED");
            receiverActions.add("android.intent.action.NEW_OUTGOING_CALL");
            receiverActions.add("android.intent.action.PHONE_STATE");
            receiverActions.add("android.intent.action.ACTION_POWER_CONNECTED");
            receiverActions.add("android.intent.action.ACTION_POWER_DISCONNECTED");
        }
    }

    public AppComponentUtils() {
    }

    /**
     * Bulk form: each receiver's package is looked up in appList, which is keyed by package name,
     * and the receiver's state is stored under its class name. Receivers without activityInfo, or
     * whose package is not in the map, are skipped, and a null list does nothing.
     */
    public static void applyComponentStates(PackageManager pm, HashMap appList, List receivers) {
        if(receivers != null) {
            int i;
            int n = receivers.size();
            if(n >= 0) {
                for(i = 0; i < n; ++i) {
                    ActivityInfo info = ((ResolveInfo)receivers.get(i)).activityInfo;
                    if(info != null) {
                        String pkgName = info.packageName;
                        AppInfo app = (AppInfo) appList.get(pkgName);
                        if(app != null) {
                            app.putExtra(info.name, Integer.valueOf(getComponentState(info, pm)));
                        }
                    }
                }
            }

        }
    }

    /**
     * Single-app form of applyComponentStates: it keeps only receivers whose package equals
     * app.appInfo.packageName, so the same full list from queryBootReceivers can be passed for any
     * app.
     */
    public static void applyStatesToApp(PackageManager pm, AppInfo app, List receivers) {
        if(receivers != null) {
            int i;
            int n = receivers.size();
            if(n >= 0) {
                for(i = 0; i < n; ++i) {
                    ActivityInfo info = ((ResolveInfo)receivers.get(i)).activityInfo;
                    if(info != null) {
                        String pkgName = info.packageName;
                        if(app.appInfo.packageName.equals(pkgName)) {
                            app.putExtra(info.name, Integer.valueOf(getComponentState(info, pm)));
                        }
                    }
                }
            }

        }
    }

    /**
     * Maps the package manager's setting onto the two values used here: ENABLED and DEFAULT give
     * 1, and any other setting gives 2. These are the same values toggleAppState compares against
     * app.state.
     */
    private static int getComponentState(ActivityInfo info, PackageManager pm) {
        byte compState = 2;
        ComponentName compName = new ComponentName(info.packageName, info.name);
        int state = pm.getComponentEnabledSetting(compName);
        if(state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            compState = 2;
        } else {
            compState = 1;
        }

        return compState;
    }

    /**
     *  根据包名获取具体的应用信息
     * @param context
     *            Context
     * @param packageName
     *            the package name
     * @return the full information
     */
    public static AppInfo loadAppInfo(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo =
                    packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // Every boot-type receiver on the device is queried and then filtered down to this
                // package, so the new AppInfo's extras hold one entry per matching receiver.
                List receivers = queryBootReceivers(packageManager);
                AppInfo appInfo = new AppInfo(context,
                        packageInfo.applicationInfo);
                applyStatesToApp(packageManager, appInfo, receivers);
                return appInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a package that is not installed, is printed and gives null.
        return null;
    }

    /**
     * Returns true with no shell call when app.state already matches the request (1 for enabled, 2
     * for disabled). Otherwise toggleAppState flips the app to the other state. A null app gives
     * false.
     */
    public static boolean switchApp(final AppInfo app, boolean enabled) {
        if(app == null) {
            return false;
        } else {
            if(enabled && app.state == 1 || !enabled && app.state == 2) {
                return true;
            }

            return toggleAppState(app);
        }
    }

    public static boolean toggleAppState(AppInfo app) {
        String option;
        // From state 1 the receivers are disabled; from state 2 they are enabled; any other state
        // returns false before any command is built.
        if(app.state == 1) {
            option = "pm disable ";
        } else {
            if(app.state != 2) {
                return false;
            }

            option = "pm enable ";
        }

        StringBuffer cmd = new StringBuffer();
        boolean state;
        // The keys are receiver class names; this snapshot is reused after the shell call to
        // overwrite every entry.
        Object[] keys = app.extras.keySet().toArray();
        state = false;

        for(int i = 0; i < keys.length; ++i) {
            String key = String.valueOf(keys[i]);
            Integer componentState = (Integer)app.extras.get(key);
            // Only receivers currently in the app's state get a command. For example, with
            // app.state 1, a receiver stored as 2 is already off and is left out.
            if(app.state == componentState.intValue()) {
                // Written as package/class and single-quoted so the shell receives it as one word.
                String component = shellQuote(app.appInfo.packageName + "/" + key);
                // When enabling, each component first gets a pm disable-user line and then the pm
                // enable line, both in the same batch.
                if(TextUtils.equals(option, "pm enable ")) {
                    cmd.append("pm disable-user ").append(component).append("\n");
                }

                cmd.append(option).append(component).append("\n");
            }
        }
        // The whole batch runs in one ShellExecutor call. If no extra matched, an empty command
        // string is still run, and only the output check below decides the result.
        ShellResult result = ShellExecutor.execute(cmd.toString(), true, true);
        state = false;
        // The new state is set only when the output contains "disabled" (or "enabled" when
        // switching on). Otherwise app.state is unchanged and false is returned.
        if(app.state == 1) {
            if(!TextUtils.isEmpty(result.output) && result.output.contains("disabled")) {
                app.state = 2;
                state = true;
            }
        } else if(app.state == 2) {
            if(!TextUtils.isEmpty(result.output) && result.output.contains("enabled")) {
                app.state = 1;
                state = true;
            }
        }

        // Every extra is set to app.state whether or not the switch succeeded. After a failure,
        // all entries therefore show the old state, including receivers that were skipped above.
        for(int i = 0; i < keys.length; ++i) {
            app.putExtra(String.valueOf(keys[i]), Integer.valueOf(app.state));
        }

        return state;
    }

    /**
     * Wraps the text in single quotes and turns each embedded quote into '\'' so it closes,
     * escapes and reopens the quoting; null becomes ''. Example: a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String str) {
        if(str == null) {
            str = "";
        }

        return "'" + str.replace("'", "'\\''") + "'";
    }

    private static String escapeDollars(String str) {
        if(!TextUtils.isEmpty(str)) {
            if(str.contains("$")) {
                str = str.replace("$", "\\$");
            }
        } else {
            str = "";
        }

        return str;
    }

    /**
     * GET_DISABLED_COMPONENTS keeps receivers that are already switched off in the list, so they
     * can be switched back on. A receiver registered for several actions appears once per action.
     */
    public static List queryBootReceivers(PackageManager pm) {
        ArrayList receivers = new ArrayList();

        for(int i = 0; i < receiverActions.size(); ++i) {
            String action = (String)receiverActions.get(i);
            Intent intent = new Intent(action);

            List info = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);

            if(info != null && !info.isEmpty()) {
                receivers.addAll(info);
            }
        }

        return receivers;
    }
}
