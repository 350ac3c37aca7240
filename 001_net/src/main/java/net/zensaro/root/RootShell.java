/*
 * Force-stops a package by running a main class from the helper jar under app_process as root. The
 * jar is installed first if it is missing.
 */
package net.zensaro.root;

import android.content.Context;

import com.ixvitro.appkiller.HdJarInstaller;
import com.ixvitro.root.ShellExecutor;
import com.ixvitro.root.ShellResult;

import java.io.File;

/**
 * Force-stops a package through the helper jar (net.zensaro.frocestopgb.RootFroceStop), run as
 * root with app_process.
 */
public class RootShell {

    private static final String MAIN_CLASS = "net.zensaro.frocestopgb.RootFroceStop";

    public static boolean runAsRoot(Context context, String pkg) {
        File jar = HdJarInstaller.getJarFile(context);
        // An existing jar file is used as it is. Installation runs only when the file is absent,
        // and a failed install ends the call with false.
        if (!jar.exists() && !HdJarInstaller.installHelperJar(context)) {
            return false;
        }
        // The classpath export and the app_process line go into one script so that both run in the
        // same root shell. The jar path and the package are both quoted.
        String script = "export CLASSPATH=" + ShellExecutor.quote(jar.getPath()) + "\n"
                + "app_process /system/bin " + MAIN_CLASS + " " + ShellExecutor.quote(pkg);
        ShellResult result = ShellExecutor.execute(script, true, false);
        return result != null && result.exitCode == 0;
    }
}
