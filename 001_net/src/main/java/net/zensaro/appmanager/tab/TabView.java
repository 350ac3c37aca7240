/*
 * Tab label text view styled through the indicator theme attribute. It holds its tab index for
 * TabClickListener and caps its width at the indicator's maxTabWidth.
 */
package net.zensaro.appmanager.tab;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.zensaro.appmanager.R;

class TabView extends TextView {
	final TabPageIndicator indicator;
	int tabIndex;

	public TabView(TabPageIndicator tabPageIndicator, Context context) {
		super(context, null, R.attr.vpiTabPageIndicatorStyle);
		indicator = tabPageIndicator;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the cap is positive and exceeded, the view is measured again at exactly that width.
		// For example, a width of 300 with a cap of 200 becomes 200. A cap of 0 or less disables
		// the limit.
		if (indicator.maxTabWidth > 0 && getMeasuredWidth() > indicator.maxTabWidth)
			super.onMeasure(View.MeasureSpec.makeMeasureSpec(
					indicator.maxTabWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	public int getTabIndex() {
		return tabIndex;
	}
}
