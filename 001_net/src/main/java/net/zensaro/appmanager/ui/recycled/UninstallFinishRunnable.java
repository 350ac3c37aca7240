/*
 * Posted to the UI thread by UninstallCallback after a successful cancel, and reloads the queue
 * activity's list.
 */
package net.zensaro.appmanager.ui.recycled;

class UninstallFinishRunnable implements Runnable {
        final UninstallCallback callback;

        UninstallFinishRunnable(UninstallCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.clickListener.adapter.activity.refreshList();
        }

    }
