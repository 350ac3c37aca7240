/*
 * Keeps one shared registry of running downloads keyed by URL and starts a DownloadTask for each
 * new URL. It also sits between each task and any registered listeners. startDownload checks its
 * input, builds the temp and target paths, clears old files and records the task. The task then
 * calls onProgress, onError or onComplete on this object, which passes each call on to the
 * listeners. Depending on the task type, it also updates notifications, shows a toast or installs
 * the finished file. The task maps and the serial counter are static, so every caller shares them.
 */
package net.zensaro.appmanager.download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.download2.DownloadError;
import net.zensaro.appmanager.download2.DownloadException;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.DownloadNotifier;
import net.zensaro.appmanager.utils.NetUtils;

public class DownloadManager implements DownloadListener {
    private Context context;
    private DownloadListener listener;
    /**
     * Extra observers added through addListener, which keeps null and duplicates out; they are
     * called from the last added back to the first.
     */
    private ArrayList listeners;
    /**
     * Created once by getInstance and reused after that, so it keeps the Context from the first
     * call.
     */
    private static DownloadManager instance;
    /**
     * Running tasks keyed by download URL; an entry is removed on completion, on error through
     * cancel, or by cancel itself.
     */
    public static Map tasks = new HashMap();
    /**
     * Maps each baseName to the serial number given to its task; entries are only ever added here,
     * never removed.
     */
    public static Map taskIds = new HashMap();
    /**
     * Incremented before each new task is numbered, so the first task gets 11.
     */
    public static int taskSerial = 10;

    private DownloadManager(Context context) {
        this.context = context;
        listeners = new ArrayList();
    }

    /**
     * Synchronized so that two first calls cannot create two instances; later calls ignore their
     * context argument.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (null == instance) instance = new DownloadManager(context);

        return instance;
    }

    public synchronized void startDownload(String url, String name, String baseName, String dir, String outputName, String checksum, int downloadType, int priority, Object tag,
                                           String token) throws DownloadException {
        // Only these three values are checked; name, dir, checksum, tag and token may be empty or
        // null.
        if ((TextUtils.isEmpty(url)) || (TextUtils.isEmpty(baseName)) || (TextUtils.isEmpty(outputName))) {
            throw new DownloadException(DownloadError.DOWN_PARAM_NONE);
        }

        if (!URLUtil.isNetworkUrl(url)) throw new DownloadException(DownloadError.DOWN_URL_ILLEGAL);

        // A URL that is already tracked is not downloaded again. If the type differs, the old task
        // takes the new type, and any notification it showed as type 4097 is removed first.
        if (tasks.keySet().contains(url)) {
            DownloadTask downloadTask = (DownloadTask) tasks.get(url);
            if ((downloadTask != null) && (downloadType != downloadTask.getType())) {
                if (downloadTask.getType() == 4097) DownloadNotifier.cancelNotification(downloadTask, this.context);

                downloadTask.setType(downloadType);
            }
            // The running task keeps the download; a second one would write the same files.
            if (downloadTask != null) return;
        }
        // The paths are plain concatenation, so dir needs its trailing separator: dir "/d/" with
        // baseName "app" gives "/d/app.tmp", while "/d" would give "/dapp.tmp".
        String tempPath = dir + baseName + ".tmp";
        String targetPath = dir + outputName;
        DownloadTask task = new DownloadTask(this.context, url, tempPath, targetPath);
        task.setTitle(name);
        task.setListener(this);
        task.setType(downloadType);
        task.setPriority(priority);
        task.setToken(token);
        // The serial is used up even if the network or storage check below throws, which leaves a
        // gap in the numbering.
        taskSerial++;
        task.setSerialNumber(taskSerial);

        if (!TextUtils.isEmpty(checksum)) task.setChecksum(checksum);

        if (tag != null) task.setTag(tag);

        // These checks run after the task is built but before any file is touched or the task is
        // registered, so a failure here leaves nothing in tasks or taskIds.
        if (!NetUtils.isNetworkAvailable(this.context)) throw new DownloadException(DownloadError.DOWN_NET_BAD);

        if (!AppUtil.isExternalStorageMounted())
            throw new DownloadException(DownloadError.DOWN_SD_NOT_EXIST);

        // Only type 4097 shows a notification from the start; every other type runs without one.
        switch (downloadType) {
            case 4097:
                DownloadNotifier.updateDownloadNotification(task, this.context);
                break;
            default:
                break;
        }

        File tempFile = new File(tempPath);
        File targetFile = new File(targetPath);
        // Files left from an earlier attempt are deleted, so the task writes into a fresh temp
        // file and no old target stays in place.
        if (targetFile.exists()) targetFile.delete();

        if (tempFile.exists()) tempFile.delete();

        task.execute();
        // Registering by URL lets the callbacks below find this task, and it makes a repeated call
        // for the same URL return early.
        tasks.put(url, task);

        taskIds.put(baseName, Integer.valueOf(taskSerial));
    }

    /**
     * Stops the task's copy loop, deletes its partial temp file and drops its notification for
     * type 4097. Returns true only if the URL was being tracked; an untracked URL does nothing and
     * returns false.
     */
    public boolean cancel(String url) {
        DownloadTask task = (DownloadTask) tasks.get(url);
        if (task != null) {
            task.stop();
            File tempFile = task.getTempFile();
            if (tempFile != null) tempFile.delete();

            switch (task.getType()) {
                case 4098:
                default:
                    break;
                case 4097:
                    DownloadNotifier.cancelNotification(task, this.context);
            }
        }
        return tasks.remove(url) != null;
    }

