/*
 * Shows the entries of one entry list as images in a RecyclerView, and tapping an item opens that
 * entry through EntryManager. Rows are 60 span units wide. getDatas trims the list so that only
 * full rows remain, and each image's height is worked out from its span's share of the screen
 * width. Every item of one module gets the view type entryListId + 1000, so modules for different
 * lists report different types.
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
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;

import java.util.ArrayList;

public class EntryModule extends RVModule<Entry>{

    public static int tranY = -1;
    String mId;
    int mScreenWidth;
    int mItemType;

    public EntryModule(String entryListId) {
        mId = entryListId;

        mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];// 屏幕宽度
        // The list id must be a numeric string, or Integer.valueOf throws; for example, id "3"
        // gives item type 1003.
        mItemType = Integer.valueOf(mId) + 1000;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context ctx, int viewType) {
        View inflate = LayoutInflater.from(ctx).inflate(R.layout.fragment_home_header_entry_item, parent, false);
        return new MyViewHolder(inflate);
    }

    public class MyViewHolder extends RVBaseViewHolder {

        ImageView mImageView;

        public MyViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.common_image);
        }

        @Override
        public void onBindViewHolder(Entry data) {
            // The width used for sizing is the span's share of 60: on a 1080 px screen with span
            // 20 it is 360 px. The returned height is passed to Glide together with the full
            // screen width.
            int h = Utils.refreshImageWithUrl(mImageView, data.getImage(), mScreenWidth * getSpan() / 60);
            Glide.with(mImageView.getContext()).load(data.getImage()).override(mScreenWidth, h)
                    .into(mImageView);
        }
    }



    @Override
    public int getSpan(){
        return super.getSpan();
    }

    @Override
    public ArrayList<Entry> getDatas() {
        // 只保留能填满整行的条目
        int num = 60 / getSpan();
        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get(mId);
        int size = entries.size();
        // With 7 entries and num 3, less is 1 and the first 6 are kept. With fewer entries than
        // one row, the result is empty.
        int less = size % num;
        if (less > 0) {
            ArrayList<Entry> entries2 = new ArrayList<Entry>();
            for (int i = 0; i < size - less; i++) {
                entries2.add(entries.get(i));
            }
            entries = entries2;
        }
        return entries;
    }

    @Override
    public void onItemClick(View view,Entry data) {
        EntryManager.getInstance(App.mContext).goTo(view.getContext(),data);
    }

    @Override
    public int getItemType(Entry data) {
        return mItemType;
    }

}
