package com.ixvitro.root;

import android.text.TextUtils;

import java.io.RandomAccessFile;

import net.zensaro.appmanager.utils.Logger;

public class CpuCounter {
	private final static String TAG = CpuCounter.class.getSimpleName();

	/**
	 * Puts exactly one slash between the parts unless parent already ends with one. Null parts
	 * count as empty.
	 */
	public static String joinPath(String parent, String subPath) {
		if (parent == null)
			parent = "";

		if (subPath == null)
			subPath = "";

		StringBuffer sb = new StringBuffer(parent);
		if (!parent.endsWith("/")) {
			sb.append('/');
		}

		sb.append(subPath);

		return sb.toString();
	}

	/**
	 * Takes the number after the dash of the first range line, plus one, so "0-7" gives 8. A line
	 * without a dash is skipped, and an error or a value of 0 leaves the count at 1.
	 */
	public static int getCpuCount() {
		RandomAccessFile raf = null;
		int count = 1;
		try {
			raf = new RandomAccessFile(
					CpuCounter.joinPath("/sys/devices/system/cpu", "present"),
					"r");
			String line = null;
			while ((line = raf.readLine()) != null) {
				line = line.trim();
				if (TextUtils.isEmpty(line))
					continue;
				int index = line.indexOf('-');
				if (index < 0)
					continue;

				int value = Integer.valueOf(line.substring(index + 1));
				if (value > 0)
					count = value + 1;

				break;
			}
		} catch (Exception e) {
			Logger.logError(TAG, e.toString());
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e2) {
					Logger.logError(TAG, e2.toString());
				}
			}
		}

		return count;
	}
}
