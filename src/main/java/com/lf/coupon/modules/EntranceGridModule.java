/*
 * Shows a fixed list of entries as image cells in a grid. The column count becomes a span out of
 * 60, each cell loads its image with Glide, and a click hands the entry to EntryManager to open
 * its page.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;

/**
 * 首页入口宫格：每个入口一个图标，按列数排成网格（列表共60份宽），点击由EntryManager跳转。
 */
public class EntranceGridModule extends RVModule<Entry> {
    private ArrayList<Entry> mEntries;

    public EntranceGridModule(ArrayList<Entry> entries) {
        mEntries = entries;
        // 默认一行4个
        setNumColumns(4);
    }

    /**
     * 每行的入口个数
     */
    public void setNumColumns(int numColumns) {
        // This is integer division: 4 columns give a span of 15, 3 give 20, and 7 give 8, using 56
        // of 60. A value of 0 throws ArithmeticException.
        setSpan(60 / numColumns);
    }

    @Override
    public ArrayList<Entry> getDatas() {
        // Returns the constructor's list itself, not a copy.
        return mEntries;
    }

    @Override
    public void onItemClick(View v, Entry data) {
        // The app-wide context is used for the manager, but the clicked view's context starts the
        // page.
        EntryManager.getInstance(App.mContext).goTo(v.getContext(), data);
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_entrance_grid_item, parent, false);
        return new GridViewHolder(view);
    }

    public class GridViewHolder extends RVBaseViewHolder {
        ImageView mImageView;

        public GridViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.entrance_grid_image);
        }

        @Override
        public void onBindViewHolder(Entry data) {
            Glide.with(mImageView.getContext()).load(data.getImage()).into(mImageView);
        }
    }
}
