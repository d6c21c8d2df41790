/*
 * A data-free row that only inflates the layout id it is given.
 */
package com.lf.coupon.modules;

import com.lf.view.tools.RVNoDataModule;

/**
 * 商品列表上方的"为你推荐"标题行，内容全在布局里
 * （layout_home_recommend_title、layout_class_recommend_title）。
 */
public class RecommendTitleModule extends RVNoDataModule {

    public RecommendTitleModule(int layoutId) {
        super(layoutId);
    }
}
