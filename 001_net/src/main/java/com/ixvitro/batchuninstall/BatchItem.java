/*
 * Mutable holder with public fields and no logic; BatchFacade reads and writes state under its
 * list lock.
 */
package com.ixvitro.batchuninstall;

import android.graphics.drawable.Drawable;

import net.zensaro.appmanager.usage.SortableItem;

/**
 * One app in a batch queue. state is its progress, 0 to 100; mode is the kind stored with its
 * task.
 */
public class BatchItem extends SortableItem {
	public String packageName;
	public String label;
	public Drawable icon;
	public int state;
	public int mode;
}
