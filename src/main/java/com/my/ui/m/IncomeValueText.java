package com.my.ui.m;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lf.coupon.R;

/**
 * Shows an income amount such as "+ ￥12.5" or "- ￥3.0": income in the main colour, spending
 * (a text starting with "-") in grey.
 */
public class IncomeValueText extends TextView {

    public IncomeValueText(Context context) {
        super(context);
    }

    public IncomeValueText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncomeValueText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        boolean spending = text != null && text.toString().trim().startsWith("-");
        setTextColor(getResources().getColor(spending ? R.color.module_1_text_2 : R.color.main));
    }
}
