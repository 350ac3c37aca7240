/*
 * Runs RootFroceStop.main with different arguments and compares the messages it logs under the
 * RootFroceStop tag. Exactly one package name is expected to log a Kill line between Enter and
 * Leave. No name, two names or an empty name log only Enter and Leave.
 */
package net.zensaro.frocestopgb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootFroceStopTest {

    /**
     * The log is cleared first, so each call sees only its own messages, in order.
     */
    private static List<String> run(String... args) throws Exception {
        ShadowLog.clear();
        RootFroceStop.main(args);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RootFroceStop")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void onePackageIsForceStopped() throws Exception {
        // The Kill line is the package name with "success" appended directly, with no space.
        assertEquals(Arrays.asList("Enter RootFroceStop", "Kill com.example.appsuccess", "Leave RootFroceStop"),
                run("com.example.app"));
    }

    @Test
    public void anythingButOneNameOnlyEntersAndLeaves() throws Exception {
        List<String> only = Arrays.asList("Enter RootFroceStop", "Leave RootFroceStop");
        assertEquals(only, run());
        assertEquals(only, run("a.b", "c.d"));
        assertEquals(only, run(""));
    }
}
