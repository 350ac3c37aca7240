/*
 * Command-line entry point that asks the system activity manager to force-stop one app package
 * named on the command line; with any other arguments it does nothing beyond its entry and exit
 * log lines.
 */
package net.zensaro.frocestopgb;

import android.app.ActivityManagerNative;
import android.text.TextUtils;
import android.util.Log;

public class RootFroceStop {

    public static void main(String[] args) throws Exception {
        Log.d(RootFroceStop.class.getSimpleName(), "Enter RootFroceStop");
        // expects exactly one non-empty package name
        if(args.length == 1 && !TextUtils.isEmpty(args[0])){
            new RootFroceStop().run(args[0]);
        }
        Log.d(RootFroceStop.class.getSimpleName(), "Leave RootFroceStop");
    }


    private void run(String pkgName){
        try{
            ActivityManagerNative.getDefault().forceStopPackage(pkgName, 0);
            Log.d(RootFroceStop.class.getSimpleName(),"Kill "+ pkgName + "success");
        }catch(Exception e){
            Log.d(RootFroceStop.class.getSimpleName(),"Kill "+ pkgName+ "fail"+e.getMessage());
        }
    }
}
