/*
 * Supplies the tab pager's pages from a list of fragments passed in by the caller, and their
 * titles from three string resources. The count comes from the title array, so the list must hold
 * at least three fragments, in the same order as the titles.
 */
package net.zensaro.appmanager.tab;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.zensaro.appmanager.R;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private static final int[] titleResIds = new int[] {
			R.string.tab_user_app, R.string.tab_vendor_app,
			R.string.tab_system_app };

	private ArrayList fragments;
	private Context context;


	public TabPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList fragments,
			Context context) {
		super(fm);
		this.fragments = fragments;
		this.context = context;
	}


	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return titleResIds.length;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the title array. For example, position 4 maps to title
		// 1.
		return context.getString(titleResIds[position % titleResIds.length]);
	}

}
