/*
 * Turns AppsState result messages into listener calls and into updates of the secondary and
 * tertiary lists. Message 513 calls one listener chosen by arg1. Message 519 finishes a load by
 * exporting, notifying and reporting, then calls all three listeners. Message 521 sorts otherApps
 * into the two lists and asks loaderHandler for their sizes. Every message is dropped once
 * AppsState has been garbage-collected.
 */
package net.zensaro.appmanager.tab;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Collections;

import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sfdata.SfRecord;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.UiUtils;

class StateMessageHandler extends Handler {

	/**
	 * A weak reference, so queued messages do not keep AppsState reachable.
	 */
	private final WeakReference stateRef;

	public StateMessageHandler(AppsState state) {
		stateRef = new WeakReference(state);
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		if (stateRef.get() != null) {
			switch (message.what) {
			case 0x201: { /* 513 */
				switch (message.arg1) {
				// arg1 is the priority of the changed list: 0 for the main list's refreshListener,
				// 1 for the secondary list's sizeListener, 2 for the tertiary list's
				// updateListener. Any other value is ignored.
				case 0: {
					if (((AppsState) stateRef.get()).refreshListener != null) {
						((AppsState) stateRef.get()).refreshListener.onChanged();
					}
					break;
				}
				case 1: {
					if (((AppsState) stateRef.get()).sizeListener != null) {
						((AppsState) stateRef.get()).sizeListener.onChanged();
					}
					break;
				}
				case 2: {
					if (((AppsState) stateRef.get()).updateListener != null) {
						((AppsState) stateRef.get()).updateListener.onChanged();
					}
					break;
				}
				default: {
					// donothing
				}
				}
				break;
			}
			// 520
			case 0x208: {
				((AppsState) stateRef.get()).notifyBackupCallback();
				break;
			}
			// 519
			case 0x207: {
				((AppsState) stateRef.get()).exportDisabledApps();
				((AppsState) stateRef.get()).notifyLoadCallback();
				((AppsState) stateRef.get()).reportApps();
				if (((AppsState) stateRef.get()).refreshListener != null) {
					((AppsState) stateRef.get()).refreshListener.onChanged();
				}
				if (((AppsState) stateRef.get()).sizeListener != null) {
					((AppsState) stateRef.get()).sizeListener.onChanged();
				}
				if (((AppsState) stateRef.get()).updateListener != null) {
					((AppsState) stateRef.get()).updateListener.onChanged();
				}
				break;
			}
			// 523
			case 0x20B: {
				((AppsState) stateRef.get()).stopListeners();
				break;
			}
			// 522
			case 0x20A: {
				((AppsState) stateRef.get()).notifyLoadCallback();
				break;
			}
			// 524
			case 0x20C: {
				((AppsState) stateRef.get()).notifyLoadCallback();
				break;
			}
			// Sorts each entry left in otherApps by the same resolver rules as AppListHandler. It
			// does not search for an existing entry with the same package name; each one is
			// appended. Entries without a record keep their enabled value.
			case 521: {
				boolean secondaryListDirty = false;
				boolean thirdListDirty = false;
				AppNameResolver appNameResolver = null;
				try {
					appNameResolver = new AppNameResolver(((AppsState) stateRef.get()).context);
					for (int i = 0; i < ((AppsState) stateRef.get()).otherApps.size(); i++) {
						AppInfo appInfo = ((AppsState) stateRef.get()).otherApps.get(i);
						SfRecord sfRecord = appNameResolver.lookup(appInfo.appInfo.packageName);
						if (sfRecord.pkgId.length() > 0) {
							if (sfRecord.ztype == 2) {
								appInfo.priority = 2;
								appInfo.enabled = true;
								appInfo.versionName = sfRecord.describe;
								((AppsState) stateRef.get()).tertiaryApps.add(appInfo);
								thirdListDirty = true;
							} else {
								appInfo.priority = 1;
								appInfo.enabled = true;
								appInfo.versionName = sfRecord.describe;
								((AppsState) stateRef.get()).secondaryApps.add(appInfo);
								secondaryListDirty = true;
							}
						} else {
							// No record means tertiaryApps with priority 2, and versionName is not
							// set.
							appInfo.priority = 2;
							((AppsState) stateRef.get()).tertiaryApps.add(appInfo);
							thirdListDirty = true;
						}
					}
					// For each list that got entries, a 513 with that list's priority refreshes
					// its listener, and loaderHandler message 2 or 3 requests sizes for it. Only
					// tertiaryApps is sorted here, by name.
					if (secondaryListDirty) {
						Message message2 = (((AppsState) stateRef.get()).handler.obtainMessage(0x201));
						message2.arg1 = 1;
						((AppsState) stateRef.get()).handler.sendMessage(message2);
						((AppsState) stateRef.get()).loaderHandler.sendEmptyMessage(2);
					}
					if (thirdListDirty) {
						Message message3 = (((AppsState) stateRef.get()).handler.obtainMessage(0x201));
						message3.arg1 = 2;
						((AppsState) stateRef.get()).handler.sendMessage(message3);
						Collections.sort(((AppsState) stateRef.get()).tertiaryApps, UiUtils.NAME_COMPARATOR);
						((AppsState) stateRef.get()).loaderHandler.sendEmptyMessage(3);
					}
					((AppsState) stateRef.get()).otherApps.clear();
				} catch (Exception e) {
					Logger.logWarning("ApplicationsState", e.toString());
				} finally {
					if (appNameResolver != null) {
						appNameResolver.close();
					}
				}
				break;
			}
			default: {
				// do nothing
			}

			}
		}
	}
}
