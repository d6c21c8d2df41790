package com.my.coupon;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.my.m.user.UserManager;
import com.my.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 home tab, J3 class tab, J6 message buttons of MyMainActivity, logged out (logged in: MyAccountFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    static final int[] TABS = {R.id.main_tab_home, R.id.main_tab_class, R.id.main_tab_cart, R.id.main_tab_account};

    /** Logged out (earlier tests may have logged in). */
    @Before
    @After
    public void logout() {
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).release();
        UserManager.getInstance().logout();
        AlibcLogin.getInstance().logout(null, null);
    }

    static Fragment tab(FragmentActivity main, int index) throws Exception {
        main.findViewById(TABS[index]).performClick();
        AppStart.idle(200);
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    /** Asserts the screen started last; returns its intent. */
    static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page the cart tab shows (selects the tab). */
    static String cartUrl(FragmentActivity main) throws Exception {
        return shadowOf((WebView) tab(main, 2).getView().findViewById(R.id.aliweb_webview)).getLastLoadedUrl();
    }

    @Test
    public void homeAndClassTabsWhenLoggedOut() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStart.start();
        MyHomeFragment home = (MyHomeFragment) tab(main, 0);
        RecyclerView list = home.getRecyclerView();
        List<RVModule<?>> modules = ((RVBaseAdapter) list.getAdapter()).mModules;
        // entry list 7 in five columns (span 12 of 60), the rebate header, the entrylist setting's "12-30,13-20",
        // the title, the 16 goods of classify 8, the footer
        StringBuilder shape = new StringBuilder();
        for (RVModule<?> m : modules) {
            shape.append(m.getClass().getSimpleName()).append(m.getSpan()).append('x')
                    .append(m.getDatas() == null ? 1 : m.getDatas().size()).append(' ');
        }
        assertEquals("EntranceGridModule12x10 RebateTitleModule60x1 EntryModule30x2 EntryModule20x3 "
                + "RecommendTitleModule60x1 CouponModule30x16 RVLoadModule60x1 ", shape.toString());
        RVModule<?> goods = modules.get(5);

        // a grid entry shows its icon's placeholder and opens its goods
        View entry = list.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(entry.findViewById(R.id.entrance_grid_image).getBackground());
        entry.performClick();
        assertEquals("女装", opened(main, GoodsActivity.class).getStringExtra("title"));

        assertEquals("0.0", text(home.getView(), App.id("tv_rebate_value")));
        home.getView().findViewById(App.id("layout_rebate")).performClick();
        opened(main, RebateActivity.class);

        // one page of 16 is the end; the first goods opens its page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.idle(300);
        assertTrue(AppStart.texts(list, new ArrayList<String>()).contains("没有更多了"));
        int first = list.getAdapter().getItemCount() - 1 - goods.getDatas().size();
        list.scrollToPosition(first);
        AppStart.idle(300);
        list.findViewHolderForAdapterPosition(first).itemView.performClick();
        String opened = opened(main, AliSdkWebViewProxyActivity.class).getStringExtra("goods");
        assertEquals(((GoodsBean) goods.getDatas().get(0)).getGoods_id(), JSON.parseObject(opened).getString("goods_id"));

        // class tab: classes.json's classes, a tap opens the class's goods
        ClassFragment classes = (ClassFragment) tab(main, 1);
        RecyclerView gallery = (RecyclerView) classes.getView().findViewById(R.id.recyclerview_horizontal);
        assertEquals(10, gallery.getAdapter().getItemCount());
        View men = gallery.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("男装", text(men, R.id.class_1_title));
        men.findViewById(R.id.class_1_icon).performClick();
        Intent intent = opened(main, GoodsActivity.class);
        assertEquals("男装", intent.getStringExtra("title"));
        assertEquals("男装", intent.getStringExtra("word"));
        assertEquals(17, classes.getItemCounts()); // classify 91's goods with a coupon

        // every toolbar's message button asks to log in first
        for (int i = 0; i < TABS.length; i++) {
            ShadowToast.reset();
            tab(main, i).getView().findViewById(R.id.base).performClick();
            assertEquals(main.getString(R.string.fragment_myaccount_loginfirst), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        assertNull(cartUrl(main));
    }

    /** A tab whose view goes (detached) keeps no receiver and gets one again with its new view. */
    @Test
    public void tabReceiversGoAndComeWithTheirViews() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStart.start();
        for (int i = 0; i < TABS.length; i++) {
            Fragment tab = tab(main, i);
            main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            assertEquals(tab + " detached", 0, receivers(tab.getClass()));
            main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
            AppStart.idle(200);
            assertEquals(tab + " attached", 1, receivers(tab.getClass()));
        }
    }

    /** How many receivers of the class's own (inner) classes are registered. */
    public static int receivers(Class<?> owner) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += w.getBroadcastReceiver().getClass().getName().startsWith(owner.getName() + "$") ? 1 : 0;
        }
        return n;
    }
}
