package com.my.ui;

import com.lf.activity.view.tools.FindCouponBaseActivity;

/**
 * Base of the app's screens: every screen checks the clipboard for goods when the app comes back
 * from the background (FindCouponBaseActivity).
 */
public class BaseActivity extends FindCouponBaseActivity {
}
