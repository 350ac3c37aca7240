/*
 * Opens a non-cancellable dialog as soon as it is created, with a recycle button and a cancel
 * button. Each button's listener receives this activity and the dialog.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import net.zensaro.appmanager.view.CustomDialog;

public class RecycledLauncherActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is what Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_recycle_launcher);
        
        showRecycleDialog();
    }
    
    private void showRecycleDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText(getResources().getString(R.string.recycle_launcher_dialog_title));
        dialog.setContentRes(R.string.recycle_launcher_message);
        dialog.setState(2);
        // Back and outside taps cannot dismiss it, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setSubmitButton(new DismissClickListener(this, dialog), R.string.btn_recycle); //回收
        dialog.setCancelButton(new DismissFinishClickListener(this, dialog), R.string.btn_cancel); //取消
        dialog.show();
    }
}
