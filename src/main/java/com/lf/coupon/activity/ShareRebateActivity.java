package com.lf.coupon.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.ShareRebateBean;
import com.lf.coupon.logic.money.ShareRebateLoader;
import com.lf.view.tools.SimpleFenYeFragment3;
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

    /** 当前用户的分享返利，分页 */
    public static class ShareRebateListFragment extends SimpleFenYeFragment3<ShareRebateBean> {

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            LoadParam loadParam = new LoadParam();
            loadParam.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
            goToLoad(loadParam);
        }

        @Override
        public FenYeMapLoader2<ShareRebateBean> getLoader() {
            return ShareRebateLoader.getInstance(getContext());
        }

        @Override
        public BaseFenYeModule getRVModule(LoadParam param) {
            return new ShareRebateModule(param);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        public class ShareRebateModule extends BaseFenYeModule {
            public ShareRebateModule(LoadParam param) {
                super(param);
            }

            @Override
            public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
                return new ShareRebateViewHolder(View.inflate(getContext(), R.layout.layout_item_share_rebate, null));
            }

            @Override
            public void onItemClick(View v, ShareRebateBean item) {
            }

            /** 商品名和时间按字段名显示，金额显示为 "+ ￥x" */
            public class ShareRebateViewHolder extends SimpleViewHolder {
                public ShareRebateViewHolder(View itemView) {
                    super(itemView, ShareRebateBean.class);
                }

                @Override
                public void onBindViewHolder(ShareRebateBean item) {
                    super.onBindViewHolder(item);
                    ((IncomeValueText) mView.findViewById(R.id.money)).setText("+ ￥" + item.getMoney());
                }
            }
        }
    }
}
