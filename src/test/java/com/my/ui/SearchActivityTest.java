/*
 * Drives the search screen and the rebate tabs under Robolectric against StubServer. Each search
 * test registers a BroadcastWaiter for the goods loader's action before the screen is built, so
 * that no load broadcast is missed. The tests then type a word, wait for the load and read the
 * texts the list shows. The helpers search, await, end and last chain in that order: search types
 * and clicks, await waits for one load broadcast, end scrolls to the bottom and collects the
 * texts, and last picks the final one.
 */
package com.my.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.lf.coupon.R;
import com.lf.coupon.activity.AccountScreensTest;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.fragment.GoodsFilterFragment;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.fragment.GoodsSortFragment;
import com.lf.coupon.fragment.RebateDetailFragment;
import com.lf.coupon.fragment.RebateFragment;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.account.CouponAccountManagerTest;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.stubserver.StubServer;
import com.my.coupon.MainTabsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: a typed word lists the goods matching it, a new word too (with the footer and the drawer's filter); an empty box only hints. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typedWordListsMatchingGoodsAndEmptyWordOnlyHints() throws Exception {
        // Each test starts the server itself, so every test can run on its own.
        StubServer.start(StubServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        // The waiter is registered before the activity is built, so the first load's broadcast is
        // caught too.
        BroadcastWaiter loads = new BroadcastWaiter(app, NewGoodsSortFenyeLoader.getInstance(app).getAction());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        EditText edit = (EditText) activity.findViewById(R.id.search_edit);

        // A word of spaces counts as empty: the test expects only the hint toast, and the results
        // area stays GONE.
        edit.setText("  ");
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(app.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.search_content).getVisibility());

        edit.setText("裤");
        // This searches from the keyboard's search action rather than the button, so that path is
        // covered too.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent load = loads.await();
        // Idling the main looper lets the loaded page reach the fragment before its items are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        loads.unregister();
        // Exactly one load came, so the single search did not also trigger a second load.
        assertEquals(1, loads.received().size());
        assertEquals("裤", load.getStringExtra("word"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_content).getVisibility());
        GoodsFragment goods = (GoodsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // the goods with coupons (the list asks for has_coupon) whose names hold the word
        assertEquals(6, goods.getItemCounts());
        for (int i = 0; i < goods.getItemCounts(); i++) {
            assertTrue(((GoodsBean) goods.getItem(i)).getGoods_name().contains("裤"));
        }
        // The loader is a per-application singleton; releasing it keeps its results out of the
        // next test.
        NewGoodsSortFenyeLoader.getInstance(app).release();
    }

    /** One screen, new words: each lists its goods with the footer and pages to its end; 有券 off holds for the next word. */
    @Test
    public void newWordsKeepTheFooterAndTheDrawersFilter() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        BroadcastWaiter loads = new BroadcastWaiter(app, NewGoodsSortFenyeLoader.getInstance(app).getAction());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // The list id comes from the com.lf.base library's R, not the app's, because that list
        // belongs to the base library's paged list layout.
        RecyclerView list = (RecyclerView) activity.findViewById(com.lf.base.R.id.simple_fenye_list);

        // A word with no goods leaves only the empty text in the list.
        assertEquals(Arrays.asList("暂无数据"), search(activity, loads, "电饭煲"));
        // A trailing loading footer means the first page came back full, so there is more to page
        // in.
        assertEquals("正在加载…", last(search(activity, loads, "旗舰店")));   // a full page
        list.scrollToPosition(0);
        AppStart.idle(200);
        // Scrolling from the top to the last item brings the footer into view, which should start
        // the next page load that the await below catches.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.idle(1000);
        await(loads);
        // After the second page the adapter holds 23 items, counting the footer row, and the
        // footer now says there is no more.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("没有更多了", last(end(list)));
        // This word's goods fit on one page, so the footer reads no-more straight away, without a
        // scroll.
        assertEquals("没有更多了", last(search(activity, loads, "裤")));
        // Searching the empty word again after full pages checks that the earlier rows are gone.
        assertEquals(Arrays.asList("暂无数据"), search(activity, loads, "电饭煲"));

        activity.findViewById(R.id.fragment_search_sort_filter_layout).performClick();
        GridView service = (GridView) activity.findViewById(R.id.sale_service);
        // getView builds the grid cell for position 3 so that performItemClick has a view to pass;
        // per the note, this click turns the coupon filter off.
        service.performItemClick(service.getAdapter().getView(3, null, service), 3, 0);   // 有券 off
        activity.findViewById(R.id.filter_sure).performClick();
        // Confirming the drawer reloads the list at once, with has_coupon sent as "false".
        assertEquals("false", await(loads).getStringExtra("has_coupon"));
        // The next word must still go out without the coupon filter, so a goods name it lists
        // should appear and the list should end with the no-more footer.
        List<String> texts = search(activity, loads, "儿童");
        assertTrue(texts.contains("儿童益智积木拼装玩具大颗粒"));
        assertEquals("没有更多了", last(texts));
        loads.unregister();
        NewGoodsSortFenyeLoader.getInstance(app).release();
    }

    /** A rebate tab made again by the pager (as after going to apply and back) shows its rows or its empty text. */
    @Test
    public void rebateTabsMadeAgainShowRowsOrEmptyText() throws Exception {
        // The first two statements give this user one applied order, "123456789", before the
        // rebate screen opens.
        CouponAccountManagerTest.loginAs("stub_open_id_50005");
        AccountScreensTest.applyFor(AccountScreensTest.open(ApplyRebateActivity.class, null, null), "123456789");
        FragmentActivity rebate = AccountScreensTest.openRebate();
        RebateFragment page = (RebateFragment) rebate.getSupportFragmentManager().findFragmentById(R.id.base_fragment_title_content);
        List<List<String>> tabs = new ArrayList<>();
        // Visiting tab 2, then 0, then 2 makes the pager drop page 2 and build it again, so the
        // third pass reads a remade page.
        for (int tab : new int[]{2, 0, 2}) {   // each page leaves the pager when the other is shown
            BroadcastWaiter loads = new BroadcastWaiter(rebate, RebateRecordFenYeLoader.getInstance(rebate).getAction());
            page.getViewPager().setCurrentItem(tab);
            AppStart.idle(500);
            // Only on the first visit to tab 2, after its load, an order is applied from the
            // screen the apply row starts, like going to apply and coming back.
            if (tab == 2 && tabs.isEmpty()) {
                await(loads);
                rebate.findViewById(R.id.layout_rebate_applylayout).performClick();
                Activity apply = AccountScreensTest.open(ApplyRebateActivity.class, shadowOf(rebate).getNextStartedActivity(), null);
                AccountScreensTest.applyFor(apply, "20240610500001");
                apply.finish();
            }
            // The waiter is unregistered on every pass, because a new one is made for each tab.
            loads.unregister();
            RecyclerView list = ((RebateDetailFragment) page.getFragment(tab)).getRecyclerView();
            tabs.add(AppStart.texts(list, new ArrayList<String>()));
        }
        // Index 1 holds tab 0's texts; that tab has no rows here, so it shows the empty text.
        assertTrue(tabs.get(1).contains("还没有返利订单"));
        // Index 2 is the remade tab 2: it still shows the first order and ends with the no-more
        // footer.
        assertTrue(tabs.get(2).containsAll(Arrays.asList("123456789", "没有更多了")));
    }

    /** Location asked for, the screen closed before and after the location starts: no receiver stays, nothing runs late. */
    @Test
    public void closedSearchKeepsNoReceiver() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // Location permission is granted so that the refresh click asks for a location instead of
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A wait of 0 closes the screen before the location starts; 1500 ms closes it after it has
        // started.
        for (int wait : new int[]{0, 1500}) {
            ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup().visible();
            screen.get().findViewById(R.id.refresh_location).performClick();
            if (wait > 0) AppStart.idle(wait);
            screen.pause().stop().destroy();
            // The extra 1.5 s gives any late callback time to run after destroy.
            AppStart.idle(1500);
            // The sort and filter fragments must together leave zero registered receivers.
            assertEquals(0, MainTabsTest.receivers(GoodsSortFragment.class) + MainTabsTest.receivers(GoodsFilterFragment.class));
        }
    }

    /** Searches the word; the texts at the end of the list once its goods came. */
    private static List<String> search(SearchActivity activity, BroadcastWaiter loads, String word) throws Exception {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(word);
        // The button path is used, and the loaded word is checked so that a broadcast from an
        // earlier search cannot pass for this one.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(word, await(loads).getStringExtra("word"));
        return end((RecyclerView) activity.findViewById(com.lf.base.R.id.simple_fenye_list));
    }

    /**
     * Fails the test when the waiter returns null, then clears what it received so earlier
     * broadcasts are not counted again.
     */
    private static Intent await(BroadcastWaiter loads) throws Exception {
        Intent load = loads.await();
        assertNotNull(load);
        loads.received().clear();
        // The 200 ms idle lets the list bind the loaded rows before anyone reads them.
        AppStart.idle(200);
        return load;
    }

    /** The texts at the end of the list. */
    private static List<String> end(RecyclerView list) throws Exception {
        // Scrolling to the last position binds the footer row, so its text is among the collected
        // texts.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.idle(200);
        return AppStart.texts(list, new ArrayList<String>());
    }

    private static String last(List<String> texts) {
        // An empty list gives index -1 here, which throws.
        return texts.get(texts.size() - 1);
    }
}
