/*
 * Opens GoodsActivity from a deep link or from extras against the stub server and reads each list
 * request from the paging loader's broadcast, caught by a BroadcastWaiter. nextLoad waits for the
 * broadcast, clears what was recorded and idles the looper so the list shows the answer before it
 * is asserted. The first test walks the sort bar, the filter drawer, reset, paging to the end and
 * the search item. The second checks how the fromwhere extra picks the adzone and whether the
 * drawer and the newer sort names are used. setUp registers the waiter before any activity starts
 * so the first load is caught, and tearDown releases the shared loader.
 */
package com.lf.coupon.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.stubserver.StubServer;
import com.my.ui.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the goods list (GoodsActivity) from a link or extras: its params, sort bar, filter drawer, search item, paging. */
@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {
    /**
     * The price layout is listed twice because one click sorts ascending and the next descending.
     * Both tests pair their expected sort arrays with this array by index, so its order and length
     * must match them.
     */
    private static final int[] SORTS = {R.id.fragment_search_sort_sale_layout,
            R.id.fragment_search_sort_higncouponprice_layout, R.id.fragment_search_sort_price_layout,
            R.id.fragment_search_sort_price_layout, R.id.fragment_search_sort_total_layout};

    private Application mApp;
    private BroadcastWaiter mLoads;

    @Before
    public void setUp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        mApp = RuntimeEnvironment.getApplication();
        // The waiter is registered before any activity is built, so the load an activity starts in
        // setup is already recorded.
        mLoads = new BroadcastWaiter(mApp, NewGoodsSortFenyeLoader.getInstance(mApp).getAction());
    }

    @After
    public void tearDown() {
        mLoads.unregister();
        NewGoodsSortFenyeLoader.getInstance(mApp).release();
    }

    /** The params of the list request that answers next. */
    private Intent nextLoad() throws Exception {
        Intent load = mLoads.await();
        assertNotNull(load);
        // Clearing the records makes the next call wait for a new broadcast instead of returning
        // this one again.
        mLoads.received().clear();
        // Idling lets the list fragment handle the same answer, so item counts read right after
        // reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        return load;
    }

    private static void click(GoodsActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void chip(GoodsActivity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // The item view is built from the grid's adapter and passed in, so the item-click listener
        // runs as it would for a tap, even without laid-out children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private static GoodsFragment list(GoodsActivity activity) {
        return (GoodsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void linkListSortsFiltersPagesAndOpensSearch() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("androidcouponlist://{\"data\":[{\"title\":"
                + "\"%E5%85%A8%E9%83%A8\",\"sort\":\"total_sales_des\",\"fromwhere\":\"banner\"}]}"));
        // The link's scheme has to resolve to GoodsActivity through the manifest, and this is
        // checked before the activity is built.
        assertEquals(GoodsActivity.class.getName(), mApp.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, link).setup().visible().get();
        Intent load = nextLoad();
        assertEquals("全部", activity.getSupportActionBar().getTitle());
        assertEquals("total_sales_des", load.getStringExtra("sort"));
        // A link with fromwhere set to banner sends the entry adzone string resource.
        assertEquals(mApp.getString(R.string.ali_pid_entry), load.getStringExtra("adzone_id"));
        // The stub server's first page holds 20 goods.
        assertEquals(20, list(activity).getItemCounts());

        // sort bar: sales, coupon, price up, price down, total
        String[] sorts = {"total_sales_des", "tk_total_sales_des", "price_asc", "price_des", ""};
        // Each click issues a new request. At i = 2 and i = 3 the same layout is clicked twice,
        // giving price_asc and then price_des, and the final total sort sends an empty string.
        for (int i = 0; i < SORTS.length; i++) {
            click(activity, SORTS[i]);
            assertEquals(sorts[i], nextLoad().getStringExtra("sort"));
        }

        // filter drawer: 包邮 (有券 is on already), 24~285, 浙江
        click(activity, R.id.fragment_search_sort_filter_layout);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.draw);
        // The drawer opens with an animation. A second of looper time runs its scheduled steps,
        // and the settle call plus a final idle leave it fully open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the settle step of the next frame (no frames are drawn here)
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // Positions index each grid's adapter: the first sale-service chip, the second price range
        // and the second city. The extras checked below show what they select.
        chip(activity, R.id.sale_service, 0);
        chip(activity, R.id.price_select, 1);
        chip(activity, R.id.cur_city_grid, 1);
        click(activity, R.id.filter_sure);
        load = nextLoad();
        // The filter extras are the strings "true" and "false", not booleans.
        assertEquals("true", load.getStringExtra("need_free_shipment"));
        assertEquals("true", load.getStringExtra("has_coupon"));
        assertEquals("24", load.getStringExtra("start_price"));
        assertEquals("285", load.getStringExtra("end_price"));
        assertEquals("浙江", load.getStringExtra("itemloc"));
        // The stub server returns 11 goods for this filter.
        assertEquals(11, list(activity).getItemCounts());

        // reset clears every choice
        click(activity, R.id.filter_reset);
        click(activity, R.id.filter_sure);
        load = nextLoad();
        // has_coupon turns false here, so reset also clears the coupon choice that was on from the
        // start.
        assertEquals("false", load.getStringExtra("has_coupon"));
        assertEquals("", load.getStringExtra("itemloc"));

        // scrolling to the end pages through all 50 goods
        RecyclerView recycler = (RecyclerView) activity.findViewById(com.lf.base.R.id.simple_fenye_list);
        // At most six scroll rounds, stopping once 50 goods are shown. Each scroll to the last
        // item asks for the next page, and nextLoad waits for its answer. If the list stalls, the
        // bound ends the loop and the assertion below fails.
        for (int i = 0; i < 6 && list(activity).getItemCounts() < 50; i++) {
            recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            nextLoad();
        }
        assertEquals(50, list(activity).getItemCounts());

        click(activity, R.id.base); // the menu's search item
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extrasPickTheAdzoneAndClassifyListsUseTheirSortNames() throws Exception {
        // a category tile (ClassModule): word and classification
        Intent tile = new Intent(mApp, GoodsActivity.class).putExtra("title", "女装").putExtra("word", "女装")
                .putExtra("fromwhere", "classification");
        // This activity is not kept; only the load it starts is checked.
        Robolectric.buildActivity(GoodsActivity.class, tile).setup();
        Intent load = nextLoad();
        assertEquals("女装", load.getStringExtra("word"));
        assertEquals(mApp.getString(R.string.ali_pid_classify), load.getStringExtra("adzone_id"));

        // a clipboard search of a category: no coupon filter, no adzone, no filter drawer, old sort names
        Intent clip = new Intent(mApp, GoodsActivity.class).putExtra("title", "大额券").putExtra("classify_id", "91")
                .putExtra("fromwhere", mApp.getString(R.string.statistics_clipboard_search));
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, clip).setup().visible().get();
        load = nextLoad();
        assertEquals("false", load.getStringExtra("has_coupon"));
        assertFalse(load.hasExtra("adzone_id"));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_search_sort_filter_layout).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) activity.findViewById(R.id.draw)).getDrawerLockMode(Gravity.RIGHT));
        // In this mode the total sort sends no sort extra at all (null), where the link list sends
        // an empty string.
        String[] sorts = {"sale", "highpricecoupon", "lowgoodprice", "highgoodprice", null};
        for (int i = 0; i < SORTS.length; i++) {
            click(activity, SORTS[i]);
            assertEquals(sorts[i], nextLoad().getStringExtra("sort"));
        }

        // no title: an empty one
        Intent untitled = new Intent(mApp, GoodsActivity.class).putExtra("word", "女装");
        // Only word is given, so the action bar title falls back to an empty string.
        assertEquals("", Robolectric.buildActivity(GoodsActivity.class, untitled).setup().get().getSupportActionBar().getTitle());
    }
}
