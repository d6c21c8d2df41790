/*
 * Runs the whole app through AppStart and checks the account tab's rows, along with the home
 * header, the message buttons and the cart tab when a user is logged in against the stub server.
 * Both tests reuse MainTabsTest's helpers: tab clicks a bottom tab and returns its fragment,
 * opened asserts and consumes the last started activity, text reads a TextView, and cartUrl reads
 * the cart WebView's URL. Login state is cleared before and after each test, because the singleton
 * managers can keep it across tests. The first test logs in through the row while the app runs;
 * the second seeds the stub server's user and the saved user id before startup.
 */
package com.my.coupon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.ConversationActivity;
import com.lf.app.App;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.MyAgentActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.ShareRebateActivity;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;
import com.lf.stubserver.Users;
import com.lf.view.tools.activity.WebActivity;
import com.my.ui.AppStart;
import com.my.ui.m.IncomeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.my.coupon.MainTabsTest.cartUrl;
import static com.my.coupon.MainTabsTest.opened;
import static com.my.coupon.MainTabsTest.tab;
import static com.my.coupon.MainTabsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 the account tab's rows from the start, with J2, J4 and J6 when logged in. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {

    @Before
    @After
    public void logout() {
        // This delegates to a fresh MainTabsTest instance, so both classes clear the same
        // singletons in the same order.
        new MainTabsTest().logout();
    }

    @Test
    public void loginRowLogsInWithTheShopAccountAndOffersLogout() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStart.start();
        View account = tab(main, 3).getView();
        // logged out, the rows that need a login say so and open nothing
        int[] needLogin = {R.id.fragment_myaccount_profit_layout, R.id.income_rebate_buy, R.id.income_rebate_share,
                R.id.layout_exchange, R.id.fragment_myaccount_bindphone_layout, R.id.fragment_myaccount_bindinvite_layout,
                R.id.fragment_myaccount_invite_layout, R.id.qq_image_invite_apply, R.id.fragment_myaccount_findcoupon};
        for (int id : needLogin) {
            // Resetting the toast shadow on each round keeps an earlier row's toast from
            // satisfying the check for the current row.
            ShadowToast.reset();
            account.findViewById(id).performClick();
            assertEquals(main.getString(R.string.fragment_myaccount_loginfirst), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // the shop login, then the server's, where the shop account is new (no nick, phone or codes)
        Users.byTaobaoId(main.getString(R.string.stub_login_open_id)).putAll(JSON.parseObject(
                "{name:'',icon_url:'',phone:'',friend_code:'',invitation_code:''}"));
        // Clicking the row starts the login, whose result arrives asynchronously. The loop below
        // therefore polls up to 200 times at 50 ms, about 10 s, until the nick shows.
        account.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        String nick = main.getString(R.string.stub_login_nick);
        for (int i = 0; i < 200 && !nick.equals(text(account, R.id.fragment_myaccount_taobaoname)); i++) {
            AppStart.idle(50);
        }
        assertEquals(nick, text(account, R.id.fragment_myaccount_taobaoname));
        // login_success showed the cart page
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", cartUrl(main));
        // The account tab is selected again because cartUrl switched to the cart tab; the rows
        // below are clicked on the account view taken earlier.
        tab(main, 3);
        // the invite row opens the apply page, phone and invite code their binding screens
        account.findViewById(R.id.fragment_myaccount_invite_layout).performClick();
        assertEquals("https://www.coupon-partner.example/activity/partner/index.html",
                opened(main, WebActivity.class).getStringExtra("showUri"));
        account.findViewById(R.id.fragment_myaccount_bindphone_layout).performClick();
        opened(main, BindPhoneActivity.class);
        account.findViewById(R.id.fragment_myaccount_bindinvite_layout).performClick();
        opened(main, BindInviteCodeActivity.class);

        // logged in, the login row offers logout
        BroadcastWaiter waiter = new BroadcastWaiter(main, "logout_success");
        account.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_account_logout_quit).performClick();
        assertNotNull(waiter.await());
        // Unregistering keeps the waiter's receiver from outliving the test.
        waiter.unregister();
        // After logout, the name field shows its default string resource and the balance shows the
        // logged-out 0.0.
        assertEquals(main.getString(R.string.fragment_myaccount_taobaoname), text(account, R.id.fragment_myaccount_taobaoname));
        assertEquals("0.0", text(account, R.id.fragment_myaccount_balance));
    }

    @Test
    public void savedUserIsLoggedInAtTheStartAndHisRowsOpenTheirScreens() throws Exception {
        // The server is started explicitly here because the user record is seeded into it before
        // AppStart.start runs.
        StubServer.start(StubServer.DEFAULT_PORT);
        // the server knows him with nick, avatar, phone, a bound invite code and his agent code; the app saved his id
        JSONObject user = Users.byTaobaoId("j6_saved_user");
        user.putAll(JSON.parseObject("{name:'老用户',icon_url:'http://127.0.0.1:8765/img/j6.png',phone:'13800000000',"
                + "friend_code:'AB12CD',invitation_code:'J6AG01'}"));
        // commit writes the user id synchronously, so the id is already in the "coupon"
        // preferences when the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("coupon", Context.MODE_PRIVATE).edit()
                .putString("user_id", user.getString("user_id")).commit();
        // AppStart.start passes through the launcher and the welcome, so the saved user is logged
        // in before the main screen exists.
        FragmentActivity main = (FragmentActivity) AppStart.start();
        // J2: the home header shows his rebate total ("0.00" from the server, not the logged-out "0.0")
        assertEquals("0.00", text(tab(main, 0).getView(), App.id("tv_rebate_value")));
        // J6: every message button opens his conversations
        for (int i = 0; i < MainTabsTest.TABS.length; i++) {
            // When logged in, each tab's message button opens a conversation for the saved user
            // instead of showing the login-first toast.
            tab(main, i).getView().findViewById(R.id.base).performClick();
            assertEquals(user.getString("user_id"),
                    opened(main, ConversationActivity.class).getStringExtra(ConversationActivity.EXTRA_USER_ID));
        }
        // J4: logged in before the main screen, the cart page shows when its tab is opened
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", cartUrl(main));
        View account = tab(main, 3).getView();
        assertEquals("老用户", text(account, R.id.fragment_myaccount_taobaoname));

        // rows and screens are parallel arrays, so row i must open screen i; the first four rows
        // all open the web proxy activity.
        int[] rows = {R.id.fragment_myaccount_mycoupon_layout, R.id.fragment_myaccount_order_layout,
                R.id.fragment_myaccount_cartlist_layout, R.id.fragment_myaccount_collect_layout, R.id.layout_exchange,
                R.id.fragment_myaccount_profit_layout, R.id.income_rebate_buy, R.id.income_rebate_share,
                R.id.fragment_myaccount_findcoupon, R.id.fragment_myaccount_invite_layout};
        Class<?> web = AliSdkWebViewProxyActivity.class;
        Class<?>[] screens = {web, web, web, web, CouponExchangeActivity.class, IncomeListActivity.class,
                RebateActivity.class, ShareRebateActivity.class, AutoSearchHistoryActivity.class, MyAgentActivity.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            opened(main, screens[i]);
        }

        // With a bound invite code, the row shows a toast carrying the code and starts nothing.
        account.findViewById(R.id.fragment_myaccount_bindinvite_layout).performClick();
        assertEquals(main.getString(R.string.activity_bindphone_havebind) + ":AB12CD", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // a bound phone: the dialog shows it and offers to change it
        account.findViewById(R.id.fragment_myaccount_bindphone_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13800000000", text(dialog.getWindow().getDecorView(), R.id.text_phone));
        // The dialog's second button opens the phone binding screen with the change extra set to
        // change_phone.
        dialog.findViewById(R.id.dialog_clipboard_search_second).performClick();
        assertEquals("change_phone", opened(main, BindPhoneActivity.class).getStringExtra("change"));

        account.findViewById(R.id.fragment_more_feedback_layout).performClick();
        // Feedback is checked only by the scheme and path prefix of the started intent's data.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
        // the server's update.json has version 66 (5.6), newer than the app's 65
        account.findViewById(R.id.fragment_more_update_layout).performClick();
        // The update check goes to the server, so the loop polls up to 100 times at 50 ms, about 5
        // s, for the alert dialog to appear.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppStart.idle(50);
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The title must equal update_title formatted with the server's version name, compared
        // exactly.
        assertEquals(main.getString(R.string.update_title, "5.6"), shadowOf(update).getTitle().toString());
    }
}
