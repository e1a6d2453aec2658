package com.evlalin.steden.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of fragments handed over as a whole; after setFragments and notifyDataSetChanged every
 * page is rebuilt from the new array.
 */
public class CinemaPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty, so getCount is 0 until setFragments is called.
     */
    private Fragment[] fragments = new Fragment[0];

    public CinemaPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The array is held as given. Call notifyDataSetChanged afterwards so the pager rebuilds its
     * pages.
     */
    public void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below fragments.length.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    /**
     * Old pages are never reused, since a refresh hands over new fragment instances.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
