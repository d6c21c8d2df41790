/*
 * Shows the shopping rebate page: the base class's title bar over a single RebateFragment, created
 * afresh each time the activity is created.
 */
package com.lf.coupon.activity;

import android.support.v4.app.Fragment;

import com.lf.coupon.R;
import com.lf.coupon.fragment.RebateFragment;

/**
 * 购物返利：收益总额和三个返利记录标签页（RebateFragment）
 */
public class RebateActivity extends BaseFragmentTitleActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.activity_rebate_title);
    }

    @Override
    public Fragment getContentFragment() {
        return new RebateFragment();
    }
}
