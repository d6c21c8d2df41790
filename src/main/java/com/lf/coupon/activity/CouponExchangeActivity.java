package com.lf.coupon.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.ExchangeListLoader;
import com.lf.exchange.bean.ExchangeDetailBean;
import com.lf.view.tools.SimpleFenYeFragment3;

/**
 * 兑换记录：后台的用户兑换记录（ExchangeDetailBean），每行和兑换消息一样显示
 */
public class CouponExchangeActivity extends BaseFragmentTitleActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.activity_exchange_title);
    }

    @Override
    public Fragment getContentFragment() {
        return new ExchangeListFragment();
    }

    /** 当前用户的兑换记录，分页 */
    public static class ExchangeListFragment extends SimpleFenYeFragment3<ExchangeDetailBean> {

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            LoadParam loadParam = new LoadParam();
            loadParam.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
            goToLoad(loadParam);
        }

        @Override
        public FenYeMapLoader2<ExchangeDetailBean> getLoader() {
            return ExchangeListLoader.getInstance(getContext());
        }

        @Override
        public BaseFenYeModule getRVModule(LoadParam param) {
            return new ExchangeModule(param);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        public class ExchangeModule extends BaseFenYeModule {
            public ExchangeModule(LoadParam param) {
                super(param);
            }

            @Override
            public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
                return new ExchangeViewHolder(View.inflate(getContext(), R.layout.chat_row_exchange, null));
            }

            @Override
            public void onItemClick(View v, ExchangeDetailBean item) {
            }

            /** 状态、商品图、商品规格、兑换时间、失败原因 */
            public class ExchangeViewHolder extends RVBaseViewHolder {
                private TextView mTitleText;
                private ImageView mIconImage;
                private TextView mNameText;
                private TextView mDetailText;
                private TextView mDesText;

                public ExchangeViewHolder(View itemView) {
                    super(itemView);
                    itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mTitleText = (TextView) itemView.findViewById(R.id.msg_title);
                    mIconImage = (ImageView) itemView.findViewById(R.id.image_icon);
                    mNameText = (TextView) itemView.findViewById(R.id.txt_name);
                    mDetailText = (TextView) itemView.findViewById(R.id.txt_detail);
                    mDesText = (TextView) itemView.findViewById(R.id.txt_des);
                }

                @Override
                public void onBindViewHolder(ExchangeDetailBean item) {
                    mTitleText.setText(item.getStatus());
                    Glide.with(getContext()).load(Uri.parse(item.getImgUrl())).into(mIconImage);
                    mNameText.setText(item.getProductFormat());
                    mDetailText.setText(item.getOrderTime());
                    mDesText.setText(item.getFailReason());
                }
            }
        }
    }
}
