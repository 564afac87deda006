/*
 * Holds the My Apps tabs: each fragment with its title, in the order they were added.
 */
package com.cynenix.appgallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is Adapter class. Which pages the My Apps tab fragments
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager pFragmentManager) {
        super(pFragmentManager);
    }

    public void addFragment(Fragment pFragment, String pTitle) {
        mFragmentList.add(pFragment);
        mFragmentTitleList.add(pTitle);
    }

    @Override
    public Fragment getItem(int pPosition) {
        return mFragmentList.get(pPosition);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int pPosition) {
        return mFragmentTitleList.get(pPosition);
    }
}
