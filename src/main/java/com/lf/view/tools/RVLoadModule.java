/*
 * A single-row list module that shows a loading footer whose look follows mStatus. setStatus and
 * setHeight store the value and, when a row View already exists, redraw it at once; otherwise
 * LoadViewHolder applies both when the row is bound. mView tracks the most recently inflated or
 * bound row, so later status changes reach the visible footer. The listener only fires from a row
 * click, so loading starts through that click or through the caller's own code.
 */
package com.lf.view.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.base.R;

import java.util.ArrayList;

/**
 * 分页列表底部的加载条。状态：
 * 0 加载中（点击也会加载），1 没有更多，2 加载失败（点击重新加载），3 没有数据。
 * 点击在状态 0 和 2 时调用 OnLoadListener.onLoad()。
 * 布局里的 base_layout_load_progress 只在状态 0 显示，base_layout_load_text 显示状态文字；
 * 布局里没有这两个 id 时跳过，子类可重写 refreshView 自己显示。
 */
public class RVLoadModule extends RVModule<Object> {
    /**
     * These values are compared directly in onItemClick and refreshView.
     */
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_NO_MORE = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_NO_DATA = 3;

    private Context mContext;
    private int mLayoutId;
    /**
     * Starts as loading, so the first bind shows the progress view and the loading text.
     */
    private int mStatus = STATUS_LOADING;
    /**
     * Used as the row height. When the row has no layout params, its width is set to MATCH_PARENT.
     */
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** 当前显示加载条的 View */
    private View mView;
    private OnLoadListener mOnLoadListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public RVLoadModule(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    /**
     * @param height ViewGroup.LayoutParams.WRAP_CONTENT（列表下的加载条）或 MATCH_PARENT（铺满列表）
     */
    public void setHeight(int height) {
        mHeight = height;
        if (mView != null) {
            applyHeight(mView);
        }
    }

    /**
     * Any int is accepted. For example, status 5 hides the progress view, because only 0 shows it,
     * and displays the loading text through the default branch.
     */
    public void setStatus(int status) {
        mStatus = status;
        if (mView != null) {
            refreshView(mView, status);
        }
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * @return 当前显示的 View（还没显示过时为 null）
     */
    public View getView() {
        return mView;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public ArrayList<Object> getDatas() {
        // The module has no data list of its own.
        return null;
    }

    @Override
    public void onItemClick(View v, Object data) {
        // Clicks in the no-more state (1) or the no-data state (3) are ignored, and so are all
        // clicks when no listener is set.
        if ((mStatus == STATUS_LOADING || mStatus == STATUS_FAIL) && mOnLoadListener != null) {
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        // Recorded at creation so that setStatus reaches the row even before it is bound.
        mView = view;
        return new LoadViewHolder(view);
    }

    /**
     * 按状态显示加载条
     */
    protected void refreshView(View view, int status) {
        // Either lookup may come back null in a custom layout, and each part is then skipped on
        // its own.
        View progress = view.findViewById(R.id.base_layout_load_progress);
        if (progress != null) {
            progress.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        }
        // The View carrying this id has to be a TextView for the cast to work.
        TextView text = (TextView) view.findViewById(R.id.base_layout_load_text);
        if (text != null) {
            int textId;
            switch (status) {
                case STATUS_NO_MORE:
                    textId = R.string.base_load_nomore;
                    break;
                case STATUS_FAIL:
                    textId = R.string.base_load_fail;
                    break;
                case STATUS_NO_DATA:
                    textId = R.string.base_load_nodata;
                    break;
                default:
                    textId = R.string.base_load_loading;
                    break;
            }
            text.setText(textId);
        }
    }

    private void applyHeight(View view) {
        // Without params, new RecyclerView params are made at full width and mHeight tall.
        // Otherwise only the height is changed, and setLayoutParams is called only when the height
        // actually differs.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
        } else if (lp.height != mHeight) {
            lp.height = mHeight;
            view.setLayoutParams(lp);
        }
    }

    private class LoadViewHolder extends RVBaseViewHolder {

        LoadViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(Object data) {
            // A recycled or rebound holder becomes the tracked row, so the next setStatus updates
            // the row on screen.
            mView = itemView;
            applyHeight(itemView);
            refreshView(itemView, mStatus);
        }
    }
}
