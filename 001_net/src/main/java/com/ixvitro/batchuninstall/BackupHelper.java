/*
 * Registers app backups found on external storage in the uninstall database. backupFromStorage
 * looks in the uusafe folder under the writable SD path for directories whose names begin with the
 * package name and passes each one to backupAppFiles. That method picks out the info file, the
 * package file and the icon image, and inserts one AppRecord only when it finds all three.
 */
package com.ixvitro.batchuninstall;

import android.content.Context;

import com.ixvitro.appkiller.AppRecord;
import com.ixvitro.appkiller.StorageUtil;
import com.ixvitro.appkiller.UninstallDbManager;

import java.io.File;

/**
 * 卸载应用程序文件储存
 */
public class BackupHelper {
    
    /** 
     * 将备份目录中的应用程序文件登记到数据库
     */
    public static void backupAppFiles(File directory, String pkgname, Context context) {
        File[] backupFileList = directory.listFiles();
        File appinfo = null;
        File apkfile = null;
        File logofile = null;
        
        // Files are sorted by name: an exact package-name match is the info file, names ending in
        // .apk or apk_uusafe are the package, and .jpg is the icon; if several files match one
        // kind, the last one listed wins.
        for (int i = 0; i < backupFileList.length; i++) {
            if (backupFileList[i].getName().equals(pkgname)) {
                appinfo = backupFileList[i];
            } else if (backupFileList[i].getName().endsWith(".apk") || backupFileList[i].getName().endsWith("apk_uusafe")) {
                apkfile = backupFileList[i];
            } else if (backupFileList[i].getName().endsWith(".jpg")) {
                logofile = backupFileList[i];
            }
        }
        
        // A directory that lacks any of the three files is skipped and no record is written.
        if (appinfo != null && apkfile != null && logofile != null) {
            UninstallDbManager dbmanager = new UninstallDbManager(context);
            AppRecord appRecord = new AppRecord();
            appRecord.sourcePath = apkfile.getPath();
            appRecord.backupPath = appinfo.getPath();
            appRecord.packageName = pkgname;
            appRecord.recordKey = directory.getName();
            // Example: a directory named com.foo_1 gives recordKey com.foo_1 and safeName
            // com_foo_1.
            appRecord.safeName = appRecord.recordKey.replace('.', '_');
            appRecord.type = 0;
            appRecord.label = pkgname;
            appRecord.iconPath = logofile.getPath();
            appRecord.versionName = "unknow";
            appRecord.uninstallDate = System.currentTimeMillis();
            
            dbmanager.insertRecord(appRecord);
            dbmanager.close();
        }
    }

    /**
     * 在SD卡的uusafe目录中查找应用的备份目录并登记
     */
    public static void backupFromStorage(String pkgname, Context context) {
        String path = StorageUtil.getSdcardWritablePath();
        if (path != null) {  
        	File dir = new File((new StringBuilder(String.valueOf(path))).append("/uusafe/").toString());
            File[] files = dir.listFiles();
            // listFiles returns null when the folder is missing or unreadable, so nothing is
            // registered in that case.
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
            	if (files[i].isDirectory()) {
                    if (files[i].getName().startsWith(pkgname)) { 
                        backupAppFiles(files[i], pkgname, context);
                    }
            	}
            }
        }
    }

}
