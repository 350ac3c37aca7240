/*
 * Lists apps in two expandable groups for one of three batch tasks, chosen by the launching
 * intent's "type" extra of 1, 2 or 3. setupViews fixes the mode and title and posts a message to
 * the activity's handler. refreshData then rebuilds the two group lists, installs a fresh adapter
 * and starts a background thread matched to the mode. The thread classes, handler and adapter all
 * receive this activity and can use its package-private lists and helpers; initSelection and
 * expandAllGroups must run only after the group lists are filled. The home launcher and input
 * method packages are looked up again on each resume.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.sysinfo.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.utils.ClickThrottle;
import net.zensaro.appmanager.view.CustomDialog;

public class BatchManagerActivity extends Activity implements OnClickListener {

    private TextView titleView;

    Button leftButton;

    Button rightButton;

    ExpandableListView listView;

    ProgressBar loadingBar;

    ImageButton refreshButton;

    /**
     * Selected batch task: 1, 2 or 3 from the intent, or 0 if none matched; refreshData starts no
     * loader for 0.
     */
    int mode = 0;

    /**
     * Outer list handed to the adapter; refreshData refills it with firstGroup then secondGroup,
     * so group position 0 is firstGroup and position 1 is secondGroup.
     */
    List groups = new ArrayList();

    final List firstGroup = new ArrayList();

    final List secondGroup = new ArrayList();

    /**
     * Per-row check flags that run parallel by index to firstGroup and secondGroup; initSelection
     * rebuilds them to the groups' current sizes.
     */
    final List firstChecked = new ArrayList();

    final List secondChecked = new ArrayList();

    private BatchAppListAdapter adapter;

    String homePackage;

    List inputMethodPackages;

    CustomDialog loadingDialog;

    final Handler handler = new BatchManagerHandler(this);

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_batch_manager);

        // If the shared app state still needs loading, the activity closes at once and never
        // builds its views, so the view fields stay null.
        final AppsState appsState = AppsState.getInstance(this);
        if (appsState.needsLoad) {
            finish();
        } else {
            setupViews();
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving the destroyed window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();

        homePackage = SystemInfo.getHomePackage(this);
        inputMethodPackages = SystemInfo.getInputMethodPackages(this);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with RESULT_OK pauses 200 ms on the calling thread, then rebuilds the
        // list through refreshData.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            refreshData();
        }
    }

    private void setupViews () {
        findViewById(R.id.iv_close).setOnClickListener(this);
        refreshButton = (ImageButton) findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        leftButton = (Button) findViewById(R.id.btn_left_button);
        rightButton = (Button) findViewById(R.id.btn_right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setText(getResources().getString(R.string.btn_label_greening));
        rightButton.setText(getResources().getString(R.string.app_detail_btn_unstall));

        listView = (ExpandableListView) findViewById(R.id.elv_data);
        listView.setGroupIndicator(null);

        // A missing "type" extra defaults to 17, which closes the activity. Execution still
        // continues past the switch, but mode stays 0, so refreshData loads nothing. Each mode
        // posts a different number to the handler.
        switch (getIntent().getIntExtra("type", 17)) {
            case 1:

                mode = 1;
                titleView.setText(getResources().getString(R.string.app_detail_lable_batchmanager_title_auto_start));
                handler.sendEmptyMessage(4);
                break;
            case 2:

                mode = 2;
                titleView.setText(getResources().getString(R.string.app_detail_lable_batchmanager_title_notification));
                handler.sendEmptyMessage(6);
                break;
            case 3:

                mode = 3;
                titleView.setText(getResources().getString(R.string.app_detail_lable_batchmanager_title_sleep));
                handler.sendEmptyMessage(5);
                break;
            case 17:
                this.finish();
                break;
            default:
                break;
        }
        homePackage = SystemInfo.getHomePackage(this);
        inputMethodPackages = SystemInfo.getInputMethodPackages(this);
        refreshData();
    }

    private void refreshData () {
        firstGroup.clear();
        secondGroup.clear();
        groups.clear();
        groups.add(firstGroup);
        groups.add(secondGroup);

        // A new adapter is made on every refresh over the same groups list, so the list view
        // starts from two empty groups while the loader runs.
        adapter = new BatchAppListAdapter(this, this, groups);
        listView.setAdapter(adapter);
        switch (mode) {
            case 1: startAutoStartLoad();
                break;
            case 2: startNotificationLoad();
                break;
            case 3: startSleepLoad();
                break;
            default:
                break;
        }
    }

    private void startAutoStartLoad () {
        new BatchTaskThreadA(this).start();
    }

    private void startNotificationLoad () {
        new BatchTaskThreadB(this).start();
    }

    private void startSleepLoad () {
        new BatchTaskThreadC(this).start();
    }

    final void initSelection () {
        firstChecked.clear();
        secondChecked.clear();

        // Rows of the first group start checked and rows of the second start unchecked; for groups
        // of 3 and 2 apps the flags become [true, true, true] and [false, false].
        for (int i = 0; i < firstGroup.size(); i++) {
            firstChecked.add(true);
        }
        for (int i = 0; i < secondGroup.size(); i++) {
            secondChecked.add(false);
        }
    }

    final void expandAllGroups () {
        // Notifies the adapter first so the list sees the current groups, then reads the row count
        // once and expands each position below it.
        adapter.notifyDataSetChanged();

        int count = listView.getCount();
        for (int position = 0; position < count; position++) {
            listView.expandGroup(position);
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_close:

                finish();
                break;
            case R.id.iv_refresh:
                // ClickThrottle drops rapid repeat taps; an accepted tap shows the progress bar,
                // hides the list and runs the same reload path used at startup.
                if (!ClickThrottle.isRapidClick()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

}
