/*
 * Base activity that shows a toolbar and a tab row over a ViewPager of RecyclerViewFragment pages.
 * Subclasses supply the page parameters, tab titles and activity title. The adapter receives the
 * saved state so pages can be restored, and onSaveInstanceState writes them back through the same
 * adapter.
 */
package com.autonavi.collection.recyclerview.recyclerview.viewpager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.autonavi.collection.recyclerview.R;
import com.autonavi.collection.recyclerview.recyclerview.fragment.view.RecyclerViewFragment;
import com.autonavi.floor.android.ui.statusbar.StatusBarUtils;

import java.util.List;

public abstract class RecyclerViewPagerActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected RecyclerViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up the toolbar, pager and tabs, and
        // initViews then uses them.
        setContentView(R.layout.activity_recycler_fragments);
        StatusBarUtils.setDarkStatusBar(this);
        findViews();
        initViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is null if saving happens before initViews has run.
        if (viewPagerAdapter != null && outState != null) {
            viewPagerAdapter.onActivitySaveInstance(getSupportFragmentManager(), outState);
        }
    }

    protected void findViews() {
        toolbar = findViewById(R.id.mToolbar);
        viewPager = findViewById(R.id.mViewPager);
        tabLayout = findViewById(R.id.mTabLayout);
    }

    protected void initViews(@Nullable Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(createActivityTitle());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        List<RecyclerViewFragment.Params> params = createFragmentParams();
        // Passing savedInstanceState lets the adapter reuse fragments restored by the fragment
        // manager instead of creating duplicates.
        viewPagerAdapter = new RecyclerViewPagerAdapter(getSupportFragmentManager(), savedInstanceState, params);
        viewPager.setAdapter(viewPagerAdapter);
        List<String> titles = createTitles();
        viewPagerAdapter.updateTitles(titles);
        // A limit equal to the page count keeps every page alive while the user swipes, so each
        // fragment's loaded data is retained.
        viewPager.setOffscreenPageLimit(params.size());
        // Titles are given to the adapter before this call, which reads them through getPageTitle
        // to label the tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void reloadPageAtIndex(int pageIndex) {
        // getItem returns null for an index past the last page, which makes this method do
        // nothing.
        Fragment fragment = viewPagerAdapter.getItem(pageIndex);
        if (fragment == null) {
            return;
        }
        ((RecyclerViewFragment) fragment).reload();
    }

    protected void reloadAllPage() {
        List<RecyclerViewFragment> fragments = viewPagerAdapter.getFragments();
        for (RecyclerViewFragment f : fragments) {
            f.reload();
        }
    }

    protected void updateTitles(@NonNull List<String> titles) {
        viewPagerAdapter.updateTitles(titles);
    }

    @NonNull
    protected abstract String createActivityTitle();

    @NonNull
    protected abstract List<RecyclerViewFragment.Params> createFragmentParams();

    @NonNull
    protected abstract List<String> createTitles();

}
