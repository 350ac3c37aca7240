/*
 * Callback for PackageChangeMonitor. The receiver is registered without a Handler, so calls arrive
 * on the main thread.
 */
package net.zensaro.appmanager.service;

/**
 * Receives the package changes that PackageChangeMonitor hears.
 */
public interface PackageEventListener {
	public void onPackageEvent(PackageEvent event);
}
