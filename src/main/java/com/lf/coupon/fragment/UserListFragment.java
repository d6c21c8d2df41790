/*
 * Paged list of the current user's records, built on SimpleFenYeFragment3. onActivityCreated
 * starts the first load with the user's user_id. getRVModule supplies a module whose view holder
 * inflates the row layout, binds fields by name from the bean class and then calls onBindItem; it
 * also forwards row clicks to onClickItem. onDestroy calls release after the base teardown.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.view.tools.SimpleFenYeFragment3;

/**
 * 当前用户（user_id）的分页列表：每行用 itemLayout，按字段名显示 beanClass 的字段，
 * 其余的由子类在 onBindItem 里补上。
 */
public abstract class UserListFragment<T> extends SimpleFenYeFragment3<T> {
    private final int mItemLayout;
    private final Class<T> mBeanClass;

    protected UserListFragment(int itemLayout, Class<T> beanClass) {
        mItemLayout = itemLayout;
        mBeanClass = beanClass;
    }

    /** 按字段名显示之后补上这一行其余的 */
    protected abstract void onBindItem(View view, T item);

    /** 点了一行 */
    protected void onClickItem(T item) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, once the activity exists, so subclasses only supply the
        // loader and the row binding.
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
        goToLoad(loadParam);
    }

    @Override
    public BaseFenYeModule getRVModule(LoadParam param) {
        return new BaseFenYeModule(param) {
            @Override
            public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
                return new SimpleViewHolder(View.inflate(getContext(), mItemLayout, null), mBeanClass) {
                    @Override
                    public void onBindViewHolder(T item) {
                        // Name-based binding runs first, so onBindItem can overwrite anything it
                        // set.
                        super.onBindViewHolder(item);
                        onBindItem(mView, item);
                    }
                };
            }

            @Override
            public void onItemClick(View v, T item) {
                onClickItem(item);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }
}
