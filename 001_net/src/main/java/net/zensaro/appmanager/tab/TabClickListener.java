/*
 * Moves the indicator's ViewPager to the tapped tab. When that tab was already current, it calls
 * the indicator's reselect listener if one is set.
 */
package net.zensaro.appmanager.tab;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final TabPageIndicator indicator;

	TabClickListener(TabPageIndicator tabPageIndicator) {
		indicator = tabPageIndicator;
	}

	@Override
	public void onClick(View view) {
		TabView tabview = (TabView) view;
		// The current item is read before setCurrentItem, because afterwards the two indices would
		// always match.
		int oldSelected = indicator.viewPager.getCurrentItem();
		int newSelected = tabview.getTabIndex();
		
		indicator.viewPager.setCurrentItem(newSelected);
		if (oldSelected == newSelected && indicator.tabReselectedListener != null)
			indicator.tabReselectedListener.onTabReselected(newSelected);
	}
}
