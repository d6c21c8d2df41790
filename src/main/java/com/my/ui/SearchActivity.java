package com.my.ui;

import android.support.v4.app.Fragment;

import com.lf.coupon.fragment.GoodsSortFragment;

/**
 * 搜索: a typed word loads goods, with the sort bar and filter, through GoodsSortFragment.
 */
public class SearchActivity extends BaseSearchActivity {

    @Override
    protected Fragment getContentFragment() {
        return new GoodsSortFragment();
    }
}
