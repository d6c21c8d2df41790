/*
 * Stand-in backend: the goods, categories and home tabs, read once from stubs/data/stubserver/*.json,
 * and the reply shape of one goods item (what the app's GoodsBean is parsed from).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class GoodsData {

    /** Part of the rebate paid to a user who shared the goods. */
    private static final double SHARE_PART = 0.3;

    private static List<JSONObject> sGoods;
    private static List<JSONObject> sClasses;
    private static List<JSONObject> sHomeTabs;

    private GoodsData() {
    }

    /** Every goods row of goods.json (read-only). */
    public static synchronized List<JSONObject> all() {
        if (sGoods == null) {
            sGoods = read("goods.json");
        }
        return sGoods;
    }

    /** Every category row of classes.json (read-only). */
    public static synchronized List<JSONObject> classes() {
        if (sClasses == null) {
            sClasses = read("classes.json");
        }
        return sClasses;
    }

    /** Every home tab row of home.json (read-only). */
    public static synchronized List<JSONObject> homeTabs() {
        if (sHomeTabs == null) {
            sHomeTabs = read("home.json");
        }
        return sHomeTabs;
    }

    private static List<JSONObject> read(String name) {
        // ordered, so replies keep the data files' key order
        JSONArray array = (JSONArray) JSON.parse(StubServer.readData(name), Feature.OrderedField);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return Collections.unmodifiableList(list);
    }

    public static JSONObject byId(String goodsId) {
        for (JSONObject row : all()) {
            if (row.getString("goods_id").equals(goodsId)) {
                return row;
            }
        }
        return null;
    }

    /** Name of a category id, or "". */
    public static String className(String classifyId) {
        for (JSONObject c : classes()) {
            if (c.getString("id").equals(classifyId)) {
                return c.getString("name");
            }
        }
        return "";
    }

    /** The category of a goods row (its first classify id). */
    public static String classifyId(JSONObject row) {
        return row.getJSONArray("classify_ids").getString(0);
    }

    public static boolean inClass(JSONObject row, String classifyId) {
        for (Object id : row.getJSONArray("classify_ids")) {
            if (String.valueOf(id).equals(classifyId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCoupon(JSONObject row) {
        return row.getDoubleValue("cut_money") > 0;
    }

    /** Coupon there, not used up and today within its dates. */
    public static boolean couponValid(JSONObject row) {
        if (!hasCoupon(row) || row.getIntValue("coupon_remain") <= 0) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return today.compareTo(row.getString("start_time")) >= 0 && today.compareTo(row.getString("end_time")) <= 0;
    }

    /** 券后价 */
    public static double afterCoupon(JSONObject row) {
        return round(row.getDoubleValue("goods_price") - row.getDoubleValue("cut_money"));
    }

    public static double rebate(JSONObject row) {
        return round(afterCoupon(row) * row.getDoubleValue("rebate_rate"));
    }

    public static double shareMoney(JSONObject row) {
        return round(rebate(row) * SHARE_PART);
    }

    static double round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A goods row as the app reads one goods item (GoodsBean's fields). */
    public static JSONObject toBean(JSONObject row, String host, String fromWhere) {
        String id = row.getString("goods_id");
        boolean coupon = hasCoupon(row);
        JSONObject bean = new JSONObject(true);
        bean.put("goods_id", id);
        bean.put("goods_name", row.getString("goods_name"));
        bean.put("goods_image", host + row.getString("image"));
        bean.put("goods_price", row.getDoubleValue("goods_price"));
        bean.put("cut_money", row.getDoubleValue("cut_money"));
        bean.put("coupons_money", afterCoupon(row));
        bean.put("coupons_denomination", coupon ? "满" + number(row.getDoubleValue("coupon_threshold")) + "元减"
                + number(row.getDoubleValue("cut_money")) + "元" : "");
        bean.put("rebate_money", rebate(row));
        bean.put("share_money", shareMoney(row));
        bean.put("goods_insales", String.valueOf(row.getIntValue("goods_insales")));
        bean.put("shop_name", row.getString("shop_name"));
        bean.put("shop_type", row.getString("shop_type"));
        bean.put("item_location", row.getString("item_location"));
        bean.put("goods_link", host + "/page/item.html?id=" + id);
        bean.put("promote_links", coupon ? host + "/page/coupon.html?id=" + id : "");
        // the app reads coupon dates as timestamps (yyyy-MM-ddHH:mm:ss.0)
        bean.put("start_time", coupon ? row.getString("start_time") + " 00:00:00.0" : "");
        bean.put("end_time", coupon ? row.getString("end_time") + " 00:00:00.0" : "");
        bean.put("istk", !coupon);
        bean.put("classify_id", classifyId(row));
        bean.put("from_where", fromWhere == null ? "" : fromWhere);
        bean.put("rec_requestid", "");
        return bean;
    }

    /** A no-coupon goods row as a rebate (taoke) item. */
    public static JSONObject toTaoKe(JSONObject row, String host, String fromWhere) {
        JSONObject bean = new JSONObject(true);
        bean.put("num_iid", row.getString("goods_id"));
        bean.put("title", row.getString("goods_name"));
        bean.put("pict_url", host + row.getString("image"));
        bean.put("zk_final_price", String.valueOf(afterCoupon(row)));
        bean.put("tkRate", String.valueOf(rebate(row)));
        bean.put("shop_name", row.getString("shop_name"));
        bean.put("volume", row.getIntValue("goods_insales"));
        bean.put("item_url", host + "/page/item.html?id=" + row.getString("goods_id"));
        bean.put("from_where", fromWhere == null ? "" : fromWhere);
        return bean;
    }

    /** 100.0 -> "100", 12.5 -> "12.5" */
    static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** One page of a list: page counts from 1. */
    public static <T> List<T> page(List<T> list, StubServer.Request request) {
        int page = Math.max(1, request.intParam("start_page", 1));
        int size = request.intParam("size", 20);
        if (size <= 0) {
            size = 20;
        }
        int from = (page - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }
}
