/*
 * Holds the event codes as public static strings that callers read directly by field name. Most
 * names end in the same six digits as their value, grouped by leading digits; the last fields
 * carry codes under descriptive names instead.
 */
package net.zensaro.appmanager.tracking;

/**
 * Nothing here is final, so any class can reassign a code at runtime and every later reader sees
 * the new string.
 */
public class TrackingCodes {
	/**
	 * Each eventCode field repeats its value's digits in its name, so the name alone tells which
	 * string it holds.
	 */
	public static String eventCode100000 = "100000";

	public static String eventCode110000 = "110000";

	public static String eventCode110001 = "110001";

	public static String eventCode110002 = "110002";

	public static String eventCode110003 = "110003";

	public static String eventCode110004 = "110004";

	public static String eventCode120000 = "120000";

	public static String eventCode120001 = "120001";

	public static String eventCode120002 = "120002";

	public static String eventCode120003 = "120003";

	public static String eventCode120004 = "120004";

	public static String eventCode130000 = "130000";

	public static String eventCode130001 = "130001";

	public static String eventCode130002 = "130002";

	/**
	 * The 14xxxx series is the longest, running without gaps from 140000 to 140016.
	 */
	public static String eventCode140000 = "140000";

	public static String eventCode140001 = "140001";

	public static String eventCode140002 = "140002";

	public static String eventCode140003 = "140003";

	public static String eventCode140004 = "140004";

	public static String eventCode140005 = "140005";

	public static String eventCode140006 = "140006";

	public static String eventCode140007 = "140007";

	public static String eventCode140008 = "140008";

	public static String eventCode140009 = "140009";

	public static String eventCode140010 = "140010";

	public static String eventCode140011 = "140011";

	public static String eventCode140012 = "140012";

	public static String eventCode140013 = "140013";

	public static String eventCode140014 = "140014";

	public static String eventCode140015 = "140015";

	public static String eventCode140016 = "140016";

	/**
	 * 150000 is the single code in its series.
	 */
	public static String eventCode150000 = "150000";

	public static String eventCode160000 = "160000";

	public static String eventCode160001 = "160001";

	public static String eventCode160002 = "160002";

	public static String eventCode170000 = "170000";

	public static String eventCode170001 = "170001";

	public static String eventCode170002 = "170002";

	public static String eventCode170003 = "170003";

	public static String eventCode170004 = "170004";

	public static String eventCode170005 = "170005";

	public static String eventCode170006 = "170006";

	public static String eventCode180000 = "180000";

	public static String eventCode180001 = "180001";

	public static String eventCode180002 = "180002";

	public static String eventCode180003 = "180003";

	public static String eventCode180004 = "180004";

	public static String eventCode180005 = "180005";

	public static String eventCode180006 = "180006";

	public static String eventCode180007 = "180007";

	public static String eventCode190000 = "190000";

	public static String eventCode190001 = "190001";

	public static String eventCode190002 = "190002";

	public static String eventCode190003 = "190003";

	/**
	 * The 1900xx codes resume at 190010 here; 190004 is held by historyRecordName further down.
	 */
	public static String eventCode190010 = "190010";

	public static String eventCode190011 = "190011";

	public static String eventCode190012 = "190012";

	public static String eventCode190013 = "190013";

	public static String eventCode200000 = "200000";

	public static String eventCode200001 = "200001";

	/**
	 * The 21xxxx codes start at 210001; there is no 210000 field.
	 */
	public static String eventCode210001 = "210001";

	public static String eventCode210002 = "210002";

	public static String eventCode210003 = "210003";

	public static String eventCode210004 = "210004";

	public static String eventCode210005 = "210005";

	public static String eventCode220000 = "220000";

	public static String eventCode220001 = "220001";

	public static String eventCode220002 = "220002";

	public static String eventCode220003 = "220003";

	public static String eventCode220004 = "220004";

	public static String eventCode220005 = "220005";

	public static String eventCode220006 = "220006";

	public static String eventCode220007 = "220007";

	public static String eventCode220008 = "220008";

	/**
	 * This value sits in the 19xxxx range between eventCode190003 and eventCode190010, under a
	 * descriptive name instead of its digits.
	 */
	public static String historyRecordName = "190004";

	/**
	 * The 230001 to 230006 codes come in checked and unchecked pairs, one pair per setting, each
	 * odd value for checked and the following even value for unchecked.
	 */
	public static String autoStartChecked = "230001";

	public static String autoStartUnchecked = "230002";

	public static String notificationChecked = "230003";

	public static String notificationUnchecked = "230004";

	public static String sleepChecked = "230005";

	public static String sleepUnchecked = "230006";
}
