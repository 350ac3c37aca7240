/*
 * Checked exception that carries the string resource id of a DownloadError's message.
 */
package net.zensaro.appmanager.download2;

/**
 * 对外的异常对象
 */
public class DownloadException extends Exception {

	public int messageResId;

	public DownloadException(DownloadError e) {
		messageResId = e.messageResId;
	}

	/**
	 * Leaves messageResId at 0.
	 */
	public DownloadException() {
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
