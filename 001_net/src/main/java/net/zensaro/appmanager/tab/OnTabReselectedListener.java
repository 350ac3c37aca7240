/*
 * Callback for a tab tapped while it is already selected, given its index.
 */
package net.zensaro.appmanager.tab;

public interface OnTabReselectedListener {

	public void onTabReselected(int position);
}
