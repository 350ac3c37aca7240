/*
 * Handles the confirm action of an update dialog. Depending on the distribution channel, it either
 * downloads the UpdateInfo through appManager or opens the market, then records eventCode200000
 * and dismisses the dialog.
 */
package net.zensaro.appmanager.tab;

import android.view.View;

import net.zensaro.appmanager.usage.UpdateInfo;
import net.zensaro.appmanager.utils.AppReportUtils;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.view.CustomDialog;

class ConfirmActionClickListener implements View.OnClickListener {

    final AppTabActivity activity;

    private final UpdateInfo appUpdate;
    private final CustomDialog dialog;

    ConfirmActionClickListener(AppTabActivity activity, UpdateInfo appUpdate, CustomDialog dialog) {
        this.activity = activity;
        this.appUpdate = appUpdate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 渠道以2开头时自升级，否则跳转
        String channel = AppReportUtils.getChannel(this.activity);
        // Only the first character counts, so any channel starting with 2 self-updates. The
        // channel needs at least one character, because substring(0, 1) throws on an empty string.
        if ("2".equals(channel.substring(0, 1))) {
            // 自升级
            this.activity.appManager.downloadUpdate(this.appUpdate);
        } else {
            // 跳转到应用市场
            AppUtil.openMarket(this.activity);
        }
        // 统计数据
        EventRecorder.getInstance(this.activity).recordEventByName(TrackingCodes.eventCode200000);
        // 关闭对话框
        dialog.dismiss();
    }
}
