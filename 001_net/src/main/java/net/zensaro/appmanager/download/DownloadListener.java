/*
 * Callback contract a download uses to report byte progress, a failure with its byte counts, and
 * completion.
 */
package net.zensaro.appmanager.download;

public interface DownloadListener {
    void onProgress(String url, long downloadedBytes, long totalBytes);

    void onError(String url, Exception e, long downloadedBytes, long totalBytes);

    void onComplete(String url, boolean success);
}
