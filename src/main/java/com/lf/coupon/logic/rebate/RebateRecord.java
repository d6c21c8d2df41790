/*
 * Builds one rebate record from a JSON object. order_num and order_status are required, and every
 * other field is optional with a default. Item images are turned into full URLs at construction,
 * so the getters only return stored values.
 */
package com.lf.coupon.logic.rebate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一条返利记录。两种来源：
 * 自动跟单（下单后后台自动匹配，msg_id 非空，状态看 order_status）；
 * 手动申请（用户提交订单号，msg_id 为空，状态看 status）。
 * is_true 是订单核对结果：0 核对中，2 查无此单或不是本账号的订单，1 核对通过。
 */
public class RebateRecord {

    private String user_id;
    private String order_num;
    private String goods_name;
    /** 2 待返利，6 已返利，7 待付款，4 / 8 已失效 */
    private int order_status;
    private int is_true;
    /** 手动申请的处理状态：0 待返利，1 已返利，其它为失败（原因见 failure_info） */
    private int status;
    private String msg_id;
    private String failure_info;
    private String rebate_money;
    /**
     * 订单里各商品的图片地址，行里的九宫格（id auction_infos）显示它们。
     * 后台给的 auction_infos 是 [{"auction_title":..,"auction_pict_url":..}]，图片地址是 icon_url + auction_pict_url。
     */
    private ArrayList<String> auction_infos = new ArrayList<>();

    public RebateRecord(JSONObject json) throws JSONException {
        // getString and getInt throw when these keys are missing, which makes the whole record
        // fail.
        order_num = json.getString("order_num");
        order_status = json.getInt("order_status");
        user_id = json.optString("user_id");
        goods_name = json.optString("goods_name");
        // An absent is_true counts as 1 and an absent status as 0, so such records read as passed
        // and pending.
        is_true = json.optInt("is_true", 1);
        status = json.optInt("status", 0);
        msg_id = json.optString("msg_id");
        failure_info = json.optString("failure_info");
        rebate_money = json.optString("rebate_money", "0");
        // auction_infos 可能是数组，也可能是数组的 json 字符串
        String iconHost = json.optString("icon_url");
        // optString turns a nested array into its JSON text, so both an array and an array string
        // reparse here. A missing key gives an empty list.
        JSONArray infos = new JSONArray(json.optString("auction_infos", "[]"));
        for (int i = 0; i < infos.length(); i++) {
            // Example: icon_url "a/" with auction_pict_url "b.jpg" gives "a/b.jpg". An element
            // that is not an object throws and fails the record.
            auction_infos.add(iconHost + infos.getJSONObject(i).optString("auction_pict_url"));
        }
    }

    public String getUser_id() {
        return user_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getOrder_status() {
        return order_status;
    }

    public int getIs_true() {
        return is_true;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getFailure_info() {
        return failure_info;
    }

    public String getRebate_money() {
        return rebate_money;
    }

    /**
     * Returns the record's own list, not a copy.
     */
    public ArrayList<String> getAuction_infos() {
        return auction_infos;
    }
}
