/*
 * Stand-in backend routes for the account tab's own screens (com.lf.coupon.activity): binding a phone
 * number (BindPhoneLoader), the exchange records (ExchangeListLoader), the rebates earned by sharing goods
 * (ShareRebateLoader) and the searches the clipboard finders made for a user (SearchHistoryLoader).
 * Exchanges and share orders come from exchanges.json / share_orders.json by the user's Taobao account;
 * the finder searches are recorded, in memory, by recordSearch as the goods search route sees them.
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ScreenRoutes {

    /** from_where of the searches the finders make: the clipboard check and the automatic finder */
    private static final String FROM_CLIPBOARD = "clipboard_search";
    private static final String FROM_PLUG = "plug_self";

    /** user id -> the finder searches made for him, newest first, one per word */
    private static final Map<String, List<JSONObject>> sSearches = new HashMap<>();

    static void register(final StubServer server) {
        // 绑定手机号：新绑定，或者 change=1 时换掉已绑定的号码
        server.route("/account/bindPhone.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                String phone = r.require("phone").trim();
                if (!phone.matches("1\\d{10}")) {
                    throw new StubServer.Fail("手机号格式不正确");
                }
                synchronized (Users.class) {
                    String old = user.getString("phone");
                    if (old != null && old.length() > 0 && !r.flag("change")) {
                        throw new StubServer.Fail("已绑定手机号 " + old);
                    }
                    user.put("phone", phone);
                }
                return user;
            }
        });
        // 兑换记录：这个淘宝账号的兑换，新的在前
        server.route("/money/exchangeList.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                List<JSONObject> rows = newestFirst(byAccount("exchanges.json", "exchanges", "taobao_id",
                        user.getString("taobao_id")), "time");
                JSONArray array = new JSONArray();
                for (JSONObject row : GoodsData.page(rows, r)) {
                    JSONObject goods = GoodsData.byId(row.getString("goods_id"));
                    JSONObject item = new JSONObject(true);
                    item.put("status", row.getString("status"));
                    item.put("imgUrl", goods == null ? "" : server.host() + goods.getString("image"));
                    item.put("productFormat", row.getString("format"));
                    item.put("orderTime", row.getString("time"));
                    item.put("failReason", row.getString("fail_reason"));
                    array.add(item);
                }
                return array;
            }
        });
        // 分享返利：别人通过这个用户分享的链接买下并确认收货的订单，每单得到商品的分享奖励
        server.route("/money/shareRebateList.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject order : byAccount("share_orders.json", "share_orders", "sharer_taobao_id",
                        user.getString("taobao_id"))) {
                    JSONObject goods = GoodsData.byId(order.getString("goods_id"));
                    if ("received".equals(order.getString("status")) && goods != null) {
                        JSONObject item = new JSONObject(true);
                        item.put("goods_name", goods.getString("goods_name"));
                        item.put("time", order.getString("pay_time"));
                        item.put("money", GoodsData.shareMoney(goods));
                        rows.add(item);
                    }
                }
                return GoodsData.page(newestFirst(rows, "time"), r);
            }
        });
        // 查券记录：查券助手替这个用户做过的搜索
        server.route("/taobao/searchHistory.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                List<JSONObject> rows;
                synchronized (sSearches) {
                    rows = new ArrayList<>(searches(user.getString("user_id")));
                }
                return GoodsData.page(rows, r);
            }
        });
    }

    /**
     * Records a goods search (/taobao/search.json) if a finder made it for a logged-in user: from_where
     * clipboard_search or plug_self, the first page, a word. A word searched again moves to the top.
     */
    static void recordSearch(StubServer.Request r) {
        String fromWhere = r.param("from_where", "");
        String userId = r.param("user_id", null);
        String word = r.text("word", null);
        if (userId == null || word == null || r.intParam("start_page", 1) != 1
                || !(FROM_CLIPBOARD.equals(fromWhere) || FROM_PLUG.equals(fromWhere))) {
            return;
        }
        JSONObject search = new JSONObject(true);
        search.put("word", word);
        search.put("from_where", fromWhere);
        search.put("time", UserRecords.now());
        synchronized (sSearches) {
            List<JSONObject> list = searches(userId);
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                if (word.equals(it.next().getString("word"))) {
                    it.remove();
                }
            }
            list.add(0, search);
        }
    }

    private static List<JSONObject> searches(String userId) {
        List<JSONObject> list = sSearches.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            sSearches.put(userId, list);
        }
        return list;
    }

    /** The rows of a data file's array whose field equals the account (none for an empty account). */
    private static List<JSONObject> byAccount(String file, String arrayName, String field, String account) {
        List<JSONObject> rows = new ArrayList<>();
        if (account == null || account.length() == 0) {
            return rows;
        }
        JSONArray array = JSON.parseObject(StubServer.readData(file)).getJSONArray(arrayName);
        for (int i = 0; i < array.size(); i++) {
            JSONObject row = array.getJSONObject(i);
            if (account.equals(row.getString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Sorted by a "yyyy-MM-dd HH:mm:ss" field, newest first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows, final String timeField) {
        rows.sort((a, b) -> b.getString(timeField).compareTo(a.getString(timeField)));
        return rows;
    }
}
