package net.zensaro.appmanager.tab;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own beyond those inherited from ViewPager.OnPageChangeListener.
 */
public interface TabPageChangeListener extends ViewPager.OnPageChangeListener {

}
