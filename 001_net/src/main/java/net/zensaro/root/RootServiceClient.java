/*
 * Runs root shell commands to read and change the POST_NOTIFICATION app-op for any package, and
 * runs any command line it is given. One process-wide instance, built from the application
 * context, caches whether root has answered. connect probes with the app's own package, and
 * connectWithFallback installs the helper jar through HdJarInstaller before probing again.
 */
package net.zensaro.root;

import android.content.Context;
import android.os.RemoteException;

import com.ixvitro.appkiller.HdJarInstaller;
import com.ixvitro.root.ShellExecutor;
import com.ixvitro.root.ShellResult;

/**
 * The app's root side: commands run through the su shell, and the notification permission of an
 * app is the device's app-op POST_NOTIFICATION, read and set with appops.
 */
public class RootServiceClient {

    private static final String OP = "POST_NOTIFICATION";

    private static RootServiceClient instance = null;

    private final Context context;
    private boolean connected = false;

    private RootServiceClient(Context context) {
        this.context = context;
    }

    public static synchronized RootServiceClient getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold an activity alive.
            instance = new RootServiceClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Whether appops answers as root. A root side that answered once is not asked again.
     */
    public boolean connect() {
        if (!connected) {
            ShellResult result = ShellExecutor.execute("appops get "
                    + ShellExecutor.quote(context.getPackageName()) + " " + OP, true, false);
            // Only a successful probe is cached; a failed probe is tried again on the next call.
            connected = result != null && result.exitCode == 0;
        }
        return connected;
    }

    /**
     * Like connect, but when the root side does not answer, the helper is installed first and it
     * is asked again.
     */
    public boolean connectWithFallback() {
        if (connect()) {
            return true;
        }
        // The second connect runs only if installing the helper reported success.
        return HdJarInstaller.installHelperJar(context) && connect();
    }

    /**
     * 1 when the app may post notifications, 0 when they are blocked, -1 when that is unknown.
     */
    public int queryValue(String pkg, int uid) throws RemoteException {
        ShellResult result = ShellExecutor.execute("appops get " + ShellExecutor.quote(pkg) + " " + OP,
                true, true);
        if (result == null || result.exitCode != 0 || result.output == null) {
            return -1;
        }
        // The op's own line is preferred, and the default-mode line is used only when no op line
        // appears. Everything after the label is kept, so the prefix checks below still match a
        // mode followed by other text.
        String mode = modeIn(result.output, OP + ": ");
        if (mode == null) {
            mode = modeIn(result.output, "Default mode: ");
        }
        if (mode == null) {
            return -1;
        }
        // For example, output containing "POST_NOTIFICATION: ignore" gives 0, while a mode such as
        // default gives -1.
        if (mode.startsWith("allow")) {
            return 1;
        }
        if (mode.startsWith("ignore") || mode.startsWith("deny")) {
            return 0;
        }
        return -1;
    }

    private static String modeIn(String output, String label) {
        int index = output.indexOf(label);
        // Returns the output from just after the first match up to the very end, not a single
        // line.
        return index < 0 ? null : output.substring(index + label.length());
    }

    /**
     * Allowing writes allow and blocking writes ignore, which queryValue reads back as 1 and 0.
     */
    public boolean setFlag(String pkg, int uid, boolean allowed) {
        ShellResult result = ShellExecutor.execute("appops set " + ShellExecutor.quote(pkg) + " " + OP
                + " " + (allowed ? "allow" : "ignore"), true, false);
        return result != null && result.exitCode == 0;
    }

    /**
     * Runs the given command line unchanged through the root shell; the result is true only for
     * exit code 0.
     */
    public boolean killProcess(String cmd) {
        ShellResult result = ShellExecutor.execute(cmd, true, false);
        return result != null && result.exitCode == 0;
    }
}
