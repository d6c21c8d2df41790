/*
 * Tests ask EntryManager for three entry lists in one load, check the broadcast it sends, then
 * read lists by id and open one entry. The entry data comes from the stub server. goTo's activity
 * start is caught through Robolectric's shadow of the application.
 */
package com.lf.entry;

import android.app.Application;
import android.content.Intent;

import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EntryManager loads several entry lists in one request, broadcasts the ids and opens an entry's page. */
@RunWith(RobolectricTestRunner.class)
public class EntryManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Test
    public void loadGetGoTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EntryManager manager = EntryManager.getInstance(app);
        BroadcastWaiter waiter = new BroadcastWaiter(app, manager.getAction());
        // The ids go out as one comma-separated string, and the broadcast's "id" extra must echo
        // that exact string.
        manager.load("6,7,31");
        Intent intent = waiter.await();
        waiter.unregister();
        assertNotNull(intent);
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        assertEquals("6,7,31", intent.getStringExtra("id"));

        // get returns the list loaded for one id. The stub server holds 10 entries for "7" and one
        // for "31".
        ArrayList<Entry> grid = manager.get("7");
        assertEquals(10, grid.size());
        // Image paths come back as full URLs on the stub server's host.
        assertTrue(grid.get(0).getImage().startsWith("http://127.0.0.1:"));
        assertEquals(1, manager.get("31").size());
        // An id that was never loaded gives an empty list, not null.
        assertTrue(manager.get("999").isEmpty());

        manager.goTo(app, grid.get(0));
        // The shadow records the intent of each started activity, so no real screen has to open.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.lf.coupon.activity.GoodsActivity", started.getComponent().getClassName());
        // The extras come from the first entry of grid "7".
        assertEquals("1", started.getStringExtra("classify_id"));
        assertEquals("女装", started.getStringExtra("title"));
    }
}
