/*
 * Stand-in backend routes for the account URLs besides login (AccountTaskUrl): the nick/avatar upload, the
 * invite code binding and the activity messages a user has not fetched yet.
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AccountRoutes {

    static void register(final StubServer server) {
        // 上传昵称、头像：改在用户资料上，返回整个用户
        server.route("/account/uploadUserInfo.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                synchronized (Users.class) {
                    String name = r.text("name", null);
                    String iconUrl = r.param("icon_url", null);
                    if (name != null) {
                        user.put("name", name);
                    }
                    if (iconUrl != null) {
                        user.put("icon_url", iconUrl);
                    }
                }
                return user;
            }
        });
        // 绑定邀请码：码要存在，不能是自己的，已绑定过的不能再绑
        server.route("/account/bindInviteCode.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                String code = r.require("code").trim();
                synchronized (Users.class) {
                    if (user.getString("friend_code").length() > 0) {
                        throw new StubServer.Fail("已经绑定过邀请码：" + user.getString("friend_code"));
                    }
                    if (code.equalsIgnoreCase(user.getString("invitation_code"))) {
                        throw new StubServer.Fail("不能绑定自己的邀请码");
                    }
                    String known = knownCode(code);
                    if (known == null) {
                        throw new StubServer.Fail("邀请码不存在");
                    }
                    user.put("friend_code", known);
                }
                return user;
            }
        });
        // 活动消息：time 之后发给所有人的和发给这个用户的，按时间排；time 回传最新一条的时间
        server.route("/account/activityMsg.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                String since = r.text("time", "1970-01-01 00:00:00");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject msg : activityMessages(server.host())) {
                    if (msg.getString("time").compareTo(since) > 0) {
                        list.add(msg);
                    }
                }
                synchronized (UserRecords.class) {
                    for (JSONObject msg : UserRecords.messages(user.getString("user_id"))) {
                        if (msg.getString("time").compareTo(since) > 0) {
                            list.add(msg);
                        }
                    }
                }
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.getString("time").compareTo(b.getString("time"));
                    }
                });
                JSONObject data = new JSONObject(true);
                data.put("time", list.isEmpty() ? since : list.get(list.size() - 1).getString("time"));
                data.put("list", list);
                return data;
            }
        });
    }

    /** The code as the agents list spells it, or null when no agent has it. */
    private static String knownCode(String code) {
        JSONArray agents = JSON.parseObject(StubServer.readData("agents.json")).getJSONArray("agents");
        for (int i = 0; i < agents.size(); i++) {
            String agentCode = agents.getJSONObject(i).getString("invitation_code");
            if (agentCode.equalsIgnoreCase(code)) {
                return agentCode;
            }
        }
        return null;
    }

    /** The messages for everyone, their image paths made absolute. */
    private static List<JSONObject> activityMessages(String host) {
        JSONArray array = JSON.parseObject(StubServer.readData("messages.json")).getJSONArray("messages");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject msg = array.getJSONObject(i);
            JSONObject content = JSON.parseObject(msg.getString("content"));
            if (content.getString("image").startsWith("/")) {
                content.put("image", host + content.getString("image"));
            }
            msg.put("content", content.toJSONString());
            list.add(msg);
        }
        return list;
    }
}
