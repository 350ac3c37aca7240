package net.zensaro.appmanager.usage;

import com.ixvitro.appkiller.AppRecord;
import com.ixvitro.batchuninstall.BatchItem;

/**
 * compareTo casts its argument, so a non-SortableItem throws ClassCastException.
 */
public abstract class SortableItem implements Comparable<Object> {

	public boolean selected;

	@Override
	public int compareTo(Object other) {
		return compareWith((SortableItem) other);
	}

	/**
	 * AppRecord sorts before BatchItem. AppRecords order by label and BatchItems by packageName.
	 * Any other pairing compares as equal.
	 */
	public int compareWith(SortableItem aItem) {

		int ret = 0;

		if (this instanceof AppRecord) {
			if (aItem instanceof AppRecord) {
				return ((AppRecord) this).label.compareTo(((AppRecord) aItem).label);
			} else if (aItem instanceof BatchItem) {
				return -1;
			}
		}

		if (this instanceof BatchItem) {
			if (aItem instanceof AppRecord) {
				ret = 1;
			} else if (aItem instanceof BatchItem) {
				ret = ((BatchItem) this).packageName
						.compareTo(((BatchItem) aItem).packageName);
			}
		}

		return ret;
	}
}
