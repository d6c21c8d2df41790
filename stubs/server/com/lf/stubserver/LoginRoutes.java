/*
 * Stand-in backend route for the app's account login (AccountLoader, URL from AccountTaskUrl.getAccountTask):
 * a taobao id finds or creates the user, a user id finds him again.
 */
package com.lf.stubserver;


class LoginRoutes {

    static void register(StubServer server) {
        server.route("/account/login.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String taobaoId = r.param("taobao_id", null);
                if (taobaoId != null) {
                    return Users.byTaobaoId(taobaoId);
                }
                if (r.param("user_id", null) == null) {
                    throw new StubServer.Fail("缺少参数 taobao_id");
                }
                return Users.require(r);
            }
        });
    }
}
