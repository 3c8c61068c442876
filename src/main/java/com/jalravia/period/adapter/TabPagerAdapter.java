package com.jalravia.period.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Both lists are read at the same position. titles must have at least as many entries as
 * fragments, and both lists are held as given.
 */
public class TabPagerAdapter extends android.support.v4.app.n {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    public TabPagerAdapter(android.support.v4.app.k fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
