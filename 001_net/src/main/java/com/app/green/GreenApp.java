package com.app.green;

/**
 *  Green Application
 */
public class GreenApp
{
	public String packageName;
	/**
	 * Set to now by setLevel and setTimesCount; trimOldApps removes apps with the smallest value
	 * first.
	 */
	private long lastTime = 0;		//timestamp
	private int level = 0;
	private int timesCount = 0;
	public int greenCount = 0;
	private long greenTime = 0;
	/**
	 * Bit 0x01 is the green flag, 0x02 and 0x04 are set by setNotificationFlag and setAutoBootFlag;
	 * GreenFlags.getFlagMask() covers all three.
	 */
	private int flags = 0;
	
	public GreenApp(String pkgName)
	{
		packageName = pkgName;
	}
	
	
	public void setLevel(int level)
	{
		this.level = level;
		lastTime = System.currentTimeMillis();
	}
	
	
	
	public int getLevel()
	{
		return level;
	}
	
	public void setTimesCount(int count)
	{
		this.timesCount = count;
		this.lastTime = System.currentTimeMillis();
	}
		 
	
	
	public int getTimesCount()
	{
		return this.timesCount;
	}
	
	
	public void setLastTime(long timestamp)
	{
		this.lastTime = timestamp;
	}
	
	
	public long getLastTime()
	{
		return this.lastTime;
	}
	
	
	public void setFlags(int tmpflags)
	{
		flags = tmpflags;
	}
	
	
	public int getFlags()
	{
		return flags;
	}
	 
	
	public long getGreenTime()
	{
		return this.greenTime;
	}
	 
	public void setGreenTime(long tm)
	{
		this.greenTime = tm;
	}
	
	
	public boolean hasMaskFlag()
	{
		return (flags & GreenFlags.getFlagMask())!=0; 
	}
	
	
	public boolean hasGreenFlag()
	{
		return (flags & 1)!=0;  
	}
	
	
	public boolean hasNotificationFlag()
	{
		return (flags & 2)!=0; 
	}
	
	
	public boolean hasAutoBootFlag()
	{
		return (flags & 4)!=0; 
	}
	
	
	public boolean hasFlag(int flag)
	{
		return (flags & flag)!=0; 
	}
	
	
	public boolean hasGreenTime()
	{
		return 0 != greenTime; 
	}
	
	
	/**
	 *  Green mode
	 */
	public void setGreenFlag(boolean flag)
	{
		if( flag)
		{
			// Enabling any of the three flags stamps greenTime; clearing leaves it, so
			// hasGreenTime stays true.
			greenTime = System.currentTimeMillis();
			flags = flags | 0x01;
			// Also sets level to 1, which resets lastTime to now.
			setLevel(1);
		}
		else
		{
			flags  = flags & ~(0x01);
		}
	}

	
	public void setNotificationFlag(boolean flag)
	{
		if( flag)
		{
			greenTime = System.currentTimeMillis();
			flags = flags | 0x02;
		}
		else
		{	 
			flags  = flags & ~(0x02);
		}
	}
 
	
	public void setAutoBootFlag(boolean flag)
	{
		if( flag)
		{ 
			greenTime = System.currentTimeMillis();
			flags |= 0x04;
		}
		else
		{
			flags  = flags  & ~(0x04);
		}
	}
	
	
	public boolean isValid()
	{
		return packageName!=null && packageName.length()>0;
	}
}
