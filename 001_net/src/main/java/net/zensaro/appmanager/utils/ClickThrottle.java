/*
 * Debounces taps across the whole app with one static timestamp shared by every caller.
 */
package net.zensaro.appmanager.utils;

public class ClickThrottle {

    /**
     * 0 means no click yet, so the first call is always accepted.
     */
    private static long lastClickTime = 0L;

    public ClickThrottle() {
    }

    /**
     * Determine if it is a rapid click, i.e. one that comes less than 500 ms
     * after the last accepted click.
     *
     * @return true if it is a rapid click
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean isRapid;
        // A rejected click does not move the timestamp: taps every 300 ms are accepted at 0, 600,
        // 1200 ms. A zero or negative gap (clock moved back) is accepted.
        if(0L < timeD && timeD < 500L) {
            isRapid = true;
        } else {
            lastClickTime = time;
            isRapid = false;
        }

        return isRapid;
    }
}
