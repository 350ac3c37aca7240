/*
 * Collects device and app identifiers, caches them in static fields, and uses them to build query
 * strings and to schedule uploads of phone info, action logs, crash logs and recommendation files.
 * Each getter returns its cached value when it is non-empty. Otherwise it loads the value from
 * assets, PrefsManager, AppUtil, the telephony service or a token request, and stores it so later
 * calls skip the lookup. The reporting methods first check network or Wi-Fi state. They then post
 * task objects to LockApplication.reportHandler, start a thread or start a service, and those call
 * back into getUserId and getTaskUuid for the identifiers sent with each request.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import com.rom.RomFlags;
import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.service.UploadService;

/**
 * All members are static, so the string fields cache lookups for the life of the process. An empty
 * string means not yet loaded, so a lookup that yields empty or null is repeated on the next call.
 */
public class AppReportUtils {
    // 应用唯一标识uuid(加密)
    private static String taskUuid = "";
    // 统计访问请求唯一标识user_id(加密)
    private static String userId = "";
    /**
     * Filled from the first line of the st asset by getSourceCode.
     */
    private static String sourceCode = "";
    // 渠道
    private static String channel = "";
    private static String pendingValue = "";
    // 版本号
    private static String appVersionCode = "";
    private static String appVersionName = "";
    // 国家代码
    private static String countryCode = "";

    /**
     * Both paths are the /log/ data directory from AppUtil followed by a bare file name;
     * uploadActionLogs reads the actionapps file at the second path.
     */
    public static String getBaseAppsPath(Context context) {
        return new StringBuilder().append(AppUtil.getDataDirPath(context, "/log/")).append("baseapps").toString();
    }

    public static String getActionAppsPath(Context context) {
        return new StringBuilder().append(AppUtil.getDataDirPath(context, "/log/")).append("actionapps").toString();
    }

    /**
     * Lists the report fields as name/value pairs and passes them to encodeParams, which drops any
     * pair whose value is null rather than sending it empty. appTime formats the INSTALL_TIME that
     * isPhoneReported stamps on its first check, and formats 0 when that was never set.
     */
    public static String buildPhoneQuery(Context context) {

        String[][] params = {
                {"phoneId", AppReportUtils.getUserId(context)},
                {"appPkgName", "net.zensaro.appmanager"},
                {"appVersionName", AppReportUtils.getAppVersionName(context)},
                {"appVersionCode", AppReportUtils.getAppVersionCode(context)},
                {"model", android.os.Build.MODEL},
                {"sdkInt", new StringBuilder().append(android.os.Build.VERSION.SDK_INT).toString()},
                {"release", android.os.Build.VERSION.RELEASE},
                {"device", android.os.Build.MANUFACTURER},
                {"country", AppReportUtils.getCountryCode(context)}, {"channel", AppReportUtils.getChannel(context)},
                {"isRoot", LockApplication.rooted ? "1" : "0"},
                {"appTime", AppUtil.formatDate("yyyy-MM-dd HH:mm:ss", PrefsManager.getInstance(context).getLong("INSTALL_TIME", 0L))}};
        return encodeParams(params);
    }

    private static String getCountryCode(Context context) {
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        // Keeps the first three characters of the subscriber ID, so a 15-character ID yields its
        // first 3. With no ID, or an ID of three characters or fewer, it caches 000 instead, so
        // this lookup runs once per process either way.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telManager.getSubscriberId();
        if (!TextUtils.isEmpty(IMSI) && IMSI.length() > 3) {
            countryCode = IMSI.substring(0, 3);
        } else {
            countryCode = "000";
        }
        return countryCode;
    }

