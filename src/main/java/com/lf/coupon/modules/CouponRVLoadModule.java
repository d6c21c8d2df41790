/*
 * Extends the load footer with a custom empty state. setNodataShow stores a message, link text and
 * target. refreshView shows that block instead of the default status text whenever the status is
 * no-data and a message is set; otherwise the default text shows and the block is hidden.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.view.tools.RVLoadModule;

/**
 * 带空白提示的加载条（layout_load）：没有数据时显示一段说明和一个链接，点链接打开给定的页面。
 */
public class CouponRVLoadModule extends RVLoadModule {
    private String mNodataText;
    private String mLinkText;
    private Intent mLinkIntent;

    public CouponRVLoadModule(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * @param text       没有数据时的说明
     * @param linkText   链接文字
     * @param linkIntent 点击链接打开的页面
     */
    public void setNodataShow(String text, String linkText, Intent linkIntent) {
        mNodataText = text;
        mLinkText = linkText;
        mLinkIntent = linkIntent;
        // Redraws at once if the view already exists, so a call made after the list is shown still
        // takes effect.
        if (getView() != null) {
            refreshView(getView(), getStatus());
        }
    }

    @Override
    protected void refreshView(View view, int status) {
        super.refreshView(view, status);
        View nodata = view.findViewById(R.id.layout_load_nodata);
        View statusText = view.findViewById(R.id.base_layout_load_text);
        // A null message keeps the default no-data text, so the custom block appears only after
        // setNodataShow is given text.
        if (status == STATUS_NO_DATA && mNodataText != null) {
            statusText.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.layout_load_nodata_text)).setText(mNodataText);
            TextView link = (TextView) view.findViewById(R.id.layout_load_nodata_link);
            link.setText(mLinkText);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is read at click time, so a later setNodataShow changes where an
                    // existing link goes. A null intent makes the click do nothing.
                    if (mLinkIntent != null) {
                        v.getContext().startActivity(mLinkIntent);
                    }
                }
            });
        } else {
            statusText.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
    }
}
