/*
 * Lists the history categories and opens each one in HistoryChildActivity with a "type" extra of
 * 1, 2 or 3. It can also start UninstalledActivity for a result. setupViews runs on every
 * onResume, so each return to this screen builds a new empty list and adapter and posts message 2
 * to the handler. loadTypes starts LoadMainCountsThread, and refreshAdapter tells the adapter that
 * historyTypes has changed.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.ui.recycled.UninstalledActivity;

public class HistoryMainActivity extends Activity implements View.OnClickListener {

    AppInfoProvider appLoader;
    ListView typeListView;
    ProgressBar loadingBar;
    List historyTypes;
    private HistoryAdapter typeAdapter;
    Handler handler = new HistoryMainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running setup here rather than in onCreate triggers a new load every time the user
        // returns from a child screen.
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
        findViewById(R.id.iv_close).setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        typeListView = (ListView) findViewById(R.id.lv_history_type);
        appLoader = new AppInfoProvider(this);
        // A fresh empty list and adapter are made on every resume, so entries from the previous
        // visit are dropped.
        historyTypes = new ArrayList();
        typeAdapter = new HistoryAdapter(this, this, historyTypes);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new HistoryMenuItemClickListener(this));
        handler.sendEmptyMessage(2);
    }

    final void loadTypes() {
        (new LoadMainCountsThread(this)).start();
    }

    final void refreshAdapter() {
        typeAdapter.notifyDataSetChanged();
    }

    final void openGreenHistory() {
        // These three type values match the cases that HistoryChildActivity switches on.
        Intent intent = new Intent(this, HistoryChildActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    final void openDisabledHistory() {
        Intent intent = new Intent(this, HistoryChildActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    final void openUninstalledHistory() {
        Intent intent = new Intent(this, HistoryChildActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    final void openUninstalledActivity() {
        Intent intent = new Intent(this, UninstalledActivity.class);
        // Started with request code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
