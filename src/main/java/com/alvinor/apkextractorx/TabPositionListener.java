package com.alvinor.apkextractorx;

/**
 * Classes that wish to use TabsPagerAdapter in order to track changes
 * to the tab position should implement this interface. This can be used to
 * allow fragments to respond to paging.
 */
public interface TabPositionListener {
	/**
	 * Gets the index of the selected tab, counted in the order the tabs were added.
	 */
	void onPositionSelected(int position);
}
