/*
 * Robolectric tests drive the account manager's login and logout against a stub HTTP server and
 * catch the result broadcasts with BroadcastWaiter. The saved user id sits in the "coupon" shared
 * preferences under "user_id": tests write it before login() and check it afterwards.
 * CouponAccountManager and the IM-side UserManager are both reached through getInstance, so every
 * test starts and ends by releasing the first and logging out the second. savedAccount and loginAs
 * are public static helpers that other test classes can call to get a server account or a
 * logged-in user.
 */
package com.lf.coupon.logic.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;
import com.lf.stubserver.Users;
import com.my.m.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CouponAccountManager.login: with a saved user id it logs in at the server, without one it says not_login. */
@RunWith(RobolectricTestRunner.class)
public class CouponAccountManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub server is started once for the whole class, before any test sends a request.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Before
    @After
    public void release() {
        CouponAccountManager.getInstance(RuntimeEnvironment.getApplication()).release();
        UserManager.getInstance().logout();
    }

    @Test
    public void withoutSavedUserIdSendsNotLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The waiter is built before login() so that its receiver already listens for all three
        // possible outcomes when the broadcast goes out.
        BroadcastWaiter waiter = new BroadcastWaiter(app, "not_login", "login_success", "login_fail");
        CouponAccountManager.getInstance(app).login();
        // await hands back the first matching intent. The assertNotNull below fails the test if
        // none came.
        Intent intent = waiter.await();
        waiter.unregister();
        assertNotNull(intent);
        assertEquals("not_login", intent.getAction());
        // With no saved id, neither the manager nor the IM side may count as logged in.
        assertFalse(CouponAccountManager.getInstance(app).isLogin());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void withSavedUserIdLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a user the server already knows (made by an earlier login with his shop account)
        String userId = Users.byTaobaoId("test_open_id_manager").getString("user_id");
        // commit() writes synchronously, so the id is already stored when login() reads the
        // preferences.
        app.getSharedPreferences("coupon", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();

        BroadcastWaiter waiter = new BroadcastWaiter(app, "not_login", "login_success", "login_fail");
        // A successful login also starts a LastGetActivityMsgLoader load, so a second waiter
        // listens for that loader's own action.
        BroadcastWaiter synced = new BroadcastWaiter(app, LastGetActivityMsgLoader.getInstance(app).getAction());
        CouponAccountManager.getInstance(app).login();
        Intent intent = waiter.await();
        waiter.unregister();
        assertNotNull(intent);
        assertEquals("login_success", intent.getAction());
        assertNotNull(synced.await()); // its message sync lands here, not in a later test
        synced.unregister();

        CouponUser user = CouponAccountManager.getInstance(app).getCouponUser();
        assertEquals(userId, user.getUser_id());
        assertEquals("test_open_id_manager", user.getTaobao_id());
        // the IM side gets the same user
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(userId, UserManager.getInstance().getUser().getUser_id());
        // After a successful login the same id is still in the preferences that login() reads on
        // the next start.
        assertEquals(userId, app.getSharedPreferences("coupon", Context.MODE_PRIVATE).getString("user_id", ""));
    }

    /** The server account of this shop id (made by the app's login loader), saved for the welcome's login(). */
    public static String savedAccount(String taobaoId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started here as well because callers from other test classes may not have
        // started it.
        StubServer.start(StubServer.DEFAULT_PORT);
        CouponUser account = new CouponUser();
        LoadParam lp = new LoadParam();
        lp.addParams("taobao_id", taobaoId);
        // The loader fills the passed-in CouponUser. After its broadcast, account holds the
        // user_id the server gave this shop id.
        AccountLoader loader = AccountLoader.getInstance(app, account, lp);
        BroadcastWaiter waiter = new BroadcastWaiter(app, loader.getAction());
        loader.loadResource();
        assertNotNull(waiter.await());
        waiter.unregister();
        // Releasing the loader ends this load so it does not carry over into the caller's test.
        loader.release();
        // The id is stored where login() looks for it, which lets loginAs follow with a plain
        // login().
        app.getSharedPreferences("coupon", Context.MODE_PRIVATE).edit().putString("user_id", account.getUser_id()).commit();
        return account.getUser_id();
    }

    @Test
    public void logoutUsesTheActivityItIsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is first built from the application. The test therefore checks that loginOut
        // works with the activity passed to it, not with a context the manager was made with.
        CouponAccountManager.getInstance(app); // made before, not from this screen
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BroadcastWaiter waiter = new BroadcastWaiter(app, "logout_success", "logout_fail");
        CouponAccountManager.getInstance(screen).loginOut(screen);
        assertEquals("logout_success", waiter.await().getAction());
        waiter.unregister();
    }

    /** savedAccount, then the welcome's login; the logged-in user. */
    public static CouponUser loginAs(String taobaoId) throws Exception {
        // savedAccount runs first, so login() finds a known id and is expected to end in
        // login_success, never not_login.
        savedAccount(taobaoId);
        Application app = RuntimeEnvironment.getApplication();
        BroadcastWaiter waiter = new BroadcastWaiter(app, "login_success", "login_fail");
        CouponAccountManager.getInstance(app).login();
        assertEquals("login_success", waiter.await().getAction());
        waiter.unregister();
        return CouponAccountManager.getInstance(app).getCouponUser();
    }

    /** J10: a refused saved id gives login_fail; a good one syncs messages after last_time, binds the apk's invite code once. */
    @Test
    public void savedIdLoginFailsOrSyncsMessagesAndBindsThePackagedCodeOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An id the stub server does not know must be refused with login_fail.
        app.getSharedPreferences("coupon", Context.MODE_PRIVATE).edit().putString("user_id", "no_such_user").commit();
        BroadcastWaiter waiter = new BroadcastWaiter(app, "login_success", "login_fail");
        CouponAccountManager.getInstance(app).login();
        assertEquals("login_fail", waiter.await().getAction());
        waiter.unregister();
        // Release before the second half, so the next login starts from an empty manager.
        CouponAccountManager.getInstance(app).release();

        // A minimal zip stands in as the installed package. Its zip comment carries the invite
        // code, and sourceDir is pointed at it so code reading the package file finds that
        // comment.
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setComment("QQ8888");
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // last_time limits the message sync to messages newer than this time.
        app.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putString("last_time", "2024-05-15 00:00:00").commit();
        LastGetActivityMsgLoader messages = LastGetActivityMsgLoader.getInstance(app);
        // The loader's list keeps its messages across tests, so the new message is expected at
        // index before rather than at 0.
        int before = messages.getMsgs().size();   // kept since the process began
        BroadcastWaiter synced = new BroadcastWaiter(app, messages.getAction());
        // Both waiters are registered before loginAs, because the sync and the bind both start
        // from inside the login.
        BroadcastWaiter bound = new BroadcastWaiter(app, BindInviteCodeLoader.getInstance(app,
                CouponAccountManager.getInstance(app).getCouponUser()).getAction());
        loginAs("stub_open_id_80008");
        assertTrue(synced.await().getBooleanExtra("baseloader_status", false));
        assertEquals("2024-06-01 09:00:00", messages.getMsgs().get(before).getTime());   // only the one after last_time
        Intent bind = bound.await();
        assertTrue(bind.getBooleanExtra("baseloader_status", false));
        assertEquals("QQ8888", bind.getStringExtra("code"));

        // The second login is a fresh start against a server that already stores the friend code.
        CouponAccountManager.getInstance(app).release();   // the next start: the server has it, not bound again
        // Intents from the first login are cleared, so only a bind sent by the second login would
        // show up below.
        bound.received().clear();
        assertEquals("QQ8888", loginAs("stub_open_id_80008").getFriend_code());
        // The sleep and the main-looper idle give any late bind request time to finish and deliver
        // its broadcast before the list is checked for emptiness.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bound.received().isEmpty());
    }
}
