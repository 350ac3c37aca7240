/*
 * Posted by AppReportUtils.reportPhoneInfo, it sends the encoded phone query with the task token
 * and marks the phone reported only on success. A failed attempt is therefore repeated on the next
 * reportPhoneInfo call.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;

class PhoneInfoReportTask implements Runnable {
    private final Context context;

    PhoneInfoReportTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        boolean ok = NetUtils.pingWithRetry(
                "http://server-us.backend.example/phonedevice/save?" + AppReportUtils.buildPhoneQuery(context),
                AppReportUtils.getTaskUuid(context), 1);
        if (ok) {
            AppReportUtils.markPhoneReported(context);
        }
    }
}
