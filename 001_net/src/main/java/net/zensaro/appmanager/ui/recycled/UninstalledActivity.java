/*
 * Screen listing uninstalled apps that have backups, where the user picks records to restore or
 * delete. onCreate builds the views, the UI handler and a background loader thread, then starts
 * LoadAppsTask to fill the shared record list. Row clicks edit the adapter's selection, and the
 * restore and delete buttons act on it. Restore goes through KillQueueManager's pending-stop
 * queue, after a reinstall dialog if some packages are already installed; delete goes through a
 * confirm dialog and DeleteTask. Queue and batch callbacks reload the list, post result toasts on
 * the UI thread and refresh the in-progress bar.
 */
package net.zensaro.appmanager.ui.recycled;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.appkiller.AppRecord;
import com.ixvitro.appkiller.KillListener;
import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.appkiller.StorageUtil;
import com.ixvitro.batchuninstall.BatchFacade;
import com.ixvitro.batchuninstall.BatchItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.stat.StatEvents;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.view.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UninstalledActivity extends Activity implements View.OnClickListener, KillListener {
    /**
     * The four icon slots of the in-progress bar, which showIcons fills in order.
     */
    private final ImageView[] icons = new ImageView[4];
    /**
     * Receives the numbered messages that the background tasks and listeners send.
     */
    UninstalledHandler uiHandler;
    AppListAdapter adapter;
    LayoutInflater inflater;
    /**
     * Runs IconLoadTask on the loader thread started in startLoaderThread.
     */
    Handler loaderHandler;
    LinearLayout uninstallingLayout;
    TextView uninstallingCountView;
    TextView selectedCountView;
    /**
     * Shared record list. LoadAppsTask replaces its contents and onStopsDone clears its flags,
     * each while holding this activity's monitor.
     */
    final List apps = new ArrayList();
    LinearLayout operationLayout;
    /**
     * Keyed by AppRecord.recordKey. IconLoadTask writes it on the loader thread and the adapter
     * reads it on the UI thread.
     */
    final HashMap bitmapCache = new HashMap();
    private ListView listView;
    TextView emptyView;
    CustomDialog dialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_uninstalled);
        sInstance = this;
        BatchFacade.addListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        Button restoreButton = (Button) findViewById(R.id.btn_left_button);
        Button deleteButton = (Button) findViewById(R.id.btn_right_button);
        findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        restoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        restoreButton.setText(R.string.label_restore);
        deleteButton.setText(R.string.label_delete);

        operationLayout = (LinearLayout) findViewById(R.id.ll_operation_layout);
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.lv_uninstalled);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        selectedCountView = (TextView) findViewById(R.id.tv_app_choice_count);
        uninstallingCountView = (TextView) findViewById(R.id.tv_uninstalling_count);
        uninstallingLayout = (LinearLayout) findViewById(R.id.ll_uninstalling_count);
        uninstallingLayout.setOnClickListener(this);
        icons[0] = (ImageView) findViewById(R.id.iv_uninstalling_icon1);
        icons[1] = (ImageView) findViewById(R.id.iv_uninstalling_icon2);
        icons[2] = (ImageView) findViewById(R.id.iv_uninstalling_icon3);
        icons[3] = (ImageView) findViewById(R.id.iv_uninstalling_icon4);
        // Finishing here returns before the handler, the loader thread and the adapter exist.
        try {
            packageManager = getPackageManager();
        } catch (Exception e) {
            finish();
            return;
        }

        // The handler must exist before the loader thread starts and loadApps runs, since the
        // tasks they run send messages to it.
        uiHandler = new UninstalledHandler(this);
        startLoaderThread();
        refreshUi();
        // The adapter copies apps at this point; records loaded later reach it only through
        // replaceApps.
        adapter = new AppListAdapter(this, apps);
        listView.setAdapter(adapter);
        loadApps();
        // This stays the result unless restoreApps queues at least one record and sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no instance is
     * live.
     */
    private static UninstalledActivity sInstance;

    public static UninstalledActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
        BatchFacade.removeListener(this);
        // The activity joins this queue's listeners only in restoreApps, but it is removed here on
        // every exit.
        KillQueueManager.getInstance().removeListener(this);
        // Quitting the looper drops any icon loads still queued.
        loaderThread.quit();
    }

    @Override
    public void onStopStarted(String s, int i) {
    }

    @Override
    public void onStopFinished(String s, boolean b, int i) {
    }

    @Override
    public void onStopsDone() {
        // Under this activity's monitor, as LoadAppsTask replaces the list under it.
        synchronized (this) {
            for (int i = 0; i < apps.size(); i++) {
                AppRecord appRecord = (AppRecord) this.apps.get(i);
                appRecord.selected = false;
            }
        }
        // Sent after the lock is released.
        this.uiHandler.sendEmptyMessage(1);
    }
    /**
     * RecycledRefreshTask touches views, so it runs on the UI thread; runOnUiThread runs it at
     * once when already there.
     */
    public void refreshUi(){
        this.runOnUiThread(new RecycledRefreshTask(this));
    }

    /**
     * Every slot is cleared first, so icons from a longer earlier list do not linger. With two
     * items, slots 2 and 3 stay empty; with six items, only the first four show.
     */
    void showIcons(ArrayList arraylist) {
        for (ImageView iconView : icons) {
            iconView.setImageDrawable(null);
        }
        for (int k = 0; k < arraylist.size() && k < icons.length; k++) {
            ImageView iconView = icons[k];
            iconView.setImageDrawable(((BatchItem) arraylist.get(k)).icon);
        }
    }

    /**
     * Each call starts a new thread. Runs are serialised only by the monitor that LoadAppsTask
     * takes.
     */
    final void loadApps() {
        new Thread(new LoadAppsTask(this)).start();
    }
    private HandlerThread loaderThread;
    private PackageManager packageManager;
    /**
     * A background-priority thread whose looper backs loaderHandler; it lives until onDestroy.
     */
    private void startLoaderThread() {
        loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }
    /**
     * Timestamp pattern for the appTime field of restore and delete events, on a 24-hour clock in
     * the default locale.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    public void onKillStarted(String s, int i) {
    }

    @Override
    public void onKillFinished(String s, boolean flag) {
    }

    @Override
    public void onKillsDone() {
    }

    @Override
    public void onKillFinishedMode(String s, boolean flag, int i) {
    }

    @Override
    public void onKillFinishedNamed(String s, String s1, boolean flag, int i) {
        // Both named completion callbacks reload the list from the database and report the result
        // to the user.
        loadApps();
        postResult(s, s1, flag, i);
    }

    @Override
    public void onStopFinishedNamed(String s, String s1, boolean flag, int i) {
        loadApps();
        postResult(s, s1, flag, i);
    }

    /**
     * An empty list only shows a toast. Otherwise each record is queued for a stop with 0 as the
     * second argument, and one restore event is logged per record.
     */
    void restoreApps(List list) {
        if (list.size() > 0) {
            // Message 2 goes out before any record is queued.
            uiHandler.sendEmptyMessage(2);
            // The context and the listener are set before queuing, so completion callbacks reach
            // this activity.
            KillQueueManager.getInstance().setContext(this);
            KillQueueManager.getInstance().addListener(this);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                AppRecord record = (AppRecord) list.get(i);
                KillQueueManager.getInstance().addPendingStop(record, 0);
                try {
                    JSONObject object = new JSONObject();
                    object.put("name", StatEvents.RESTORE_APP);
                    object.put("appPkgName", record.packageName);
                    object.put("appVersionCode", record.versionName);
                    object.put("appTime", DATE_FORMAT.format(new Date(System.currentTimeMillis())));
                    jsonArray.put(object);
                } catch (JSONException e) {
                    continue;
                }
            }
            EventRecorder.getInstance(this).saveRecords(jsonArray);
            // Tells the caller that a restore was started.
            setResult(Activity.RESULT_OK, getIntent());
        } else {
            Toast.makeText(this, R.string.no_select_restore_prompt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only when conflictList holds at least one record, so the builder is never empty when
     * the trailing separator is trimmed below.
     */
    private void confirmReinstall(List allList, List conflictList) {
        StringBuilder builder = new StringBuilder();
        for (Object record : conflictList) {
            builder.append(((AppRecord) record).label).append("\u3001");
        }
        // Each label is followed by a one-character separator, and dropping the last character
        // leaves the labels joined. For example, labels A and B give A, separator, B.
        String names = builder.substring(0, builder.length() - 1);
        CustomDialog pureDialog = new CustomDialog(this);
        pureDialog.setTitleText(getResources().getString(R.string.dialog_reinstall_title));
        pureDialog.setContentText(getString(R.string.cover_dialog_message, names));
        pureDialog.setState(2);
        // Not cancelable, so the user must choose between reinstalling all selected records and
        // skipping the installed ones.
        pureDialog.setCancelable(false);
        pureDialog.setSubmitButton(new RestoreConfirmListener(this, allList, pureDialog), android.R.string.ok);
        pureDialog.setCancelButton(new SkipInstallListener(this, conflictList, allList, pureDialog), R.string.btn_skip);
        pureDialog.show();
    }

    private void confirmDelete(List list) {
        CustomDialog pureDialog = new CustomDialog(this);
        pureDialog.setTitleText(getResources().getString(R.string.dialog_delete_title));
        pureDialog.setContentRes(R.string.delete_dialog_message);
        pureDialog.setState(2);
        // Cancelable, unlike the reinstall dialog; back only closes it, as DismissListener does.
        pureDialog.setCancelable(true);
        pureDialog.setSubmitButton(new DeleteConfirmListener(this, pureDialog, list), android.R.string.ok);
        pureDialog.setCancelButton(new DismissListener(this, pureDialog), android.R.string.cancel);
        pureDialog.show();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.btn_left_button:
                // A record with type 0 is checked as package type 1, and any other type as type 2.
                // Records whose package is already installed are collected as conflicts.
                List selectedList = this.adapter.getSelectedApps();
                boolean isExist = false;
                List existList = new ArrayList();
                for (int i = 0; i < selectedList.size(); i++) {
                    AppRecord record = (AppRecord) selectedList.get(i);
                    int type;
                    if (record.type == 0) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    if (type == 1) {
                        if (StorageUtil.hasInstalledPackage(this, record.packageName, type)) {
                            isExist = true;
                            existList.add(record);
                        }
                    } else if (type == 2 && StorageUtil.hasInstalledPackage(this, record.packageName, 2)) {
                        isExist = true;
                        existList.add(record);
                    }
                }
                // With no conflicts, the restore runs at once. This includes an empty selection,
                // where restoreApps only shows a toast.
                if (!isExist) {
                    restoreApps(selectedList);
                } else {
                    confirmReinstall(selectedList, existList);
                }
                break;

            case R.id.btn_right_button:
                List selected = adapter.getSelectedApps();
                // An empty selection gets a toast instead of the dialog.
                if (selected.size() > 0) {
                    confirmDelete(selected);
                } else {
                    Toast.makeText(this, R.string.no_select_delete_prompt, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_uninstalling_count:
                startActivity(new Intent(this, UninstallingActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Hands the result to the UI thread, because the toast methods it leads to touch the UI.
     */
    private void postResult(String packageName, String label, boolean success, int code) {
        runOnUiThread(new ResultNotifier(this, success, packageName, code));
    }

    /**
     * Prefers the installed app's label. Falls back to the package name when the app is not
     * installed or its label is empty.
     */
    void showInstallSuccess(String packageName) {
        String label;
        try {
            PackageInfo packageinfo = packageManager.getPackageInfo(packageName, 0);
            label = packageinfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            label = packageName;
        }
        if (TextUtils.isEmpty(label)) {
            label = packageName;
        }

        Toast.makeText(this, getString(R.string.install_app_success, label), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the result code to a message. Codes 3 and 9 share the root-failure text, and any
     * unlisted code gets the unknown-error text.
     */
    void showErrorResult(int code, String packageName) {
        String message;
        try {
            PackageInfo packageinfo = packageManager.getPackageInfo(packageName, 0);
            packageName = packageinfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (TextUtils.isEmpty(packageName)) {
        }

        switch (code) {
            case 1:
                message = getString(R.string.result_uninst_dbop_error);
                break;
            case 8:
                message = getString(R.string.result_uninst_logo_error);
                break;
            case 2:
                message = getString(R.string.result_uninst_java_cpy_error);
                break;
            case 4:
                message = getString(R.string.result_uninst_execute_error);
                break;
            case 3:
                message = this.getString(R.string.result_error_root_fail);
                break;
            case 11:
                message = getString(R.string.result_native_error);
                break;
            case 6:
                message = getString(R.string.result_error_sdcard);
                break;
            case 9:
                message = this.getString(R.string.result_error_root_fail);
                break;
            case 7:
                message = this.getString(R.string.result_error_file_not_in_sdcard);
                break;
            default:
                message = this.getString(R.string.result_error_unkonow);
                break;
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInstallFinished(String s, boolean flag, int i) {
        // Install callbacks reload the records and refresh the in-progress bar, since a finished
        // install changes both.
        loadApps();
        refreshUi();
    }

    @Override
    public void onInstallsDone() {
        loadApps();
        refreshUi();
    }
}
