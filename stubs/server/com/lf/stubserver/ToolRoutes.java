/*
 * Stand-in backend routes for the app's small services: search hot words and clipboard token markers
 * (SearchHotWordsLoader), short links (ShortUrlLoader; /s/<code> sends on to the long link) and the goods
 * behaviour upload for recommendations (UploadManager).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps short links and action counts only in memory. A short code is the map's size plus one,
 * written with CODE_CHARS as digits and padded to five, so the first link gets 00001. /s/
 * redirects by scanning the map for that code. Hot words come straight from hot_words.json.
 */
class ToolRoutes {

    private static final String CODE_CHARS = "0123456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    /** long link -> short code */
    private static final Map<String, String> sShortCodes = new HashMap<>();
    /** action -> count received */
    private static final Map<String, Integer> sActions = new HashMap<>();

    static void register(final StubServer server) {
        server.route("/taobao/hotWords.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) {
                JSONObject data = JSON.parseObject(StubServer.readData("hot_words.json"));
                data.remove("_comment");
                return data;
            }
        });
        // 短链接：同一个长链接总得到同一个短码
        server.route("/share/shortUrl.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String longLink = r.require("long_link");
                String code;
                synchronized (sShortCodes) {
                    code = sShortCodes.get(longLink);
                    if (code == null) {
                        code = shortCode(sShortCodes.size() + 1);
                        sShortCodes.put(longLink, code);
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("long_link", longLink);
                data.put("short_url", server.host() + "/s/" + code);
                return data;
            }
        });
        // 短链接打开时转到它的长链接；不认识的短码 404
        server.route("/s/", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String code = r.getPath().substring("/s/".length());
                synchronized (sShortCodes) {
                    for (Map.Entry<String, String> e : sShortCodes.entrySet()) {
                        if (e.getValue().equals(code)) {
                            return new StubServer.Redirect(e.getKey());
                        }
                    }
                }
                throw new StubServer.NotFound("no such short link: " + code);
            }
        });
        // 商品行为（曝光、点击、购买…）：actions 是行为的 json 数组
        server.route("/daguan/userAction.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONArray actions = JSON.parseArray(r.require("actions"));
                JSONObject counts = new JSONObject(true);
                synchronized (sActions) {
                    for (int i = 0; i < actions.size(); i++) {
                        String action = actions.getJSONObject(i).getString("action");
                        Integer n = sActions.get(action);
                        sActions.put(action, n == null ? 1 : n + 1);
                    }
                    counts.putAll(sActions);
                }
                JSONObject data = new JSONObject(true);
                data.put("received", actions.size());
                data.put("counts", counts);
                return data;
            }
        });
    }

    /** 1 -> "00001": the number written with CODE_CHARS as digits, at least 5 long */
    private static String shortCode(int n) {
        StringBuilder sb = new StringBuilder();
        while (n > 0) {
            sb.insert(0, CODE_CHARS.charAt(n % CODE_CHARS.length()));
            n /= CODE_CHARS.length();
        }
        while (sb.length() < 5) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
