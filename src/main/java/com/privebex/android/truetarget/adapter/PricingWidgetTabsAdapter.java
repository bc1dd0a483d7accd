package com.privebex.android.truetarget.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privebex.android.truetarget.PricingWidgetFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is responsible for managing the pricing widget tabs
 */
public class PricingWidgetTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    private final static String INDEX = "index";


    private int buyCount = 0;
    private int sellCount = 0;

    /**
     * Fragments are keyed by type, so adding a second tab with a type already present replaces
     * that fragment. The title and type lists still grow, leaving more titles than pages.
     */
    private final HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>(3);
    private final ArrayList<Integer> mTabNums = new ArrayList<Integer>(3);
    private final ArrayList<CharSequence> mTabTitles = new ArrayList<CharSequence>(3);

    /**
     * Create an adapter for pricing widget tabs
     *
     * @param fm Fragment manager
     */
    public PricingWidgetTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Add a tab instances to the set of tabs
     *
     * @param title        Custom tab title
     * @param fragment     The fragment to be added to a respective tab
     * @param fragmentType Fragment type to be indexed in the fragment hashmap
     */
    public void addTab(String title, Fragment fragment, int fragmentType) {
        mTabTitles.add(title);
        mFragments.put(fragmentType, fragment);
        mTabNums.add(fragmentType);

        this.notifyDataSetChanged();
    }

    /**
     * Get a tab fragment
     *
     * @param fragmentType Fragment type
     * @return Requested fragment
     */
    public Fragment getTabFragment(int fragmentType) {

        // Returns the fragment registered with addTab, which getItem never hands to the pager.
        if (mFragments.containsKey(fragmentType)) {
            return (Fragment) mFragments.get(fragmentType);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {


        return mTabTitles.get(position);
    }

    public void updateTitleData(int buyCount, int sellCount) {
        this.buyCount = buyCount;
        this.sellCount = sellCount;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public int getCount() {
        // The page count is the number of distinct fragment types added.
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is a new PricingWidgetFragment that is told its position under "index".
        PricingWidgetFragment fragment = new PricingWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged,
        // e.g. after addTab.
        return POSITION_NONE;
    }
}
