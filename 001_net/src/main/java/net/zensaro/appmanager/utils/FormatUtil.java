/*
 * Picks a date pattern by comparing the time's calendar fields with now in the default time zone,
 * then formats with the default locale.
 */
package net.zensaro.appmanager.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatUtil {

    /**
     * "HH:mm" for today, "MM/dd" for another day of this year, "yyyy" for another year.
     */
    public static String formatDate(long time) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != date.get(Calendar.YEAR)) {
            pattern = "yyyy";
        } else if (now.get(Calendar.DAY_OF_YEAR) != date.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM/dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date.getTime());
    }
}
