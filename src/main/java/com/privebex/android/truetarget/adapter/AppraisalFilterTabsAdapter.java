/*
 * Feeds a view pager with tab titles and a page count. addTab appends a title, records an entry
 * under the tab number and refreshes the pager. The count comes from the recorded entries, and
 * each page the pager asks for is built new, with its position as argument.
 */
package com.privebex.android.truetarget.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privebex.android.truetarget.AppraisalFilterFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager adapter for the mine/all appraisal filter tabs. Each page is a new AppraisalFilterFragment
 * told its position under "index".
 */
public class AppraisalFilterTabsAdapter extends FragmentStatePagerAdapter {
    private final static String INDEX = "index";

    private final HashMap<Integer, Fragment> mFragments = new HashMap<>(2);
    private final ArrayList<CharSequence> mTabTitles = new ArrayList<>(2);

    public AppraisalFilterTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Titles are read back by position in the order they were added. A repeated tabNum replaces
     * its map entry, so the count stays the same while one more title is appended.
     */
    public void addTab(String title, Fragment fragment, int tabNum) {
        mTabTitles.add(title);
        mFragments.put(tabNum, fragment);
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles.get(position);
    }

    @Override
    public int getCount() {
        // The page count is the number of distinct tab numbers added.
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        AppraisalFilterFragment fragment = new AppraisalFilterFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every existing page as gone on each notifyDataSetChanged, so the
        // pages are recreated after each addTab.
        return POSITION_NONE;
    }
}
