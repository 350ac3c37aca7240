/*
 * Horizontal scroll view that builds one equal-weight tab per page of a ViewPager. It sets itself
 * as the pager's page listener, keeps the tab of the current page selected and scrolled to the
 * centre, and passes every pager event on to the listener given to setOnPageChangeListener.
 * onMeasure recomputes the per-tab width cap before every layout pass.
 */
package net.zensaro.appmanager.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip with one TabView per page of the ViewPager. It listens to the pager, keeps
 * the tab of the current page selected and passes the pager's events on to the listener given to
 * setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements TabPageChangeListener {
	ViewPager viewPager;
	OnTabReselectedListener tabReselectedListener;
	/**
	 * Widest a tab may be, set while measuring; 0 or less means no cap.
	 */
	int maxTabWidth;
	private final LinearLayout tabLayout;
	/**
	 * One shared listener for all tabs, built with this indicator so it can reach viewPager and
	 * the reselect listener.
	 */
	private final View.OnClickListener tabClickListener = new TabClickListener(this);
	private ViewPager.OnPageChangeListener pageChangeListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An exact width is shared out among the tabs; a tab may take at most half of it, or 40%
		// when there are more than two.
		setFillViewport(widthMode == MeasureSpec.EXACTLY);
		int count = tabLayout.getChildCount();
		if (count > 1 && widthMode != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: with an exact width of 1000, three tabs get a cap of 400 and two tabs a cap
			// of 500. A single tab, or an unspecified width, gets -1, which means no cap.
			maxTabWidth = count > 2 ? (int) (width * 0.4f) : width / 2;
		} else {
			maxTabWidth = -1;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			// The old pager is detached so that it stops calling this indicator.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = pager;
		// This replaces any listener the pager already had, so other code must listen through
		// setOnPageChangeListener here.
		pager.setOnPageChangeListener(this);
		PagerAdapter adapter = pager.getAdapter();
		tabLayout.removeAllViews();
		// A pager without an adapter leaves the strip empty.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TabView tab = new TabView(this, getContext());
			tab.tabIndex = i;
			tab.setFocusable(true);
			tab.setOnClickListener(tabClickListener);
			tab.setText(adapter.getPageTitle(i));
			// Width 0 with weight 1 splits the available width equally among the tabs.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(pager.getCurrentItem());
		requestLayout();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == index);
			if (i == index) {
				// Scrolls so the tab sits in the middle: left minus half the spare width. Example:
				// a tab at 600 that is 200 wide, in a view 500 wide, gives 600 - 150 = 450.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
