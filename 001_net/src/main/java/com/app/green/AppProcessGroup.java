/*
 * One app's ApplicationInfo with its running processes, as getRunningAppGroups groups them.
 */
package com.app.green;

import android.content.pm.ApplicationInfo;

import java.util.List;

public class AppProcessGroup {
    public boolean stopped = false;
    public ApplicationInfo appInfo;
    public List processes;
}
