/*
 * Example tests for the message rows. Each row type turns a MsgBean into a view with getview, and
 * its static msgClick starts an activity from the screen. Messages come from two sources. Some are
 * fetched from the stub server through LastGetActivityMsgLoader, after ApplyRebateLoader has
 * created one. Others are built by hand, where "content" holds a JSON object serialized to a
 * string. Rows are checked by the text of their child views, and taps by the intent read from
 * mScreen's shadow.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.stubserver.StubServer;
import com.lf.stubserver.Users;
import com.lf.tools.comm.MsgBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Examples of the message rows (no screen of the app shows them): each renders a MsgBean with getview
 * and handles its tap with msgClick. README: mvn -B test -Dtest=ChatRowExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowExampleTest {

    /**
     * Initialised per test instance, and JUnit makes a new instance for each test, so every test
     * gets its own screen.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** the screen the rows would be in */
    private final Activity mScreen = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The newest of the user's messages since time (the welcome syncs them so after login). */
    private MsgBean lastMessage(String userId, String time) throws Exception {
        // The loader is a singleton. The waiter is created before loadWithParams so the loader's
        // broadcast cannot arrive unseen.
        LastGetActivityMsgLoader loader = LastGetActivityMsgLoader.getInstance(mApp);
        BroadcastWaiter waiter = new BroadcastWaiter(mApp, loader.getAction());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("time", time);
        loader.loadWithParams(params);
        waiter.await();
        waiter.unregister();
        // The last element is taken as the newest; an empty result makes get throw.
        return loader.getMsgs().get(loader.getMsgs().size() - 1);
    }

    @Test
    public void activityAndRebateMessagesFromTheServer() throws Exception {
        // Only this test talks to the server; the other tests build their MsgBeans locally.
        StubServer.start(StubServer.DEFAULT_PORT);
        // The stub user is looked up by its login id to get the user_id the server expects.
        String userId = Users.byTaobaoId("stub_open_id_20002").getString("user_id");

        // the newest activity message (messages.json): its text, and a tap opens its goods list
        MsgBean activity = lastMessage(userId, "2024-05-15 00:00:00");
        View row = new ActicityChatRow().getview(mScreen, activity, null);
        assertEquals("大额券专场开场啦", text(row, R.id.msg_title));
        ActicityChatRow.msgClick(mScreen, activity);
        Intent opened = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens the goods list for classify id 91, taken from the message.
        assertEquals("91", opened.getStringExtra("classify_id"));

        // a rebate applied for a received order: the server's message says it is paid
        BroadcastWaiter applied = new BroadcastWaiter(mApp, ApplyRebateLoader.getInstance(mApp).getAction());
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("order_num", "20240505100005");
        ApplyRebateLoader.getInstance(mApp).loadResource(null, map);
        applied.await();
        applied.unregister();
        // A later time bound makes the newest message the one the rebate application created.
        MsgBean rebate = lastMessage(userId, "2024-06-02 00:00:00");
        row = new RebateChatRow().getview(mScreen, rebate, null);
        assertEquals("返利收益已到账", text(row, R.id.msg_title));
        assertEquals("返利金额", text(row, R.id.txt_des_name));
        // The message content is a JSON record; the row shows its goods_name, and its rebate_money
        // followed by 元.
        JSONObject record = new JSONObject(rebate.getContent());
        assertEquals(record.getString("goods_name"), text(row, R.id.txt_name));
        assertEquals(record.getString("rebate_money") + "元", text(row, R.id.txt_des));
    }

    @Test
    public void exchangeAndShopDetailMessages() throws Exception {
        // an exchange that failed (as in exchanges.json)
        MsgBean exchange = new MsgBean(new JSONObject().put("content", new JSONObject().put("status", "兑换失败")
                .put("imgUrl", "").put("productFormat", "手机钢化膜全屏覆盖 2片装")
                .put("orderTime", "2024-05-18 20:31:00").put("failReason", "商品库存不足，余额已退回").toString()));
        View row = new ExchangeChatRow().getview(mScreen, exchange, null);
        assertEquals("兑换失败", text(row, R.id.msg_title));
        assertEquals("手机钢化膜全屏覆盖 2片装", text(row, R.id.txt_name));
        assertEquals("商品库存不足，余额已退回", text(row, R.id.txt_des));

        // a goods coupon (goods 1001 of goods.json); a tap opens it on the coupon page
        JSONObject goods = new JSONObject().put("goods_id", "1001").put("goods_name", "韩版宽松显瘦雪纺连衣裙")
                .put("cut_money", "30").put("rebate_money", "7.92")
                .put("start_time", "2024-01-0100:00:00.0").put("end_time", "2030-12-3100:00:00.0");
        MsgBean shop = new MsgBean(new JSONObject().put("content", new JSONObject().put("data", goods).toString()));
        row = new ShopDetailChatRow().getview(mScreen, shop, null);
        assertEquals("韩版宽松显瘦雪纺连衣裙", text(row, R.id.tv_name_quan));
        assertEquals("返利 7.92元", text(row, R.id.layout_taobaohtml_coupon_rebate));
        assertEquals("使用期限: 2024.01.01-2030.12.31", text(row, R.id.layout_taobaohtml_coupon_useduration));
        ShopDetailChatRow.msgClick(mScreen, shop);
        Intent opened = shadowOf(mScreen).getNextStartedActivity();
        // The started intent is resolved through the package manager to find which activity it
        // reaches.
        assertEquals(AliSdkWebViewProxyActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void pendingRebateMessagesDoNotReadFailed() throws Exception {
        // Order status 2 must read as waiting for the rebate and 7 as waiting for payment, with
        // is_true set to 1; neither may read as failed.
        for (int status : new int[]{2, 7}) {
            MsgBean msg = new MsgBean(new JSONObject().put("content", new JSONObject().put("order_num", "1")
                    .put("order_status", status).put("is_true", 1).toString()));
            View row = new RebateChatRow().getview(mScreen, msg, null);
            assertEquals(status == 2 ? "待返利" : "待付款", text(row, R.id.msg_title));
        }
    }
}
