/*
 * Waits for the update download to finish, checks the saved UU.apk against the expected MD5 when
 * one is given, deletes it on a mismatch and installs it otherwise.
 */
package net.zensaro.appmanager.tab;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import net.zensaro.appmanager.usage.UpdateInfo;
import net.zensaro.appmanager.download.DownloadListener;
import net.zensaro.appmanager.utils.AppUtil;

class UpdateDownloadCallback implements DownloadListener {

	final AppsState owner;
	private final UpdateInfo updateInfo;

	UpdateDownloadCallback(AppsState owner, UpdateInfo info) {
		this.owner = owner;
		this.updateInfo = info;
	}

	@Override
	public void onProgress(String url, long downloaded, long size) {

	}

	@Override
	public void onError(String url, Exception e, long downloaded, long size) {

	}

	@Override
	public void onComplete(String url, boolean isSuccess) {
		// Completions for other URLs are ignored, so this listener reacts only to its own
		// download.
		if ((TextUtils.isEmpty(this.updateInfo.downloadUrl))
				|| (!this.updateInfo.downloadUrl.equalsIgnoreCase(url)))
			return;
		// Removed before the success check, so a failed download also unregisters the listener.
		owner.downloader.removeListener(this);
		// A download stopped before it finished leaves no package to install.
		if (!isSuccess)
			return;
		File apk = new File(AppUtil.getExternalDirPath(owner.context, "uu") + "UU.apk");
		if (!TextUtils.isEmpty(this.updateInfo.fileMd5)) {
			String actual = md5Of(apk);
			// The expected value is trimmed and compared ignoring case; an unreadable file gives
			// null and counts as a mismatch.
			if (actual == null || !actual.equalsIgnoreCase(this.updateInfo.fileMd5.trim())) {
				apk.delete();
				return;
			}
		}
		AppUtil.installApk(apk, owner.context);
	}

	/**
	 * Streams the file in 8 KiB chunks and renders the digest as two lowercase hex digits per
	 * byte, so byte -1 becomes "ff" through the 0xff mask, giving 32 characters. Any failure
	 * returns null.
	 */
	private static String md5Of(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
