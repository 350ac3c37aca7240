/*
 * Holds one row's icon, name, progress bar and cancel button, so the adapter looks each view up
 * once. It also keeps the owning activity, fixed at construction.
 */
package net.zensaro.appmanager.ui.recycled;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Cached row views for UninstallingAdapter, stored in each row's tag.
 */
class UninstallingViewHolder {
		final UninstallingActivity activity;
		ImageView icon;
		TextView name;
		ProgressBar progress;
		Button cancelButton;

		UninstallingViewHolder(UninstallingActivity activity) {
			this.activity = activity;
		}
	}
