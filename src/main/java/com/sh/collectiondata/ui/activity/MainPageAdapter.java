/*
 * Holds an ordered list of fragments for a FragmentPagerAdapter; adding one appends it and
 * notifies the pager, so the page count grows by one. The activity argument is not kept.
 */
package com.sh.collectiondata.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager: the fragments added, in order.
 */
public class MainPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();

    public MainPageAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
    }

    public void addSubFragment(Fragment fragment) {
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the list throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
