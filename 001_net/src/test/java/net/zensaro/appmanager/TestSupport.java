/*
 * Shared helpers for the Robolectric tests. Polling waits turn the main looper until a probe
 * answers. Shortcuts open screens the way the app does, splash screen first and then the main
 * tabs. Finders read list rows and views, and hooks reach the simulated device's package manager,
 * task list, network and DevicePackages log. Backend runs an HTTP server over a temporary folder
 * holding a published folder it serves and a received folder it writes to; it works as a per-test
 * rule or driven by hand from class set-up. All waits go through poll, which probes before every
 * turn, so an answer already there costs no looper turn.
 */
package net.zensaro.appmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.tab.AppTabActivity;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.backend.BackendStub;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

/** What the tests share: waits on the app's threads, the screens as the app opens them, the device and the backend. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The backend stand-in for a test (a rule) or a class (before and after), serving a copy of stubs/backend/published or nothing. */
    public static class Backend extends ExternalResource {
        /**
         * Parent of published and received; after deletes it with everything in it.
         */
        private final TemporaryFolder tmp = new TemporaryFolder();
        private final boolean publish;
        private HttpServer server;
        /**
         * What the server serves; askAgain writes its busy counter here.
         */
        public File published;
        /**
         * Where the server writes what the app sends; tests check for files here.
         */
        public File received;

        public Backend(boolean publish) {
            this.publish = publish;
        }

        @Override
        public void before() throws IOException {
            tmp.create();
            published = tmp.newFolder("published");
            if (publish) {
                // Relative to the test run's working directory; every file is copied flat under
                // its own name.
                for (File f : new File("../stubs/backend/published").listFiles()) {
                    Files.copy(f.toPath(), new File(published, f.getName()).toPath());
                }
            }
            received = tmp.newFolder("received");
            // Started only after both folders exist, since the server is handed them.
            server = BackendStub.start(published, received, 80);
        }

        /** The next that many version checks and reports get the server's "-99", ask again. */
        public void askAgain(int times) throws IOException {
            // Writes the count as decimal text into published/busy, e.g. askAgain(2) writes "2".
            Files.write(new File(published, "busy").toPath(), String.valueOf(times).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void after() {
            // Stops with no grace delay before the folder is deleted.
            server.stop(0);
            tmp.delete();
        }
    }

    /** Set-up of the main screen's tests: the backend, then the phone's apps. */
    public abstract static class OnDevice {
        @Rule
        public Backend backend = new Backend(true);

        @Before
        public void installDevicePackages() throws Exception {
            // Method rules wrap the @Before methods, so the backend is already up when the
            // packages are installed.
            DevicePackages.install();
        }
    }

    /** As {@link OnDevice}, then the main screen opened from the splash screen. */
    public abstract static class OnMainScreen extends OnDevice {
        protected AppTabActivity tabs;

        @Before
        public void openTabs() {
            // JUnit runs a superclass's @Before methods first, so the splash screen opened here
            // sees the installed packages.
            tabs = openMainScreen();
        }
    }

    /** Idles the main looper, its clock 20 ms on a turn, until the probe answers (neither null nor false) or 10 s pass; its last answer. */
    public static <T> T waitFor(Supplier<T> probe) {
        return waitFor(probe, () -> {
        });
    }

    /** As {@link #waitFor(Supplier)}, running the step after each turn of the looper. */
    public static <T> T waitFor(Supplier<T> probe, Runnable step) {
        // Unlike await, this returns the probe's last answer and never fails. Each turn moves the
        // looper clock 20 ms, runs the step, then sleeps 10 ms of real time so background threads
        // can go on.
        return poll(probe, 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            step.run();
            LockSupport.parkNanos(10_000_000L);
        });
    }

    /** Idles the main looper until the probe answers (neither null nor false), failing after 10 s; its answer. */
    public static <T> T await(Supplier<T> probe) {
        return await(10000, probe);
    }

    /** As {@link #await(Supplier)}, failing after the given time. */
    public static <T> T await(long millis, Supplier<T> probe) {
        // idleAndSleep runs only tasks already due and does not move the clock, so delayed
        // messages fire only if something else advances time.
        T value = poll(probe, millis, TestSupport::idleAndSleep);
        assertTrue("timed out", answered(value));
        return value;
    }

    /** Idles the main looper until the condition holds or 5 s pass, idles once more, then fails unless it holds. */
    public static void settle(Supplier<Boolean> condition) {
        // Even when the condition holds, one more idle runs the looper work it triggered before
        // the final check.
        poll(condition, 5000, TestSupport::idleAndSleep);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }

    private static <T> T poll(Supplier<T> probe, long millis, Runnable turn) {
        // Wall-clock deadline. The probe runs once before the first turn and again after every
        // turn, and the value returned is the latest; with millis 0 the probe runs once and no
        // turn happens.
        long deadline = System.currentTimeMillis() + millis;
        T value;
        while (!answered(value = probe.get()) && System.currentTimeMillis() < deadline) {
            turn.run();
        }
        return value;
    }

    private static boolean answered(Object value) {
        // Only null and Boolean.FALSE mean "no answer"; any other value, including an empty list
        // or 0, counts as answered.
        return value != null && !Boolean.FALSE.equals(value);
    }

    private static void idleAndSleep() {
        // Sleeps 20 ms of real time between idles so other threads get to run.
        shadowOf(Looper.getMainLooper()).idle();
        LockSupport.parkNanos(20_000_000L);
    }

    /** Runs what the handler's thread has queued so far, failing after the given seconds. */
    public static void drain(Handler handler, long seconds) throws InterruptedException {
        // A handler runs posted messages in order, so the latch falls once everything posted
        // before it has run.
        CountDownLatch queued = new CountDownLatch(1);
        handler.post(queued::countDown);
        assertTrue(queued.await(seconds, TimeUnit.SECONDS));
    }

    /** Starts the splash screen; the intent it opens the main screen with. */
    public static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the main screen only after its loading, so the looper turns
        // until a started activity appears; that intent then builds the main screen.
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** The main screen as the splash screen opens it. */
    public static AppTabActivity openMainScreen() {
        return Robolectric.buildActivity(AppTabActivity.class, splash()).setup().get();
    }

    /** Picks the item of the main screen's overflow menu. */
    public static void menu(AppTabActivity main, int item) {
        main.findViewById(R.id.ab_more).performClick();
        // The overflow button opens a popup window, and the item is looked up in the content view
        // of the most recent popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Runs the splash screen, which loads the installed apps, to its end. */
    public static void runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash has called finish, then takes its started activity off the queue
        // so later checks of started activities don't see it.
        await(splash::isFinishing);
        shadowOf(splash).getNextStartedActivity();
    }

    /** The tab's page of the main screen. */
    public static ListFragment page(AppTabActivity tabs, int position) {
        ViewPager pager = tabs.findViewById(R.id.pager);
        // The item at the position is cast to ListFragment, so each tab page must be a list.
        return (ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The labels of the rows the list shows. */
    public static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        // Only rows the list has laid out as children are seen, and each row's tag must be its
        // AppInfo.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((AppInfo) list.getChildAt(i).getTag()).label);
        }
        return labels;
    }

    /** The row the list shows for the app, or null. */
    public static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((AppInfo) list.getChildAt(i).getTag()).label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The detail screen of the package, as the app opens it. */
    public static AppDetailActivity openDetail(String pkg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("EXTRA_APPINFO_PACKAGE_NAME", pkg);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** Loads the installed apps into the app's lists. */
    public static AppsState loadApps() {
        AppsState state = AppsState.getInstance(RuntimeEnvironment.getApplication());
        // Sends the loader handler an empty message with what 10, then waits until needsLoad is
        // false and idles once more.
        state.loaderHandler.sendEmptyMessage(10);
        settle(() -> !state.needsLoad);
        return state;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        // A null dialog gives null instead of failing, so a test can check for a dialog that was
        // never shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on c itself. setAccessible allows writing a
        // private field, and the null target requires a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The phone's broadcast of a package change. */
    public static void phoneSends(String action, String pkg) {
        // The data is a package: URI carrying the package name, the form package broadcasts use.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
    }

    /** Makes the activity the phone's home screen. */
    public static void addHome(ComponentName home) {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the activity if it is new, then gives it a MAIN/HOME filter so home-screen
        // queries resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** Puts the package's task on top. */
    public static void foreground(String pkg) {
        // Both top and base activity are pkg.MainActivity, and the task list is replaced by this
        // single task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(pkg, pkg + ".MainActivity");
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    public static void wifiOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets only the Wi-Fi entry, not the active network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Adds what the device applied to the list until the command is in it or 5 s pass; whether it is. */
    public static boolean deviceDid(List<String> device, String command) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Each sync's result is appended to the caller's list, so commands seen in earlier calls
        // stay counted. The loop polls every 50 ms.
        while (!device.contains(command) && System.currentTimeMillis() < deadline) {
            device.addAll(DevicePackages.sync());
            Thread.sleep(50);
        }
        return device.contains(command);
    }

    /** The device log (every change pm/am made) from the byte offset on. */
    public static String deviceLog(long from) {
        try {
            // The path comes from the DEVICE_LOG environment variable, and a missing file reads as
            // empty. from is cast to int and must lie within the file's length.
            File log = new File(System.getenv("DEVICE_LOG"));
            byte[] bytes = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
            return new String(bytes, (int) from, bytes.length - (int) from, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The package's notification mode as appops keeps it ("allow" when unset). */
    public static String appop(String pkg) {
        try {
            // Reads APPOPS_DIR/pkg/POST_NOTIFICATION, trimmed; any read error, such as a missing
            // file, gives "allow".
            return new String(Files.readAllBytes(new File(System.getenv("APPOPS_DIR"), pkg + "/POST_NOTIFICATION").toPath())).trim();
        } catch (IOException e) {
            return "allow";
        }
    }
}
