/*
 * Starts NewMainActivity against the stub server and exercises its bottom tabs, which are found by
 * the fragment tags tab0 to tab2. List and account loads answer asynchronously, so idleUntil polls
 * a condition, idling the main looper and sleeping in turns. setUp waits until the home tab has
 * its category tabs and its first page of goods. tearDown releases the account manager and logs
 * out of each login service, so a login in one test does not reach the next. Later tests detach
 * and reattach fragments and count registered receivers, and one swaps the static Config instance
 * to start the home page without its settings.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.mobileim.ConversationActivity;
import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.activity.NewMainActivity;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.ClassificationBean;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.modules.BannerModule;
import com.lf.coupon.modules.EntranceGridModule;
import com.lf.coupon.modules.EntryModule;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.stubserver.StubServer;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.my.m.user.UserManager;
import com.my.ui.m.IncomeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs of NewMainActivity (the main screen when code_name is "baicai"), started directly. */
@RunWith(RobolectricTestRunner.class)
public class NewMainTabsTest {

    private NewMainActivity mMain;
    private CouponTabListFragment mHome;

    @Before
    public void start() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The account manager is released before the activity starts so the app begins with no
        // user, which rebateHeaderAndMessagesNeedLogin relies on.
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).release();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class);
        mMain = Robolectric.buildActivity(NewMainActivity.class, intent).setup().visible().get();
        // the home tab shows first: its tabs from the server, then the home page's goods
        mHome = (CouponTabListFragment) mMain.getSupportFragmentManager().findFragmentByTag("tab0");
        // The pager adapter is set only once the tab list has arrived. Waiting for goods on page 0
        // also makes sure the home page's first load came back.
        assertTrue(idleUntil(() -> mHome.getViewPager().getAdapter() != null
                && ((GoodsFragment) mHome.getFragment(0)).getItemCounts() > 0));
    }

    @After
    public void logout() {
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).release();
        UserManager.getInstance().logout();
        AlibcLogin.getInstance().logout(null, null);
    }

    /** Idles until done (at most ~16 s). */
    private static boolean idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each round idles 20 ms of looper time, delivering posted results, and sleeps 20 ms of
        // real time for background threads. The condition is checked once more after the loop, so
        // a last-round success is still returned.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.call();
    }

    @Test
    public void homeBuildsItsModulesAndOneTabPerCategory() throws Exception {
        // the home page: banner, entrance grid, the entrylist modules (12, 13), recommend title, goods
        GoodsFragment homePage = (GoodsFragment) mHome.getFragment(0);
        // The modules are read straight from the adapter's mModules field.
        List<RVModule<?>> modules = ((RVBaseAdapter) homePage.getRecyclerView().getAdapter()).mModules;
        // Position is checked as well as type, so a reordering of the home modules fails here.
        assertTrue(modules.get(0) instanceof BannerModule && modules.get(1) instanceof EntranceGridModule
                && modules.get(2) instanceof EntryModule && modules.get(3) instanceof EntryModule
                && modules.get(4) instanceof RecommendTitleModule);
        // The stub data gives the entrance grid 10 entries.
        assertEquals(10, modules.get(1).getDatas().size());
        // The home page's goods are loaded with classify_id 8.
        assertEquals("8", homePage.getLoadParam().getParams().get("classify_id"));

        // 精选 (the home page), then home.json: 女装 美妆 美食 母婴 居家 数码; 美妆 loads classify_id 3 once selected
        TabLayout tabs = mHome.getTabLayout();
        // Seven tabs: the home page plus six categories.
        assertEquals(7, tabs.getTabCount());
        assertEquals(mMain.getString(R.string.fragment_home), tabs.getTabAt(0).getText().toString());
        assertEquals("美妆", tabs.getTabAt(2).getText().toString());
        final GoodsFragment beauty = (GoodsFragment) mHome.getFragment(2);
        // A category page has no load param until its tab is selected, so it has not loaded yet.
        assertNull(beauty.getLoadParam());
        tabs.getTabAt(2).select();
        assertTrue(idleUntil(() -> beauty.getItemCounts() > 0));
        assertEquals("3", beauty.getLoadParam().getParams().get("classify_id"));
        assertEquals("home_tab", beauty.getLoadParam().getParams().get("from_where"));
    }

    @Test
    public void classificationOpensGoodsAndRetriesAfterAFailedLoad() throws Exception {
        // Clicking the bottom tab is what creates the tab1 fragment that the next line looks up.
        mMain.findViewById(R.id.new_main_tab_class).performClick();
        final ClassificationFragment page = (ClassificationFragment) mMain.getSupportFragmentManager().findFragmentByTag("tab1");
        final GridView grid = (GridView) page.getView().findViewById(R.id.activity_classification_contentview);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals("女装", ((ClassificationBean) grid.getAdapter().getItem(0)).getName());
        // getChildAt(0) needs a laid-out grid, which is available because setUp made the activity
        // visible.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(mMain).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("女装", opened.getStringExtra("word"));
        assertEquals("classification", opened.getStringExtra("fromwhere"));

        // what GoodsManager reports for a failed load: the retry view; a tap on it loads again
        page.mGoodsResultListener.loadClassification(GoodsManager.LOAD_FAIL, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        final View retry = page.getView().findViewById(R.id.fragment_classification_notice);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The old adapter is kept so the wait below can tell that the retry produced a new
        // adapter.
        final Object oldAdapter = grid.getAdapter();
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(idleUntil(() -> grid.getAdapter() != oldAdapter));
        // A successful reload fills the grid with 10 categories.
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void rebateHeaderAndMessagesNeedLogin() throws Exception {
        mMain.findViewById(R.id.new_main_tab_rebate).performClick();
        View page = mMain.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        // This is the first page of the rebate tab's pager, watched again after login.
        final RebateDetailFragment waiting = (RebateDetailFragment) ((RebateTabFragment) mMain.getSupportFragmentManager().findFragmentByTag("tab2")).getFragment(0);
        assertTrue(idleUntil(() -> waiting.getLoadParam() != null));   // loaded with no user
        ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        String loginFirst = mMain.getString(R.string.fragment_myaccount_loginfirst);
        // Both the total header and the apply layout should show the login-first toast and start
        // nothing; the toast is reset each time so the latest toast comes from this tap.
        for (View tap : new View[]{page.findViewById(R.id.fragment_rebate_tab_total_header),
                page.findViewById(R.id.layout_rebate_applylayout)}) {
            ShadowToast.reset();
            tap.performClick();
            assertEquals(loginFirst, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(mMain).getNextStartedActivity());
        }
        ShadowToast.reset();
        // The menu item is performed through the toolbar's menu, since it is an action and not a
        // view.
        menu.performIdentifierAction(R.id.base, 0);
        assertEquals(loginFirst, ShadowToast.getTextOfLatestToast());

        // log in on the account tab; it loads the income, which the rebate header shows when shown again
        mMain.findViewById(R.id.new_main_tab_account).performClick();
        // The waiter is registered before the login click so the income broadcast cannot be
        // missed.
        BroadcastWaiter income = new BroadcastWaiter(mMain, IncomeLoader.getInstance(mMain).getAction());
        mMain.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        // (idled in steps: the wait dialog's animation never lets the looper go idle)
        assertTrue(idleUntil(() -> !income.received().isEmpty()));
        income.unregister();
        mMain.findViewById(R.id.new_main_tab_rebate).performClick();
        // (7) its tabs now load the user's records
        final String userId = CouponAccountManager.getInstance(mMain).getCouponUser().getUser_id();
        // This polls until the page's load param carries the logged-in user's id, which shows the
        // page reloaded after login.
        assertTrue(idleUntil(() -> userId.equals(waiting.getLoadParam().getParams().get("user_id"))));
        // The header shows the income snapshot's fl money with 元 appended.
        assertEquals(IncomeLoader.getInstance(mMain).getMemorySnapshot().getFlMoney() + "元",
                ((TextView) page.findViewById(R.id.fragment_rebate_tab_total_header_value)).getText().toString());
        page.findViewById(R.id.fragment_rebate_tab_total_header).performClick();
        assertEquals(IncomeListActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.base, 0);
        // With a user logged in, the same menu item opens the conversation screen instead of the
        // toast.
        assertEquals(ConversationActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    /** 6, 17: the home tabs' view goes while a page load waits, and comes back with its tabs. */
    @Test
    public void homeTabsComeBackWithTheirView() throws Exception {
        FragmentManager fm = mMain.getSupportFragmentManager();
        // Selecting the third tab starts a page load. Detaching while it waits drops the view, 600
        // ms lets the load answer with no view, and reattaching must rebuild all seven tabs.
        mHome.getTabLayout().getTabAt(2).select();
        fm.beginTransaction().detach(mHome).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        fm.beginTransaction().attach(mHome).commitNow();
        assertTrue(idleUntil(() -> mHome.getTabLayout().getTabCount() == 7));
    }


    /** 13, 28, 31: the rebate pages' receivers go with their view and come back with the next one. */
    @Test
    public void rebateReceiversFollowTheirViews() throws Exception {
        mMain.findViewById(R.id.new_main_tab_rebate).performClick();
        FragmentManager fm = mMain.getSupportFragmentManager();
        RebateTabFragment tab = (RebateTabFragment) fm.findFragmentByTag("tab2");
        // A separate RebateFragment is added beside the rebate tab so both kinds of page are
        // covered.
        RebateFragment page = new RebateFragment();
        fm.beginTransaction().add(R.id.new_main_content, page).commitNow();
        RebateDetailFragment rows = (RebateDetailFragment) page.getFragment(0);
        // The test waits for the detail page's view, because its receiver is tied to that view.
        assertTrue(idleUntil(() -> rows.getView() != null));
        // The receivers are captured before detaching, so the same instances are counted after
        // reattaching.
        BroadcastReceiver[] receivers = {tab.mAccountBr, page.mAccountBr, rows.mBroadcastReceiver};
        fm.beginTransaction().detach(tab).detach(page).commitNow();
        // Detaching the views unregisters the detail page's receiver.
        assertEquals(0, BroadcastWaiter.registered(rows.mBroadcastReceiver));
        fm.beginTransaction().attach(tab).attach(page).commitNow();
        for (BroadcastReceiver receiver : receivers) {
            // Exactly one registration each, so reattaching neither misses a receiver nor
            // registers it twice.
            assertEquals(1, BroadcastWaiter.registered(receiver));
        }
    }

    /** 19: without the entrylist setting the home page still starts. */
    @Test
    public void homePageStartsWithoutEntryList() throws Exception {
        // Config's constructor is private and its instance sits in the static mConfig field, so
        // reflection builds one over a wrapped context.
        Constructor<Config> make = Config.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        Field config = Config.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        config.set(null, make.newInstance(new ContextWrapper(mMain.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;   // its package has no config_ strings
            }

            @Override
            public String getPackageName() {
                return "no.settings";
            }
        }));
        try {
            // The home page is built while the substitute Config is in place.
            HomeFragment home = new HomeFragment();
            mMain.getSupportFragmentManager().beginTransaction().add(R.id.new_main_content, home).commitNow();
            assertNotNull(home.getView());
        } finally {
            // The static field is cleared in finally, so the substitute instance is not left
            // behind even when the assertion fails.
            config.set(null, null);
        }
    }
}
