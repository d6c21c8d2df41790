/*
 * Stand-in backend: the app's users, kept in memory for the life of the JVM. A user is created on the
 * first login with a taobao id (the login SDK stand-in's open id) and found again by user id or taobao id;
 * an agent's taobao id in agents.json gives him that agent's invitation code.
 * Each user is a live fastjson JSONObject with exactly the fields the app's account reply carries; routes
 * change fields in place (name, icon_url, friend_code ...).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Users {

    private static final Map<String, JSONObject> sById = new LinkedHashMap<>();
    private static final Map<String, JSONObject> sByTaobaoId = new LinkedHashMap<>();
    private static int sNextId = 10001;

    private Users() {
    }

    /** The user with this user id, or null. */
    public static synchronized JSONObject get(String userId) {
        return userId == null ? null : sById.get(userId);
    }

    /** The user with this taobao id; created on the first call for that id. */
    public static synchronized JSONObject byTaobaoId(String taobaoId) {
        JSONObject user = sByTaobaoId.get(taobaoId);
        if (user == null) {
            String userId = String.valueOf(sNextId++);
            user = new JSONObject(true);
            user.put("user_id", userId);
            user.put("name", "");
            user.put("sex", 0);
            user.put("phone", "");
            user.put("icon_url", "");
            user.put("friend_code", "");
            user.put("birthday", "");
            user.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            user.put("invitation_code", agentCode(taobaoId));
            user.put("qq_app_id", "");
            user.put("wechat_app_id", "");
            user.put("unionid", "");
            user.put("easemob_password", "");
            user.put("alim_pwd", "im" + Integer.toHexString((taobaoId + userId).hashCode()));
            user.put("taobao_id", taobaoId);
            sById.put(userId, user);
            sByTaobaoId.put(taobaoId, user);
        }
        return user;
    }

    /** The invitation code of the agent with this taobao id in agents.json, or "". */
    private static String agentCode(String taobaoId) {
        JSONArray agents = JSON.parseObject(StubServer.readData("agents.json")).getJSONArray("agents");
        for (int i = 0; i < agents.size(); i++) {
            if (taobaoId.equals(agents.getJSONObject(i).getString("taobao_id"))) {
                return agents.getJSONObject(i).getString("invitation_code");
            }
        }
        return "";
    }

    /** The user named by the request's user_id, or Fail("用户不存在"). */
    public static JSONObject require(StubServer.Request request) throws StubServer.Fail {
        JSONObject user = get(request.param("user_id", null));
        if (user == null) {
            throw new StubServer.Fail("用户不存在");
        }
        return user;
    }
}
