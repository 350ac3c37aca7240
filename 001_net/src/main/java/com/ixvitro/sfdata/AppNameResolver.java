/*
 * Resolves an app package name to a stored record with a localized description, using two SQLite
 * stores: sf.db and nsf.db. storeAll turns SfEntry items into records whose describe holds both
 * names as JSON and writes them into nsf.db only. lookup searches nsf.db first and falls back to
 * sf.db, each time trying the full name and then shorter dotted prefixes. An approximate nsf.db
 * hit gives way to an exact sf.db match. Both databases open in the constructor and stay open
 * until close.
 */
package com.ixvitro.sfdata;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.HashUtil;
import net.zensaro.appmanager.utils.UpdateUtils;

public class AppNameResolver
{
	/**
	 * The true flag opens sf.db and false opens nsf.db.
	 */
	public AppNameResolver(final Context context) {
		this.sfDb = new SfDatabase(context, true);
		this.nsfDb = new SfDatabase(context, false);
		this.context = context;
	}

	public void close() {
		this.sfDb.close();
		this.nsfDb.close();
	}
	
	/**
	 * Only sf.db's version is reported; SfDatabase returns 0 when the version table is empty or
	 * unreadable.
	 */
	public int getVersion() {
		return this.sfDb.getVersion();
	}

	/**
	 * sf.db is closed first so the file is not held open while SfDbInstaller overwrites it. The
	 * result is false when the temporary file is missing or the copy throws.
	 */
	public boolean restoreDatabase() {
		this.sfDb.close();
        String tempEncFilePath = AppUtil.getDataDirPath(this.context, UpdateUtils.TEMP_PATH) + File.separator
                + "temprl";
		return SfDbInstaller.restoreFromFile(tempEncFilePath, this.context);
	}

	/**
	 * The list is raw, so any element that is not an SfEntry throws ClassCastException. Records
	 * with an empty pkgId are dropped, which includes every entry toRecord rejects. All kept rows
	 * are written in one transaction, and each replaces any existing row with the same pkgid.
	 */
	public void storeAll(final List list) {
		final List records = new ArrayList();
		for (final SfEntry entry : (List<SfEntry>) list) {
			final SfRecord record = this.toRecord(entry);
			if (record.pkgId == null || record.pkgId.length() <= 0) {
				continue;
			}
			records.add(record);
		}
		if (records.size() > 0) {
			this.nsfDb.replaceAll(records);
		}
	}

	/**
	 * For cn "A" and en "B" this gives {"CN":"A","EN":"B"}, the shape SfDatabase reads back by the
	 * CN or EN key.
	 */
	private String buildJson(final String cn, final String en) {
		return String.format("{\"%1$s\":\"%2$s\",\"%3$s\":\"%4$s\"}", "CN",
				cn, "EN", en);
	}

	/**
	 * Entries with an empty pkgId or an exact value above 1 come back as a fresh SfRecord with no
	 * fields copied. storeAll then skips them.
	 */
	private SfRecord toRecord(final SfEntry entry) {
		SfRecord result = new SfRecord();
		if (entry.pkgId != null && entry.pkgId.length() != 0
				&& entry.exact <= 1) {
			result.describe = this.buildJson(entry.cnName,
					entry.enName);
			result.pkgId = entry.pkgId;
			result.exact = entry.exact;
			result.length = entry.length;
			result.ztype = entry.ztype;
		}
		return result;
	}

	// Keys in the tables are stored hashed with a fixed suffix.
	private String encodeKey(final String s) {
		return HashUtil.hash(s + "uusafe");
	}

	/**
	 * Only rows flagged exact=1 whose stored length equals the plain name's length can match. A
	 * miss is replaced by a fresh SfRecord, so callers only need to test pkgId.
	 */
	private SfRecord lookupExact(final String pkgId, final SfDatabase db) {
		if (pkgId != null && pkgId.length() != 0) {
			SfRecord result = db.findExact(encodeKey(pkgId), pkgId.length());
			if (result.pkgId == null || result.pkgId.length() <= 0) {
				result =new SfRecord();
			}
			return result;
		} else {
			return new SfRecord();
		}
	}

	// Tries the full package name first, then ever shorter dotted prefixes.
	private SfRecord lookupByPrefix(final String pkgId, final SfDatabase db) {
		if (pkgId != null && pkgId.length() != 0) {
			SfRecord result = db.findExact(encodeKey(pkgId), pkgId.length());
			if (result.pkgId == null || result.pkgId.length() <= 0) {
				// Example: "com.a.b.c" splits into 4 parts. After the exact miss, the loop tries
				// "com.a.b." and then "com.a.", each with its trailing dot counted in the length.
				// Names of one or two segments get only the exact try, and a single segment such
				// as "com." is never tried.
				final String[] split = pkgId.split("\\.");
				int index = split.length;
				if (index > 2) {
					--index;
					String prefix = null;
					for (; index > 1; --index) {
						prefix = new String();
						int i = 0;
						while (i < index) {
							prefix = prefix + split[i] + ".";
							++i;
						}
						// Prefix tries match only rows flagged exact=0.
						result = db.findApprox(encodeKey(prefix), prefix.length());
						if (result.pkgId.length() > 0) {
							return result;
						}
					}
				}
			}
			// When every try misses, this is the record from the last query made.
			return result;
		} else {
			return new SfRecord();
		}
	}

	/**
	 * Example: nsf.db matches "com.a.b" only through the prefix "com.a." (exact 0). If sf.db holds
	 * an exact row for "com.a.b", that row wins. An exact nsf.db hit is kept without consulting
	 * sf.db.
	 */
	public SfRecord lookup(final String s) {
		SfRecord result = this.lookupByPrefix(s, this.nsfDb);
		if (result.pkgId == null || result.pkgId.length() == 0) {
			result = this.lookupByPrefix(s, this.sfDb);
		} else if (result.exact == 0) {
			final SfRecord exactRecord = this.lookupExact(s, this.sfDb);
			if (exactRecord.pkgId != null && exactRecord.pkgId.length() > 0) {
				result = exactRecord;
			}
		}
		return result;
	}
	
	private final SfDatabase sfDb;
	private final SfDatabase nsfDb;
	private final Context context;
}
