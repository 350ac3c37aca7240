/*
 * Installs itself as the process-wide uncaught exception handler. It writes each crash to a
 * timestamped text file in the app's log directory, then passes the exception to the handler that
 * was installed before. init must run before getLogFiles or saveCrashLog, since both read the
 * context it stores. getLogFiles returns crash files in descending name order, which
 * deleteLogFiles trims by index and AppReportUtils uploads.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 系统全局异常Exception捕获， 捕获之后保存到本地Log日志。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * All state is static, so every instance from getInstance shares it.
     */
    private static CrashHandler instance;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private static String packageName;
    private static String versionName, versionCode;
    private static Context context;
    private static boolean initialized = false;
    private static int appFlags = 0;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // This guard stops a second call from capturing this instance as defaultHandler, which
        // would make uncaughtException call itself.
        if (initialized) {
            return;
        }

        initialized = true;
        CrashHandler.context = context;
        try {
            // 获取系统默认的异常处理器
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 将当前实例设为系统默认的异常处理器
            Thread.setDefaultUncaughtExceptionHandler(this);

            // Version and package strings are read once here and reused by every crash log.
            versionCode = AppUtil.getAppVersionLabel(context);
            versionName = AppUtil.getAppVersionName(context);
            packageName = context.getPackageName();

            // application flags
            ApplicationInfo appinfo = context.getApplicationInfo();
            if (appinfo != null)
                appFlags = appinfo.flags;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * getLogFiles returns files newest first. With isDeleteAll false and more than four files, the
     * loop deletes every entry before the last four in that order, so four files remain; for
     * example, six files delete indexes 0 and 1.
     */
    public void deleteLogFiles(boolean isDeleteAll) {

        File[] files = getLogFiles();
        if (files != null) {
            if (isDeleteAll) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            } else if (files.length > 4) {
                // keep at most 4 log files
                for (int i = 0; i < files.length - 4; i++) {
                    files[i].delete();
                }
            }
        }
    }

    private void saveCrashLog(Throwable ex) {
        // Everything is inside one try, so an error while logging never stops the crash from
        // reaching defaultHandler.
        try {
            // Trimming runs before the new file is written, so up to five crash files can exist
            // right after a crash.
            deleteLogFiles(false);
            // 保存Log日志
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File logDir = new File(AppUtil.getDataDirPath(context.getApplicationContext(), "/log/"));
            if (logDir != null && !logDir.exists()) {
                logDir.mkdirs();
            }
            final File logFile = new File(AppUtil.getDataDirPath(context.getApplicationContext(), "/log/")
                    + "crash_" + time + ".txt");
            if (logFile != null) {
                final FileWriter fw = new FileWriter(logFile);
                if (fw != null) {
                    fw.write("-----information----\n");
                    fw.write("package=" + packageName + "\n" + "vername="
                            + versionName + "\n" + "vercode=" + versionCode + "\n"
                            + "brand=" + android.os.Build.BRAND + "\n"
                            + "cpu_abi=" + android.os.Build.CPU_ABI + "\n"
                            + "device=" + android.os.Build.DEVICE + "\n"
                            + "display=" + android.os.Build.DISPLAY + "\n"
                            + "hardware=" + android.os.Build.HARDWARE + "\n"
                            + "manufacturer=" + android.os.Build.MANUFACTURER
                            + "\n" + "model=" + android.os.Build.MODEL + "\n"
                            + "release=" + android.os.Build.VERSION.RELEASE + "\n"
                            + "sdk=" + android.os.Build.VERSION.SDK_INT + "");

                    fw.write("\n\n----exception localized message----\n");
                    String localizedMsg = ex.getLocalizedMessage();
                    if (localizedMsg != null) {
                        fw.write(localizedMsg);
                    }

                    fw.write("\n\n----exception stack trace----\n");
                    PrintWriter printer = new PrintWriter(fw);
                    if (printer != null) {
                        // Prints the throwable and then each cause in turn, so causes already
                        // shown in a Caused by section are printed again.
                        while (ex != null) {
                            ex.printStackTrace(printer);
                            ex = ex.getCause();
                        }
                        printer.close();
                    }

                    fw.close();
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Lists only names starting with crash_ and sorts them in reverse name order so the newest
     * timestamp comes first. Returns null rather than an empty array when there are none or the
     * directory is missing.
     */
    public File[] getLogFiles() {
        File dir = new File(AppUtil.getDataDirPath(context.getApplicationContext(), "/log/"));
        if (dir != null && dir.exists()) {
            String[] fileNames = dir.list(new CrashLogFilter());
            if (fileNames != null && fileNames.length != 0) {
                Arrays.sort(fileNames, new ReverseNameComparator());
                File[] files = new File[fileNames.length];
                for (int i = 0; i < files.length; i++) {
                    files[i] = new File(AppUtil.getDataDirPath(context.getApplicationContext(), "/log/") + fileNames[i]);
                }
                return files;
            }
        }
        return null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first because the previous handler may end the process.
        saveCrashLog(ex);

        // Without a previous handler, the exception goes no further than this log.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
