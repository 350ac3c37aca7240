/*
 * Plain data holder for one list row's label, package, icon geometry and status; resultCode starts
 * at -1.
 */
package net.zensaro.appmanager.usage;

import android.graphics.drawable.Drawable;

public class AppListItem {

	public int iconTop;
	public String label;
	public String packageName;
	public Drawable icon;
	public int iconSize;
	public int iconLeft;
	public int status;

	public int resultCode = -1;

}
