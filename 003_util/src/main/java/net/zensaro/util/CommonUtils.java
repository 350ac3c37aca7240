/*
 * Looks up the "package" system service binder on first use, wraps it as IPackageManager and
 * caches it in a static field that later calls reuse.
 */
package net.zensaro.util;

import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.ServiceManager;

public class CommonUtils {
    private static final String TAG = "RootHolder";

    public static IPackageManager getPackageManager() {
        if( mPm == null ) {
            IBinder b = ServiceManager.getService("package");
            mPm = IPackageManager.Stub.asInterface(b);
        }
        return mPm;
    }
    private static IPackageManager mPm = null;
}