    public static String getSourceCode(Context context) {
        if (!TextUtils.isEmpty(sourceCode)) {
            return sourceCode;
        }
        // Reads only the first line of the st asset. If the asset cannot be opened, the
        // IOException is swallowed and the field stays empty, so the read is tried again next
        // call; readLine returns null on an empty asset, which also counts as empty.
        AssetManager am = context.getAssets();
        BufferedReader br;
        try {
            InputStream is = am.open("st");
            br = new BufferedReader(new InputStreamReader(is));
            sourceCode = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        return sourceCode;
    }

    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // Same pattern as getSourceCode but with the cn asset: first line only, empty on failure,
        // and reread until a non-empty value is found.
        AssetManager am = context.getAssets();
        BufferedReader br;
        try {
            InputStream is = am.open("cn");
            br = new BufferedReader(new InputStreamReader(is));
            channel = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        return channel;
    }

    /**
     * These two getters cache AppUtil's version values; getTaskUuid and the version check tasks
     * call AppUtil directly rather than using these caches.
     */
    public static String getAppVersionName(Context context) {
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        appVersionName = AppUtil.getAppVersionName(context);
        return appVersionName;
    }

    public static String getAppVersionCode(Context context) {
        if (!TextUtils.isEmpty(appVersionCode)) {
            return appVersionCode;
        }
        appVersionCode = AppUtil.getAppVersionCode(context);
        return appVersionCode;
    }

    /**
     * Joins each well-formed pair as name=value&, skipping rows that are null, not of length two,
     * or holding a null. It then drops the trailing ampersand and turns spaces into plus signs; no
     * other character is escaped, so values containing & or = pass through unchanged. Example:
     * {{a, x y},{b, null},{c, 1}} gives a=x+y&c=1.
     */
    public static String encodeParams(String[][] params) {
        StringBuilder sb = new StringBuilder();
        for (String[] ss : params) {
            if (ss != null && ss.length == 2 && ss[0] != null && ss[1] != null) {
                sb.append(ss[0]).append('=').append(ss[1]).append('&');
            }
        }
        // Removes the final & left by the loop.
        int len = sb.length();
        sb.delete(len - 1, len);
        len = sb.length();
        for (int i = 0; i < len; i++) {
            if (sb.charAt(i) == ' ') {
                sb.setCharAt(i, '+');
            }
        }
        return sb.toString();
    }

    public static String getUserId(Context context) {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        // An id stored by an earlier run wins over generating a new one, which keeps the id stable
        // across restarts.
        userId = PrefsManager.getInstance(context).getString("USERID_KEY", "");
        if (TextUtils.isEmpty(userId)) {
            // A new id is the md5 of the device id followed by a 32-character dashless random
            // UUID. When no device id is available, the hash input is # plus that same UUID, so
            // the id still differs per install.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String did = AppUtil.getDeviceId(context);
            // 确保deviceId是有效的值
            if (TextUtils.isEmpty(did)) {
                did = new StringBuilder("#").append(uuid).toString();
            }
            userId = new StringBuilder().append(AppUtil.md5(did)).append(uuid).toString();
            PrefsManager.getInstance(context).putString("USERID_KEY", userId);
        }
        return userId;
    }

    public static String getTaskUuid(Context context) {
        if (!TextUtils.isEmpty(taskUuid)) {
            return taskUuid;
        }
        // The token is kept under TASK_UUID_130. A network request is made only when no token is
        // stored, with the package name, version code and source code in its path.
        taskUuid = PrefsManager.getInstance(context).getString("TASK_UUID_130", "");
        if (TextUtils.isEmpty(taskUuid)) {
            String appKey = "net.zensaro.appmanager";
            String value = NetUtils.httpGet(new StringBuilder().append("http://server-us.backend.example/token/").append(appKey)
                    .append("/").append(AppUtil.getAppVersionCode(context)).append("/").append(AppReportUtils.getSourceCode(context)).toString());
            // A failed request, or a response of 30 characters or fewer, leaves taskUuid empty and
            // unsaved, so the next call fetches again. A longer response is joined with the
            // package name and version code as key_version_response, and the md5 of that string is
            // stored rather than the raw response.
            if (!TextUtils.isEmpty(value) && value.length() > 30) {
                taskUuid = CryptoUtils.md5(new StringBuilder().append(appKey).append("_").append(AppUtil.getAppVersionCode(context)).append("_")
                        .append(value).toString());
                PrefsManager.getInstance(context).putString("TASK_UUID_130", taskUuid);
            }
        }
        return taskUuid;
    }

    public static boolean isPhoneReported(Context context) {
        // Besides reading REPORT_PHONE, any check made before a successful report stamps
        // INSTALL_TIME with the current time if it is still 0.
        boolean reported = PrefsManager.getInstance(context).getBoolean("REPORT_PHONE", false);
        if (!reported && PrefsManager.getInstance(context).getLong("INSTALL_TIME", 0L) == 0L) {
            PrefsManager.getInstance(context).putLong("INSTALL_TIME", System.currentTimeMillis());
        }
        return reported;
    }

    /**
     * Called by PhoneInfoReportTask only after the request succeeds, which stops reportPhoneInfo
     * from posting again.
     */
    public static void markPhoneReported(Context context) {
        PrefsManager.getInstance(context).putBoolean("REPORT_PHONE", true);
    }

    /**
     * Calling isPhoneReported here sets INSTALL_TIME before buildPhoneQuery runs. Nothing is
     * queued when the phone is already reported or offline, and there is no retry until the next
     * call.
     */
    public static void reportPhoneInfo(Context context) {
        boolean hasReported = isPhoneReported(context);
        if (!hasReported && NetUtils.isNetworkAvailable(context)) {
            LockApplication.reportHandler.post(new PhoneInfoReportTask(context));
        }
    }

    public static void uploadActionLogs(Context context) {
        // Action logs upload only on Wi-Fi and only if the actionapps file exists. The task runs
        // 2000 ms later on the report handler and deletes the file after a successful upload.
        if (NetUtils.isWifiConnected(context)) {
            String userId = AppReportUtils.getUserId(context);
            File logFile = new File(AppReportUtils.getActionAppsPath(context));
            if (logFile.exists()) {
                LockApplication.reportHandler.postDelayed(new OperateLogUploadTask(userId, logFile, context), 2000);
            }
        }
    }

    public static void fetchAppTypesAsync(final Context context,
                                          final String packageNames, final Handler handler) {
        // Offline, the handler gets message 521 at once instead of a loader result, so callers
        // must handle both outcomes.
        if (NetUtils.isNetworkAvailable(context)) {
            String phoneId = AppReportUtils.getUserId(context);
            new Thread(new AppTypeLoader(phoneId, packageNames, context, handler)).start();
        } else {
            handler.sendEmptyMessage(521);
        }
    }

    /**
     * Starts UploadService with operation_flag 1 only on Wi-Fi; otherwise nothing is started.
     */
    public static void startUploadService(Context context) {
        if (NetUtils.isWifiConnected(context)) {
            Intent uploadIntent = new Intent(context, UploadService.class);
            uploadIntent
                    .putExtra("operation_flag", 1);
            context.startService(uploadIntent);
        }
    }

    public static void uploadCrashLogs(Context context) {
        // getLogFiles reads the context stored by CrashHandler.init, so init must have run before
        // this.
        if (NetUtils.isWifiConnected(context)) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            File[] files = crashHandler.getLogFiles();
            if (files != null && files.length > 0) {
                LockApplication.reportHandler.post(new CrashUploader(context, files));
            }
        }
    }

