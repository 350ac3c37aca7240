/*
 * Reads the first two lines of /proc/cpuinfo to tell whether the processor reports an Intel
 * vendor.
 */
package com.ixvitro.appkiller;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class CpuInfo {
	/**
	 * Checks the two strings in order, ignoring case. An entry containing "arm" ends the scan with
	 * false before "intel" is tested on it.
	 */
	public static boolean hasIntelCpu() {
		boolean ret = false;
		String[] info = readCpuInfo();
		for (int i = 0; i < info.length; ++i) {
			if (info[i].toLowerCase(Locale.getDefault()).contains("arm")) {
				break;
			}
			if (info[i].toLowerCase(Locale.getDefault()).contains("intel")) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Tokens are kept from index 2 on, so "Processor : ARMv7 rev 2" gives ret[0] = "ARMv7 rev 2 ".
	 * ret[1] is the third token of the second line. On IOException both stay empty strings.
	 */
	public static String[] readCpuInfo() {
		String[] ret = new String[2];
		ret[0] = "";
		ret[1] = "";
		try {
			FileReader fstream = new FileReader("/proc/cpuinfo");
			BufferedReader in = new BufferedReader(fstream, 8192);
			String nameInfo = in.readLine();
			String[] nameArray = nameInfo.split("\\s+");
			for (int i = 2; i < nameArray.length; i++) {
				ret[0] += nameArray[i] + " ";
			}

			String pidInfo = in.readLine();
			String[] pidArray = pidInfo.split("\\s+");
			ret[1] += pidArray[2];

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
