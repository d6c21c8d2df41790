/*
 * Robolectric tests of the floating-window coupon lookup. An accessibility event records the shop
 * app as the front app in CouponPlugService. Copying text then starts a lookup against the stub
 * server, and TopLeftView shows the result; tapping the window starts an activity. setUp starts
 * the stub server and clears TopLeftView's static instance so each test builds a fresh window.
 * leaveShop resets the static front package so a test never begins inside the shop. copy idles the
 * main looper until the window leaves its first text.
 */
package com.briroza.findplug;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.briroza.findplug.tool.CouponPlugService;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.coupon.activity.FunctionSettingActivityTest;
import com.lf.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: tokens copied in the shop app are looked up and shown in the floating window. */
@RunWith(RobolectricTestRunner.class)
public class PlugApplicationTest {
    /**
     * Robolectric's application, used for the clipboard service and for reading started activities
     * through its shadow.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        mApp = RuntimeEnvironment.getApplication();
        // an earlier test's window
        ReflectionHelpers.setStaticField(TopLeftView.class, "mTopLeftView", null);
    }

    @After
    public void leaveShop() {
        // mCurPackageName is static and outlives the test, so without this reset the second test's
        // switch-off copy would already run inside the shop.
        CouponPlugService.mCurPackageName = "";
    }

    /** The shop app comes to the front. */
    private void openShop() {
        // A TYPE_WINDOW_STATE_CHANGED event carrying the shop package marks it as the front app.
        // Each call builds a new service, so the front package only persists through the static
        // field that leaveShop clears.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.taobao.taobao");
        Robolectric.buildService(CouponPlugService.class).create().get().onAccessibilityEvent(event);
    }

    /** Copies a token of the name; the window's text at once and at the end. */
    private String[] copy(String name) throws InterruptedException {
        // Text that already holds the marker word is copied as is, which is how a token with no
        // name in 【】 is tested. Otherwise the name is wrapped, e.g. "面膜" becomes
        // "【面膜】复制这条信息后打开手淘".
        String text = name.contains("手淘") ? name : "【" + name + "】复制这条信息后打开手淘";
        ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
        // Read before any idling, so it captures the window as the clip change first leaves it.
        String first = window(false);
        // At most 500 rounds of 20 ms, about 10 s. The loop also stops when the window is hidden,
        // since null never equals the waiting text.
        for (int i = 0; i < 500 && "正在查券…".equals(window(false)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return new String[]{first, window(false)};
    }

    /** The floating window's text (null while not shown), or taps it. */
    private String window(boolean tap) {
        TopLeftView window = TopLeftView.getInstance(mApp);
        if (tap) {
            ((View) ReflectionHelpers.getField(window, "mView")).performClick();
        }
        // mView and mTextView are private fields read by reflection. A hidden window gives null,
        // which lets tests assert that nothing was shown.
        return window.isShowing() ? ((TextView) ReflectionHelpers.getField(window, "mTextView")).getText().toString() : null;
    }

    @Test
    public void tokenCopiedInTheShopShowsItsCouponInTheFloatingWindow() throws Exception {
        FunctionSettingActivityTest.grant(mApp, true, true, true);
        // Turns the lookup on through the settings screen's sc_self toggle; the second test uses
        // PlugSwitchManager instead.
        FunctionSettingActivityTest.open().findViewById(com.lf.coupon.R.id.sc_self).performClick();
        openShop();
        String[] shown = copy("面膜");
        assertEquals("正在查券…", shown[0]);
        assertEquals("50元优惠券,点此打开》", shown[1]);
        window(true);
        // The tap opens the coupon page from the stub server, for goods 3001, inside the shop
        // app's package.
        Intent coupon = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.taobao.taobao", coupon.getPackage());
        assertEquals("http://127.0.0.1:8765/page/coupon.html?id=3001", coupon.getDataString());
    }

    @Test
    public void searchFallsBackToRebatesRunsOnlyInTheShopAndOpensByItself() throws Exception {
        openShop();
        assertNull(copy("半身裙")[1]); // switch off
        PlugSwitchManager.refreshSwitch(mApp, "spf_plug_self", true);
        // Setting the static field directly puts another app in front without an accessibility
        // event.
        CouponPlugService.mCurPackageName = "com.tencent.mm";
        assertNull(copy("半身裙")[1]); // another app in front
        openShop();
        ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("u", Uri.parse("content://a/1")));
        // A URI clip carries no text, so the window is never shown.
        assertNull(window(false)); // no text
        assertNull(copy("复制这条信息后打开手淘")[1]); // no name in 【】
        // no coupon: its rebate, opened on the app's goods page
        assertEquals("3.95元返利,点此打开》", copy("半身裙")[1]);
        window(true);
        // A rebate tap opens the app's own goods page with goods_id 1005, not the shop app.
        assertEquals("1005", shadowOf(mApp).getNextStartedActivity().getStringExtra("goods_id"));
        assertEquals("该商品暂无优惠券和返利", copy("没有这件商品")[1]);

        // with the jump switch a coupon opens by itself; on the one brand through JumpActivity
        PlugSwitchManager.refreshSwitch(mApp, "spf_plug_switch_self", true);
        // With spf_plug_switch_self on, the coupon opens without a tap, so the copy alone starts
        // the shop intent.
        copy("坚果");
        assertEquals("com.taobao.taobao", shadowOf(mApp).getNextStartedActivity().getPackage());
        // After the brand is set, the started intent goes to JumpActivity. Building JumpActivity
        // from that intent checks that it forwards the coupon URL for id 4003 and finishes itself.
        ShadowBuild.setBrand("OPPO");
        copy("牛肉干");
        Intent jump = shadowOf(mApp).getNextStartedActivity();
        Activity jumpActivity = Robolectric.buildActivity(JumpActivity.class, jump).create().get();
        assertEquals("http://127.0.0.1:8765/page/coupon.html?id=4003", shadowOf(jumpActivity).getNextStartedActivity().getDataString());
        assertTrue(jumpActivity.isFinishing());
    }
}
