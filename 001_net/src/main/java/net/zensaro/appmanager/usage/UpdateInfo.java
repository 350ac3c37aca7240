/*
 * Plain public fields with no logic. The fixed serialVersionUID keeps the serialized form's
 * version stable while the fields stay compatible.
 */
package net.zensaro.appmanager.usage;

import java.io.Serializable;

/**
 * The answer of a version check: the app's new version and, for the full check, the app-type
 * database's. It travels in notification intents, so it is Serializable.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String versionName;
	public String message;
	public String packageName;
	public String fileMd5;
	public String downloadUrl;

	/** 1 when a new database is available. */
	public int dbUpdate;
	/**
	 * DbDownloadTask uses dbFileId to name the database to download, and compares the downloaded
	 * file's hash against dbFileMd5.
	 */
	public String dbFileId;
	public String dbFileMd5;
}
