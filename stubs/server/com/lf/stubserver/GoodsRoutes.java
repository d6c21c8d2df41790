/*
 * Stand-in backend routes for the goods URLs of the app's GoodsTaskUrl, the countersign (TaoKouLingLoader)
 * and the category list (/AppConfig/classes.json). Answers are computed from the request and GoodsData.
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GoodsRoutes {

    /** goods id -> reports that its coupon is gone */
    private static final Map<String, Integer> sCouponReports = new HashMap<>();
    /** type + goods id -> user actions counted */
    private static final Map<String, Integer> sActions = new HashMap<>();
    /** user id -> orders bound to him */
    private static final Map<String, List<String>> sBoundOrders = new HashMap<>();

    private static final String TOKEN_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    static void register(final StubServer server) {
        // 商品列表（搜索、分类、排序、筛选、分页）
        server.route("/taobao/search.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                ScreenRoutes.recordSearch(r);
                List<JSONObject> rows = search(r);
                return beans(GoodsData.page(rows, r), server.host(), r.param("from_where", ""));
            }
        });
        // 商品列表五分钟内可以直接用（按服务器时间刷新的加载器据此过期）
        server.maxAge("/taobao/search.json", 300);
        // 分享的商品列表：有券商品按分享奖励排序
        server.route("/taobao/getShopList.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject row : GoodsData.all()) {
                    if (GoodsData.hasCoupon(row)) {
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(GoodsData.shareMoney(b), GoodsData.shareMoney(a));
                    }
                });
                return beans(GoodsData.page(rows, r), server.host(), r.param("from_where", ""));
            }
        });
        // 淘宝客（无券返利）商品
        server.route("/taobao/getShopListByTbk.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                String word = r.text("word", null);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject row : GoodsData.all()) {
                    if (!GoodsData.hasCoupon(row) && (word == null || matchesWord(row, word))) {
                        rows.add(row);
                    }
                }
                sortBy(rows, "total_sales_des");
                JSONArray array = new JSONArray();
                for (JSONObject row : GoodsData.page(rows, r)) {
                    array.add(GoodsData.toTaoKe(row, server.host(), r.param("from_where", "")));
                }
                return array;
            }
        });
        // 根据商品 id 取商品
        server.route("/taobao/getShopByGoodsId.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject row = GoodsData.byId(r.require("goods_id"));
                if (row == null) {
                    throw new StubServer.Fail("没有找到该商品");
                }
                return GoodsData.toBean(row, server.host(), r.param("from_where", ""));
            }
        });
        // 优惠券有效期：页面说券没了时上报
        server.route("/taobao/shopCouponInvalid.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String goodsId = r.require("goods_id");
                JSONObject row = GoodsData.byId(goodsId);
                int reported;
                synchronized (sCouponReports) {
                    reported = count(sCouponReports, goodsId);
                }
                JSONObject data = new JSONObject(true);
                data.put("goods_id", goodsId);
                data.put("valid", row != null && GoodsData.couponValid(row));
                data.put("reported", reported);
                return data;
            }
        });
        // 用户行为统计
        server.route("/statistics/taobaoUserActionStatistic.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                String type = r.param("type", "");
                String goodsId = r.param("goods_id", "");
                int n;
                synchronized (sActions) {
                    n = count(sActions, type + "|" + goodsId);
                }
                JSONObject data = new JSONObject(true);
                data.put("type", type);
                data.put("goods_id", goodsId);
                data.put("count", n);
                return data;
            }
        });
        // 首页分类标签：extra 是 key/value 数组的 JSON 字符串
        server.route("/taobao/shopHomePage.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONArray array = new JSONArray();
                for (JSONObject tab : GoodsData.page(GoodsData.homeTabs(), r)) {
                    JSONArray extra = new JSONArray();
                    for (Map.Entry<String, Object> e : tab.getJSONObject("params").entrySet()) {
                        JSONObject kv = new JSONObject(true);
                        kv.put("key", e.getKey());
                        kv.put("value", String.valueOf(e.getValue()));
                        extra.add(kv);
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("id", tab.getString("id"));
                    item.put("name", tab.getString("name"));
                    item.put("extra", extra.toJSONString());
                    array.add(item);
                }
                return array;
            }
        });
        // 淘宝客用户绑定：付款成功的订单记在用户名下
        server.route("/taobao/shopRebateUserBind.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                String userId = user.getString("user_id");
                List<String> orders = orderNumbers(r.require("order_num"));
                List<String> bound;
                synchronized (sBoundOrders) {
                    bound = sBoundOrders.get(userId);
                    if (bound == null) {
                        bound = new ArrayList<>();
                        sBoundOrders.put(userId, bound);
                    }
                    for (String order : orders) {
                        if (!bound.contains(order)) {
                            bound.add(order);
                        }
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("user_id", userId);
                data.put("orders", orders);
                data.put("bound", bound.size());
                return data;
            }
        });
        // 分享设置
        server.route("/taobao/shopShare.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject data = new JSONObject(true);
                data.put("share_url", server.host() + "/page/share.html");
                data.put("share_text", "领券再买，省钱又返利");
                return data;
            }
        });
        // 淘口令：由提交的链接和文字生成
        server.route("/taobao/countersign.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String url = r.require("url");
                String text = r.text("text", "");
                String token = token(url + "|" + text);
                JSONObject data = new JSONObject(true);
                data.put("model", token);
                JSONObject response = new JSONObject(true);
                response.put("data", data);
                response.put("request_id", Integer.toHexString((token + r.param("user_id", "")).hashCode()));
                JSONObject result = new JSONObject(true);
                result.put("tbk_tpwd_create_response", response);
                return result;
            }
        });
        // 分类列表（带分页参数时分页，否则全部）
        server.route("/AppConfig/classes.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                List<JSONObject> classes = GoodsData.classes();
                if (r.param("start_page", null) != null || r.param("size", null) != null) {
                    classes = GoodsData.page(classes, r);
                }
                JSONArray array = new JSONArray();
                for (JSONObject c : classes) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", c.getString("id"));
                    item.put("name", c.getString("name"));
                    item.put("icon", server.host() + c.getString("icon"));
                    item.put("des", c.getString("des"));
                    array.add(item);
                }
                return array;
            }
        });
    }

    /** Orders bound to a user so far (for other routes, e.g. rebates). */
    static List<String> boundOrders(String userId) {
        synchronized (sBoundOrders) {
            List<String> bound = sBoundOrders.get(userId);
            return bound == null ? new ArrayList<String>() : new ArrayList<>(bound);
        }
    }

    /** The goods rows a search request asks for, filtered and sorted (not yet paged). */
    static List<JSONObject> search(StubServer.Request r) {
        String word = r.text("word", null);
        String classifyId = r.param("classify_id", null);
        String itemloc = r.text("itemloc", null);
        double low = Math.max(r.doubleParam("start_price", -1), r.doubleParam("price_above", -1));
        double high = minPositive(r.doubleParam("end_price", -1), r.doubleParam("price_below", -1));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : GoodsData.all()) {
            double price = GoodsData.afterCoupon(row);
            if (word != null && !matchesWord(row, word)
                    || classifyId != null && !GoodsData.inClass(row, classifyId)
                    || r.flag("has_coupon") && !GoodsData.hasCoupon(row)
                    || r.flag("need_free_shipment") && !row.getBooleanValue("free_shipment")
                    || r.flag("is_tmall") && !"天猫".equals(row.getString("shop_type"))
                    || r.flag("need_prepay") && !row.getBooleanValue("prepay")
                    || r.flag("is_overseas") && !row.getBooleanValue("overseas")
                    || itemloc != null && !matchesPlace(row, itemloc)
                    || low >= 0 && price < low
                    || high >= 0 && price > high) {
                continue;
            }
            rows.add(row);
        }
        sortBy(rows, r.param("sort", ""));
        return rows;
    }

    private static double minPositive(double a, double b) {
        if (a < 0) {
            return b;
        }
        if (b < 0) {
            return a;
        }
        return Math.min(a, b);
    }

    /** Every space-separated term is in the name, category or shop; or the word holds the whole name. */
    static boolean matchesWord(JSONObject row, String word) {
        String name = row.getString("goods_name");
        String hay = (name + " " + GoodsData.className(GoodsData.classifyId(row)) + " "
                + row.getString("shop_name")).toLowerCase();
        String w = word.trim().toLowerCase();
        if (w.isEmpty()) {
            return true;
        }
        if (w.replace(" ", "").contains(name.toLowerCase())) {
            return true;
        }
        for (String term : w.split("\\s+")) {
            if (!hay.contains(term)) {
                return false;
            }
        }
        return true;
    }

    /** A province or city of the goods' place; "市"/"省" left out. */
    private static boolean matchesPlace(JSONObject row, String place) {
        String p = place.trim().replace("市", "").replace("省", "");
        if (p.isEmpty()) {
            return true;
        }
        for (String part : row.getString("item_location").split(" ")) {
            if (part.equals(p) || p.startsWith(part) || part.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    static void sortBy(List<JSONObject> rows, String sort) {
        Comparator<JSONObject> comparator = null;
        if ("total_sales_des".equals(sort) || "sale".equals(sort)) {
            comparator = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.getIntValue("goods_insales"), a.getIntValue("goods_insales"));
                }
            };
        } else if ("tk_total_sales_des".equals(sort) || "highpricecoupon".equals(sort)) {
            comparator = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(b.getDoubleValue("cut_money"), a.getDoubleValue("cut_money"));
                }
            };
        } else if ("price_asc".equals(sort) || "lowgoodprice".equals(sort)) {
            comparator = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(GoodsData.afterCoupon(a), GoodsData.afterCoupon(b));
                }
            };
        } else if ("price_des".equals(sort) || "highgoodprice".equals(sort)) {
            comparator = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(GoodsData.afterCoupon(b), GoodsData.afterCoupon(a));
                }
            };
        }
        if (comparator != null) {
            // stable: equal keys keep the data order
            Collections.sort(rows, comparator);
        }
    }

    private static JSONArray beans(List<JSONObject> rows, String host, String fromWhere) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.add(GoodsData.toBean(row, host, fromWhere));
        }
        return array;
    }

    private static int count(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        n = n == null ? 1 : n + 1;
        counts.put(key, n);
        return n;
    }

    /** "[123, 456]" (a list's toString) or "123,456" or "123" -> the order numbers. */
    static List<String> orderNumbers(String orderNum) {
        List<String> orders = new ArrayList<>();
        String s = orderNum.trim();
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        for (String part : s.split(",")) {
            String order = part.trim().replace("\"", "");
            if (!order.isEmpty()) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** A countersign token: ￥ + 11 letters/digits taken from the text + ￥, the same for the same text. */
    static String token(String text) {
        long h = 1125899906842597L;
        for (int i = 0; i < text.length(); i++) {
            h = 31 * h + text.charAt(i);
        }
        StringBuilder sb = new StringBuilder("￥");
        long v = h & Long.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            sb.append(TOKEN_CHARS.charAt((int) (v % TOKEN_CHARS.length())));
            v = v / TOKEN_CHARS.length();
            if (v == 0) {
                v = (h >>> 7) & Long.MAX_VALUE;
            }
        }
        return sb.append("￥").toString();
    }
}
