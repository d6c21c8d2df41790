/*
 * Robolectric UI tests for the rebate page and the account screens, run against stub accounts
 * logged in through CouponAccountManagerTest helpers. Screens are started with open, which records
 * each ActivityController in OPENED. That lets release destroy them before and after every test,
 * then release the account manager and log out. Each tap or load is bracketed by a BroadcastWaiter
 * registered on the loader's action beforehand, then awaited and unregistered. AppStart.idle then
 * lets the views settle before texts collects their strings.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.RebateFragment;
import com.lf.coupon.fragment.RebateDetailFragment;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.account.BindInviteCodeLoader;
import com.lf.coupon.logic.account.BindPhoneLoader;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponAccountManagerTest;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.coupon.logic.goods.SearchHistoryLoader;
import com.lf.coupon.logic.money.ExchangeListLoader;
import com.lf.coupon.logic.money.ShareRebateLoader;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.DelRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.view.tools.RVModule;
import com.my.m.user.UserManager;
import com.my.ui.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rebate page and the account tab's screens for the accounts stub_open_id_40004/50005/60006 of stubs/data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AccountScreensTest {

    /**
     * Kept static because the static helpers add to it and release clears it. It is cleared after
     * each destroy pass, so no controller is destroyed twice.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Running both before and after each test clears screens, account state and login left by an
     * earlier test, including one that failed midway.
     */
    @Before
    @After
    public void release() {
        // Screens are destroyed first, so their lists release what they loaded before the account
        // manager is released and the user logged out.
        closeScreens();
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).release();
        UserManager.getInstance().logout();
    }

    /** Leaves the screens open() started (their lists release what they loaded). */
    private static void closeScreens() {
        for (ActivityController<?> screen : OPENED) {
            screen.destroy();
        }
        OPENED.clear();
    }

    /** Starts the screen (as the account tab does); with a loader action, waits for its first load. */
    public static Activity open(Class<? extends Activity> screen, Intent intent, String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // String.valueOf turns a null action into the string "null", so a waiter is always made
        // and unregistered. Its await is only called when a real action was given.
        BroadcastWaiter waiter = new BroadcastWaiter(app, String.valueOf(action));
        // Without an intent, the screen gets a plain explicit intent to its own class.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent != null ? intent : new Intent(app, screen));
        // Recorded before setup, so a screen whose setup throws is still destroyed by release.
        OPENED.add(controller);
        Activity activity = controller.setup().visible().get();
        if (action != null) {
            // The waiter was registered before setup because the first load starts during setup.
            // The extra idle lets the list bind the loaded rows before texts reads them.
            assertTrue(waiter.await().getBooleanExtra("baseloader_status", false));
            AppStart.idle(200);
        }
        waiter.unregister();
        return activity;
    }

    public static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** Types into the box, taps the button, waits for the loader; the result text. */
    public static String submit(Activity screen, int input, int button, String text, String action, int result) throws Exception {
        // Registered before typing and tapping, so the loader's broadcast is caught whenever it is
        // sent.
        BroadcastWaiter waiter = new BroadcastWaiter(screen, action);
        ((EditText) screen.findViewById(input)).setText(text);
        screen.findViewById(button).performClick();
        assertNotNull(waiter.await());
        waiter.unregister();
        // A result id of 0 means the screen has no result view to read and null is returned.
        // Callers then check a toast or the screen's state instead.
        return result == 0 ? null : ((TextView) screen.findViewById(result)).getText().toString();
    }

    public static String applyFor(Activity apply, String orderNum) throws Exception {
        return submit(apply, R.id.apply_rebate_order_num, R.id.apply_rebate_submit, orderNum,
                ApplyRebateLoader.getInstance(apply).getAction(), R.id.apply_rebate_result);
    }

    public static FragmentActivity openRebate() throws Exception {
        return (FragmentActivity) open(RebateActivity.class, null, RebateRecordFenYeLoader.getInstance(RuntimeEnvironment.getApplication()).getAction());
    }

    private static RecyclerView tab(FragmentActivity rebate, int i) throws Exception {
        // The waiter is registered before any page switch, because the switch itself triggers the
        // tab's load.
        BroadcastWaiter waiter = new BroadcastWaiter(rebate, RebateRecordFenYeLoader.getInstance(rebate).getAction());
        RebateFragment page = (RebateFragment) rebate.getSupportFragmentManager().findFragmentById(R.id.base_fragment_title_content);
        // The broadcast is awaited only when the current item changes. For the tab already shown,
        // no load is waited for, only the idle below.
        if (page.getViewPager().getCurrentItem() != i) {
            page.getViewPager().setCurrentItem(i);
            waiter.await();
        }
        AppStart.idle(200);
        // The RecyclerView comes from the fragment at index i, so tab 0 is the waiting tab, tab 1
        // the paid tab and tab 2 the expired tab in these tests.
        return ((RebateDetailFragment) page.getFragment(i)).getRecyclerView();
    }

    private static List<String> texts(RecyclerView list) {
        return AppStart.texts(list, new ArrayList<String>());
    }

    /** Taps 删除 on row i: did the server delete it? */
    private static boolean delete(RecyclerView list, int row) throws Exception {
        BroadcastWaiter waiter = new BroadcastWaiter(list.getContext(), DelRebateLoader.getInstance(list.getContext()).getAction());
        // R.id.rebate_detail is the row view tapped for 删除. The row index is a child position of
        // the list, which counts only attached rows.
        list.getChildAt(row).findViewById(R.id.rebate_detail).performClick();
        // The broadcast's status is the server's answer to the delete; the idle afterwards lets
        // the list drop or keep the row.
        boolean deleted = waiter.await().getBooleanExtra("baseloader_status", false);
        AppStart.idle(200);
        return deleted;
    }

    /** J11: applied for from the page, a received order shows in 已返利 and is deleted; the next start's header has it. */
    @Test
    public void rebateApplyDoneTabDeleteAndHeader() throws Exception {
        CouponAccountManagerTest.savedAccount("stub_open_id_50005");
        AppStart.start();
        FragmentActivity rebate = openRebate();
        rebate.findViewById(R.id.layout_rebate_applylayout).performClick();
        // Robolectric records a started activity instead of launching it. The captured intent is
        // opened explicitly, so the apply screen gets exactly what the rebate page sent.
        Intent next = shadowOf(rebate).getNextStartedActivity();
        assertEquals(ApplyRebateActivity.class.getName(), next.getComponent().getClassName());
        Activity apply = open(ApplyRebateActivity.class, next, null);
        assertEquals("返利领取成功", applyFor(apply, "20240609500000"));
        // The same order number a second time is refused, so the second apply returns the
        // already-applied text.
        assertEquals("返利失败,该订单已申请过返利", applyFor(apply, "20240609500000"));

        RecyclerView done = tab(rebate, 1);
        assertTrue(texts(done).containsAll(Arrays.asList("20240609500000", "已返利", "返利 2.99元已到账", "删除")));
        assertTrue(delete(done, 0));
        assertFalse(texts(done).contains("20240609500000"));

        // Destroying the open screens before the second AppStart.start makes openRebate build a
        // new page. Its header total is therefore loaded afresh and still counts the deleted
        // order's 2.99.
        closeScreens();
        AppStart.start();
        assertEquals("2.99元", ((TextView) openRebate().findViewById(R.id.fragment_rebate_tab_total_header_value)).getText());
    }

    /** Apply results and rows by status and is_true; a delete the server refuses (done elsewhere) keeps the row. */
    @Test
    public void rebateRowsByStatusAndARefusedDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = CouponAccountManagerTest.loginAs("stub_open_id_50005").getUser_id();
        Activity apply = open(ApplyRebateActivity.class, null, null);
        assertEquals("返利领取成功", applyFor(apply, "20240610500001"));
        assertEquals("未查询到该订单，请核对订单号", applyFor(apply, "123456789"));
        // This order belongs to another account. Its result text is not asserted, but the record
        // lands in the expired tab below.
        applyFor(apply, "20240505100005");   // another account's
        assertEquals("返利失败,订单号格式不正确", applyFor(apply, "abc"));

        FragmentActivity rebate = openRebate();
        List<String> waiting = texts(tab(rebate, 0));
        assertTrue(waiting.containsAll(Arrays.asList("20240610500001", "待返利", "订单核对中，请耐心等待")));
        // Rows still waiting for a check show no 删除 text.
        assertFalse(waiting.contains("删除"));
        RecyclerView expired = tab(rebate, 2);
        assertTrue(texts(expired).containsAll(Arrays.asList("123456789", "20240505100005")));
        // Both not-found orders show the same text, so it appears exactly twice in the expired
        // tab.
        assertEquals(2, Collections.frequency(texts(expired), "没有找到这笔订单，请确认是从本应用进入下单的"));

        // These params delete order 123456789 through the loader itself, with order_status 4,
        // before its row is tapped. The row's own delete is then refused.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("order_num", "123456789");
        map.put("order_status", "4");
        BroadcastWaiter elsewhere = new BroadcastWaiter(app, DelRebateLoader.getInstance(app).getAction());
        DelRebateLoader.getInstance(app).loadWithParams(map);
        assertTrue(elsewhere.await().getBooleanExtra("baseloader_status", false));
        elsewhere.unregister();
        // 20240505100005 was applied for after 123456789. Since rows are newest first, row 1 is
        // 123456789.
        assertFalse(delete(expired, 1));   // rows: newest first
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // A refused delete leaves the row in the list.
        assertTrue(texts(expired).contains("123456789"));
    }

    /** 7: the page opened logged out loads the records of the user who then logs in. */
    @Test
    public void rebatePageLoadsForWhoLogsIn() throws Exception {
        // Opened logged out with no action, so nothing is awaited; the idle lets any startup work
        // finish before the waiter is registered.
        FragmentActivity rebate = (FragmentActivity) open(RebateActivity.class, null, null);
        AppStart.idle(500);
        // Registered before login, since the login itself triggers the page's load.
        BroadcastWaiter waiter = new BroadcastWaiter(rebate, RebateRecordFenYeLoader.getInstance(rebate).getAction());
        String userId = CouponAccountManagerTest.loginAs("stub_open_id_50005").getUser_id();
        assertTrue(waiter.await().getBooleanExtra("baseloader_status", false));
        RebateFragment page = (RebateFragment) rebate.getSupportFragmentManager().findFragmentById(R.id.base_fragment_title_content);
        // The first tab's LoadParam carries the user id of the account that logged in after the
        // page opened.
        assertEquals(userId, ((RebateDetailFragment) page.getFragment(0)).getLoadParam().getParams().get("user_id"));
    }

    /** 20, 27: a row holder bound again shows its record as a new holder does. */
    @Test
    public void aReusedRebateRowShowsOnlyItsRecord() throws Exception {
        CouponAccountManagerTest.loginAs("stub_open_id_40004");
        FragmentActivity rebate = openRebate();
        // A MyModule with an empty LoadParam is made only to create row holders. The holder named
        // reused is made once and bound to every record in turn.
        RebateDetailFragment.MyModule rows = ((RebateDetailFragment) ((RebateFragment) rebate.getSupportFragmentManager()
                .findFragmentById(R.id.base_fragment_title_content)).getFragment(0)).new MyModule(new LoadParam());
        RVModule<RebateRecord>.RVBaseViewHolder reused = rows.getViewHolder(null, rebate, 0);
        // applied and not found (删除), checked, applied and waiting, waiting, paid, expired
        for (String record : new String[]{"order_status:4,is_true:2", "order_status:2,is_true:0,msg_id:m", "order_status:2,is_true:0",
                "order_status:2,msg_id:m", "order_status:6,msg_id:m", "order_status:4,msg_id:m"}) {
            // Each record is order_num 1 plus the listed fields. org.json's parser accepts the
            // unquoted keys and single quotes used here.
            RebateRecord data = new RebateRecord(new JSONObject("{order_num:'1'," + record + "}"));
            RVModule<RebateRecord>.RVBaseViewHolder fresh = rows.getViewHolder(null, rebate, 0);
            // The freshly made holder is the reference, and the reused holder must match it view
            // by view. Any visibility, text or click listener left over from the previous record
            // makes the assertion fail, with the record string as its message.
            fresh.onBindViewHolder(data);
            reused.onBindViewHolder(data);
            assertEquals(record, shown(fresh.itemView), shown(reused.itemView));
        }
    }

    private static String shown(View row) {
        String s = "";
        // For each checked view this appends its visibility code, its text for TextViews only, and
        // whether it has a click listener, then a bar. A visible TextView showing X with a
        // listener gives 0Xtrue|, since View.VISIBLE is 0.
        for (int id : new int[]{R.id.text_statue, R.id.image_arrow, R.id.rebate_des_text, R.id.rebate_des_text2, R.id.rebate_detail}) {
            View v = row.findViewById(id);
            s += v.getVisibility() + (v instanceof TextView ? ((TextView) v).getText().toString() : "") + v.hasOnClickListeners() + "|";
        }
        return s;
    }

    @Test
    public void bindInviteCodeWrongThenGood() throws Exception {
        CouponUser user = CouponAccountManagerTest.loginAs("stub_open_id_40004");
        Activity screen = open(BindInviteCodeActivity.class, null, null);
        String action = BindInviteCodeLoader.getInstance(screen, user).getAction();
        // Result id 0: the wrong code is checked through the toast, not a result view.
        submit(screen, R.id.bind_invite_code_input, R.id.bind_invite_code_submit, "ZZ0000", action, 0);
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        // Registered before the valid code is submitted, since the success broadcast follows that
        // loader result.
        BroadcastWaiter bound = new BroadcastWaiter(screen, "bind_invitecode_success");
        submit(screen, R.id.bind_invite_code_input, R.id.bind_invite_code_submit, "ab12cd", action, 0);
        assertEquals("邀请码绑定成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(bound.await());
        // On success the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindPhoneThenChange() throws Exception {
        CouponUser user = CouponAccountManagerTest.loginAs("stub_open_id_60006");
        String action = BindPhoneLoader.getInstance(RuntimeEnvironment.getApplication()).getAction();
        Activity screen = open(BindPhoneActivity.class, null, null);
        // The first bind finishes the screen and updates the logged-in CouponUser's phone.
        submit(screen, R.id.bind_phone_input, R.id.bind_phone_submit, "13800138000", action, 0);
        assertTrue(screen.isFinishing());
        assertEquals("13800138000", user.getPhone());

        // The change extra set to change_phone opens the screen in change mode, which shows the
        // currently bound number.
        screen = open(BindPhoneActivity.class, new Intent(screen, BindPhoneActivity.class).putExtra("change", "change_phone"), null);
        assertTrue(texts(screen).contains("当前绑定的手机号：13800138000"));
        submit(screen, R.id.bind_phone_input, R.id.bind_phone_submit, "13900139000", action, 0);
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900139000", user.getPhone());
    }

    @Test
    public void agentCodeExchangesAndShareRebates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CouponAccountManagerTest.loginAs("stub_open_id_40004");
        // The agent screen loads with no awaited action, so its code is read straight after setup.
        assertTrue(texts(open(MyAgentActivity.class, null, null)).contains("J8AG01"));
        assertTrue(texts(open(CouponExchangeActivity.class, null, ExchangeListLoader.getInstance(app).getAction()))
                .containsAll(Arrays.asList("兑换成功", "北欧风陶瓷马克杯 白色 1只")));
        assertTrue(texts(open(ShareRebateActivity.class, null, ShareRebateLoader.getInstance(app).getAction()))
                .containsAll(Arrays.asList("纯棉短袖T恤女宽松百搭白色上衣", "+ ￥0.9")));
    }

    /** The finders' searches, newest first and marked by finder; a tap searches the word again. */
    @Test
    public void searchHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = CouponAccountManagerTest.loginAs("stub_open_id_40004").getUser_id();
        // Two searches run through ClipboardSearchLoader, each tagged with a different from_where
        // so the history can mark which finder made it.
        for (String[] search : new String[][]{{"纯棉短袖T恤", "clipboard_search"}, {"连衣裙", "plug_self"}}) {
            BroadcastWaiter searched = new BroadcastWaiter(app, ClipboardSearchLoader.getInstance(app).getAction());
            LoadParam lp = new LoadParam();   // a finder's search request
            lp.addParams("word", search[0]);
            lp.addParams("from_where", search[1]);
            lp.addParams("user_id", userId);
            // loadResource takes the prepared LoadParam as is, without building one from maps.
            ClipboardSearchLoader.getInstance(app).loadResource(lp);
            assertNotNull(searched.await());
            searched.unregister();
        }
        AutoSearchHistoryActivity screen = (AutoSearchHistoryActivity) open(AutoSearchHistoryActivity.class, null,
                SearchHistoryLoader.getInstance(app).getAction());
        List<String> texts = texts(screen);
        // Each history row shows its finder's label just before the word in view order, so the
        // label sits at index - 1. The later search, 连衣裙, comes first because the list is newest
        // first.
        int plug = texts.indexOf("连衣裙");
        assertEquals("自动查券", texts.get(plug - 1));
        assertEquals("剪切板查券", texts.get(texts.indexOf("纯棉短袖T恤") - 1));
        assertTrue(plug < texts.indexOf("纯棉短袖T恤"));

        ((AutoSearchHistoryActivity.SearchHistoryFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.base_fragment_title_content)).getRecyclerView().getChildAt(0).performClick();
        Intent goods = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("连衣裙", goods.getStringExtra("word"));
        // The title extra is URL-encoded, so it is decoded as UTF-8 before comparing.
        assertEquals("连衣裙 的查券结果", URLDecoder.decode(goods.getStringExtra("title"), "utf-8"));
    }
}
