/*
 * Receives the result of a queue cancel. A success refreshes the uninstalled-apps screen if one
 * exists and reloads the queue list on the UI thread.
 */
package net.zensaro.appmanager.ui.recycled;

import com.ixvitro.batchuninstall.ResultCallback;

class UninstallCallback implements ResultCallback {
        final CancelClickListener clickListener;

        UninstallCallback(CancelClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onResult(String packageName, boolean success) {
            if (success) {
                // getInstance can yield null, and then only the refresh of that screen is skipped.
                UninstalledActivity activity = UninstalledActivity.getInstance();
                if (null != activity) {
                    activity.refreshUi();
                }
                clickListener.adapter.activity.runOnUiThread(new UninstallFinishRunnable(this));
            }
            // Sent whether or not the cancel succeeded, pairing with the code 2 that
            // CancelClickListener sent before the cancel call.
            clickListener.adapter.activity.handler.sendEmptyMessage(3);
        }

    }
