package net.zensaro.appmanager.usage;

/**
 * One row of launch_record. recordId holds the _id column.
 */
public class LaunchRecord {

	public int recordId; // 数据ID
	public String packageName; // 包名
	public int appType; // 应用类型
	public long lastLaunchTime; // 最后一次启动时间
	public long launchLength; // 启动时长
	public int launchTimes; // 启动次数

}
