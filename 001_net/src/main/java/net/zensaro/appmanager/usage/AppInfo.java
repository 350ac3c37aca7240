/*
 * Describes one installed package for the app list, adding label, icon, selection and ranking
 * state to the sizes in AppStats. Label and icon load lazily and are re-checked against whether
 * the source file exists, which sets available; updateLevel ranks the entry by usageRatio.
 */
package net.zensaro.appmanager.usage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.AppUtil;

public class AppInfo extends AppStats {

	public ApplicationInfo appInfo;
	public Drawable icon;
	public String label;
	public long dataSize2;
	public String category;
	/**
	 * putExtra copies values here until state becomes 1, after which it stays 1.
	 */
	public int state = 0;
	public int level = 1;// 1-3表示3个等级
	public int priority;
	public boolean enabled = true;
	public boolean checked;
	public boolean available;
	public boolean ready;
	public boolean pinned;

	public int sortKey;
	public String sizeText;
	public double usageRatio;

	public String apkPath;
	public String versionName;
	public long totalSize;
	public HashMap extras = new HashMap();
	final File sourceFile;
	public int notificationState = -1;

	/**
	 * appInfo.sourceDir must be non-null, or the File constructor throws. A totalSize of -1 makes
	 * getTotalSize fall back to the size sum.
	 */
	public AppInfo(Context context, ApplicationInfo appInfo) {
		sourceFile = new File(appInfo.sourceDir);
		this.appInfo = appInfo;
		totalSize = -1L;
		checked = true;
		loadLabel(context);
		sizeText = AppUtil.formatFileSize(context, 0L);
	}

	public void loadLabel(Context context) {
		// Reloads only when no label is set or the last check found the source file missing;
		// without the file the package name stands in.
		if (label == null || !available) {
			if (sourceFile.exists()) {
				available = true;
				CharSequence label = appInfo.loadLabel(context
						.getPackageManager());
				this.label = label != null ? label.toString()
						: appInfo.packageName;
			} else {
				available = false;
				this.label = appInfo.packageName;
			}
		}
	}

	/**
	 * Returns true only when the real icon was loaded; a missing file sets a placeholder and
	 * returns false, and a later call replaces it once the file is back.
	 */
	public boolean loadIcon(Context context, PackageManager pm) {
		if (icon == null) {
			if (sourceFile.exists()) {
				icon = appInfo.loadIcon(pm);
				return true;
			}
			available = false;// 该文件已经不存在
			icon = context.getResources().getDrawable(
					R.drawable.sym_app_on_sd_unavailable_icon);
		} else if (!available && sourceFile.exists()) {
			available = true;
			icon = appInfo.loadIcon(pm);
			return true;
		}
		return false;
	}

	public void putExtra(String key, int value) {
		extras.put(key, value);
		if (state != 1) {
			state = value;
		}
	}

	static final Pattern diacriticsPattern = Pattern
			.compile("\\p{InCombiningDiacriticalMarks}+");

	@Override
	public boolean equals(Object o) {
		// Two AppInfo objects are equal when their package names match, whatever else differs.
		if (o instanceof AppInfo) {
			return appInfo.packageName
					.equals(((AppInfo) o).appInfo.packageName);
		}
		return super.equals(o);
	}

	/**
	 * 根据总量更新优先级level
	 */
	public void updateLevel(double total) {
		// With total 60, mid is 30 and min is 10: a ratio of 35 gives level 3, 20 gives 2, and 10
		// gives 1.
		double mid = total * 1.0 / 2;
		double min = total * 1.0 / 6;
		if (usageRatio > mid) {
			level = 3;
		} else if (usageRatio <= mid && usageRatio > min) {
			level = 2;
		} else {
			level = 1;
		}
	}

	/**
	 * A totalSize of 0 also falls back, and cacheSize never counts.
	 */
	public long getTotalSize() {
		// For example, totalSize -1 with dataSize 100 and codeSize 50 returns 150.
		return 0L < totalSize ? totalSize : (dataSize + codeSize);
	}
}
