/*
 * Shows the current user's exchange records as a paged list under a title bar. The list fragment
 * extends UserListFragment, which starts the load with the user's user_id and fills row fields by
 * name. It loads through the ExchangeListLoader singleton, and onBindItem then sets the status,
 * product image, product format, order time and failure reason on each row.
 */
package com.lf.coupon.activity;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.R;
import com.lf.coupon.fragment.UserListFragment;
import com.lf.coupon.logic.money.ExchangeListLoader;
import com.lf.exchange.bean.ExchangeDetailBean;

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

    /** 当前用户的兑换记录，分页；每行是状态、商品图、商品规格、兑换时间、失败原因 */
    public static class ExchangeListFragment extends UserListFragment<ExchangeDetailBean> {
        public ExchangeListFragment() {
            // The bean class tells the base view holder which fields to map by name before
            // onBindItem overwrites the views listed below.
            super(R.layout.chat_row_exchange, ExchangeDetailBean.class);
        }

        @Override
        public FenYeMapLoader2<ExchangeDetailBean> getLoader() {
            return ExchangeListLoader.getInstance(getContext());
        }

        @Override
        protected void onBindItem(View view, ExchangeDetailBean item) {
            ((TextView) view.findViewById(R.id.msg_title)).setText(item.getStatus());
            // The image URL string is parsed into a Uri and loaded by Glide into the row's icon
            // view.
            Glide.with(getContext()).load(Uri.parse(item.getImgUrl())).into((ImageView) view.findViewById(R.id.image_icon));
            ((TextView) view.findViewById(R.id.txt_name)).setText(item.getProductFormat());
            ((TextView) view.findViewById(R.id.txt_detail)).setText(item.getOrderTime());
            ((TextView) view.findViewById(R.id.txt_des)).setText(item.getFailReason());
        }
    }
}
