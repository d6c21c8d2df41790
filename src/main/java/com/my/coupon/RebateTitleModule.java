/*
 * Shows a header row with the user's avatar and rebate amount, and tapping the rebate area opens
 * RebateActivity. getViewHolder inflates the layout, keeps the views in fields and fills them once
 * through refreshAccount. Later calls to refreshAccount reuse those fields, so getViewHolder has
 * to run first.
 */
package com.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.lf.view.tools.imagecache.CircleImageView;

public class RebateTitleModule extends RVNoDataModule{
    /**
     * These hold the views of the most recently created holder, set in getViewHolder.
     */
    private CircleImageView mHeadImage;
    private View mRebateLayout;
    private TextView mRebateValue;

    public RebateTitleModule(int layoutId) {
        super(layoutId);
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup viewGroup, final Context context, int type) {
        // mLayoutId is the layout id given to the constructor.
        View view = LayoutInflater.from(context).inflate(mLayoutId, viewGroup, false);
        mHeadImage = (CircleImageView) view.findViewById(R.id.home_image_head);
        mRebateValue = (TextView) view.findViewById(App.id("tv_rebate_value"));
        mRebateLayout = view.findViewById(App.id("layout_rebate"));
        mRebateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RebateActivity.class);
                context.startActivity(intent);
            }
        });
        refreshAccount(context);
        return new MyRVBaseViewHolder(view);
    }

    /**
     * When logged in, loads the avatar cropped to a circle and shows the in-memory income amount,
     * keeping the previous text if no snapshot is in memory. When logged out, shows the default
     * head image and 0.0.
     */
    public void refreshAccount(Context context){
        if(CouponAccountManager.getInstance(context).isLogin()){
            Glide.with(context)
                    .load(CouponAccountManager.getInstance(context).getCouponUser().getIcon_url())
                    .transform(new CircleImageView.GlideCircleTransform(context))
                    .into(mHeadImage);
            IncomeSnapshot income = IncomeLoader.getInstance(context).getMemorySnapshot();
            if(income != null){
                mRebateValue.setText("" + income.getFlMoney());
            }
        }else{
            mHeadImage.setImageDrawable(App.drawable("qq_image_default_head"));
            mRebateValue.setText("0.0");
        }
    }
}
