/*
 * Screen listing the batch items that BatchFacade reports as in progress. It stays registered as a
 * BatchFacade listener while alive. When a stop starts or all installs are done, it sends message
 * 1 to its handler. refreshList loads the current list into the adapter, creating the adapter if
 * none exists, and shows or hides the empty view.
 */
package net.zensaro.appmanager.ui.recycled;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.appkiller.KillListener;
import com.ixvitro.batchuninstall.BatchFacade;

import java.util.ArrayList;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.view.CustomDialog;

public class UninstallingActivity extends Activity implements View.OnClickListener, KillListener {
    private ArrayList bakList;
    private UninstallingAdapter adapter;
    private ListView listView;
    /**
     * Created together with the activity, so it exists before onCreate registers any listener.
     */
    Handler handler = new UninstallingHandler(this);
    private TextView emptyView;
    CustomDialog dialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_uninstalling);
        BatchFacade.addListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        bakList = BatchFacade.getBakList();
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView = (ListView) findViewById(R.id.lv_uninstalling);
        // No adapter is made for an empty list; refreshList creates one later, once items exist.
        if (bakList != null && bakList.size() != 0) {
            adapter = new UninstallingAdapter(this, bakList);
            emptyView.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so BatchFacade stops calling into a finished screen.
        BatchFacade.removeListener(this);
    }

    /**
     * Re-reads the backup list. When onCreate made no adapter, one is made once items arrive.
     */
    final void refreshList() {
        bakList = BatchFacade.getBakList();
        if (adapter != null) {
            adapter.setItems(bakList);
        } else if (bakList != null && bakList.size() != 0) {
            adapter = new UninstallingAdapter(this, bakList);
            listView.setAdapter(adapter);
        }
        // The empty view follows the new list, whether or not an adapter exists.
        if (bakList == null || bakList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopFinished(String s, boolean flag, int i) {
    }

    @Override
    public void onStopStarted(String s, int i) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onStopsDone() {
    }

    @Override
    public void onKillFinished(String s, boolean flag) {
    }

    @Override
    public void onKillStarted(String s, int i) {
    }

    @Override
    public void onKillsDone() {
    }

    @Override
    public void onKillFinishedMode(String s, boolean flag, int i) {
    }

    @Override
    public void onKillFinishedNamed(String s, String s1, boolean flag, int i) {
    }

    @Override
    public void onStopFinishedNamed(String s, String s1, boolean flag, int i) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    public void onInstallFinished(String s, boolean flag, int i) {
    }

    @Override
    public void onInstallsDone() {
        handler.sendEmptyMessage(1);
    }
}
