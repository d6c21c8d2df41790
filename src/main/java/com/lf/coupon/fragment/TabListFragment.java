package com.lf.coupon.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.ui.TabFragment;

import java.util.List;

/**
 * Tabs of list pages, each with its own LoadParam: page i loads with param i when it is shown.
 */
public class TabListFragment extends TabFragment {

    private List<LoadParam> mLoadParams;

    /**
     * pages and loadParams must stay aligned: page i loads with loadParams i.
     */
    public void setupViewPager(List<Page> pages, List<LoadParam> loadParams) {
        mLoadParams = loadParams;
        setupViewPager(pages);
        // The first page gets no onPageSelected; it is loaded once the pager has made it.
        final ViewPager viewPager = getViewPager();
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadPage(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // Posted so the pager has made the page's view first.
        getViewPager().post(new Runnable() {
            @Override
            public void run() {
                loadPage(position);
            }
        });
    }

    /**
     * Gives every page's param the value: the shown page loads again, the others when selected.
     */
    public void reloadWith(String key, String value) {
        for (LoadParam loadParam : mLoadParams) {
            loadParam.addParams(key, value);
        }
        onPageSelected(getViewPager().getCurrentItem());
    }

    private void loadPage(int position) {
        Fragment fragment = getFragment(position);
        // Nothing to load into until the page has its view (or after it is gone).
        if (fragment.getView() != null) {
            ((SimpleFenYeFragment3) fragment).goToLoad(mLoadParams.get(position));
        }
    }
}
