/*
 * A list fragment that shows the apps in the shared AppsState.tertiaryApps list, with a loading
 * bar while apps still need loading and an empty-state text when the list has no entries. onCreate
 * binds to the AppsState singleton, registers this fragment as its update listener and sets an
 * adapter over that same list. onCreateView sets the first visibility of the loading bar and the
 * empty text. After that, onChanged hides the loading bar, updates the empty text and refreshes
 * the adapter.
 */
package net.zensaro.appmanager.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.zensaro.appmanager.R;

public class AppListFragment extends android.support.v4.app.ListFragment implements
		OnChangeListener {
	private TextView emptyView;
	private ProgressBar loadingBar;
	private AppListAdapter appListAdapter;
	private AppsState appManager;
	private WeakReference activityRef;

	public static AppListFragment newInstance() {
		return new AppListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This reads appManager, which is assigned in onCreate(Bundle), and fails if that has not run
		// yet.
		View hostView = inflater.inflate(R.layout.fragment_app_list, container,
				false);
		hideBottomOperations(hostView);

		loadingBar = (ProgressBar) hostView.findViewById(R.id.pb_loading);
		emptyView = (TextView) hostView.findViewById(R.id.tv_empty);

		// When needsLoad is set, only the loading bar shows. Otherwise the bar is hidden and the
		// empty text appears only when the list has zero entries.
		if (!appManager.needsLoad) {
			loadingBar.setVisibility(View.GONE);
			if (appManager.tertiaryApps.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			loadingBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		return hostView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(
				(AppTabActivity) getActivity());
		appManager = AppsState
				.getInstance(((AppTabActivity) activityRef.get())
						.getApplicationContext());
		// Hands this fragment to AppsState as its update listener before any view exists, which is
		// why onChanged checks each view for null.
		appManager.setUpdateListener(this);
		// The adapter is given the shared tertiaryApps list itself, so notifyDataSetChanged in
		// onChanged shows whatever AppsState has put into it. It also takes the static
		// AppTabActivity.handler, which AppTabActivity.onCreate sets before it creates this
		// fragment.
		appListAdapter = new AppListAdapter((Activity) activityRef.get(),
				appManager.tertiaryApps, AppTabActivity.handler);
		setListAdapter(appListAdapter);
	}

	private void hideBottomOperations(final View hostView) {
		View bottomLayout = hostView.findViewById(R.id.ll_bottom_operations);
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void onChanged() {
		// loadingBar and emptyView are only assigned in onCreateView, so a change reported between
		// onCreate and onCreateView would find them null.
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}

		if (emptyView != null) {
			if (appManager.tertiaryApps.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}

		if (appListAdapter != null) {
			appListAdapter.notifyDataSetChanged();
		}
	}
}
