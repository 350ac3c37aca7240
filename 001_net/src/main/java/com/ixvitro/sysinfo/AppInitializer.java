/*
 * Prepares local data at startup: it makes sure the databases directory exists, then runs
 * DatabaseCopier.initDatabase and then SfDbInstaller.installDefault.
 */
package com.ixvitro.sysinfo;

import android.content.Context;

import com.app.green.DatabaseCopier;
import com.ixvitro.sfdata.SfDbInstaller;

import java.io.File;

public class AppInitializer {
    private static final String TAG = AppInitializer.class.getSimpleName();
    
    public static void initialize(Context context) {
        File dbDir = new File(context.getDatabasePath("gnpt.db").getParent());
        if(!dbDir.exists()) {
            dbDir.mkdirs();
        }
        
        DatabaseCopier.initDatabase(context);
        SfDbInstaller.installDefault(context);
    }
}
