package net.zensaro.appmanager.usage;

/**
 * AppInfo.getTotalTime sums dataSize and codeSize when no launch time is set.
 */
public class AppStats {
	public long cacheSize;
	public long dataSize;
	public long codeSize;
}
