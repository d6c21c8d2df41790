/*
 * Empty subclass that takes all its behavior from the Umeng library's WXCallbackActivity.
 */
package com.my.coupon.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