    /**
     * Lists every file under path and uploads them in one multipart request with the task token
     * and user id. All of them are deleted only if the upload reports success; any exception
     * yields false and leaves the files in place.
     */
    public static boolean uploadRecommendFiles(Context context, String path,
                                               String des, String classcode) {
        boolean result = false;
        try {
            File[] files = listFiles(path);
            if (NetUtils.uploadMultipartFiles("http://server-us.backend.example/recommend/save",
                    getTaskUuid(context), getUserId(context), files, des, classcode)) {
                deleteFiles(path);
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Appends each name directly to path, so path must end with a separator. Returns null when the
     * directory does not exist, and lists subdirectories as entries too.
     */
    public static File[] listFiles(String path) {
        File dir = new File(path);
        if (dir != null && dir.exists()) {
            String[] fileNames = dir.list();
            File[] files = new File[fileNames.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(new StringBuilder(path).append(fileNames[i])
                        .toString());
            }
            return files;
        }
        return null;
    }

    public static void deleteFiles(String path) {
        File[] files = listFiles(path);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Sets RomFlags.isMiui from whether the lowercased build fingerprint contains either of two
     * marker strings; a null fingerprint counts as no match.
     */
    public static void checkMiuiRom(Context context) {
        String fingerprint = (Build.FINGERPRINT != null) ? Build.FINGERPRINT.toLowerCase() : "";
        if (fingerprint.contains("miui") || fingerprint.contains("xiaomi")) {
            RomFlags.isMiui = true;
        } else {
            RomFlags.isMiui = false;
        }
    }
}
