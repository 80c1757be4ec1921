/*
 * Keeps an action bar's tabs and a ViewPager in step, with one fragment page per tab. addTab
 * registers a tab tagged with a TabInfo that holds the fragment class, and the pager builds its
 * pages from that list by position. Selecting a tab moves the pager to that tab's index and tells
 * every position listener. Swiping the pager selects the matching tab, which runs that same tab
 * callback.
 */
package com.alvinor.apkextractorx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public final class TabsPagerAdapter extends FragmentStatePagerAdapter
	implements
		ViewPager.OnPageChangeListener,
		ActionBar.TabListener {
	
	private final Context activity;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private final ArrayList<TabPositionListener> listeners = new ArrayList<TabPositionListener>();
	
	static final class TabInfo {
		private final Class<?> fragmentClass;
		/**
		 * Always null from the only constructor, so fragments are created without arguments.
		 */
		private final Bundle arguments;
		
		TabInfo(Class<?> clazz) {
			fragmentClass = clazz;
			arguments = null;
		}
	}
	
	public TabsPagerAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		
		this.activity = activity;
		actionBar = activity.getSupportActionBar();
		viewPager = pager;
		// The adapter attaches itself to the pager as both adapter and page-change listener, so
		// each adapter serves one pager.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}
	
	public final void addTab(ActionBar.Tab tab, Class<?> clazz) {
		TabInfo info = new TabInfo(clazz);
		tab.setTag(info);
		tab.setTabListener(this);
		tabs.add(info);
		actionBar.addTab(tab);
		// Tells the pager that the page count has grown.
		notifyDataSetChanged();
	}
	
	public final void addPositionListener(TabPositionListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public final int getCount() {
		return tabs.size();
	}
	
	@Override
	public final Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		// Creates a new fragment by class name each time the pager asks for the page at a
		// position.
		return Fragment.instantiate(activity, info.fragmentClass.getName(), info.arguments);
	}
	
	@Override
	public final void onPageScrolled(int pos, float offset, int offsetPixels) {
		
	}
	
	@Override
	public final void onPageSelected(int pos) {
		actionBar.setSelectedNavigationItem(pos);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Object tag = tab.getTag();
		
		for (int i = 0; i < tabs.size(); i++) {
			// Matches by identity of the TabInfo tag, so only tabs added through addTab move the
			// pager; any other tab changes nothing.
			if (tabs.get(i) == tag) {
				viewPager.setCurrentItem(i);
				
				for (TabPositionListener listener : listeners)
					listener.onPositionSelected(i);
			}
		}
	}
	
	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
