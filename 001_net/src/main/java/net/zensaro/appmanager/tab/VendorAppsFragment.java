/*
 * Reuses the User tab's list and operations bar for appManager.secondaryApps. It changes only the
 * data source, the size-listener registration, the button labels and what the left button does.
 */
package net.zensaro.appmanager.tab;

import android.view.View;

import java.util.ArrayList;

import net.zensaro.appmanager.R;

/**
 * The Vendor tab: appManager.secondaryApps, with the same bottom operations bar as the User tab,
 * whose left button disables the checked apps instead of uninstalling them.
 */
public class VendorAppsFragment extends UserAppsFragment {

	public static VendorAppsFragment newInstance() {
		return new VendorAppsFragment();
	}

	@Override
	ArrayList getApps() {
		return appManager.secondaryApps;
	}

	@Override
	void listenForChanges() {
		appManager.setSizeListener(this);
	}

	@Override
	void initButtons(View popup) {
		leftButton.setText(R.string.label_app_disable);
		rightButton.setText(R.string.label_app_backup);
		// The popup's own disable entry is hidden, because the left button already disables the
		// checked apps.
		popup.findViewById(R.id.tv_disable).setVisibility(View.GONE);
	}

	@Override
	void onLeftButton() {
		disableChecked();
	}
}
