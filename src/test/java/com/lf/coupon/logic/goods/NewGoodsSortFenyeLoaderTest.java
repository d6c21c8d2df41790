/*
 * Tests call NewGoodsSortFenyeLoader.onParseBean directly on hand-built JSON objects, so no
 * request goes out. The loader comes from getInstance and is released after each test. A bean with
 * a negative coupons_money must come back null, and the same bean with zero must parse with its
 * fields read.
 */
package com.lf.coupon.logic.goods;

import com.lf.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** NewGoodsSortFenyeLoader drops the goods with a negative coupons_money. */
@RunWith(RobolectricTestRunner.class)
public class NewGoodsSortFenyeLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void release() {
        // Releasing the loader after each test keeps its state from reaching the next one.
        NewGoodsSortFenyeLoader.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    @Test
    public void negativeCouponIsDropped() throws Exception {
        NewGoodsSortFenyeLoader loader = NewGoodsSortFenyeLoader.getInstance(RuntimeEnvironment.getApplication());
        JSONObject bad = new JSONObject("{\"goods_id\":\"1\",\"goods_name\":\"a\",\"coupons_money\":-3.5,"
                + "\"cut_money\":10,\"goods_price\":6.5,\"coupons_denomination\":\"满5元减10元\",\"from_where\":\"\"}");
        assertNull(loader.onParseBean(bad));
        // Only coupons_money changes here, from -3.5 to 0. Zero is not negative, so the bean must
        // be kept.
        JSONObject good = new JSONObject(bad.toString().replace("-3.5", "0"));
        GoodsBean bean = loader.onParseBean(good);
        assertNotNull(bean);
        assertEquals("1", bean.getGoods_id());
        // cut_money is 10 in the JSON and is read back as the double 10.0.
        assertEquals(10.0, bean.getCut_money(), 0.001);
    }
}
