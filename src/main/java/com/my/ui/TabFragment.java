package com.my.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.coupon.R;

import java.util.List;

/**
 * Pages under tabs: a TabLayout (id tab_layout) over a ViewPager (id view_pager). A subclass with
 * its own layout keeps those two ids. Page changes come to the OnPageChangeListener methods.
 */
public class TabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * One tab: its title and its fragment.
     */
    public static class Page {
        private String mTitle;
        private Fragment mFragment;

        public Page(String title, Fragment fragment) {
            mTitle = title;
            mFragment = fragment;
        }

        public String getTitle() {
            return mTitle;
        }

        public Fragment getFragment() {
            return mFragment;
        }
    }

    private List<Page> mPages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_fragment_tab, container, false);
    }

    /**
     * Puts the pages in the ViewPager and one tab per page in the TabLayout.
     */
    public void setupViewPager(List<Page> pages) {
        mPages = pages;
        ViewPager viewPager = getViewPager();
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        getTabLayout().setupWithViewPager(viewPager);
    }

    public TabLayout getTabLayout() {
        return (TabLayout) getView().findViewById(R.id.tab_layout);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getView().findViewById(R.id.view_pager);
    }

    /**
     * The fragment of the page at position.
     */
    public Fragment getFragment(int position) {
        return mPages.get(position).getFragment();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPages.get(position).getTitle();
        }
    }
}
