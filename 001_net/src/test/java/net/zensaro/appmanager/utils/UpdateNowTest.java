/*
 * Checks what "Update now" in the update dialog does, depending on the channel. With an empty
 * channel and mounted storage, it downloads the published apk to UU.apk and starts the installer;
 * an apk changed after the check is deleted instead. With channel "1" it opens the market page.
 * resetAppState clears the singletons and the channel first, while updateDialog and
 * awaitStartedActivity are the shared steps for opening the dialog and catching the started
 * activity.
 */
package net.zensaro.appmanager.utils;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.menu;
import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.setStatic;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.download.DownloadManager;
import net.zensaro.appmanager.tab.AppTabActivity;
import net.zensaro.appmanager.tab.AppsState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job: "Update now" in the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNowTest {
    @Rule
    public Backend backend = new Backend(true);

    @Before
    public void resetAppState() throws Exception {
        // These keep the context and channel of the test before.
        setStatic(AppsState.class, "instance", null);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(AppReportUtils.class, "channel", "");
    }

    @Test
    public void updateNowWithSelfUpdateChannelDownloadsCheckedApkAndOpensInstaller() throws Exception {
        // The apk is written under the external directory, so storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        updateDialog(openMainScreen()).findViewById(R.id.dialog_submit).performClick();
        Intent install = awaitStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data path is the downloaded file. It must be named UU.apk and
        // match the published apk byte for byte.
        File apk = new File(install.getData().getPath());
        assertEquals("UU.apk", apk.getName());
        assertArrayEquals(Files.readAllBytes(new File(backend.published, "appmanager-1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void apkNotMatchingItsMd5IsDeletedAndNotInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog dialog = updateDialog(openMainScreen());
        // The apk is overwritten after the check has run, so the downloaded bytes no longer match
        // the md5 the check returned.
        Files.write(new File(backend.published, "appmanager-1.1.apk").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        dialog.findViewById(R.id.dialog_submit).performClick();
        // One download task exists right after the click. Once the task list is empty, the task
        // has finished and been dropped.
        assertEquals(1, DownloadManager.tasks.size());
        await(() -> DownloadManager.tasks.isEmpty());
        // No activity is started, and UU.apk is not left in the uu directory.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(AppUtil.getExternalDirPath(RuntimeEnvironment.getApplication(), "uu"), "UU.apk").exists());
    }

    @Test
    public void updateNowWithAnotherChannelOpensMarketPage() throws Exception {
        // Channel 1 makes Update now open the market page for the app's package instead of
        // downloading.
        setStatic(AppReportUtils.class, "channel", "1");
        updateDialog(openMainScreen()).findViewById(R.id.dialog_submit).performClick();
        assertEquals(Uri.parse("market://details?id=net.zensaro.appmanager"), awaitStartedActivity().getData());
    }

    private static Dialog updateDialog(AppTabActivity main) throws InterruptedException {
        menu(main, R.id.menuUpdate);
        await(() -> main.getString(R.string.app_detail_lable_update_title).equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Peeking while polling leaves the intent queued, so the final getNextStartedActivity still
     * returns it.
     */
    private static Intent awaitStartedActivity() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }
}
