/*
 * Checks the am command lines that AmUtils and Shell.execCmd build from intents. The file named by
 * the AM_LOG environment variable is expected to collect the arguments of each am run, one per
 * line. Each test deletes the file first and compares its lines afterwards, and calls within a
 * test append in order.
 */
package net.zensaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmUtilsTest {
    /**
     * AM_LOG must be set in the test environment, since new File throws NullPointerException on a
     * null path.
     */
    private final File amLog = new File(System.getenv("AM_LOG"));

    @Before
    public void clearLog() {
        amLog.delete();
    }

    private List<String> amArgs() throws Exception {
        return Files.readAllLines(amLog.toPath());
    }

    @Test
    public void startActivityPassesEveryPartOfTheIntent() throws Exception {
        Intent intent = new Intent("a.ACTION");
        intent.setComponent(new ComponentName("p.kg", "p.kg.Main"));
        intent.addCategory("c.ONE");
        intent.setDataAndType(Uri.parse("file:///x.apk"), "application/x");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        assertTrue(AmUtils.startActivity(intent));

        // Each part of the intent that is set becomes an option and its value, and the flags are
        // written in hex: FLAG_ACTIVITY_NEW_TASK gives 0x10000000.
        assertEquals(Arrays.asList("start", "-a", "a.ACTION", "-n", "p.kg/p.kg.Main", "-c", "c.ONE",
                "-d", "file:///x.apk", "-t", "application/x", "-f", "0x10000000"), amArgs());
    }

    @Test
    public void extrasArePassedByTypeAndOthersDropped() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("s", "text with space");
        intent.putExtra("b", true);
        intent.putExtra("i", 7);
        intent.putExtra("n", (String) null);
        intent.putExtra("l", 5L);

        assertTrue(AmUtils.sendBroadcast(intent));

        List<String> args = amArgs();
        // An intent with no flags still passes -f 0x0.
        assertEquals(Arrays.asList("broadcast", "-f", "0x0"), args.subList(0, 3));
        String joined = String.join("|", args);
        assertTrue(joined, joined.contains("--es|s|text with space"));
        assertTrue(joined, joined.contains("--ez|b|true"));
        assertTrue(joined, joined.contains("--ei|i|7"));
        assertTrue(joined, joined.contains("--esn|n"));
        // 14 = three for broadcast -f 0x0, three each for the string, boolean and int extras, and
        // two for the null string; the long extra adds nothing.
        assertEquals(3 + 3 + 3 + 3 + 2, args.size());
    }

    @Test
    public void stopAppAndStartServiceRunAm() throws Exception {
        assertTrue(AmUtils.stopApp("p.kg"));
        assertTrue(AmUtils.startService(new Intent("svc.ACTION")));

        // Both calls write to the same file, so their arguments follow one another in call order.
        assertEquals(Arrays.asList("force-stop", "p.kg", "startservice", "-a", "svc.ACTION", "-f", "0x0"),
                amArgs());
    }

    @Test
    public void execCmdReportsTheEndOfTheCommand() throws Exception {
        assertTrue(Shell.execCmd("am force-stop q.pkg"));
        assertEquals(Arrays.asList("force-stop", "q.pkg"), amArgs());
        // An unknown command makes execCmd return false.
        assertEquals(false, Shell.execCmd("no-such-command-here"));
    }

    /**
     * The timeout fails the test if execCmd stalls instead of returning while the command prints
     * 200000 lines.
     */
    @Test(timeout = 20000)
    public void execCmdEndsForACommandWithMuchOutput() {
        assertTrue(Shell.execCmd("seq 1 200000"));
    }
}
