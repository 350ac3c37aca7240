/*
 * Process-wide singleton receiver for package add, remove, change and replace broadcasts and for
 * the app's own refresh_app_size broadcast. register sets up both filters at most once. onReceive
 * reads the package name from the data URI or from the extra, skips the halves of an update, wraps
 * the rest in a PackageEvent and hands it to every listener from a copy-on-write list.
 */
package net.zensaro.appmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One receiver, on the application context, for the package broadcasts and for the app's own
 * "refresh_app_size" broadcast (package in the extra "pkgName"). Each arrives at the listeners as
 * a PackageEvent.
 */
public class PackageChangeMonitor extends BroadcastReceiver {
	private static PackageChangeMonitor instance;

	private final Context context;
	private final List<PackageEventListener> listeners = new CopyOnWriteArrayList<PackageEventListener>();
	private boolean registered;

	private PackageChangeMonitor(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PackageChangeMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new PackageChangeMonitor(context);
		}
		return instance;
	}

	public synchronized void register() {
		if (registered) {
			return;
		}
		registered = true;
		// The package broadcasts carry a package: URI, and a filter matches them only when it
		// names that data scheme.
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		// A separate filter without a data scheme is needed, because a filter that names a scheme
		// never matches an Intent with no data, which is how the app sends refresh_app_size.
		IntentFilter sizeFilter = new IntentFilter("refresh_app_size");
		// On API 33 and above an export flag is passed. RECEIVER_NOT_EXPORTED still gets system
		// broadcasts and the app's own, but not broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, packageFilter, Context.RECEIVER_NOT_EXPORTED);
			context.registerReceiver(this, sizeFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, packageFilter);
			context.registerReceiver(this, sizeFilter);
		}
	}

	public void addListener(PackageEventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String packageName;
		if ("refresh_app_size".equals(action)) {
			packageName = intent.getStringExtra("pkgName");
		} else {
			// An update sends removed and added with EXTRA_REPLACING, then replaced; only the
			// replaced one is passed on, so the app is not taken out of its list in between.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
					&& !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				return;
			}
			Uri data = intent.getData();
			// For package:com.example.app the scheme-specific part is com.example.app.
			packageName = data != null ? data.getSchemeSpecificPart() : null;
		}
		// An Intent with no action, no data URI or no pkgName extra is dropped.
		if (action == null || packageName == null) {
			return;
		}
		PackageEvent event = new PackageEvent(action, packageName);
		for (PackageEventListener listener : listeners) {
			listener.onPackageEvent(event);
		}
	}
}
