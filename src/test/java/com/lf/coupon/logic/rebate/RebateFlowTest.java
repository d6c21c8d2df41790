package com.lf.coupon.logic.rebate;

import android.app.Application;
import android.content.Intent;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.stubserver.StubServer;
import com.lf.stubserver.Users;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A rebate applied for by order number shows in the 已返利 tab, is paid into the income, and can be deleted.
 * Uses the shop orders of stubs/data/stubserver/orders.json (order 20240501100001 is received, owner
 * stub_open_id_10001).
 */
@RunWith(RobolectricTestRunner.class)
public class RebateFlowTest {

    private static final String ORDER = "20240501100001";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Test
    public void applyListIncomeDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = Users.byTaobaoId("stub_open_id_10001").getString("user_id");

        // apply
        ApplyRebateLoader apply = ApplyRebateLoader.getInstance(app);
        BroadcastWaiter waiter = new BroadcastWaiter(app, apply.getAction());
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("taobao_id", "stub_open_id_10001");
        map.put("order_num", ORDER);
        apply.loadResource(null, map);
        Intent intent = waiter.await();
        waiter.unregister();
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        RebateRecord record = (RebateRecord) apply.get();
        assertEquals(ORDER, record.getOrder_num());
        assertEquals(6, record.getOrder_status());
        assertEquals(1, record.getIs_true());
        assertEquals(1, record.getStatus());
        assertEquals("", record.getMsg_id());

        // the 已返利 tab
        RebateRecordFenYeLoader list = RebateRecordFenYeLoader.getInstance(app);
        LoadParam done = new LoadParam();
        done.addParams("order_status", "6");
        done.addParams("user_id", userId);
        waiter = new BroadcastWaiter(app, list.getAction());
        list.loadResource(done);
        assertTrue(waiter.await().getBooleanExtra("baseloader_status", false));
        waiter.unregister();
        ArrayList<RebateRecord> records = list.get(done);
        assertEquals(1, records.size());
        assertEquals(ORDER, records.get(0).getOrder_num());
        assertEquals(1, records.get(0).getAuction_infos().size());
        assertTrue(records.get(0).getAuction_infos().get(0).startsWith("http://127.0.0.1:"));

        // income: zero before the load, the rebate after it
        IncomeLoader income = IncomeLoader.getInstance(app);
        income.setUserId(userId);
        assertNotNull(income.getMemorySnapshot());
        waiter = new BroadcastWaiter(app, income.getAction());
        income.loadResource();
        intent = waiter.await();
        waiter.unregister();
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        assertEquals(userId, intent.getStringExtra("user_id"));
        assertEquals(Double.parseDouble(record.getRebate_money()),
                Double.parseDouble(income.getMemorySnapshot().getFlMoney()), 0.001);
        assertEquals(Double.parseDouble(record.getRebate_money()),
                Double.parseDouble(income.getMemorySnapshot().getMoney()), 0.001);

        // delete it, then the tab is empty
        DelRebateLoader del = DelRebateLoader.getInstance(app);
        waiter = new BroadcastWaiter(app, del.getAction());
        HashMap<String, String> delMap = new HashMap<>();
        delMap.put("user_id", userId);
        delMap.put("order_num", ORDER);
        delMap.put("order_status", "6");
        del.loadWithParams(delMap);
        assertTrue(waiter.await().getBooleanExtra("baseloader_status", false));
        waiter.unregister();

        waiter = new BroadcastWaiter(app, list.getAction());
        list.refreshResource(done);
        assertTrue(waiter.await().getBooleanExtra("baseloader_status", false));
        waiter.unregister();
        assertTrue(list.get(done).isEmpty());

        // applying the same order again is refused
        waiter = new BroadcastWaiter(app, apply.getAction());
        apply.loadResource(null, map);
        intent = waiter.await();
        waiter.unregister();
        assertFalse(intent.getBooleanExtra("baseloader_status", true));
        assertEquals("该订单已申请过返利", intent.getStringExtra("message"));
    }
}
