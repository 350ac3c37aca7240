/*
 * Callback run when loading of app data has finished.
 */
package net.zensaro.appmanager.tab;

public interface OnLoadListener {
    public void onLoaded();
}
