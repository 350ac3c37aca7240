/*
 * Application class that, when the process starts, subscribes to battery updates, keeps the
 * application context in a static field, sets up shared libraries and the crash handler, sends
 * device reports, starts DaemonService and starts TaskDispatcher. It also owns a background
 * "report" thread whose looper backs reportHandler. On each battery change it records the plug
 * state in ConfigStore.
 */
package net.zensaro.appmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixvitro.appkiller.StorageUtil;
import com.ixvitro.sysinfo.AppInitializer;
import com.ixvitro.sysinfo.TaskDispatcher;

import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.service.BatteryListener;
import net.zensaro.appmanager.service.BatteryMonitor;
import net.zensaro.appmanager.service.DaemonService;
import net.zensaro.appmanager.utils.AppReportUtils;
import net.zensaro.appmanager.utils.CrashHandler;

public class LockApplication extends Application implements BatteryListener{
	/**
	 * Worked out once, when the class loads.
	 */
	public static boolean rooted = StorageUtil.isRooted();
	public static boolean initialized = false;
	
	private static final HandlerThread reportThread = new HandlerThread("report");
	static {
	        reportThread.start();
    }
	public static final Handler reportHandler = new Handler(reportThread.getLooper());
	public static Handler workHandler = new ToastHandler();
	
    static Context appContext;

	@Override
	public void onCreate() {
		BatteryMonitor.getInstance(this).addListener(this).start();
                appContext = this;
                AppInitializer.initialize(this);
                CrashHandler.getInstance().init(this);

                AppReportUtils.reportPhoneInfo(this);
	    AppReportUtils.uploadActionLogs(this);
	    AppReportUtils.checkMiuiRom(this);

	    startService(new Intent(this, DaemonService.class));

                TaskDispatcher.getInstance(this).start(null);
	}

	@Override
	public void onBatteryChanged(Intent intent) {
	    // EXTRA_PLUGGED is 0 when the device runs on battery, and the default of 0 covers an
	    // intent without the extra.
	    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	    
	    ConfigStore.getInstance(this).setPluggedState(plugged);
	}
}
