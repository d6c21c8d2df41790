/*
 * Stand-in backend routes for a user's money: the balance summary (IncomeLoader) and the income entries
 * (IncomeDetailLoader). Income comes from rebates paid out (UserRecords); exchanges paid from the balance
 * (exchanges.json rows with money) are expenses.
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

class MoneyRoutes {

    static void register(final StubServer server) {
        // 收入概况：money 余额（全部收支之和），fl_money 累计返利（收入之和）
        server.route("/money/income.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                double money = 0;
                double flMoney = 0;
                for (JSONObject income : incomes(server, user)) {
                    double value = income.getDoubleValue("money");
                    money += value;
                    if (value > 0) {
                        flMoney += value;
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("user_id", user.getString("user_id"));
                data.put("money", format(money));
                data.put("fl_money", format(flMoney));
                return data;
            }
        });
        // 收支明细，新的在前，分页
        server.route("/money/incomeDetail.json", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                JSONObject user = Users.require(r);
                return GoodsData.page(incomes(server, user), r);
            }
        });
    }

    private static List<JSONObject> incomes(StubServer server, JSONObject user) {
        synchronized (UserRecords.class) {
            // 先把已返利的记录入账
            UserRecords.rebates(server.host(), user);
            List<JSONObject> list = new ArrayList<>(UserRecords.incomes(user.getString("user_id")));
            // 用余额兑换成功的（带 money 的）是支出
            JSONArray exchanges = JSON.parseObject(StubServer.readData("exchanges.json")).getJSONArray("exchanges");
            for (int i = 0; i < exchanges.size(); i++) {
                JSONObject row = exchanges.getJSONObject(i);
                if (row.containsKey("money") && "兑换成功".equals(row.getString("status"))
                        && row.getString("taobao_id").equals(user.getString("taobao_id"))) {
                    JSONObject expense = new JSONObject(true);
                    expense.put("title", "兑换：" + row.getString("format"));
                    expense.put("time", row.getString("time"));
                    expense.put("money", -row.getDoubleValue("money"));
                    list.add(expense);
                }
            }
            return list;
        }
    }

    private static String format(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
