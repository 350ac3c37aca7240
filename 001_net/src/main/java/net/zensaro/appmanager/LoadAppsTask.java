/*
 * AsyncTask that builds the static search index: for each AppInfo it maps the label to its pinyin
 * array in SearchAppsActivity.searchIndex, then sets indexReady. onLoaded and onProgressValues are
 * empty hooks that subclasses can override, and the result is always null.
 */
package net.zensaro.appmanager;

import android.os.AsyncTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.PinyinUtils;

public class LoadAppsTask extends AsyncTask<URL, Integer, Long> {
    final SearchAppsActivity activity;
    private final ArrayList entries;
    
    public LoadAppsTask(SearchAppsActivity activity, ArrayList entries) {
        this.activity = activity;
        this.entries = entries;
    }
    
    protected void onLoaded(Long result) {
    }
    
    @Override
    protected Long doInBackground(URL... params) {
        return loadEntries(params);
    }
    
    @Override
    protected void onPostExecute(Long result) {
        onLoaded(result);
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        onProgressValues(progress);
    }
    
    protected void onProgressValues(Integer... progress) {
    }
    
    protected Long loadEntries(URL... params) {
        
        // With a null list the index is left alone and indexReady keeps its old value.
        if (this.entries != null) {
            Iterator iterator = this.entries.iterator();
            
            while (iterator.hasNext()) {
                AppInfo entry = (AppInfo) iterator.next();
                String label = entry.label;
                String[] pinyin = PinyinUtils.toPinyinArray(label);
                // Keyed by label, so two apps with the same label share one entry and the later
                // put replaces the earlier one.
                SearchAppsActivity.searchIndex.put(label, pinyin);
            }
            // mark index as ready
            SearchAppsActivity.indexReady = true;
        }
        return null;
    }
}
