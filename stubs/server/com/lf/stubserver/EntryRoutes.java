/*
 * Stand-in backend route for entry lists (EntryManager): one request names several list ids, the reply has
 * each list under its id (entries.json; an unknown id gets an empty list).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class EntryRoutes {

    static void register(final StubServer server) {
        server.route("/entry/entries.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String ids = r.text("id", null);
                if (ids == null) {
                    throw new StubServer.Fail("缺少参数 id");
                }
                JSONObject all = JSON.parseObject(StubServer.readData("entries.json"));
                JSONObject data = new JSONObject(true);
                for (String id : ids.split(",")) {
                    id = id.trim();
                    if (id.isEmpty() || id.startsWith("_")) {
                        continue;
                    }
                    JSONArray list = all.getJSONArray(id);
                    JSONArray out = new JSONArray();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject entry = list.getJSONObject(i);
                            if (entry.getString("image").startsWith("/")) {
                                entry.put("image", server.host() + entry.getString("image"));
                            }
                            out.add(entry);
                        }
                    }
                    data.put(id, out);
                }
                return data;
            }
        });
    }
}
