/*
 * DataSetObserver that UserAppsFragment registers on its AppListAdapter. Every
 * notifyDataSetChanged recounts the fragment's checked apps and updates its bar.
 */
package net.zensaro.appmanager.tab;

import android.database.DataSetObserver;

/**
 * Keeps a tab's bottom bar in step with the checks in its list.
 */
class ChoiceCountObserver extends DataSetObserver {
	final UserAppsFragment fragment;

	ChoiceCountObserver(UserAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged() {
		fragment.updateChoiceCount();
	}
}
