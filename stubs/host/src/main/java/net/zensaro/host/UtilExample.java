package net.zensaro.host;

import android.content.ComponentName;
import android.content.Intent;

import net.zensaro.util.AmUtils;

/**
 * The README's example of the 003_util library, started with {@code stubs/host/run net.zensaro.host.UtilExample}:
 * it opens an activity and stops a package through the device's am (here the stand-in in stubs/android/bin).
 */
public class UtilExample {
    public static void main(String[] args) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName("com.example.app", "com.example.app.MainActivity"));
        intent.putExtra("from", "example");
        System.out.println("am start: " + AmUtils.startActivity(intent));
        System.out.println("am force-stop: " + AmUtils.stopApp("com.example.app"));
    }
}
