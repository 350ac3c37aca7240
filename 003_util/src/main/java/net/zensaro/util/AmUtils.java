/*
 * Runs activity-manager "am" commands as a child process to start activities and services, send
 * broadcasts and force-stop packages, and checks whether a package is a system app through the
 * package manager binder. The nested builder turns an Intent into an argument list, which execAm
 * prefixes with "am" and a sub-command and runs without a shell, draining output through
 * Shell.drainAndWait. Success means only that the process ran to its end; its exit code is not
 * checked.
 */
package net.zensaro.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AmUtils {
    private static final String TAG = "RootHolder";
    /**
     * True when the package carries the system flag or the updated-system-app flag; a null package
     * info or a RemoteException, which is logged, gives false.
     */
    public static boolean isSysApp(String pkg) {
        try {
            IPackageManager pm = CommonUtils.getPackageManager();
            // GET_UNINSTALLED_PACKAGES lets packages that are uninstalled but still known to the
            // package manager be looked up.
            PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES, 0);
            if(pi != null && pi.applicationInfo != null){
                return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ||
                       ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0);
            }
        } catch (RemoteException e) {
            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
        return false;
    }

    public static boolean startActivity(Intent intent) {
        return execAm("start", intentToAmArgs(intent));
    }

    public static boolean startService(Intent intent) {
        return execAm("startservice", intentToAmArgs(intent));
    }

    public static boolean stopApp(String pkg) {
        // String.valueOf turns a null package into the literal argument "null".
        return execAm("force-stop", Collections.singletonList(String.valueOf(pkg)));
    }

    public static boolean sendBroadcast(Intent intent) {
        return execAm("broadcast", intentToAmArgs(intent));
    }

    /**
     * exec takes an array, so each argument reaches am as is, spaces kept; any exception,
     * including a failed start, yields false.
     */
    private static boolean execAm(String subCommand, List<String> args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("am");
        cmd.add(subCommand);
        cmd.addAll(args);
        boolean isSucceed = false;
        try {
            Process proc = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
            if ( proc != null) {
                Shell.drainAndWait(proc);
                proc.destroy();
                isSucceed = true;
            }
        } catch (Exception e) {

        }
        return isSucceed;
    }

    /**
     * Parts come in a fixed order: action, component, categories, data, type, flags, extras. For
     * an Intent with action A, component p/p.Main and nothing else set, the result is -a A -n
     * p/p.Main -f 0x0.
     */
    private static List<String> intentToAmArgs(Intent intent){
        AmStringBuilder sb = new AmStringBuilder();
        sb.appendAction(intent.getAction());
        sb.appendComponent(intent.getComponent());
        sb.appendCategories(intent.getCategories());
        sb.appendData(intent.getData());
        sb.appendType(intent.getType());
        sb.appendFlags(intent.getFlags());
        sb.appendExtras(intent.getExtras());

        // Copied before recycle(), which sets args to null.
        List<String> intentArgs = new ArrayList<String>(sb.args);
        sb.recycle();
        return intentArgs;
    }

    // Builds the argument list of an "am" command from the parts of an Intent.
    private static class AmStringBuilder{
        /**
         * sb mirrors args, each part after a space, for toString; args holds the parts as separate
         * exec arguments.
         */
        StringBuilder sb;
        List<String> args;
        AmStringBuilder(){
            sb = new StringBuilder();
            args = new ArrayList<String>();
        }

        private void add(String... parts) {
            for (String part : parts) {
                args.add(part);
                sb.append(' ').append(part);
            }
        }

        void appendAction(String action) {
            if( action == null) return;
            add("-a", action);
        }

        void appendComponent(ComponentName component) {
            if( component == null) return;
            if( component.getPackageName() == null) return;
            if( component.getClassName() == null) return;
            add("-n", component.getPackageName() + "/" + component.getClassName());
        }

        void appendCategories(Set<String> categorySet) {
            if( categorySet == null || categorySet.size() <= 0) return;
            for(String category : categorySet) {
                add("-c", category);
            }
        }

        void appendData(Uri data) {
            if( data == null) return;
            add("-d", data.toString());
        }

        void appendType(String type) {
            if( type == null) return;
            add("-t", type);
        }

        /**
         * Flags are always added, even when zero, as lowercase hex, so 268435456 becomes
         * "0x10000000".
         */
        void appendFlags(int flags) {
            add("-f", String.format("0x%x", flags));
        }

        @SuppressWarnings("deprecation")
        void appendExtras(Bundle extra) {
            // Only null, String, Boolean and Integer values are mapped; any other type is skipped
            // without notice, and keys follow the Bundle's own iteration order.
            if( extra == null || extra.size() <=0 ) return;
            Set<String> keys =  extra.keySet();
            for(String key : keys) {
                Object obj = extra.get(key);
                if( obj == null) {
                    add("--esn", key);
                }else if( obj instanceof String){
                    add("--es", key, (String) obj);
                } else if( obj instanceof Boolean) {
                    add("--ez", key, obj.toString());
                } else if( obj instanceof Integer) {
                    add("--ei", key, obj.toString());
                }
            }
        }

        @Override
        public String toString() {
            return sb.toString();
        }

        /**
         * After this the builder cannot take more parts, since add would hit null fields.
         */
        void recycle() {
            sb.setLength(0);
            sb = null;
            args = null;
        }
    }

}
