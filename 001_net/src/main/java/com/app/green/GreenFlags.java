package com.app.green;

public class GreenFlags
{
	/**
	 *    mask covering the flags 1, 2 and 4
	 */
	public static int getFlagMask()
	{
		// Matches the three bits 0x1, 0x2 and 0x4 kept in GreenApp flags.
		return 0x0007;
	}
}
