/*
 * Merges batches of launch statistics into the launch_record table through the shared
 * LaunchRecordDao, and passes single lookups and deletes straight through to it.
 */
package net.zensaro.appmanager.records;

import android.content.Context;

import java.util.Map;

import net.zensaro.appmanager.usage.LaunchRecord;
import net.zensaro.appmanager.dao.LaunchRecordDao;

public class LaunchRecordManager {

	private static final String TAG = LaunchRecordManager.class.getSimpleName();

	private static LaunchRecordManager instance;
	private LaunchRecordDao recordDb;

	private LaunchRecordManager(Context context) {
		recordDb = LaunchRecordDao.getInstance(context);
	}

	public static LaunchRecordManager getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException(
						"The argument context can't be null and must be instance of "
								+ Context.class.getName());
			}
			instance = new LaunchRecordManager(context);
		}
		return instance;
	}

	/**
	 * Map keys are ignored; each value is looked up by its packageName inside one transaction, and
	 * any exception skips setTransactionSuccessful, so endTransaction rolls back every row this
	 * call wrote.
	 */
	public void saveLaunchRecords(Map<String, LaunchRecord> recordMap) {
		try {
			recordDb.beginTransaction();
			for (Map.Entry<String, LaunchRecord> entry : recordMap.entrySet()) {
				LaunchRecord record = recordDb
						.queryRecord(entry.getValue().packageName);
				if (record != null) {
					// Existing rows keep their id and type: stored length 100 and times 3 plus
					// incoming 40 and 2 give 140 and 5, while the launch time is replaced.
					record.lastLaunchTime = entry.getValue().lastLaunchTime;
					record.launchLength += entry.getValue().launchLength;
					record.launchTimes += entry.getValue().launchTimes;
					recordDb.updateRecord(record);
				} else {
					recordDb.insertRecord(entry.getValue());
				}
			}
			recordDb.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			try {
				recordDb.endTransaction();
			} catch (Exception ignore) {
			}
		}
	}

	public LaunchRecord getRecord(String packageName) {
		return recordDb.queryRecord(packageName);
	}

	public int deleteRecord(String packageName) {
		return recordDb.deleteRecord(packageName);
	}
}
