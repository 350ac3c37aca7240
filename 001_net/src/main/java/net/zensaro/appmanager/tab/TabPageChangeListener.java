package net.zensaro.appmanager.tab;

import android.support.v4.view.bn;

/**
 * Declares no members of its own beyond those inherited from bn.
 */
public interface TabPageChangeListener extends bn {

}
