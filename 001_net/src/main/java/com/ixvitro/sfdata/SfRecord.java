/*
 * Plain data row whose text fields start empty and whose numbers start at 0, so a freshly made
 * record is the no-match record.
 */
package com.ixvitro.sfdata;

/**
 * One row of the sfdata table. describe holds the localised name. A record whose pkgId is empty
 * means no match.
 */
public class SfRecord {

	public String pkgId = "";
	public String describe = "";
	public int length;
	public int exact;
	public int ztype;
}
