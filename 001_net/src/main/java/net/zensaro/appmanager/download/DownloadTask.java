/*
 * Runs one HTTP download on an AsyncTask background thread, writes the response body into a temp
 * file and reports to a single DownloadListener. The background work never calls the listener
 * directly. Instead it publishes coded updates, which onProgressUpdate turns into listener calls:
 * -1 for an error, 0 for progress, 1 for completion. The volatile running flag is shared with
 * stop() and ends the copy loop. When a checksum is set, it is checked over the whole temp file
 * before completion is reported.
 */
package net.zensaro.appmanager.download;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zensaro.appmanager.utils.HashUtil;

public class DownloadTask extends AsyncTask<Object, Object, Boolean> {
    /**
     * Written by the background thread and read in onProgressUpdate, hence volatile.
     */
    private volatile long downloadedBytes = 0;
    /**
     * Read from the response header "filesize"; it stays 0 when that header is missing or not a
     * number.
     */
    private volatile long totalBytes = 0;
    /**
     * Cleared by stop(), by a failure or by cancellation; once it is false, the copy loop ends and
     * no completion is reported.
     */
    private volatile boolean running = true;
    /**
     * Each read fills at most 10240 bytes, and one progress update is published per read.
     */
    private byte[] buffer = new byte[10240];
    private int type = 4097;
    private int priority = -1;
    private String url;
    private File tempFile;
    private File targetFile;
    private Object tag;
    private Notification notification;
    private int serialNumber;
    private String title;
    private DownloadListener listener = null;
    private String token;
    private String checksum;

    /**
     * The context argument is not kept; only the URL and the two paths are stored.
     */
    public DownloadTask(Context context, String url, String tempFile, String targetFile) {
        this.url = url;
        this.tempFile = new File(tempFile);
        this.targetFile = new File(targetFile);
    }

    public File getTempFile() {
        return this.tempFile;
    }

    public String getTitle() {
        return this.title;
    }

    public File getTargetFile() {
        return this.targetFile;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Notification getNotification() {
        return this.notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public int getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Returns false if the task was already stopped, or on any exception after publishing it.
     * Otherwise it returns true, unless a checksum was given and does not match.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        if (!this.running) return Boolean.valueOf(false);

        try {
            URL u = new URL(this.url);
            if (!this.tempFile.exists()) this.tempFile.createNewFile();
            // Writing starts at position 0; the manager deletes any old temp file before starting,
            // so the file begins empty.
            randomAccessFile = new RandomAccessFile(this.tempFile, "rw");

            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setAllowUserInteraction(true);
            // The token set by the manager is sent in a request header named token.
            conn.setRequestProperty("token", token);
            conn.connect();
            // getHeaderFieldInt falls back to 0 when the header is missing or not an integer, so
            // listeners may see a total of 0.
            totalBytes = conn.getHeaderFieldInt("filesize", 0);
            is = conn.getInputStream();

            int bytesRead;
            // The loop stops at the end of the stream or once stop() clears running. running is
            // checked after the read, so a chunk read just after stopping is dropped unwritten.
            while (((bytesRead = is.read(buffer)) > 0) && (this.running)) {
                this.downloadedBytes += bytesRead;
                randomAccessFile.write(buffer, 0, bytesRead);
                // Code 0 makes onProgressUpdate report the counts as they stand when it runs, so
                // several chunks may show up as one update.
                publishProgress(new Object[]{Integer.valueOf(0)});
            }

        } catch (Exception ex) {
            try {
                // Code -1 carries the exception to the listener; the return completes only after
                // the finally blocks close the file and the stream and disconnect.
                publishProgress(new Object[]{Integer.valueOf(-1), ex});
                running = false;
                return Boolean.valueOf(false);
            } finally {
                try {
                    if (randomAccessFile != null) randomAccessFile.close();
                    if (is != null) is.close();
                } catch (Exception e) {
                    running = false;
                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        } catch (Error err) {
            try {
                if (randomAccessFile != null) randomAccessFile.close();
                if (is != null) is.close();
            } catch (Exception e) {
                running = false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            throw err;
        }

        // Close the file and the stream, then disconnect
        boolean result = true;
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            // A failure while closing clears running, which skips the checksum and suppresses the
            // completion report even though true is returned.
            running = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // A download given a checksum completes only when the whole file matches it.
        if ((this.checksum != null) && (this.running)) {
            try (FileInputStream fis = new FileInputStream(this.tempFile)) {
                // The whole temp file is hashed with HashUtil.md5 and compared with the expected
                // value ignoring case, so "ABC" and "abc" match.
                result = this.checksum.equalsIgnoreCase(HashUtil.md5(fis));
            } catch (Exception e) {
                result = false;
            }
            // A mismatch goes out as code -1, so the manager's onError deletes the temp file;
            // false is returned, so notifyFinished reports nothing.
            if (!result) publishProgress(new Object[]{Integer.valueOf(-1), new Exception("Checksum mismatch")});
        }

        return Boolean.valueOf(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyFinished(result);
    }

    protected void notifyFinished(Boolean result) {
        // Completion is published only for a true result while running is set. A task stopped
        // mid-transfer returns true from doInBackground, yet it reaches neither onComplete nor
        // onError.
        if ((result.booleanValue()) && (this.running)) publishProgress(new Object[]{Integer.valueOf(1)});
    }

    public void stop() {
        this.running = false;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] picks the callback; any other code is ignored.
        switch (((Integer) values[0]).intValue()) {
            case -1:
                if (this.listener == null) return;

                Exception error;
                // A missing second value, or one that is not an Exception, is replaced by a
                // generic exception instead of escaping.
                try {
                    error = (Exception) values[1];
                } catch (Exception e) {
                    error = new Exception("Error occured in download task");
                }
                this.listener.onError(this.url, error, this.downloadedBytes, this.totalBytes);

                break;
            case 0:
                if (this.listener != null) {
                    this.listener.onProgress(this.url, this.downloadedBytes, this.totalBytes);
                }

                break;
            case 1:
                if (this.listener != null) {
                    // The success flag is running as read now, which is true unless stop() was
                    // called after completion was published.
                    this.listener.onComplete(this.url, this.running);
                }

                break;
        }
    }

    /**
     * Reached only if the AsyncTask itself is cancelled, which stop() does not do; the listener
     * then gets an error with a null exception.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.listener.onError(this.url, null, this.downloadedBytes, this.totalBytes);
        this.running = false;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
