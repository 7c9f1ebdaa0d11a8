/*
 * FragmentPagerAdapter that holds one RecyclerViewFragment per parameter entry, with optional tab
 * titles. The constructor looks up each page in the saved Bundle under the prefix plus its
 * position. It reuses a fragment when one is found and creates one otherwise.
 * onActivitySaveInstance stores the fragments under the same keys, so both methods must keep the
 * key format in step.
 */
package com.autonavi.collection.recyclerview.recyclerview.viewpager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.autonavi.collection.recyclerview.recyclerview.fragment.view.RecyclerViewFragment;
import com.autonavi.floor.java.other.SafeCall;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPagerAdapter extends FragmentPagerAdapter{

    private static final String FRAGMENT_KEY_PREFIX = "RecyclerViewPagerAdapter";

    private List<String> mTitles;
    private List<RecyclerViewFragment.Params> mParams;
    private List<RecyclerViewFragment> mFragments;

    public RecyclerViewPagerAdapter(FragmentManager fm,
                                    @Nullable Bundle savedInstanceState,
                                    @NonNull List<RecyclerViewFragment.Params> params) {
        super(fm);
        mParams = params;
        int size = mParams.size();
        mFragments = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            RecyclerViewFragment.Params param = mParams.get(i);
            String fragmentKey = FRAGMENT_KEY_PREFIX + i;
            RecyclerViewFragment fragment = null;
            if (savedInstanceState != null) {
                fragment = (RecyclerViewFragment) fm.getFragment(savedInstanceState, fragmentKey);
            }
            if (fragment == null) {
                fragment = new RecyclerViewFragment();
            } else {
                Log.i("RecyclerViewPagerAda...", fragmentKey + " 被复用了！");
            }
            // Params are applied to restored fragments too, so a reused page always matches the
            // current parameter list.
            fragment.setParams(param);
            mFragments.add(fragment);
        }

    }

    public void updateTitles(List<String> titles) {
        mTitles = titles;
        // Notifying makes the pager and any attached TabLayout read the new titles.
        notifyDataSetChanged();
    }

    public void onActivitySaveInstance(FragmentManager fm, @NonNull Bundle outState) {
        if (mFragments == null || mFragments.isEmpty()) {
            return;
        }
        SafeCall.catchAll(() -> {
            int size = mFragments.size();
            for (int i = 0; i < size; i++) {
                Fragment fragment = mFragments.get(i);
                // FragmentManager.putFragment only accepts fragments currently added to it, so
                // pages not yet attached are skipped and will be created fresh next time.
                if (fragment.isAdded()) {
                    fm.putFragment(outState, FRAGMENT_KEY_PREFIX + i, fragment);
                    Log.i("RecyclerViewPagerAda...", "保存Fragment「@" + fragment.hashCode() + "」" + ", key = 「" + FRAGMENT_KEY_PREFIX + i + "」");
                }
            }
        });
    }

    @NonNull
    public List<RecyclerViewFragment> getFragments() {
        return mFragments;
    }

    public void reloadAll() {
        if (mFragments == null) {
            return;
        }
        for (RecyclerViewFragment f : mFragments) {
            f.reload();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions at or past the end give null instead of an index exception.
        return position < mFragments.size() ? mFragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title list, or one shorter than the page count, leaves the extra tabs without
        // a title.
        return mTitles == null || position >= mTitles.size()
                ? null : mTitles.get(position);
    }

}
