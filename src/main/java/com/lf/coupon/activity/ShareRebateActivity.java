/*
 * Lists the current user's share rebates in a paged list under a title bar. The list fragment
 * loads through the ShareRebateLoader singleton. After UserListFragment binds fields by name, it
 * rewrites the money view with a plus sign and currency prefix.
 */
package com.lf.coupon.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.R;
import com.lf.coupon.fragment.UserListFragment;
import com.lf.coupon.logic.money.ShareRebateBean;
import com.lf.coupon.logic.money.ShareRebateLoader;
import com.my.ui.m.IncomeValueText;

/**
 * 分享返利：用户分享商品得到的返利，和收益明细一样分页列出
 */
public class ShareRebateActivity extends BaseFragmentTitleActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.activity_sharerebate_title);
    }

    @Override
    public Fragment getContentFragment() {
        return new ShareRebateListFragment();
    }

    /** 当前用户的分享返利，分页；商品名和时间按字段名显示，金额显示为 "+ ￥x" */
    public static class ShareRebateListFragment extends UserListFragment<ShareRebateBean> {
        public ShareRebateListFragment() {
            // The row layout and bean class go to UserListFragment, which maps the bean's fields
            // to the row's views by name.
            super(R.layout.layout_item_share_rebate, ShareRebateBean.class);
        }

        @Override
        public FenYeMapLoader2<ShareRebateBean> getLoader() {
            return ShareRebateLoader.getInstance(getContext());
        }

        /**
         * For example, a money value of "1.5" displays as "+ ￥1.5", replacing whatever the
         * name-based binding put in that view.
         */
        @Override
        protected void onBindItem(View view, ShareRebateBean item) {
            ((IncomeValueText) view.findViewById(R.id.money)).setText("+ ￥" + item.getMoney());
        }
    }
}
