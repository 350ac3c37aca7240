package net.zensaro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Stand-in for the phone that runs the app (part of the host, not of the app): with the app's classes,
 * manifest and resources on the class path, Robolectric creates the application (its onCreate runs), the
 * phone's packages are installed (DevicePackages) and the launcher activity starts, then each activity it
 * opens. Once the main screen has settled, what it shows is printed and the screen is saved as a PNG.
 * {@code AppHost <published folder> <received folder> <png>} runs the backend stand-in on those folders
 * meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    private static final long SETTLE_MS = 4000;

    public static void main(String[] args) throws Exception {
        File png = new File(args[2]);
        png.getAbsoluteFile().getParentFile().mkdirs();
        // the sandbox loads this class again: the picture's path crosses over as a property
        System.setProperty("host.screen", png.getAbsolutePath());
        HttpServer backend = BackendStub.start(new File(args[0]), new File(args[1]), 80);
        Result result = new JUnitCore().run(AppHost.class);
        backend.stop(0);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DevicePackages.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("Started " + intent.getComponent().getShortClassName());
            activity = start(intent);
            intent = settle(activity);
        }
        print(activity);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("host.screen"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + System.getProperty("host.screen"));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the activity opens another one (returned) or SETTLE_MS pass (null). */
    private static Intent settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && activity.isFinishing()) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The tab strip's titles, each tab's rows as its list draws them, and the banner when it shows. */
    private static void print(Activity activity) {
        View banner = find(activity.getWindow().getDecorView(), "root_tips");
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            System.out.println("Banner: " + ((TextView) banner).getText());
        }
        ViewGroup strip = (ViewGroup) ((ViewGroup) find(activity.getWindow().getDecorView(), "indicator")).getChildAt(0);
        ViewGroup pager = (ViewGroup) find(activity.getWindow().getDecorView(), "pager");
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = select(strip, i);
            System.out.println("Tab " + tab.getText());
            View page = null;
            for (int p = 0; p < pager.getChildCount(); p++) {
                if (pager.getChildAt(p).getLeft() == pager.getScrollX()) {
                    page = pager.getChildAt(p);
                }
            }
            ListView list = (ListView) page.findViewById(android.R.id.list);
            ListAdapter adapter = list.getAdapter();
            for (int row = 0; row < adapter.getCount(); row++) {
                View view = adapter.getView(row, null, list);
                System.out.println(("  " + text(view, "tv_appname") + "  " + text(view, "tv_left") + "  " + text(view, "tv_right")).stripTrailing());
            }
            View empty = find(page, "tv_empty");
            if (empty != null && empty.getVisibility() == View.VISIBLE) {
                System.out.println("  " + ((TextView) empty).getText());
            }
        }
        select(strip, 0);
    }

    /** Taps a tab and lets the pager scroll to its page: it moves as the screen's frames are drawn. */
    private static TextView select(ViewGroup strip, int index) {
        TextView tab = (TextView) strip.getChildAt(index);
        tab.performClick();
        View decor = strip.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(frame);
        }
        return tab;
    }

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    private static String text(View row, String idName) {
        View view = find(row, idName);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
