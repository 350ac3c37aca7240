/*
 * String codes for two recycle-bin actions; the class holds no logic.
 */
package net.zensaro.appmanager.stat;

/**
 * Event names for the recycle bin's actions, recorded through EventRecorder like the codes in
 * TrackingCodes.
 */
public class StatEvents {
	public static final String RESTORE_APP = "240001";

	public static final String DELETE_BACKUP = "240002";
}
