/*
 * Drives paging of NewGoodsSortFenyeLoader against the stub server. Each loadResource fetches the
 * next page for a LoadParam, and LoaderTestSupport waits for the loader's broadcast action.
 * Results are stored per LoadParam by equality in one growing list, which refresh refills in
 * place. tearDown stops the support and releases the singleton loader, so each test starts empty.
 * CouponOnlyLoader shows that items dropped by onParseBean do not decide where paging ends.
 */
package com.lf.controler.tools.download.helper;

import android.content.Intent;

import com.lf.app.App;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Paged loading through NewGoodsSortFenyeLoader against the stub server's /taobao/search.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FenYeMapLoader2Test {
    private NewGoodsSortFenyeLoader mLoader;
    private LoaderTestSupport mSupport;

    @Before
    public void setUp() throws Exception {
        mLoader = NewGoodsSortFenyeLoader.getInstance(App.mContext);
        // Listens for the loader's own action; one is made per test and stopped in tearDown.
        mSupport = new LoaderTestSupport(mLoader.getAction());
    }

    @After
    public void tearDown() {
        mSupport.stop();
        mLoader.release();
    }

    private static LoadParam allGoods() {
        LoadParam param = new LoadParam();
        param.addParams("has_coupon", "false");
        param.addParams("from_where", "test");
        return param;
    }

    @Test
    public void pagesToTheBottomThenRefreshStartsAgain() throws Exception {
        LoadParam param = allGoods();
        ArrayList<Integer> sizes = new ArrayList<>();
        while (!mLoader.isReachBottom(param)) {
            mLoader.loadResource(param);
            assertEquals(NetLoader.EnumLoadingStatus.Loading, mLoader.getLoadingStatus(param));
            // A call while Loading sends nothing, so each round has exactly one broadcast to
            // await.
            mLoader.loadResource(param); // a second call while loading sends nothing
            Intent intent = mSupport.await();
            assertTrue(intent.getBooleanExtra("baseloader_status", false));
            sizes.add(mLoader.get(param).size());
            // Guards the loop: more than nine pages fails instead of running on.
            assertTrue(sizes.size() < 10);
        }
        // full pages of 20, then a short one
        assertTrue(sizes.size() >= 2);
        for (int i = 0; i < sizes.size() - 1; i++) {
            // Each full page adds 20, so after page i the size is 20 * (i + 1), e.g. 60 after the
            // third page.
            assertEquals(20 * (i + 1), (int) sizes.get(i));
        }
        int total = sizes.get(sizes.size() - 1);
        // The last page added fewer than 20 items, which is what set the bottom.
        assertTrue(total - sizes.get(sizes.size() - 2) < 20);

        // at the bottom a load only repeats the broadcast
        mLoader.loadResource(param);
        // At the bottom a load only resends a successful broadcast and leaves the size unchanged.
        assertTrue(mSupport.await().getBooleanExtra("baseloader_status", false));
        assertEquals(total, mLoader.get(param).size());

        // refresh: the first page replaces the list, in the same list object
        ArrayList<GoodsBean> list = mLoader.get(param);
        mLoader.refreshResource(param);
        mSupport.await();
        // Refresh clears and refills the same list object, so holders of the old reference see the
        // new first page of 20.
        assertSame(list, mLoader.get(param));
        assertEquals(20, list.size());
        assertFalse(mLoader.isReachBottom(param));
    }

    @Test
    public void resultsAreReadBackByAnEqualParam() throws Exception {
        LoadParam param = allGoods();
        mLoader.loadResource(param);
        Intent intent = mSupport.await();
        // every request param comes back as a String extra
        assertEquals("false", intent.getStringExtra("has_coupon"));
        assertEquals("test", intent.getStringExtra("from_where"));

        LoadParam equal = new LoadParam();
        equal.addParams("from_where", "test");
        equal.addParams("has_coupon", "false");
        // Params are equal regardless of the order they were added in, so either finds the same
        // stored list.
        assertEquals(param, equal);
        assertSame(mLoader.get(param), mLoader.get(equal));
        for (GoodsBean bean : mLoader.get(equal)) {
            assertEquals("test", bean.getFrom_where());
        }
        assertEquals(NetLoader.EnumLoadingStatus.LoadSuccess, mLoader.getLoadingStatus(equal));

        // the loader kept a copy: changing the caller's param later moves nothing
        param.addParams("from_where", "other");
        assertEquals(20, mLoader.get(equal).size());
        assertEquals(0, mLoader.get(param).size());
        assertEquals(NetLoader.EnumLoadingStatus.UnLoad, mLoader.getLoadingStatus(param));

        // Releasing one param empties only its entry.
        mLoader.release(equal);
        assertEquals(0, mLoader.get(equal).size());
    }

    @Test
    public void rawAndEncodedWordsFindTheSameGoods() throws Exception {
        LoadParam raw = allGoods();
        raw.addParams("word", "连衣裙");
        LoadParam encoded = allGoods();
        // The encoded word must return the same number of goods as the raw one.
        encoded.addParams("word", URLEncoder.encode("连衣裙", "utf-8"));
        mLoader.loadResource(raw);
        mSupport.await();
        mLoader.loadResource(encoded);
        mSupport.await();
        assertTrue(mLoader.get(raw).size() > 0);
        assertEquals(mLoader.get(raw).size(), mLoader.get(encoded).size());
    }

    /** Keeps only goods that have a coupon: the bottom still goes by the page the server sent. */
    static class CouponOnlyLoader extends FenYeMapLoader2<String> {
        CouponOnlyLoader() {
            super(App.mContext);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            // A simple task aimed at the same stub search endpoint as the goods loader.
            task.mIsSimple = true;
            task.mUrl = LocalConsts.HOST + "/taobao/search.json";
            return task;
        }

        @Override
        public String onParseBean(JSONObject json) {
            // Returning null for items with istk set drops them from the list.
            return json.optBoolean("istk") ? null : json.optString("goods_id");
        }
    }

    @Test
    public void droppedItemsDoNotEndThePaging() throws Exception {
        CouponOnlyLoader loader = new CouponOnlyLoader();
        LoaderTestSupport support = new LoaderTestSupport(loader.getAction());
        LoadParam param = new LoadParam();
        loader.loadResource(param);
        support.await();
        support.stop();
        // Fewer than 20 items were kept, but the server sent a full page, so the bottom is not
        // reached.
        assertTrue(loader.get().size() < 20);
        assertFalse(loader.isReachBottom(param));
        // get() without a param gives the same list as an empty LoadParam.
        assertSame(loader.get(param), loader.get());
    }
}
