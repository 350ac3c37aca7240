/*
 * List adapter for the uninstall queue. It keeps its own copy of the item list, binds each
 * BatchItem to a recycled row and gives each row a CancelClickListener for the item it currently
 * shows.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.zensaro.appmanager.R;
import com.ixvitro.batchuninstall.BatchItem;

class UninstallingAdapter extends BaseAdapter {
        final UninstallingActivity activity;
		/**
		 * A private list, so later changes to the caller's list are not seen until setItems is
		 * called.
		 */
		private ArrayList items = new ArrayList();

		protected UninstallingAdapter(UninstallingActivity activity, ArrayList items) {
		    this.activity = activity;
			this.items.clear();
			this.items.addAll(items);
		}

		protected void setItems(ArrayList items) {
			this.items.clear();
			this.items.addAll(items);
			// Without this the list view keeps the old row count and contents.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UninstallingViewHolder holder = null;
			// A new row has its views looked up once and cached in a holder stored as the view
			// tag, and recycled rows reuse that holder.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.layout_uninstalling_item, null);
				holder = new UninstallingViewHolder(activity);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.pb_uninstalling);
				holder.cancelButton = (Button) convertView
						.findViewById(R.id.btn_cancel);
				convertView.setTag(holder);
			} else {
				holder = (UninstallingViewHolder) convertView.getTag();
			}
			final BatchItem item = (BatchItem) items.get(position);
			holder.icon.setImageDrawable(item.icon);
			holder.name.setText(item.label);
			// The item's state is also used as the progress value.
			holder.progress.setProgress(item.state);
			// Only a waiting item (state 0) that is not at the head of the list can be cancelled,
			// and the head is matched by package name. Example: for [A state 0, B state 0, C state
			// 40], A is disabled as the head, B is enabled and C is disabled.
			if (item.state == 0
					&& !item.packageName.equals(((BatchItem) items.get(0)).packageName)) {
				holder.cancelButton.setEnabled(true);
			} else {
				holder.cancelButton.setEnabled(false);
			}
			// Set on every bind, because a recycled row would otherwise cancel the item it showed
			// before.
			holder.cancelButton
					.setOnClickListener(new CancelClickListener(this, item));
			return convertView;
		}

	}
