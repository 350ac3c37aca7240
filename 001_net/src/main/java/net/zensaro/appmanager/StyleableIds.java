/*
 * Static attribute tables for two custom styleables; each index constant is the position of its
 * attribute id in the matching array, so GreenAnimatorLayout_srccolor is 1.
 */
package net.zensaro.appmanager;

public final class StyleableIds {

    public static final int GreenAnimatorLayout_radius = 0x00000000;

    public static final int GreenAnimatorLayout_srccolor = 0x00000001;

    public static final int[] GreenAnimatorLayout = {
            0x7f010000, 0x7f010001
    };

    public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0;

    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 1;

    public static final int[] ViewPagerIndicator = {
            0x7f010002, 0x7f010003
    };
}
