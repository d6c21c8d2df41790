/*
 * Stand-in backend route for the app's own config: the update check (BaseMainActivity's task).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;

class AppRoutes {

    static void register(StubServer server) {
        // The newest version of the app, as the data file gives it.
        server.route("/AppConfig/update.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return JSON.parseObject(StubServer.readData("update.json"));
            }
        });
    }
}
