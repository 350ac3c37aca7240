package net.zensaro.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Stand-in for the device: starts one of this project's programs inside Robolectric, which plays the
 * Android host. {@code Host <main class> [args...]} calls that class's main(args) there; the log goes to
 * standard output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class Host {
    public static void main(String[] args) {
        // the sandbox loads this class again: the command crosses over as a property
        System.setProperty("host.command", String.join("\n", args));
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String[] command = System.getProperty("host.command").split("\n", -1);
        Class.forName(command[0]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(command, 1, command.length));
    }
}
