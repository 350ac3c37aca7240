/*
 * Shows one of three history lists, chosen by the integer "type" extra. Types 1 and 2 fill a plain
 * ListView through HistoryAppAdapter, type 3 shows a SlideDeleteListView through
 * HistorySlideAdapter, and 17 finishes the activity at once. 17 is also the default when the extra
 * is absent. setupViews picks the mode, stores it in historyType and posts a message to the
 * handler; the load methods each start a worker thread, and bindAdapter attaches the matching
 * list. recoverApps queues every selected app on the KillQueueManager singleton, records one
 * tracking event per app and registers this activity as a listener; onStopsDone or onKillsDone
 * unregisters it and starts a refresh thread.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.appkiller.AppRecordMapper;
import com.ixvitro.appkiller.KillListener;
import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.view.CustomDialog;
import net.zensaro.appmanager.view.ListPopup;
import net.zensaro.appmanager.view.SlideDeleteListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryChildActivity extends Activity implements View.OnClickListener, KillListener {

    /**
     * Source of the sorted app list that reloadAppList asks for on every reload.
     */
    AppInfoProvider appLoader;
    private HistorySlideAdapter uninstalledAdapter;
    ListView listView;
    SlideDeleteListView slideListView;
    ListPopup popup;
    private TextView titleView;
    /**
     * Backing list for the slide list, created empty only in mode 3 and null in every other mode.
     */
    List uninstalledList;
    HistoryAppAdapter appAdapter;
    /**
     * Backing list for HistoryAppAdapter. Mode 2 creates it empty, reloadAppList replaces it, and
     * onDestroy resets the pinned flag of its entries.
     */
    List appList;
    /**
     * Holds 1, 2 or 3 after setupViews. For any other extra value it stays 0, and bindAdapter and
     * refreshAdapter then take the plain-list branch.
     */
    private int historyType = 0;
    private TextView choiceCountView;
    private TextView emptyView;
    Button leftButton;
    Button rightButton;
    ProgressBar loadingBar;
    CustomDialog dialog;
    /**
     * One formatter for the "appTime" field of every recorded event, with a fixed pattern and the
     * device default locale.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Receives the message codes posted by setupViews (4, 5 and 6) and by recoverApps (8).
     */
    final Handler handler = new HistoryChildHandler(this);
    /**
     * Passed to getSortedApps on every reload. The same list object is kept and cleared, not
     * replaced.
     */
    List greenCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_child);
        setupViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_close:
            finish();
        default:
            break;
        }
    }

    private void setupViews() {
        appLoader = new AppInfoProvider(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        titleView = (TextView) findViewById(R.id.title);
        choiceCountView = (TextView) findViewById(R.id.tv_app_choice_count);
        leftButton = (Button) findViewById(R.id.btn_left_button);
        rightButton = (Button) findViewById(R.id.btn_right_button);
        findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        listView = (ListView) findViewById(R.id.lv_data);
        slideListView = (SlideDeleteListView) findViewById(R.id.slideCutListView);
        // An absent extra gives 17, which closes the screen. A value outside 1 to 3 and 17 leaves
        // the screen open with no list bound and historyType at 0.
        switch (getIntent().getIntExtra("type", 17)) {
        default:
            break;
        case 17:
            finish();
            break;

        case 1:
            // Mode 1 uses only the left button, wired to ClearClickListener, and hides the right
            // one.
            titleView.setText(R.string.app_detail_lable_history_title_green);
            leftButton.setText(R.string.app_detail_lable_history_recover_green);
            leftButton.setOnClickListener(new ClearClickListener(this));
            rightButton.setVisibility(View.GONE);
            historyType = 1;
            handler.sendEmptyMessage(4);
            break;

        case 2:
            titleView.setText(R.string.app_detail_lable_history_title_disabled);
            leftButton.setText(R.string.app_detail_lable_history_recover_disabled);
            leftButton.setOnClickListener(new DeleteClickListener(this));
            rightButton.setVisibility(View.GONE);
            historyType = 2;
            // appList starts as an empty list so it is not null before a load fills it.
            appList = new ArrayList();
            handler.sendEmptyMessage(5);
            break;

        case 3:
            titleView.setText(R.string.app_detail_lable_history_title_uninstalled);
            // Mode 3 hides the bottom bar and the plain list and shows the slide list in their
            // place.
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
            findViewById(R.id.lv_data).setVisibility(View.GONE);
            slideListView.setVisibility(View.VISIBLE);
            historyType = 3;
            uninstalledList = new ArrayList();
            handler.sendEmptyMessage(6);
            break;
        }
    }

    /**
     * Each of these three load methods starts a new thread on every call; reloadAppList is
     * synchronized so that overlapping reloads do not interleave their work on greenCounts.
     */
    final void loadEnabledApps() {
        (new LoadHistoryThread(this)).start();
    }

    final void loadDisabledApps() {
        (new LoadAppListThread(this)).start();
    }

    final void loadUninstalledApps() {
        (new BuildItemListThread(this)).start();
    }

    /**
     * Builds a new adapter over whatever list object the field holds at this moment, so it must
     * run after the loader has assigned appList or uninstalledList.
     */
    final void bindAdapter() {
        if (historyType != 3) {
            appAdapter = new HistoryAppAdapter(this, this, appList, historyType);
            listView.setAdapter(appAdapter);
        } else {
            uninstalledAdapter = new HistorySlideAdapter(this, this, uninstalledList);
            slideListView.setAdapter(uninstalledAdapter);
        }
        refreshAdapter();
    }

    /**
     * With an empty list it shows emptyView and hides the bottom bar in the plain modes, or the
     * slide list in mode 3; with a non-empty list it only notifies the adapter.
     */
    private void refreshAdapter() {
        if (historyType != 3) {
            appAdapter.notifyDataSetChanged();
            if (appList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_bottom).setVisibility(View.GONE);
            }
        } else {
            uninstalledAdapter.notifyDataSetChanged();
            if (uninstalledList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
                slideListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads appAdapter, so it needs bindAdapter to have run in a mode other than 3, where
     * appAdapter stays null.
     */
    final void updateChoiceCount() {
        choiceCountView.setText(String.valueOf(appAdapter.getSelectedItems().size()));
    }

    /**
     * With no selection it only shows a toast; with one or more selections it starts
     * BackupHistoryThread.
     */
    final void recoverSelected() {
        if (appAdapter.getSelectedItems().size() < 1) {
            Toast.makeText(this, R.string.app_detail_lable_history_recover_pop_green, Toast.LENGTH_SHORT).show();
        } else {
            (new BackupHistoryThread(this)).start();
        }
    }
    /**
     * Synchronized so two reloads never clear and fill greenCounts at the same time. Every loaded
     * app starts unpinned.
     */
    final synchronized void reloadAppList() {
        // Clearing in place keeps one greenCounts object across every reload.
        if (greenCounts != null) {
            greenCounts.clear();
        } else {
            greenCounts = new ArrayList();
        }
        appList = appLoader.getSortedApps(greenCounts);
        for (Iterator iterator = appList.iterator(); iterator.hasNext();) {
            AppInfo appinfo = (AppInfo) iterator.next();
            appinfo.pinned = false;
        }
    }

    /**
     * Sends one "refresh_app_size" broadcast per package name, carrying that name in "pkgName". An
     * empty list sends nothing, and every element must be a String or the cast fails.
     */
    protected void sendRefreshBroadcasts(List list) {
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            String pkgName = (String) iterator.next();
            Intent intent = new Intent();
            intent.setAction("refresh_app_size");
            intent.putExtra("pkgName", pkgName);
            sendBroadcast(intent);
        }
    }
    
    final void recoverApps() {
        // With no selection it only shows a toast. Otherwise it posts message 8 before touching
        // the queue.
        if (appAdapter.getSelectedItems().size() >= 1) {
            handler.sendEmptyMessage(8);
            // The context and this listener are registered before anything is queued, so
            // onStopsDone cannot arrive before the listener is in place.
            KillQueueManager.getInstance().setContext(getApplicationContext());
            KillQueueManager.getInstance().addListener(this);
            // Collects one event per selected app and saves them all in a single call after the
            // loop.
            JSONArray events = new JSONArray();
            // getSelectedItems is read again on each pass, so the selection must not change while
            // this loop runs.
            for (int j = 0; j < appAdapter.getSelectedItems().size(); j++) {
                // Each app is queued before its event is built, so an app whose event throws
                // inside the try is still queued.
                KillQueueManager.getInstance().addPendingStop(AppRecordMapper.toAppRecord((AppInfo) appAdapter.getSelectedItems().get(j)), 1);
                try {
                    // Each event stores the tracking code as "name", the package name as
                    // "appPkgName", apkPath under "appVersionCode", and the current time as
                    // "appTime".
                    AppInfo appInfo = (AppInfo) appAdapter.getSelectedItems().get(j);
                    JSONObject event = new JSONObject();
                    event.put("name", TrackingCodes.eventCode190001);
                    event.put("appPkgName", appInfo.appInfo.packageName);
                    event.put("appVersionCode", appInfo.apkPath);
                    event.put("appTime", dateFormat.format(new Date(System.currentTimeMillis())));
                    events.put(event);
                } catch (Exception e) {
                }
            }

            // 写数据
            EventRecorder.getInstance(this).saveRecords(events);
        } else {
            Toast.makeText(this, R.string.app_detail_lable_history_recover_pop_disabled, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the KillQueueManager singleton, the other half of the addListener call
        // in recoverApps.
        KillQueueManager.getInstance().removeListener(this);
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Iterator<AppInfo> iterator;
        // Clears the pinned flag on the shared AppInfo objects, whatever the list's size.
        if (appList != null) {
            for (iterator = appList.iterator(); iterator.hasNext();) {
                AppInfo appInfo = (AppInfo) iterator.next();
                appInfo.pinned = false;
            }
            return;
        }
    }

    private void notifyStatus(String pkgName, String pkgLabel, boolean success, int refCount) {

    }

    @Override
    public void onKillsDone() {
        KillQueueManager.getInstance().removeListener(this);
        (new RefreshAppListThread(this)).start();
    }

    @Override
    public void onStopsDone() {
        KillQueueManager.getInstance().removeListener(this);
        (new RefreshAppListThread(this)).start();
    }

    @Override
    public void onKillStarted(String pkgName, int refCount) {
    }

    @Override
    public void onKillFinished(String pkgName, boolean success) {
    }

    @Override
    public void onKillFinishedNamed(String pkgName, String pkgLabel, boolean success, int refCount) {
        notifyStatus(pkgName, pkgLabel, success, refCount);
    }

    @Override
    public void onKillFinishedMode(String pkgName, boolean success, int refCount) {
    }

    @Override
    public void onStopStarted(String pkgName, int refCount) {
    }

    @Override
    public void onStopFinished(String pkgName, boolean success, int refCount) {
    }

    @Override
    public void onStopFinishedNamed(String pkgName, String pkgLabel, boolean success, int refCount) {
        notifyStatus(pkgName, pkgLabel, success, refCount);
    }

    @Override
    public void onInstallFinished(String pkgName, boolean success, int refCount) {
    }

    @Override
    public void onInstallsDone() {
    }
}
