/*
 * Pairs one uninstalled-app record with the slide row currently showing it. HistorySlideAdapter
 * sets slideView on each bind.
 */
package net.zensaro.appmanager;

import com.ixvitro.sysinfo.appinfo.AppRecord;

import net.zensaro.appmanager.view.ListPopup;

public class HistoryItem {
    final HistoryChildActivity activity;
    public AppRecord record;
    public ListPopup slideView;

    public HistoryItem(HistoryChildActivity activity) {
        this.activity = activity;
    }
}
