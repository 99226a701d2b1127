// Stand-in for FlycoTabLayout (com.flyco.tablayout), not served here: callback of a tab row.
package com.flyco.tablayout.listener;

/**
 * Told when the user taps a tab: onTabSelect for a new tab, onTabReselect for the current one.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
