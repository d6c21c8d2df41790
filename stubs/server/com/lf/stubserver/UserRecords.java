/*
 * Stand-in backend: what belongs to each user besides his account (Users): rebate records he applied for,
 * records he deleted, his income entries and the messages sent to him. In memory for the life of the JVM.
 * Rebate records are built from the shop orders in orders.json and the goods in GoodsData.
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserRecords {

    /** order_status the app shows: 待返利, 已返利, 待付款, 已失效 */
    static final int WAIT_REBATE = 2;
    static final int REBATE_DONE = 6;
    static final int WAIT_PAY = 7;
    static final int INVALID = 4;

    private static List<JSONObject> sOrders;
    /** user id -> manually applied records (newest first) */
    private static final Map<String, List<JSONObject>> sApplied = new HashMap<>();
    /** user id -> order numbers of records he deleted */
    private static final Map<String, Set<String>> sDeleted = new HashMap<>();
    /** user id -> income entries (newest first) */
    private static final Map<String, List<JSONObject>> sIncomes = new HashMap<>();
    /** user id -> order numbers already paid out as income */
    private static final Map<String, Set<String>> sPaidOut = new HashMap<>();
    /** user id -> messages sent to him */
    private static final Map<String, List<JSONObject>> sMessages = new HashMap<>();

    private UserRecords() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The shop order with this number, or null. */
    static synchronized JSONObject order(String orderNum) {
        if (sOrders == null) {
            sOrders = new ArrayList<>();
            JSONArray array = JSON.parseObject(StubServer.readData("orders.json")).getJSONArray("orders");
            for (int i = 0; i < array.size(); i++) {
                sOrders.add(array.getJSONObject(i));
            }
        }
        for (JSONObject order : sOrders) {
            if (order.getString("order_num").equals(orderNum)) {
                return order;
            }
        }
        return null;
    }

    static int orderStatus(JSONObject order) {
        String status = order.getString("status");
        if ("received".equals(status)) {
            return REBATE_DONE;
        } else if ("paid".equals(status)) {
            return WAIT_REBATE;
        } else if ("unpaid".equals(status)) {
            return WAIT_PAY;
        }
        return INVALID;
    }

    /**
     * A rebate record as the app reads it (RebateRecord). order may be null (an order the shop does not
     * know). auto: tracked automatically after a purchase in the app (msg_id set) rather than applied for.
     */
    static JSONObject record(String host, JSONObject user, String orderNum, JSONObject order, boolean auto) {
        JSONObject record = new JSONObject(true);
        record.put("user_id", user.getString("user_id"));
        record.put("order_num", orderNum);
        JSONObject goods = order == null ? null : GoodsData.byId(order.getString("goods_id"));
        JSONArray infos = new JSONArray();
        if (goods != null) {
            record.put("goods_name", goods.getString("goods_name"));
            record.put("rebate_money", GoodsData.number(GoodsData.rebate(goods)));
            JSONObject info = new JSONObject(true);
            info.put("auction_title", goods.getString("goods_name"));
            info.put("auction_pict_url", goods.getString("image"));
            infos.add(info);
        } else {
            record.put("goods_name", "订单 " + orderNum);
            record.put("rebate_money", "0");
        }
        record.put("icon_url", host);
        record.put("auction_infos", infos);
        if (order == null && auto) {
            // 刚在应用里付款的订单，商城还没有同步过来：等待返利
            record.put("is_true", 0);
            record.put("order_status", WAIT_REBATE);
            record.put("status", 0);
            record.put("failure_info", "");
        } else if (order == null) {
            // 查无此单
            record.put("is_true", 2);
            record.put("order_status", INVALID);
            record.put("status", 2);
            record.put("failure_info", "未查询到该订单，请核对订单号");
        } else if (!order.getString("taobao_id").equals(user.getString("taobao_id"))) {
            // 订单不是这个账号下的
            record.put("is_true", 2);
            record.put("order_status", INVALID);
            record.put("status", 2);
            record.put("failure_info", "该订单不属于当前登录的账号");
        } else {
            int orderStatus = orderStatus(order);
            // is_true: 1 返利已到账，0 还在等，2 拿不到返利
            record.put("is_true", orderStatus == REBATE_DONE ? 1 : orderStatus == INVALID ? 2 : 0);
            record.put("order_status", orderStatus);
            record.put("status", orderStatus == REBATE_DONE ? 1 : orderStatus == INVALID ? 2 : 0);
            record.put("failure_info", orderStatus == INVALID ? "订单已关闭，无法返利" : "");
        }
        record.put("msg_id", auto ? "auto_" + orderNum : "");
        record.put("create_time", now());
        return record;
    }

    /** Records applied for by hand, newest first (live list). */
    static synchronized List<JSONObject> applied(String userId) {
        List<JSONObject> list = sApplied.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            sApplied.put(userId, list);
        }
        return list;
    }

    static synchronized Set<String> deleted(String userId) {
        Set<String> set = sDeleted.get(userId);
        if (set == null) {
            set = new HashSet<>();
            sDeleted.put(userId, set);
        }
        return set;
    }

    /**
     * All the user's rebate records not deleted: orders bound after purchases in the app (newest first),
     * then those applied for by hand. Records paid out are credited as income on the way.
     */
    static synchronized List<JSONObject> rebates(String host, JSONObject user) {
        String userId = user.getString("user_id");
        List<JSONObject> all = new ArrayList<>();
        List<String> bound = GoodsRoutes.boundOrders(userId);
        for (int i = bound.size() - 1; i >= 0; i--) {
            String orderNum = bound.get(i);
            all.add(record(host, user, orderNum, order(orderNum), true));
        }
        all.addAll(applied(userId));
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject record : all) {
            payOut(userId, record);
            if (!deleted(userId).contains(record.getString("order_num"))) {
                kept.add(record);
            }
        }
        return kept;
    }

    /** Credits a paid-out rebate to the user's income, once per order. */
    static synchronized void payOut(String userId, JSONObject record) {
        if (record.getIntValue("order_status") != REBATE_DONE || record.getIntValue("is_true") != 1) {
            return;
        }
        Set<String> paid = sPaidOut.get(userId);
        if (paid == null) {
            paid = new HashSet<>();
            sPaidOut.put(userId, paid);
        }
        if (paid.add(record.getString("order_num"))) {
            JSONObject income = new JSONObject(true);
            income.put("title", "返利到账：" + record.getString("goods_name"));
            income.put("time", now());
            income.put("money", Double.parseDouble(record.getString("rebate_money")));
            incomes(userId).add(0, income);
        }
    }

    /** Income entries, newest first (live list). */
    static synchronized List<JSONObject> incomes(String userId) {
        List<JSONObject> list = sIncomes.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            sIncomes.put(userId, list);
        }
        return list;
    }

    /** Messages sent to this user (live list, oldest first). */
    static synchronized List<JSONObject> messages(String userId) {
        List<JSONObject> list = sMessages.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            sMessages.put(userId, list);
        }
        return list;
    }

    static synchronized void sendMessage(String userId, String type, String content) {
        JSONObject msg = new JSONObject(true);
        msg.put("time", now());
        msg.put("type", type);
        msg.put("content", content);
        messages(userId).add(msg);
    }
}
