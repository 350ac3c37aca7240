/*
 * Plain data holder for a recycle-bin row whose identity is recordKey alone. Lists and hash sets
 * therefore treat two records with the same key as one entry, whatever their other fields hold.
 */
package com.ixvitro.appkiller;

import net.zensaro.appmanager.usage.SortableItem;

/**
 * One row of the recycle bin's table "uninstall" (see UninstallDbHelper). Two records are equal
 * when their keys are.
 */
public class AppRecord extends SortableItem {
	/** Column key. */
	public String recordKey;
	/** Column pkgname. */
	public String packageName;
	/** Column apkpath: the backed-up apk, or the package name for a data-only backup. */
	public String sourcePath;
	/** Column logo: the saved icon file. */
	public String iconPath;
	/** Column datapath: the backup copy of the app's data. */
	public String backupPath;
	/** Column label. */
	public String label;
	/** Column reftab: the key with dots replaced by underscores. */
	public String safeName;
	/** Column issys. */
	public int type;
	/** Column unindate, in milliseconds. */
	public long uninstallDate;
	/** Column size. */
	public long size;
	/** Column vername. */
	public String versionName;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppRecord)) {
			return false;
		}
		String other = ((AppRecord) o).recordKey;
		// Two null keys count as equal, which matches hashCode giving 0 for null.
		return recordKey == null ? other == null : recordKey.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal keys give equal hashes, and every record with a null key
		// hashes to 0.
		return recordKey == null ? 0 : recordKey.hashCode();
	}
}
