/*
 * Lists the download failures, each tied to the string resource id of its user-facing message.
 */
package net.zensaro.appmanager.download2;

import net.zensaro.appmanager.R;

/**
 * 下载器对外提供的异常
 */
public enum DownloadError {

	/** 下载器的参数集为null */
	DOWN_PARAM_NONE(R.string.download_no_params),
	/** 下载地址非法（或通过URL解析出错） */
	DOWN_URL_ILLEGAL(R.string.download_url_illegal),
	/** 网络下载出错 */
	DOWN_NET_BAD(R.string.net_bad),
	/** 目录不存在 */
	DOWN_SD_NOT_EXIST(R.string.download_sd_not_exist),
	DOWN_SD_NOT_WRITE(R.string.download_sd_not_write);

	/**
	 * Copied by DownloadException's constructor, so the thrown exception carries this message id.
	 */
	public final int messageResId;

	DownloadError(int messageResId) {
		this.messageResId = messageResId;
	}
}
