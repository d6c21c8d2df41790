/*
 * Inflates the home banner row and links its carousel and dot indicator to each other before
 * wrapping the view in a holder. The module shows a fixed layout and carries no data of its own.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.coupon.R;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

/**
 * 首页顶部的轮播图行（layout_home_banner）：轮播图与圆点指示器连在一起，与MyHomeFragment的做法相同。
 */
public class BannerModule extends RVNoDataModule {

    public BannerModule(int layoutId) {
        super(layoutId);
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        Banner banner = (Banner) view.findViewById(R.id.fragment_home_header_banner);
        CircleFlowIndicator flowIndicator = (CircleFlowIndicator) view.findViewById(R.id.fragment_home_header_viewflowindic);
        // The link is set in both directions, and each new holder links its own pair of views.
        banner.setFlowIndicator(flowIndicator);
        flowIndicator.setViewFlow(banner);
        return new MyRVBaseViewHolder(view);
    }
}
