/*
 * A background thread loads the four history types into the activity's historyTypes and then sends
 * message 1 to show them.
 */
package net.zensaro.appmanager;

class LoadMainCountsThread extends Thread {
    final HistoryMainActivity activity;

    LoadMainCountsThread(HistoryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Added in the order of the menu positions
            this.activity.historyTypes.add(this.activity.appLoader.loadGreenHistoryType());
            this.activity.historyTypes.add(this.activity.appLoader.loadDisabledHistoryType());
            this.activity.historyTypes.add(this.activity.appLoader.loadUninstalledHistoryType());
            this.activity.historyTypes.add(this.activity.appLoader.loadUninstallerType());
            // Message 1 is sent only after all four adds succeed. If any load throws, types
            // already added stay in the list, but the handler never swaps the loading bar for the
            // list.
            this.activity.handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
