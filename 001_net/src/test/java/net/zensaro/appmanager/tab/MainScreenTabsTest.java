/*
 * Checks the main screen's three tabs: the strip labels, a selection that follows both strip
 * clicks and pager moves, and the rows each tab's list draws. A row is read by asking the adapter
 * for its view and walking it depth-first. The visible, non-empty TextView texts found on the way
 * are joined in order, so each expected string follows the row layout: label, then size, then
 * description when there is one.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.OnDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsTest extends OnDevice {

	@Test
	public void threeTabsFollowThePagerAndListTheirAppsWithSizes() {
		AppTabActivity tabs = openMainScreen();
		ViewPager pager = tabs.findViewById(R.id.pager);
		ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);

		assertEquals(List.of("User", "Vendor", "System"), texts(strip));
		assertTrue(strip.getChildAt(0).isSelected());
		// sizes (code and data) come from the package-size observer; with no running process every
		// power level is 1, so the auto-start app leads, then the names
		waitFor(() -> rows(tabs, 0).contains("Twitter 36.70 MB"));
		assertEquals(List.of("WhatsApp 62.91 MB", "Chrome 126 MB", "Notes 2.16 MB", "Twitter 36.70 MB"), rows(tabs, 0));
		View userPage = page(tabs, 0).getView();
		assertEquals(View.GONE, userPage.findViewById(R.id.pb_loading).getVisibility());
		assertEquals(View.GONE, userPage.findViewById(R.id.tv_empty).getVisibility());

		// A strip click must move the pager, and moving the pager must move the strip's selection,
		// so both directions are checked.
		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(strip.getChildAt(2).isSelected() && !strip.getChildAt(0).isSelected());
		assertEquals(List.of("Phone 16.25 MB Phone and mobile network services", "Settings 22.02 MB System settings"),
				rows(tabs, 2));

		pager.setCurrentItem(1);
		assertTrue(strip.getChildAt(1).isSelected() && !strip.getChildAt(2).isSelected());
		// All three Vendor rows are awaited before they are read, since that list may still be
		// filling when its page is selected.
		waitFor(() -> rows(tabs, 1).size() == 3);
		assertEquals(List.of("Play Store 71.30 MB Google Play Store", "Gmail 46.14 MB Google app", "FM Radio 3.28 MB FM radio"),
				rows(tabs, 1));
	}

	/** The rows the tab's list draws: "label size description". */
	private static List<String> rows(AppTabActivity tabs, int position) {
		ListView list = page(tabs, position).getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView inflates a fresh row, so the text comes from the
			// adapter's binding even for rows the ListView has not laid out.
			View row = adapter.getView(i, null, list);
			// Hidden or empty views are skipped, so a row without a description yields only its
			// label and size.
			rows.add(String.join(" ", texts((ViewGroup) row)).trim());
		}
		return rows;
	}

	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				texts.addAll(texts((ViewGroup) child));
			} else if (child instanceof TextView && child.getVisibility() == View.VISIBLE
					&& ((TextView) child).getText().length() > 0) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}
}
