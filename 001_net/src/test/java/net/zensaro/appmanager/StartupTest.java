/*
 * Boots the whole app once under Robolectric and checks what start-up leaves behind. The Phone
 * application subclass seeds the device before LockApplication.onCreate runs. A local HTTP backend
 * runs for the whole class, and a default uncaught-exception handler collects what the app's crash
 * handler passes on. Tests run in name order because the start-up tasks run once per process. The
 * first test checks databases, started services, stored charge status, power-saving flags and
 * uploads; the second checks crash logging; the third checks when sf.db is copied again.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.app.green.GreenApp;
import com.app.green.GreenManager;
import com.ixvitro.batchuninstall.BatchUnInstallService;
import com.ixvitro.batchuninstall.TaskConfigStore;
import com.ixvitro.prefs.SharedPrefs;
import com.ixvitro.sfdata.SfMd5Store;
import com.ixvitro.sysinfo.AppInitializer;

import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.service.DaemonService;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.CrashHandler;
import net.zensaro.host.DevicePackages;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** TaskDispatcher's start-up tasks run once a process, so the start test runs first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartupTest.Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    /**
     * Filled by the default handler set in startBackend, which is in place before the app installs
     * CrashHandler; the crash test expects CrashHandler to hand each exception on to it.
     */
    private static final List<Throwable> passedOn = new ArrayList<>();
    /**
     * Publishes nothing; the class only looks at what the server receives.
     */
    private static final Backend backend = new Backend(false);

    /** The app as it starts on a phone that is plugged in, on Wi-Fi, with crash and action logs and a queued take-out. */
    public static class Phone extends LockApplication {
        /**
         * Every seeding step runs before super.onCreate, so the start-up tasks find the logs, the
         * Wi-Fi network, the plugged-in battery and the queued task already in place.
         */
        @Override
        public void onCreate() {
            try {
                DevicePackages.install();
                // Two crash files and an action log holding one JSON record go into the data dir's
                // log folder, for start-up to send as crash and operate reports.
                String log = AppUtil.getDataDirPath(this, "/log/");
                Files.write(new File(log, "crash_20240101_000000.txt").toPath(), "old crash".getBytes());
                Files.write(new File(log, "crash_20240102_000000.txt").toPath(), "old crash".getBytes());
                Files.write(new File(log, "actionapps").toPath(), "[{\"name\":\"150000\"}]".getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // Both the Wi-Fi entry and the active network are set, so either kind of lookup
            // reports a connected Wi-Fi network.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setActiveNetworkInfo(wifi);
            // A sticky broadcast stays available to later registrations, so a receiver registered
            // during start-up still reads the AC-plugged state.
            sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
            // The queued task's package is expected to end with power-saving flags 0 after
            // start-up.
            new TaskConfigStore().saveTask(this, "com.example.notes", "com.example.notes", 0);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startBackend() throws IOException {
        backend.before();
        // Set at class level, before Robolectric creates the application for the first test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @AfterClass
    public static void stopBackend() {
        backend.after();
    }

    @Test
    public void startInstallsTheDatabasesStartsTheServicesAndSendsTheReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the main looper's pending start-up work before the charge status and databases are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, ConfigStore.getInstance(app).getChargeStatus());
        assertTrue(app.getDatabasePath("gnpt.db").isFile());
        assertTrue(app.getDatabasePath("sf.db").isFile());

        List<String> services = new ArrayList<>();
        // getNextStartedService consumes each intent, so every poll moves the new ones into the
        // list. The wait ends once BatchUnInstallService appears, and DaemonService must already
        // be among those collected.
        await(5000, () -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                services.add(started.getComponent().getClassName());
            }
            return services.contains(BatchUnInstallService.class.getName());
        });
        assertTrue(services.contains(DaemonService.class.getName()));

        // A non-zero sync_db_ts means the database sync has finished, so the flags read next are
        // the ones start-up wrote.
        await(5000, () -> SharedPrefs.getLong(app, "sync_db_ts", 0) != 0);
        Map<String, Integer> flags = new HashMap<>();
        GreenManager green = new GreenManager(app);
        for (Object row : green.getAllApps()) {
            flags.put(((GreenApp) row).packageName, ((GreenApp) row).getFlags());
        }
        // Closes the manager opened only for this read.
        green.close();
        assertEquals(Integer.valueOf(3), flags.get("com.twitter.android"));
        assertEquals(Integer.valueOf(4), flags.get("com.whatsapp"));
        assertEquals(Integer.valueOf(0), flags.get("com.example.notes"));

        // Moves the looper clock 2 s forward so delayed report tasks fire, then waits for the
        // device file and the operate and crash folders on the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(5000, () -> new File(backend.received, "phonedevice.txt").isFile() && new File(backend.received, "operate").isDirectory()
                && new File(backend.received, "crash").isDirectory());
    }

    @Test
    public void theCrashHandlerWritesALogAndPassesTheExceptionOn() throws Exception {
        // The thread dies with an uncaught exception, which the default handler receives inside
        // that thread; join therefore returns only after the handler has run.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken job");
        });
        thread.start();
        thread.join();

        assertSame(CrashHandler.class, Thread.getDefaultUncaughtExceptionHandler().getClass());
        assertEquals("broken job", passedOn.get(passedOn.size() - 1).getMessage());
        File[] logs = CrashHandler.getInstance().getLogFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("broken job"));
    }

    @Test
    public void theSfDbIsInstalledAgainOnlyWhenTheAssetChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sf = app.getDatabasePath("sf.db");
        byte[] asset;
        try (InputStream in = app.getAssets().open("sf.db")) {
            asset = in.readAllBytes();
        }
        // Replaces the installed database with other content. The following initialize must keep
        // it, because the MD5 stored at start-up is unchanged.
        Files.write(sf.toPath(), "user data".getBytes());
        AppInitializer.initialize(app);
        assertEquals("user data", new String(Files.readAllBytes(sf.toPath())));

        // A stored MD5 that differs makes initialize copy the asset over the file, so the file
        // ends byte-equal to the asset.
        SfMd5Store.storeMd5(app, "md5 of the previous release");
        AppInitializer.initialize(app);
        assertArrayEquals(asset, Files.readAllBytes(sf.toPath()));
    }
}
