package net.zensaro.appmanager.tab;

/**
 * Listener for changes to app data.
 */
public interface OnChangeListener {
    /**
     * Called by StateMessageHandler for messages 513 and 519, with no arguments.
     */
    public void onChanged();
}
