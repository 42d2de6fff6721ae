/*
 * Lets a pager adapter supply an icon resource for each page's tab.
 */
package com.quavetia.app.base.ui.viewpager;

public interface IconPagerAdapter {

    int getIconResId(int position);
}
