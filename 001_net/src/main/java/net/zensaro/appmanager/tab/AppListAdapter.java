/*
 * Adapter that shows rows from a snapshot of the shared app list. Its notifyDataSetChanged
 * recopies the source before telling observers, so the rows change only on the main thread. One
 * click listener serves both the row and its check box, told apart by view id. A check is toggled
 * on the AppInfo itself, which the fragment's takeChecked later reads, unless the app is the home
 * launcher or an input method.
 */
package net.zensaro.appmanager.tab;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.sysinfo.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.UiUtils;

/**
 * One row per app: icon, label, size, the description from the app-type database and, except for
 * system apps, a check box (AppInfo.pinned). A tap opens the detail screen. The home launcher and
 * input methods can't be checked: the handler shows why (290, 291).
 */
public class AppListAdapter extends BaseAdapter implements View.OnClickListener {
	private final Activity activity;
	private final ArrayList<AppInfo> source;
	// The rows shown: a copy of source, taken on the main thread when the adapter is told of a change,
	// since the loader thread changes source before the screen hears of it.
	private ArrayList<AppInfo> apps;
	private final AppTabHandler handler;
	private final LayoutInflater inflater;

	public AppListAdapter(Activity activity, ArrayList<AppInfo> apps, AppTabHandler handler) {
		this.activity = activity;
		this.source = apps;
		this.apps = new ArrayList<AppInfo>(apps);
		this.handler = handler;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public void notifyDataSetChanged() {
		// This must run on the main thread: the copy is what keeps getCount and getView consistent
		// while the loader thread edits source.
		apps = new ArrayList<AppInfo>(source);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Listeners are attached only when a row is inflated; a recycled row keeps them and
			// gets only its tags and contents rebound below.
			view = inflater.inflate(R.layout.history_child_item, parent, false);
			view.setOnClickListener(this);
			view.findViewById(R.id.cb_item_selected).setOnClickListener(this);
		}
		AppInfo app = apps.get(position);
		// The row and its box carry their app, so the click handler and the fly-to-recycle
		// animation find it.
		view.setTag(app);
		((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(app.icon);
		((TextView) view.findViewById(R.id.tv_appname)).setText(app.label);
		((TextView) view.findViewById(R.id.tv_left)).setText(app.sizeText);
		((TextView) view.findViewById(R.id.tv_right)).setText(app.versionName == null ? "" : app.versionName);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_selected);
		checkBox.setTag(app);
		checkBox.setChecked(app.pinned);
		// Visibility is set on every bind because a recycled row may come from an app of another
		// priority.
		checkBox.setVisibility(app.priority == 2 ? View.GONE : View.VISIBLE);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both the row and its box carry the AppInfo they were last bound to.
		AppInfo app = (AppInfo) v.getTag();
		if (v.getId() != R.id.cb_item_selected) {
			UiUtils.openAppDetail(activity, app);
			return;
		}
		// Only turning a check on is screened; unchecking is always allowed.
		if (!app.pinned) {
			String homePackage = SystemInfo.getHomePackage(activity);
			List inputPackages = SystemInfo.getInputMethodPackages(activity);
			int refusal = 0;
			if (app.appInfo.packageName.equals(homePackage)) {
				refusal = 290;
			} else if (inputPackages != null && inputPackages.contains(app.appInfo.packageName)) {
				refusal = 291;
			}
			if (refusal != 0) {
				((CheckBox) v).setChecked(false);
				Message msg = handler.obtainMessage(refusal, app.label);
				handler.sendMessage(msg);
				return;
			}
		}
		// notifyDataSetChanged reaches the registered ChoiceCountObserver, so the bottom bar's
		// count follows each toggle.
		app.pinned = !app.pinned;
		notifyDataSetChanged();
	}
}
