/*
 * Supplies one row to a RecyclerView-based module list, and that row holds a horizontal
 * RecyclerView of categories. getDatas wraps the whole category list as a single item, and
 * getViewHolder inflates the row. Binding attaches a GalleryAdapter that shows each category's
 * name and icon and opens GoodsActivity for it on tap.
 */
package com.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;
import java.util.List;

public class ClassModule extends RVModule<List<ClassifyBean>> {
    private List<ClassifyBean> objects;
    /**
     * Reassigned on each bind to the bound row's horizontal list, so it refers to the most
     * recently bound row.
     */
    private RecyclerView mRecyclerView;

    public ClassModule(List<ClassifyBean> objects) {
        this.objects = objects;
    }

    @Override
    public ArrayList<List<ClassifyBean>> getDatas() {
        // A one-element list: the entire category list is a single data item, so this module
        // contributes exactly one row.
        ArrayList<List<ClassifyBean>> datas = new ArrayList<>();
        datas.add(objects);
        return datas;
    }

    @Override
    public void onItemClick(View view, List<ClassifyBean> data) {

    }

    @Override
    public int getItemType(List<ClassifyBean> data) {
        // Every item of this module gets the same view type, and getViewHolder builds the same row
        // whatever viewType it is given.
        return 88;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.qq_layout_class, parent, false);
        RVBaseViewHolder holder = new RVBaseViewHolder(view) {
            @Override
            public void onBindViewHolder(List<ClassifyBean> classifyBeen) {
                // Each bind gives the inner list a new horizontal LinearLayoutManager and a new
                // GalleryAdapter built over objects, the same list getDatas hands out.
                mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview_horizontal);
                //设置布局管理器
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                //设置adapter
                GalleryAdapter adapter = new GalleryAdapter(context, objects);
                mRecyclerView.setAdapter(adapter);
            }
        };
        return holder;
    }

    /**
     * Adapter for the horizontal strip; it keeps the context for Glide loads and for starting
     * GoodsActivity.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<ClassifyBean> mDatas;
        private Context mContext;

        public GalleryAdapter(Context context, List<ClassifyBean> datats) {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
            mContext = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImg;
            TextView mTxt;

            public ViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public int getItemCount() {
            // Count comes straight from the list passed in; an empty category list gives an empty
            // strip.
            return mDatas.size();
        }

        /**
         * 创建ViewHolder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Child views are looked up once here and cached in the holder, so binding does no
            // findViewById.
            View view = mInflater.inflate(R.layout.qq_item_class_1, viewGroup,
                    false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mImg = (ImageView) view
                    .findViewById(R.id.class_1_icon);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.class_1_title);
            return viewHolder;
        }

        /**
         * Title text colours, picked by position in onBindViewHolder.
         */
        private int[] colors = {0xffe36368, 0xffaa8065, 0xffdc9241, 0xff00b8b6,
                0xffff3995, 0xff1e9acb, 0xff9e77ff, 0xff707ee5, 0xff5493d8,
                0xffd6704d, 0xff818fad, 0xffb0863e, 0xff6397a1, 0xffe36368,
                0xffaa8065, 0xffdc9241, 0xff00b8b6};


        /**
         * 设置值
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            viewHolder.mTxt.setText(mDatas.get(position).getName());
            // The colour index is position modulo 16, so colours repeat: position 17 uses index 1,
            // the same colour as position 1.
            viewHolder.mTxt.setTextColor(colors[position % 16]);
            // Glide loads the category icon into the image view asynchronously, tied to mContext.
            Glide.with(mContext).load(mDatas.get(position).getIcon())
                    .into(viewHolder.mImg);
            // Only the icon is clickable; the title text has no listener.
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, GoodsActivity.class);
                    // GoodsActivity receives the category name as title, its description as word
                    // and classification as fromwhere. position is final so the listener reads the
                    // same item it was bound with.
                    intent.putExtra("title", mDatas.get(position).getName());
                    intent.putExtra("word", mDatas.get(position).getDes());
                    intent.putExtra("fromwhere", "classification");
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
