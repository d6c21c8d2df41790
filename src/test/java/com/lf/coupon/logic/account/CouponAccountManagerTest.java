package com.lf.coupon.logic.account;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;
import com.lf.stubserver.Users;
import com.my.m.user.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** CouponAccountManager.login: with a saved user id it logs in at the server, without one it says not_login. */
@RunWith(RobolectricTestRunner.class)
public class CouponAccountManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void release() {
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).release();
        UserManager.getInstance().logout();
    }

    @Test
    public void withoutSavedUserIdSendsNotLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastWaiter waiter = new BroadcastWaiter(app, "not_login", "login_success", "login_fail");
        CouponAccountManager.getInstance(app).login();
        Intent intent = waiter.await();
        waiter.unregister();
        assertNotNull(intent);
        assertEquals("not_login", intent.getAction());
        assertFalse(CouponAccountManager.getInstance(app).isLogin());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void withSavedUserIdLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a user the server already knows (made by an earlier login with his shop account)
        String userId = Users.byTaobaoId("test_open_id_manager").getString("user_id");
        app.getSharedPreferences("coupon", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();

        BroadcastWaiter waiter = new BroadcastWaiter(app, "not_login", "login_success", "login_fail");
        CouponAccountManager.getInstance(app).login();
        Intent intent = waiter.await();
        waiter.unregister();
        assertNotNull(intent);
        assertEquals("login_success", intent.getAction());

        CouponUser user = CouponAccountManager.getInstance(app).getCouponUser();
        assertEquals(userId, user.getUser_id());
        assertEquals("test_open_id_manager", user.getTaobao_id());
        // the IM side gets the same user
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(userId, UserManager.getInstance().getUser().getUser_id());
        assertEquals(userId, app.getSharedPreferences("coupon", Context.MODE_PRIVATE).getString("user_id", ""));
    }
}
