/*
 * Hosts IncomeListFragment in the layout's content container, reusing the fragment the fragment
 * manager restored if there is one. On the first onStart it starts the fragment's load with the
 * logged-in user's id.
 */
package com.my.ui.m;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.my.ui.BaseTitleActivity;

/**
 * 我的收益: the user's income records, listed by IncomeListFragment.
 */
public class IncomeListActivity extends BaseTitleActivity {

    private IncomeListFragment mIncomeListFragment;
    /**
     * The list is loaded once, on the first onStart (the fragment has its view by then).
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_income_list);
        setTitle(R.string.income_list_title);
        // After a recreation the fragment manager already holds the fragment; adding another would
        // stack a second list.
        mIncomeListFragment = (IncomeListFragment) getSupportFragmentManager().findFragmentById(R.id.income_list_content);
        if (mIncomeListFragment == null) {
            mIncomeListFragment = new IncomeListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.income_list_content, mIncomeListFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isInit lives in the activity instance, so coming back from another screen does not
        // reload, while a recreated activity loads again.
        if (!isInit) {
            LoadParam loadParam = new LoadParam();
            // A coupon user must exist here; its id reaches the loader under "user_id".
            loadParam.addParams("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
            mIncomeListFragment.goToLoad(loadParam);
            isInit = true;
        }
    }
}
