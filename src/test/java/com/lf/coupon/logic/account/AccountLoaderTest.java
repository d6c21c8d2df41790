/*
 * Logs in through AccountLoader against the stub server. login builds a loader for a given
 * CouponUser with one request param, waits for its broadcast, checks that the loader still returns
 * that same user object, and releases it. The first test fills a new user by taobao_id and then
 * finds it again by the returned user_id. The second test checks the failure broadcast and the
 * unfilled user for an unknown id.
 */
package com.lf.coupon.logic.account;

import android.app.Application;
import android.content.Intent;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** AccountLoader logs in at the server and fills the CouponUser it was built with. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoaderTest {

    /**
     * The server is started once for the whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    private Intent login(CouponUser user, String key, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoadParam lp = new LoadParam();
        lp.addParams(key, value);
        AccountLoader loader = AccountLoader.getInstance(app, user, lp);
        BroadcastWaiter waiter = new BroadcastWaiter(app, loader.getAction());
        loader.loadResource();
        Intent intent = waiter.await();
        waiter.unregister();
        assertSame(user, loader.get());
        // The loader is released on each call because one test logs in twice with different users
        // and params.
        loader.release();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void fillsUserFromTaobaoIdThenFromUserId() throws Exception {
        CouponUser user = new CouponUser();
        Intent intent = login(user, "taobao_id", "test_open_id_account");
        // baseloader_status is the success flag, and it defaults to false here so a missing extra
        // fails.
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        String userId = user.getUser_id();
        assertNotNull(userId);
        assertTrue(userId.length() > 0);
        assertEquals("test_open_id_account", user.getTaobao_id());
        assertNotNull(user.getAlim_pwd());
        assertEquals("", user.getName());      // a new user has no nick yet
        assertEquals("", user.getFriend_code());

        // the saved user id finds the same user again
        CouponUser again = new CouponUser();
        // A fresh user object is used so the fields checked below can only come from the server.
        assertTrue(login(again, "user_id", userId).getBooleanExtra("baseloader_status", false));
        assertEquals(userId, again.getUser_id());
        assertEquals("test_open_id_account", again.getTaobao_id());
    }

    @Test
    public void unknownUserIdFails() throws Exception {
        CouponUser user = new CouponUser();
        Intent intent = login(user, "user_id", "no_such_user");
        // The default is true here, so only an explicit false passes.
        assertFalse(intent.getBooleanExtra("baseloader_status", true));
        assertEquals("用户不存在", intent.getStringExtra("message"));
        // On failure the user is left unfilled, so its id stays null.
        assertEquals(null, user.getUser_id());
    }
}
