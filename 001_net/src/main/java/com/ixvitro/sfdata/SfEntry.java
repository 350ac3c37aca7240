/*
 * Holds one package's CN and EN names plus its ztype, exact and length values as input to
 * AppNameResolver.storeAll.
 */
package com.ixvitro.sfdata;

public class SfEntry {
	
	public String pkgId;
	public String cnName;
	public String enName;
	public int ztype;
	public int exact;
	public int length;
	
	public SfEntry() {
		pkgId = "";
		cnName = "";
		enName = "";
		ztype = 0;
		exact = 0;
		length = 0;
	}

	/**
	 * The parameter order is ztype, length, exact, which differs from the field order.
	 */
	public SfEntry(
			String pkgId, String cnName, String enName, int ztype, int length, int exact) {
		this.pkgId = pkgId;
		this.cnName = cnName;
		this.enName = enName;
		this.ztype = ztype;
		this.length = length;
		this.exact = exact;
	}
}
