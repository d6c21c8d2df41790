package com.lf.coupon.logic.goods;

import android.app.Application;
import android.content.Intent;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** NewGoodsSortFenyeLoader keeps the goods the search sends and drops those with a negative coupons_money. */
@RunWith(RobolectricTestRunner.class)
public class NewGoodsSortFenyeLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void release() {
        NewGoodsSortFenyeLoader.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    @Test
    public void negativeCouponIsDropped() throws Exception {
        NewGoodsSortFenyeLoader loader = NewGoodsSortFenyeLoader.getInstance(RuntimeEnvironment.getApplication());
        JSONObject bad = new JSONObject("{\"goods_id\":\"1\",\"goods_name\":\"a\",\"coupons_money\":-3.5,"
                + "\"cut_money\":10,\"goods_price\":6.5,\"coupons_denomination\":\"满5元减10元\",\"from_where\":\"\"}");
        assertNull(loader.onParseBean(bad));
        JSONObject good = new JSONObject(bad.toString().replace("-3.5", "0"));
        GoodsBean bean = loader.onParseBean(good);
        assertNotNull(bean);
        assertEquals("1", bean.getGoods_id());
        assertEquals(10.0, bean.getCut_money(), 0.001);
    }

    @Test
    public void searchPageFromServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewGoodsSortFenyeLoader loader = NewGoodsSortFenyeLoader.getInstance(app);
        BroadcastWaiter waiter = new BroadcastWaiter(app, loader.getAction());
        LoadParam param = new LoadParam();
        param.addParams("classify_id", "1");
        param.addParams("from_where", "main");
        loader.loadResource(param);
        Intent intent = waiter.await();
        waiter.unregister();

        assertNotNull(intent);
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        assertEquals("1", intent.getStringExtra("classify_id"));
        // read back with an equal LoadParam, as the receivers do
        LoadParam same = new LoadParam();
        same.addParams("from_where", "main");
        same.addParams("classify_id", "1");
        ArrayList<GoodsBean> goods = loader.get(same);
        assertFalse(goods.isEmpty());
        for (GoodsBean bean : goods) {
            assertTrue(bean.getCut_money() > 0);          // has_coupon=true from GoodsTaskUrl
            assertTrue(bean.getCoupons_money() >= 0);
            assertEquals("main", bean.getFrom_where());
        }
        assertTrue(loader.isReachBottom(same));
    }
}
