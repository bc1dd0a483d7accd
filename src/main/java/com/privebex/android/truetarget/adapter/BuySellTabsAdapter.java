/*
 * Pager adapter for the buy/sell tabs. addTab records a title, a fragment and an id, getCount
 * reports how many ids are registered, and getPageTitle adds the counts from updateTitleData to
 * the titles at positions 1 and 2. The pages themselves are always new TabsListFragment instances
 * that carry their position; the fragments given to addTab are only returned by getTabFragment.
 */
package com.privebex.android.truetarget.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privebex.android.truetarget.TabsListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BuySellTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    
	/**
	 * Keyed by tab id, and its size is the page count. A repeated id replaces the stored fragment
	 * without adding a page, while the title and id lists still grow.
	 */
	private final HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>(3);
	
	private final ArrayList<Integer> mTabNums = new ArrayList<Integer>(3);
	
    private final ArrayList<CharSequence> mTabTitles = new ArrayList<CharSequence>(3);
    
    private int buyCount = 0;
    private int sellCount = 0;
    
    private final static String INDEX = "index";



    public BuySellTabsAdapter(FragmentManager fm) {
        super(fm);
    }
    
	/**
	 * Add a new tab specifying the tab's title and content Fragment
	 */
	public void addTab(String tabTitle, Fragment frag, int fragId) {
		mTabTitles.add(tabTitle);
		mFragments.put(fragId, frag);
		mTabNums.add(fragId);
		// Refreshes the pager after each addition; because getItemPosition returns POSITION_NONE,
		// every page is rebuilt.
		notifyDataSetChanged();
	}
	
	/**
	 * Get the fragment registered under the given tab id
	 * 
	 * @param tabNum			id of the tab
	 * @return					the target fragment, or null if none
	 */
	public Fragment getTabFragment(int tabNum) {
		if (mFragments.containsKey(tabNum)) {
			return mFragments.get(tabNum);
		}
		return null;
	}
    
    @Override
    public CharSequence getPageTitle(int position) {
        
        // Tab 1 is the buy tab, tab 2 the sell tab
        if (position == 1)
        	return mTabTitles.get(position) + " (" + buyCount +")";
        else if (position == 2)
        	return mTabTitles.get(position) + " (" + sellCount + ")";
        else 
        	return mTabTitles.get(position);
    }
    
	/**
	 * Stores the counts only. New titles appear when the pager next asks for them, for example
	 * after notifyDataSetChanged.
	 */
	public void updateTitleData(int buyCount, int sellCount) {
		this.buyCount = buyCount;
		this.sellCount = sellCount;
	}
    
    @Override
    public int getCount() {
    	return mFragments.size();
    }
    
    @Override
	public Fragment getItem(int position) {
		// The position goes into the "index" argument, so page 2 gets index 2.
		TabsListFragment fragment = new TabsListFragment();
		Bundle b = new Bundle();
		b.putInt(INDEX, position);
		fragment.setArguments(b);
		
		return fragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// nothing
		
	}

	@Override
	public void onPageSelected(int position) {
		// nothing
		
	}
	
    
    @Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as stale, so each notifyDataSetChanged destroys
		// and recreates all pages.
		return POSITION_NONE;
	}
    
  
}
