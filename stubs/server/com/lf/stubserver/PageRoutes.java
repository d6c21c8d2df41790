/*
 * Stand-in web pages for the trade SDK stand-in's WebView: goods detail, coupon, share and orders pages
 * (plain HTML, not the JSON envelope). The coupon page says "优惠券已发完" when the coupon is gone,
 * which is what the app's page watcher looks for.
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSONObject;

class PageRoutes {

    static void register(final StubServer server) {
        server.route("/page/item.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject row = GoodsData.byId(r.param("id", r.param("goods_id", "")));
                if (row == null) {
                    return page("商品详情", "<p>宝贝找不到了</p>");
                }
                return page(row.getString("goods_name"), "<img src=\"" + server.host() + row.getString("image")
                        + "\" width=\"100%\"/><h3>" + esc(row.getString("goods_name")) + "</h3>"
                        + "<p>¥" + GoodsData.number(GoodsData.afterCoupon(row)) + "</p>"
                        + "<p>" + esc(row.getString("shop_name")) + " · " + esc(row.getString("item_location")) + "</p>"
                        + "<p>月销 " + row.getIntValue("goods_insales") + "</p>");
            }
        });
        server.route("/page/coupon.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject row = GoodsData.byId(r.param("id", r.param("goods_id", "")));
                if (row == null) {
                    return page("领取优惠券", "<p>宝贝找不到了</p>");
                }
                if (!GoodsData.couponValid(row)) {
                    return page("领取优惠券", "<h3>" + esc(row.getString("goods_name")) + "</h3><p>优惠券已发完</p>");
                }
                return page("领取优惠券", "<h3>" + esc(row.getString("goods_name")) + "</h3>"
                        + "<p>" + GoodsData.number(row.getDoubleValue("cut_money")) + "元优惠券</p>"
                        + "<p>满" + GoodsData.number(row.getDoubleValue("coupon_threshold")) + "元可用，有效期至 "
                        + row.getString("end_time") + "</p><p>剩余 " + row.getIntValue("coupon_remain") + " 张</p>"
                        + "<a href=\"" + server.host() + "/page/item.html?id=" + row.getString("goods_id")
                        + "\">立即领券购买</a>");
            }
        });
        server.route("/page/share.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject row = GoodsData.byId(r.param("goods_id", ""));
                if (row == null) {
                    return page("分享", "<p>领券再买，省钱又返利</p>");
                }
                return page(row.getString("goods_name"), "<img src=\"" + server.host() + row.getString("image")
                        + "\" width=\"100%\"/><h3>" + esc(row.getString("goods_name")) + "</h3>"
                        + "<p>券后价 ¥" + GoodsData.number(GoodsData.afterCoupon(row)) + "</p>");
            }
        });
        server.route("/page/orders.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                return page("我的订单", "<p>暂无订单</p>");
            }
        });
    }

    private static StubServer.Html page(String title, String body) {
        return new StubServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
