/*
 * Grid of share channels that sizes itself to show every row instead of scrolling. setShareChannel
 * keeps only the SharePlatform entries of the given list and sets the column count. The inner
 * adapter draws each channel as a coloured circle with its name. A click goes first to the
 * optional OverrideClick, and ShareManager.directShare sends the share only if that returns false
 * and a ShareBean was set.
 */
package com.lf.tools.share;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享渠道的格子，每行最多 4 个。点一个渠道时先问 OverrideClick，它不处理就用 ShareManager 分享出去。
 */
public class ShareGridView extends GridView implements AdapterView.OnItemClickListener {
    private static final int MAX_COLUMNS = 4;

    /**
     * The filtered channel list behind both the adapter and the positions in onItemClick.
     */
    private ArrayList<SharePlatform> mChannels = new ArrayList<>();
    private ShareBean mShareBean;
    private OverrideClick mOverrideClick;
    private ChannelAdapter mAdapter = new ChannelAdapter();

    public interface OverrideClick {
        /**
         * @param tag 被点的渠道（SharePlatform）
         * @return true 表示已自己处理，不再分享
         */
        boolean shouldOverrideClick(Object tag);
    }

    public ShareGridView(Context context) {
        super(context);
        init();
    }

    public ShareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    /**
     * @param channels SharePlatform 的列表
     */
    public void setShareChannel(List channels) {
        mChannels.clear();
        // Items that are not SharePlatform are dropped silently, so positions follow the filtered
        // list.
        for (Object channel : channels) {
            if (channel instanceof SharePlatform) {
                mChannels.add((SharePlatform) channel);
            }
        }
        // Columns follow the channel count up to 4: 2 channels give 2 columns, 6 give 4 columns in
        // two rows, and an empty list still gets 1.
        setNumColumns(Math.max(1, Math.min(mChannels.size(), MAX_COLUMNS)));
        mAdapter.notifyDataSetChanged();
    }

    public void setShareBean(ShareBean shareBean) {
        mShareBean = shareBean;
    }

    public void setOverrideClick(OverrideClick overrideClick) {
        mOverrideClick = overrideClick;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mChannels, the same list the adapter reads, so the clicked row and
        // the channel match.
        SharePlatform platform = mChannels.get(position);
        if (mOverrideClick != null && mOverrideClick.shouldOverrideClick(platform)) {
            return;
        }
        // Without a ShareBean a click that is not overridden does nothing.
        if (mShareBean != null) {
            ShareManager.getInstance(getContext()).directShare(getContext(), mShareBean, platform, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开显示所有行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in its top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can carry; with AT_MOST the GridView measures the full height of all rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(getContext()).inflate(R.layout.base_share_grid_item, parent, false);
            }
            SharePlatform platform = mChannels.get(position);
            // The tag lets code that gets the row view find its channel.
            view.setTag(platform);
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            // The icon is a plain oval filled with the channel's colour; a new drawable is built
            // on each bind.
            icon.setColor(platform.getColor());
            ((ImageView) view.findViewById(R.id.base_share_grid_item_icon)).setImageDrawable(icon);
            ((TextView) view.findViewById(R.id.base_share_grid_item_name)).setText(platform.getNameId());
            return view;
        }
    }
}
