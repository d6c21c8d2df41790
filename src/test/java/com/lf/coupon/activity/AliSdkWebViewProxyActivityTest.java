/*
 * Robolectric tests of AliSdkWebViewProxyActivity, the goods web page. The stub server is started
 * before each test, and the goods loader, account manager and login are cleared after it. Pages
 * are opened from a goods tap, a goods JSON extra, a url extra or a view link. They are checked
 * through the WebView shadow's last loaded url and the header views. Loader results are observed
 * with BroadcastWaiter, while onPageFinished and the page's JavaScript interface are called by
 * hand, since no real page runs under Robolectric.
 */
package com.lf.coupon.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lf.coupon.JavaScriptObject;
import com.lf.coupon.R;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.CheckCouponPeriodLoader;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.share.ShortUrlLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.stubserver.StubServer;
import com.lf.stubserver.Users;
import com.lf.tools.share.ShareManager;
import com.my.m.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the goods page (AliSdkWebViewProxyActivity) through the trade stand-in: share, coupon gone, rebate, other pages. */
@RunWith(RobolectricTestRunner.class)
public class AliSdkWebViewProxyActivityTest {
    private Application mApp;
    private String mHost;

    @Before
    public void setUp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        mApp = RuntimeEnvironment.getApplication();
        // Expected page urls are built from this host, so they follow whatever server_host is
        // configured.
        mHost = mApp.getString(R.string.server_host);
    }

    @After
    public void tearDown() {
        // The goods loader is a singleton, so its loaded list would otherwise carry into the next
        // test.
        NewGoodsSortFenyeLoader.getInstance(mApp).release();
        CouponAccountManager.getInstance(mApp).release();
        UserManager.getInstance().logout();
    }

    /** The intent the goods list for a word starts when its first goods is tapped. */
    private Intent tapGoods(String word) throws Exception {
        // Registered before the list activity is built, because setup starts the first page load.
        BroadcastWaiter loads = new BroadcastWaiter(mApp, NewGoodsSortFenyeLoader.getInstance(mApp).getAction());
        Intent intent = new Intent(mApp, GoodsActivity.class).putExtra("title", word).putExtra("word", word);
        GoodsActivity list = Robolectric.buildActivity(GoodsActivity.class, intent).setup().visible().get();
        loads.await();
        loads.unregister();
        // After the broadcast, idling lets the adapter bind rows, so position 0 has a view holder
        // to tap.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) list.findViewById(com.lf.base.R.id.simple_fenye_list);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap starts the goods page; Robolectric only records the intent, which open then
        // launches.
        return shadowOf(list).getNextStartedActivity();
    }

    private static AliSdkWebViewProxyActivity open(Intent intent) {
        return Robolectric.buildActivity(AliSdkWebViewProxyActivity.class, intent).setup().visible().get();
    }

    /** A page opened with a url, as the account and rebate screens open them. */
    private String loaded(String url) {
        // Opens the page and returns the url its WebView loaded first, so a test can compare an
        // incoming url with the one shown.
        return shadowOf(web(open(new Intent(mApp, AliSdkWebViewProxyActivity.class).putExtra("url", url)))).getLastLoadedUrl();
    }

    private static WebView web(AliSdkWebViewProxyActivity activity) {
        // The WebView is looked up as the first child of the content container.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
    }

    private static void tapChannel(GridView grid, int position) {
        // Makes the item view from the adapter and passes it to performItemClick, as a real tap on
        // that grid cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    @Test
    public void goodsTapPageSharesAndReportsTheCouponGone() throws Exception {
        AliSdkWebViewProxyActivity page = open(tapGoods("口红"));
        WebView web = web(page);
        assertEquals(mHost + "/page/item.html?id=3002", shadowOf(web).getLastLoadedUrl());
        assertEquals("30.0元", ((TextView) page.findViewById(R.id.layout_taobaohtml_coupon_title_money)).getText().toString());

        // The share popup starts two loaders, and this waiter listens on both actions.
        BroadcastWaiter share = new BroadcastWaiter(mApp, ShortUrlLoader.getInstance(mApp).getAction(),
                TaoKouLingLoader.getInstance(mApp).getAction());
        page.findViewById(R.id.activity_taobaohtml_share).performClick();
        PopupWindow pop = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Polls up to 500 times, 20 ms apart (about 10 s), until both broadcasts have arrived. The
        // short url and the TKL are read only after that.
        for (int i = 0; i < 500 && share.received().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        share.unregister();
        String shortUrl = ShortUrlLoader.getInstance(mApp).getShortUrl();
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.share_grid);
        tapChannel(grid, 4); // 复制链接
        String copied = ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the goods title, coupon value, price after coupon and the short url
        // in that order. The TKL comes later in the same text.
        assertTrue(copied, copied.startsWith("持久不脱色哑光口红套装小众品牌\n【优惠券】30.0元\n【券后价】98元\n【下单链接 】" + shortUrl));
        assertTrue(copied, copied.contains(TaoKouLingLoader.getInstance(mApp).getTKL()));
        // Tapping a channel dismisses the popup.
        assertFalse(pop.isShowing());
        // The popup is shown again, and the same grid instance is tapped, so the second channel
        // uses the loaded short url.
        page.findViewById(R.id.activity_taobaohtml_share).performClick();
        tapChannel(grid, 5); // 分享图片
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(CouponImageShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(shortUrl, image.getStringExtra(ShareManager.EXTRA_URL));

        // 领券 opens the coupon page, which says the coupon is used up; the page's source comes back
        // through the script injected on page finish
        page.findViewById(R.id.layout_taobaohtml_coupon_title_money_layout).performClick();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(mHost + "/page/coupon.html?id=3002", url);
        BroadcastWaiter check = new BroadcastWaiter(mApp, CheckCouponPeriodLoader.getInstance(mApp).getAction());
        // onPageFinished is called by hand so the page's injected script runs its step. The coupon
        // page's source is then fed to the myObject interface as that script would.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The \A delimiter makes next() return the whole body fetched straight from the stub
        // server.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            ((JavaScriptObject) shadowOf(web).getJavascriptInterface("myObject")).showHtmlSource(in.useDelimiter("\\A").next());
        }
        Intent reported = check.await();
        check.unregister();
        // The check broadcast reports the goods id and the coupon page url that was shown.
        assertEquals("3002", reported.getStringExtra("goods_id"));
        assertEquals(url, reported.getStringExtra("coupons_link"));
    }

    @Test
    public void goodsJsonWithALongIdOrWithoutFromWhereOpens() {
        Intent goods = new Intent(mApp, AliSdkWebViewProxyActivity.class);
        // A goods_id beyond the int range still yields an item url with every digit, so the id is
        // not truncated.
        AliSdkWebViewProxyActivity page = open(goods.putExtra("goods", "{\"goods_id\":5678901234567,\"istk\":true}"));
        assertEquals(mHost + "/page/item.html?id=5678901234567", shadowOf(web(page)).getLastLoadedUrl());
        String item = mHost + "/page/item.html?id=1001", coupon = mHost + "/page/coupon.html?id=1001";
        // The same intent is reused, and putExtra replaces goods. This JSON has no goods_id or
        // from_where, so its goods_link and promote_links decide the item and coupon urls.
        page = open(goods.putExtra("goods", "{\"cut_money\":5.0,\"goods_link\":\"" + item + "\",\"promote_links\":\"" + coupon + "\"}"));
        assertEquals(item, shadowOf(web(page)).getLastLoadedUrl());
        page.findViewById(R.id.layout_taobaohtml_coupon_title_money_layout).performClick();
        assertEquals(coupon, shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void orderPageRebateButtonAppliesForTheRebate() throws Exception {
        String userId = Users.byTaobaoId("stub_open_id_30003").getString("user_id");
        // commit writes the prefs synchronously, so the login below reads this user id.
        mApp.getSharedPreferences("coupon", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
        CouponAccountManager.getInstance(mApp).release(); // one made by an earlier test holds that test's app
        // Waits on all three outcomes, so a failed login shows which broadcast came instead of
        // timing out.
        BroadcastWaiter login = new BroadcastWaiter(mApp, "login_success", "login_fail", "not_login");
        CouponAccountManager.getInstance(mApp).login();
        assertEquals("login_success", login.await().getAction());
        login.unregister();

        // an order row of the rebate list opens its order page
        String url = "http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=20240506100006&archive=false";
        AliSdkWebViewProxyActivity page = open(new Intent(mApp, AliSdkWebViewProxyActivity.class).putExtra("url", url));
        WebView web = web(page);
        View button = page.findViewById(R.id.activity_taobaohtml_get_rebate);
        // Visibility of the rebate button is decided when the page finishes, so onPageFinished is
        // triggered by hand for the order page.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).pushEntryToHistory(url); // the injected scripts leave the page's url as it was
        assertEquals(View.VISIBLE, button.getVisibility());

        // Registered before the click that sends the apply request for the order id in the url.
        BroadcastWaiter apply = new BroadcastWaiter(mApp, ApplyRebateLoader.getInstance(mApp).getAction());
        button.performClick();
        Intent result = apply.await();
        apply.unregister();
        assertTrue(result.getBooleanExtra("baseloader_status", false));
        assertEquals("返利领取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkAndAccountUrlsOpenTheirPages() throws Exception {
        // a rebate goods from an androidcoupon link: its detail page with the rebate header
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("androidcoupon://{\"data\":{\"goods_id\":\"1005\","
                + "\"istk\":\"0\",\"tkRate\":\"3.95\",\"title\":\"返利商品\"}}"));
        assertEquals(AliSdkWebViewProxyActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AliSdkWebViewProxyActivity page = open(link);
        assertEquals(mHost + "/page/item.html?id=1005", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("3.95元", ((TextView) page.findViewById(R.id.layout_taobaohtml_coupon_title_money)).getText().toString());

        // the account's order list goes to the trade SDK's orders page; other urls load as they are
        assertEquals(mHost + "/page/orders.html?status=0&all=true", loaded("http://h5.m.taobao.com/mlapp/olist.html"));
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", loaded("https://h5.m.taobao.com/mlapp/cart.html"));
    }
}
