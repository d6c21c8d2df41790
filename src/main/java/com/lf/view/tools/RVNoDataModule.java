/*
 * A data-less list module that shows either a fresh View inflated from a layout on each
 * getViewHolder call, or one fixed View given to the constructor. In the fixed-View case the same
 * View is detached from any old parent before it is handed to a new holder. Binding never changes
 * it.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 没有数据的单行模块（头部、标题等）：只显示一个布局或一个给定的 View。
 * getDatas() 为 null，RVBaseAdapter 因此只为它放一个占位条目。
 * 每个实例是自己的 view type，多个同类模块各自显示自己的 View。
 */
public class RVNoDataModule extends RVModule<Object> {
    /** 要加载的布局，用 View 构造时为 0 */
    protected int mLayoutId;
    /** 当前显示的 View */
    private View mView;

    public RVNoDataModule(int layoutId) {
        mLayoutId = layoutId;
    }

    public RVNoDataModule(View view) {
        mView = view;
    }

    /**
     * @return 给定的 View，或最近一次从布局加载的 View（还没显示过时为 null）
     */
    public View getView() {
        return mView;
    }

    @Override
    public ArrayList<Object> getDatas() {
        return null;
    }

    @Override
    public void onItemClick(View v, Object data) {
    }

    @Override
    public int getItemType(Object data) {
        // Stays the same for the whole life of this instance, so every row of this module uses the
        // same holder type.
        return System.identityHashCode(this);
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view;
        // A nonzero layout id takes priority. With the View constructor the id stays 0 and the
        // stored View is used.
        if (mLayoutId != 0) {
            view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
            // Each inflation replaces mView, so getView returns the newest row.
            mView = view;
        } else {
            view = mView;
            // 适配器重建后同一个 View 可能还挂在旧的位置上
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        return new MyRVBaseViewHolder(view);
    }

    public class MyRVBaseViewHolder extends RVBaseViewHolder {

        public MyRVBaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(Object data) {
            // 没有数据，View 保持原样
        }
    }
}
