/*
 * A single static slot holding a raw List that any code can read, replace or set to null.
 */
package net.zensaro.appmanager.tab;

import java.util.List;

/**
 * A list built from the app lists. AppsState drops it whenever a package changes.
 */
public class AppListCache {
	public static List cachedList;
}
