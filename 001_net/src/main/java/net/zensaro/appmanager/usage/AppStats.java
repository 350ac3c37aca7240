package net.zensaro.appmanager.usage;

/**
 * AppInfo.getTotalSize sums dataSize and codeSize when no total size is set.
 */
public class AppStats {
	public long cacheSize;
	public long dataSize;
	public long codeSize;
}
