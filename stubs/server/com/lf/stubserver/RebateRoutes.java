/*
 * Stand-in backend routes for a user's rebate records: the paged list by order_status (RebateRecordFenYeLoader),
 * delete (DelRebateLoader) and the manual apply with an order number (ApplyRebateLoader).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers three routes over the in-memory UserRecords state. The list filters a user's rebate
 * records by order_status, and status 4 also matches 8. Delete only hides a record by adding its
 * order number to the user's deleted set. Apply takes a 6–30 digit order number, rejects one
 * already bound or applied for, then stores the record, credits any payout and queues a message.
 */
class RebateRoutes {

    static void register(final StubServer server) {
        // 返利记录：order_status 2 待返利，6 已返利，4 已失效（含 8），不给则全部
        server.route("/rebate/rebateList.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                int status = r.intParam("order_status", -1);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject record : UserRecords.rebates(server.host(), user)) {
                    int s = record.getIntValue("order_status");
                    if (status < 0 || s == status || (status == UserRecords.INVALID && s == 8)) {
                        list.add(record);
                    }
                }
                return GoodsData.page(list, r);
            }
        });
        // 删除一条返利记录；待返利的不能删
        server.route("/rebate/delRebate.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                String orderNum = r.require("order_num");
                synchronized (UserRecords.class) {
                    JSONObject found = null;
                    for (JSONObject record : UserRecords.rebates(server.host(), user)) {
                        if (record.getString("order_num").equals(orderNum)) {
                            found = record;
                        }
                    }
                    if (found == null) {
                        throw new StubServer.Fail("没有这条返利记录");
                    }
                    if (found.getIntValue("order_status") == UserRecords.WAIT_REBATE) {
                        throw new StubServer.Fail("待返利的订单不能删除");
                    }
                    UserRecords.deleted(user.getString("user_id")).add(orderNum);
                    JSONObject data = new JSONObject(true);
                    data.put("order_num", orderNum);
                    data.put("deleted", true);
                    return data;
                }
            }
        });
        // 手动申请返利：按订单号在商城订单里核对，生成一条记录，并给用户发一条返利消息
        server.route("/rebate/applyRebate.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                String orderNum = r.require("order_num").trim();
                if (!orderNum.matches("\\d{6,30}")) {
                    throw new StubServer.Fail("订单号格式不正确");
                }
                String userId = user.getString("user_id");
                synchronized (UserRecords.class) {
                    if (GoodsRoutes.boundOrders(userId).contains(orderNum)) {
                        throw new StubServer.Fail("该订单已自动跟踪返利，无需申请");
                    }
                    for (JSONObject record : UserRecords.applied(userId)) {
                        if (record.getString("order_num").equals(orderNum)) {
                            throw new StubServer.Fail("该订单已申请过返利");
                        }
                    }
                    JSONObject record = UserRecords.record(server.host(), user, orderNum,
                            UserRecords.order(orderNum), false);
                    UserRecords.applied(userId).add(0, record);
                    UserRecords.payOut(userId, record);
                    UserRecords.sendMessage(userId, "rebate", record.toJSONString());
                    return record;
                }
            }
        });
    }
}
