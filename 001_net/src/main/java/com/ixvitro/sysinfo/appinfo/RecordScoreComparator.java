/*
 * Orders GreenApp entries by getGreenTime, largest first: times 5 and 9 make compare return 1, so
 * 9 sorts ahead.
 */
package com.ixvitro.sysinfo.appinfo;

import com.app.green.GreenApp;

import java.util.Comparator;

class RecordScoreComparator implements Comparator<GreenApp>{
	final AppInfoProvider owner;
	
	RecordScoreComparator(AppInfoProvider owner){
		this.owner = owner;
	}
	
	@Override
	public int compare(GreenApp lhs, GreenApp rhs) {
		return compareScores(lhs, rhs);
	}

	public int compareScores(GreenApp so1, GreenApp so2) {  
	    return so1.getGreenTime()==so2.getGreenTime()?0:(so1.getGreenTime()<so2.getGreenTime()?1:-1);  
	}
}
