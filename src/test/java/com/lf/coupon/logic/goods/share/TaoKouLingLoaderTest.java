/*
 * Tests post share parameters to TaoKouLingLoader through the stub server and read the token from
 * getTKL() once the loader's broadcast arrives. The helper load reuses the loader from getInstance
 * on every call, so each result is read right after its own broadcast. The checks are that a token
 * has the expected shape, that different links give different tokens and that a repeated link
 * gives the same token again.
 */
package com.lf.coupon.logic.goods.share;

import android.app.Application;
import android.content.Intent;

import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** TaoKouLingLoader reads the token the countersign URL makes from the posted link. */
@RunWith(RobolectricTestRunner.class)
public class TaoKouLingLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * One request per call: register a waiter, post the parameters, wait for the broadcast, check
     * that it echoes the url, then return the token now held by the loader.
     */
    private String load(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaoKouLingLoader loader = TaoKouLingLoader.getInstance(app);
        BroadcastWaiter waiter = new BroadcastWaiter(app, loader.getAction());
        HashMap<String, String> params = new HashMap<>();
        // The text value is passed already percent-encoded, as it is sent.
        params.put("text", "%E8%BF%9E%E8%A1%A3%E8%A3%99");
        params.put("url", url);
        params.put("goods_id", "1001");
        params.put("user_id", "");
        params.put("from_where", "main");
        loader.loadWithParams(params);
        Intent intent = waiter.await();
        waiter.unregister();
        assertNotNull(intent);
        // the receiver in AliSdkWebViewProxyActivity matches its request by the "url" extra
        assertEquals(url, intent.getStringExtra("url"));
        return loader.getTKL();
    }

    @Test
    public void readsToken() throws Exception {
        String url1 = "http://127.0.0.1:8765/page/coupon.html?id=1001";
        String url2 = "http://127.0.0.1:8765/page/coupon.html?id=1002";
        String token1 = load(url1);
        assertNotNull(token1);
        // The token must be one or more word characters between two ￥ signs. Passing the token as
        // the message prints it if the match fails.
        assertTrue(token1, token1.matches("￥\\w+￥"));
        String token2 = load(url2);
        // A different url must not give back the token of the previous call.
        assertNotEquals(token1, token2);
        // the same link gives the same token again
        assertEquals(token1, load(url1));
    }
}
