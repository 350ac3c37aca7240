/*
 * Holds one row of the optrd table, with the active, hidden, pinned and blocked bits packed into
 * one int stored in the status column.
 */
package com.ixvitro.sysinfo.appinfo;

public class AppRecord{
	public String packageName; //package unique id
	
	public String version = null;
	
	public String label = null;

	// aka priority
	public int    type;
	
	// flags, pin, active, block, etc;
	private int   flags = 0;

	public long   size;

	public long   backupTime;
	
	public long   freezeTime;

	public long   uninstallTime;
	
	public Object userData = null;
	
	public AppRecord(String pkg){
		this.packageName = pkg;
	}
	
	/**
	 * Records with a null or empty packageName are neither saved nor read back by RecordStore.
	 */
	public boolean isValid(){
		return null != packageName && packageName.length() > 0;
	}
	
	public boolean isPinned() {
		return (flags & 4) != 0;
	}
	
	/**
	 * Each setter changes only its own bit: with flags 12 (4|8), setPinned(false) leaves 8.
	 */
	public void setActive(boolean active){
		flags = active ? (flags | 1) : (flags & ~1);
	}
	
	public void setHidden(boolean hidden){
		flags = hidden ? (flags | 2) : (flags & ~2);
	}
	
	public void setPinned(boolean pinned) {
		flags = pinned ? (flags | 4) : (flags & ~4);
	}
	
	public void setBlocked(boolean blocked) {
		flags = blocked ? (flags | 8) : (flags & ~8);
	}
	
	/**
	 * Replaces the whole mask, as RecordStore does when loading the status column.
	 */
	public void setFlags(int flag)
	{
		flags = flag;
	}
	
	public int getFlags()
	{
		return flags;
	}
}
