/*
 * Row click handler for the uninstall queue: it sends code 2 to the activity's handler, asks
 * BatchFacade to cancel this row's item, and leaves the outcome to UninstallCallback.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import com.ixvitro.batchuninstall.BatchFacade;
import com.ixvitro.batchuninstall.BatchItem;

/**
 * Cancels one queued item by handing it to BatchFacade.cancelBackup.
 */
class CancelClickListener implements View.OnClickListener {
		/**
		 * Package-visible so UninstallCallback can reach the activity through the adapter.
		 */
		final UninstallingAdapter adapter;
		private final BatchItem item;

		CancelClickListener(UninstallingAdapter adapter, BatchItem item) {
			this.adapter = adapter;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			adapter.activity.handler.sendEmptyMessage(2);
			BatchFacade
					.cancelBackup(item, new UninstallCallback(this));
		}

	}
