/*
 * Tests the clipboard lookup of FindCouponBaseActivity. When the app returns to the front and
 * onStart runs, copied text is classified and searched against the stub server, and the result
 * appears as a dialog; stopping in the background clears the clipboard. The cases covered are a 【】
 * share token, a 口令 token, a short link, plain text, an invite code between # marks, and text that
 * is ignored. comeBackWith drives the return by flipping process importance around
 * callActivityOnStop and callActivityOnStart. logout releases the account manager and logs out of
 * both login managers so no login carries into the next test.
 */
package com.lf.activity.view.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.stubserver.Users;
import com.my.m.user.UserManager;
import com.my.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: every screen looks up the copied text when the app comes back from the background. */
@RunWith(RobolectricTestRunner.class)
public class FindCouponBaseActivityTest {
    /**
     * The main screen from AppStart.start; its stop and start are driven by hand through the
     * instrumentation.
     */
    private Activity mMain;
    private ClipboardManager mClipboard;

    @Before
    public void start() throws Exception {
        mMain = AppStart.start();
        mClipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @After
    public void logout() {
        CouponAccountManager.getInstance(mMain).release();
        AlibcLogin.getInstance().logout(mMain, null);
        UserManager.getInstance().logout();
    }

    private void foreground(boolean front) {
        // Every running process gets the same importance, so a foreground check on this list sees
        // the whole app as front or background.
        for (ActivityManager.RunningAppProcessInfo app : ((ActivityManager) mMain.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            app.importance = front ? 100 : 400; // IMPORTANCE_FOREGROUND : IMPORTANCE_CACHED
        }
    }

    /** The user leaves the app, copies the text elsewhere and comes back. */
    private void comeBackWith(String text) {
        foreground(false);
        getInstrumentation().callActivityOnStop(mMain);
        mClipboard.setPrimaryClip(ClipData.newPlainText("t", text));
        foreground(true);
        // Reset before onStart so the latest dialog and the toast count reflect only this return.
        // The loop over ignored texts relies on a count of zero.
        ShadowDialog.reset();
        ShadowToast.reset();
        getInstrumentation().callActivityOnStart(mMain);
    }

    /** The result dialog's texts (waits up to 10 s). */
    private java.util.List<String> awaitDialog() throws InterruptedException {
        // Up to 500 rounds of 20 ms. If no dialog appears, getLatestDialog stays null and the next
        // line throws, which fails the test.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    private Intent clickDialog() {
        // layout_main is the tappable body of the result dialog; the intent it starts is read from
        // the main screen's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_main).performClick();
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void copiedShareTokenShowsTheGoodsCoupon() throws Exception {
        comeBackWith("【面膜】复制这条信息￥AbCd1234￥");
        // The toast is shown at once on start, before the server answers.
        assertEquals("正在查找该商品优惠信息...", ShadowToast.getTextOfLatestToast());
        assertTrue(awaitDialog().contains("50.0元券"));
        Intent goods = clickDialog();
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), goods.getComponent().getClassName());
        // The goods extra is a JSON string, so the goods id is checked as a substring.
        assertTrue(goods.getStringExtra("goods").contains("\"goods_id\":\"3001\""));
    }

    @Test
    public void searchesByTokenLinkOrTextLeavesOtherTextAloneAndClearsInTheBackground() throws Exception {
        // several goods: the count, opening the goods list of the word
        comeBackWith("【T恤】复制这条信息");
        // A word matching several goods gives a count, and the tap opens GoodsActivity with that
        // word.
        assertTrue(awaitDialog().contains("为您找到2件有优惠券的相关商品"));
        Intent list = clickDialog();
        assertEquals(GoodsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("T恤", list.getStringExtra("word"));
        // one goods without a coupon: its rebate
        comeBackWith("喵口令【半身裙】");
        assertTrue(awaitDialog().contains("3.95元返利"));
        // other text of 16 to 39 characters is searched as typed; no result
        comeBackWith("0123456789 abcdef 没有");
        // "0123456789 abcdef 没有" has 20 characters, inside the 16 to 39 range. The no-result
        // dialog repeats the searched text.
        assertTrue(awaitDialog().contains("0123456789 abcdef 没有"));
        // a short link is followed in the hidden web view until an id turns up
        comeBackWith("复制这条信息，http://127.0.0.1:8765/s/00001 打开");
        // mWebView is the main screen's private hidden web view, where the link is loaded.
        WebView web = ReflectionHelpers.getField(mMain, "mWebView");
        assertEquals("http://127.0.0.1:8765/s/00001", shadowOf(web).getLastLoadedUrl());
        // A URL without an id is left to the web view (false). One with id=4001 is intercepted
        // (true) and leads to the 40.0 coupon.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/m/item"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/page/item.html?id=4001"));
        assertTrue(awaitDialog().contains("40.0元券"));
        // left alone: numbers, plain English, the app's own share text
        for (String text : new String[]{"123456789012345678", "plain english words",
                "淘口令 https://www.coupon.example/share.html"}) {
            comeBackWith(text);
            // The text is passed as the assertion message, so a failure names the case.
            assertEquals(text, 0, ShadowToast.shownToastCount());
        }
        // the background clears the clipboard, unless it holds the app's copied share text
        mClipboard.setPrimaryClip(ClipData.newPlainText("t", "【面膜】复制这条信息"));
        foreground(false);
        getInstrumentation().callActivityOnStop(mMain);
        // Stopping while in the background empties the clipboard.
        assertEquals("", mClipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String share = "【坚果】分享给你";
        // The app's own share text is stored under "clipboard" in "coupon_clipboard". commit
        // writes it before the stop reads it, and a matching clip is then kept.
        mMain.getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE).edit().putString("clipboard", share).commit();
        mClipboard.setPrimaryClip(ClipData.newPlainText("t", share));
        getInstrumentation().callActivityOnStop(mMain);
        assertEquals(share, mClipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void inviteCodeTextLogsInFirstThenOpensTheBinding() throws Exception {
        // a new user (no nick on the server yet): his login_success comes before the upload
        Users.byTaobaoId(mMain.getString(R.string.stub_login_open_id)).put("name", "");
        comeBackWith("券券优惠券现金红包#AB12CD#");
        // Invite-code text while logged out first shows this toast and a login. Once the login
        // finishes, the binding screen opens with the code taken from between the # marks.
        assertEquals("登陆后才能绑定邀请码", ShadowToast.getTextOfLatestToast());
        Intent bind = null;
        // The binding screen starts only after the asynchronous login, so started activities are
        // polled for about 10 s.
        for (int i = 0; i < 500 && bind == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            bind = shadowOf(mMain).getNextStartedActivity();
        }
        assertEquals(BindInviteCodeActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("AB12CD", bind.getStringExtra("invite_code"));
    }


    /**
     * Calls checkClipBoard directly, without any lifecycle step, so several copies can be made
     * before any answer.
     */
    private void check(FindCouponBaseActivity screen, String text) {
        mClipboard.setPrimaryClip(ClipData.newPlainText("t", text));
        screen.checkClipBoard();
    }

    @Test
    public void oneHashIsNoInviteCodeAndReceiversGoWithTheScreen() throws Exception {
        // A separate FindCouponBaseActivity is built through a controller so the test can destroy
        // it.
        ActivityController<FindCouponBaseActivity> controller = Robolectric.buildActivity(FindCouponBaseActivity.class).setup();
        FindCouponBaseActivity screen = controller.get();
        // A single # with no closing one is not taken as an invite code.
        check(screen, "券券优惠券现金红包#AB12");
        // copied twice before any answer: each receiver is registered once
        check(screen, "券券优惠券现金红包#AB12CD#");
        check(screen, "券券优惠券现金红包#AB12CD#");
        check(screen, "【坚果】复制这条信息");
        check(screen, "9876543210 fedcba 没有");
        // the plain text is not searched as a token
        assertNull(screen.mCouponLp.getParams().get("search_tkl"));
        // BroadcastWaiter.registered counts how often a receiver is registered; copying twice
        // still counts one each.
        assertEquals(1, BroadcastWaiter.registered(screen.mAccountBr));
        assertEquals(1, BroadcastWaiter.registered(screen.mClipBoardSearchBroadcastReceiver));
        controller.destroy();
        // Destroying the screen unregisters both receivers.
        assertEquals(0, BroadcastWaiter.registered(screen.mAccountBr) + BroadcastWaiter.registered(screen.mClipBoardSearchBroadcastReceiver));
        // a result after the screen is gone shows nothing
        for (int i = 0; i < 500 && ClipboardSearchLoader.getInstance(screen).getLoadingStatus(screen.mCouponLp) == NetLoader.EnumLoadingStatus.Loading; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