    /**
     * Passes on progress for a tracked task: type 4097 refreshes its notification, then the single
     * listener and every added listener get the same counts. Updates for URLs no longer in tasks,
     * such as after cancel, are dropped.
     */
    @Override
    public void onProgress(String url, long downloadedBytes, long totalBytes) {
        DownloadTask task = (DownloadTask) tasks.get(url);
        if (task != null) {
            switch (task.getType()) {
                case 4097:
                    DownloadNotifier.updateDownloadNotification(task, this.context);
                    break;
                case 4098:
                case 4099:
            }

            if (this.listener != null) {
                this.listener.onProgress(url, downloadedBytes, totalBytes);
            }

            if (this.listeners != null) {
                int size = this.listeners.size();
                if (size > 0) {
                    // Walking from the last index down means a listener that removes itself during
                    // its callback does not shift the ones still waiting.
                    size--;
                    while (size >= 0) {
                        DownloadListener l = (DownloadListener) this.listeners.get(size);
                        if (l != null) l.onProgress(url, downloadedBytes, totalBytes);

                        size--;
                    }
                }
            }
        }
    }

    /**
     * The task calls this only after a successful run that was not stopped. The temp file is
     * renamed before listeners hear of it, so they find the finished file at its target path; the
     * task is removed afterwards and its type chooses what follows.
     */
    @Override
    public void onComplete(String url, boolean isSuccess) {
        DownloadTask task = (DownloadTask) tasks.get(url);

        renameTempFile(task);

        if (this.listener != null) {
            this.listener.onComplete(url, isSuccess);
        }

        if (this.listeners != null) {
            int size = this.listeners.size();
            if (size > 0) {
                size--;
                while (size >= 0) {
                    DownloadListener l = (DownloadListener) this.listeners.get(size);
                    if (l != null) {
                        l.onComplete(url, isSuccess);
                    }
                    size--;
                }
            }
        }

        if (task != null) {
            tasks.remove(url);
            File targetFile = task.getTargetFile();

            // Type 4097 replaces the progress notification with a finished one and installs the
            // file; 4099 does nothing more; any other type, 4098 included, installs without a
            // notification.
            switch (task.getType()) {
                case 4097:
                    DownloadNotifier.cancelNotification(task, this.context);
                    DownloadNotifier.showDownloadFinished(this.context, targetFile, task.getTitle(), task.getSerialNumber());
                    AppUtil.installApk(targetFile, this.context);
                    break;
                case 4099:
                    break;
                default:
                    AppUtil.installApk(targetFile, this.context);
                    break;
            }
        }
    }

    /**
     * The delete runs only after a successful rename; if the rename fails, the temp file stays and
     * no file appears at the target path.
     */
    private void renameTempFile(DownloadTask task) {
        if (task != null) {
            File tempFile = task.getTempFile();
            File targetFile = task.getTargetFile();
            boolean isRenamed = tempFile.renameTo(targetFile);
            if (isRenamed) {
                tempFile.delete();
            }
        }
    }

    /**
     * Every listener hears the error, even for an untracked URL. A tracked task is then cancelled,
     * which deletes its temp file and removes it from tasks. A toast follows unless its type, read
     * from the reference taken before cancel, is 4099.
     */
    @Override
    public void onError(String url, Exception e, long downloadedBytes, long totalBytes) {
        if (this.listener != null) {
            this.listener.onError(url, e, downloadedBytes, totalBytes);
        }

        if (this.listeners != null) {
            int size = this.listeners.size();
            if (size > 0) {
                size--;
                while (size >= 0) {
                    DownloadListener l = (DownloadListener) this.listeners.get(size);
                    if (l != null) l.onError(url, e, downloadedBytes, totalBytes);

                    size--;
                }
            }
        }

        DownloadTask task = (DownloadTask) tasks.get(url);
        if (task != null) {
            cancel(url);
            switch (task.getType()) {
                case 4099:
                    return;
                case 4097:
                case 4098:
            }

            Toast.makeText(this.context, R.string.download_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds only a non-null listener that is not already present; returns true only when the list
     * grew.
     */
    public boolean addListener(DownloadListener listener) {
        return (listener != null) && (!this.listeners.contains(listener)) && (this.listeners.add(listener));
    }

    /**
     * Removes by equals; a null or absent listener returns false.
     */
    public boolean removeListener(DownloadListener listener) {
        return listener == null ? false : this.listeners.remove(listener);
    }

}
