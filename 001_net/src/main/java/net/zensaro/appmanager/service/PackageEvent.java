/*
 * Immutable pair built by PackageChangeMonitor, which creates it only with a non-null action and
 * package name.
 */
package net.zensaro.appmanager.service;

/**
 * One package change: the broadcast action and the package it names.
 */
public class PackageEvent {
	public final String action;
	public final String packageName;

	public PackageEvent(String action, String packageName) {
		this.action = action;
		this.packageName = packageName;
	}
}
