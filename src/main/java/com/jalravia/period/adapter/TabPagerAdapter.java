/*
 * Backs a ViewPager with two parallel lists: fragments supply the pages and their count, and
 * titles supply tab labels by the same index, so titles needs at least as many entries as
 * fragments.
 */
package com.jalravia.period.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
