package net.zensaro.appmanager.usage;

import android.graphics.drawable.Drawable;

public class AppListItem {

	public int usage;
	public String packageName;
	public String title;
	public Drawable icon;
	public int rank;
	public int launchCount;
	public int status;

	/**
	 * Defaults to -1, unlike the other fields, which start at zero.
	 */
	public int order = -1;

}
