/*
 * Handles the other action of an update dialog. It writes the UpdateInfo through
 * UpdateUtils.updateDb, records eventCode200001 and dismisses the dialog, without downloading or
 * opening a market as ConfirmActionClickListener does.
 */
package net.zensaro.appmanager.tab;

import android.view.View;

import net.zensaro.appmanager.usage.UpdateInfo;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.UpdateUtils;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.view.CustomDialog;

class UpdateClickListener implements View.OnClickListener {

    final AppTabActivity activity;

    private final UpdateInfo appUpdate;
    private final CustomDialog dialog;

    UpdateClickListener(AppTabActivity activity, UpdateInfo appUpdate, CustomDialog dialog) {
        this.activity = activity;
        this.appUpdate = appUpdate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses the application context rather than the activity for the database write.
        UpdateUtils.updateDb(this.activity.getApplicationContext(), this.appUpdate);
        // 统计数据
        EventRecorder.getInstance(this.activity).recordEventByName(TrackingCodes.eventCode200001);
        // 关闭对话框
        dialog.dismiss();
    }
}
