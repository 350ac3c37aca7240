/*
 * Gathers drawables in a list, skipping nulls. isFull turns true at four or more icons, but
 * addIcon does not check it, so callers must.
 */
package com.ixvitro.sysinfo.appinfo;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class IconBatch
{
	public IconBatch()
	{
	   count = 0;
	   icons = new ArrayList();
	}

	public boolean isFull()
	{
	   return 4 <= icons.size();
	}

	public void addIcon(Drawable drawable)
	{
	   if (drawable != null)
		  icons.add(drawable);
	}


	public int count;
	public List icons;
}
