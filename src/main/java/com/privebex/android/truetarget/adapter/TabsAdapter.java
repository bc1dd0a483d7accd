/*
 * Pager adapter that records tab titles and fragments by tab number, while building each displayed
 * page as a fresh TabsListFragment given its position. addTab appends a title and tab number,
 * stores the fragment under that number and refreshes the pager. getTabFragment looks up stored
 * fragments by number. The page-change callbacks do nothing.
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

public class TabsAdapter extends FragmentStatePagerAdapter implements  ViewPager.OnPageChangeListener {
  private final static String INDEX = "index";

    private final HashMap<Integer, Fragment> mFragments = new HashMap<>(3);
    private final ArrayList<Integer> mTabNums = new ArrayList<>(3);
    private final ArrayList<CharSequence> mTabTitles = new ArrayList<>(3);
    private int buyCount = 0;
    private int sellCount = 0;

	public TabsAdapter(FragmentManager fm) {
		super(fm);
	}

    /**
     * Titles are read by position, so tabs must be added in display order. A repeated tabNum
     * replaces the stored fragment but still appends a title, so getCount stays the same while the
     * title list grows.
     */
    public void addTab(String title, Fragment f, int tabNum) {
        mTabTitles.add(title);
        mFragments.put(tabNum, f);
        mTabNums.add(tabNum);
        this.notifyDataSetChanged();
    }


    public Fragment getTabFragment(int tab) {
        if (mFragments.containsKey(tab)) {
            return mFragments.get(tab);
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles.get(position);
    }

    @Override
    public int getCount() {
        // The count follows the distinct tab numbers in the map, not the length of the title list.
        return mFragments.size();
    }

    @Override
	public Fragment getItem(int position) {
		// Each page is built from its position, passed under the "index" argument key. The pager
		// shows this new fragment, not the one passed to addTab.
		TabsListFragment tlf = new TabsListFragment();
        Bundle args = new Bundle();
		args.putInt(INDEX, position);
		tlf.setArguments(args);
		return tlf;
	}

    public void updateTitleData(int buyCount, int sellCount) {
        this.buyCount = buyCount;
        this.sellCount = sellCount;
    }

    @Override
    public int getItemPosition(Object object){
	    // Reporting every page as changed makes the pager rebuild all pages on each
	    // notifyDataSetChanged, including the one in addTab.
	    return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

	}

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
