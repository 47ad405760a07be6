// Part of the stand-in for the app's backend server (stubs/server): the consultant's points, their records and the
// native points mall (/integral/*).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The points are the "integral" of the consultant's "sales_accounts" record (AccountApi). Store keys:
 * "integral_lines" ({id, user_id, name, integral (signed), time}), "integral_goods" ({id, name, pic, integral,
 * number left, create_time}) and "integral_orders" ({id, user_id, goods_id, name, phone, address, time, status}).
 */
final class IntegralApi {

    private IntegralApi() {
    }

    static void register() {
        StubServer.route("/integral/records", IntegralApi::records);
        StubServer.route("/integral/index", IntegralApi::index);
        StubServer.route("/integral/mall", IntegralApi::mall);
        StubServer.route("/integral/exchange", IntegralApi::exchange);
        StubServer.route("/integral/orders", IntegralApi::orders);
        Store.addSeed("integral.json");
    }

    /**
     * limit (months), last_date (the cursor, "yyyy-MM"): the points records grouped by month, newest first
     * (IntergralDetilBean).
     */
    @SuppressWarnings("unchecked")
    static Object records(Req r) {
        int limit = r.intParam("limit", 10);
        String lastDate = r.param("last_date");
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> line : AccountApi.newestFirst(AccountApi.own("integral_lines", r.user), "time", 0, Integer.MAX_VALUE)) {
            String date = CustomerApi.format(AccountApi.num(line, "time"), "yyyy-MM");
            if (lastDate != null && !lastDate.isEmpty() && date.compareTo(lastDate) >= 0) {
                continue;
            }
            Map<String, Object> group = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (group == null || !date.equals(group.get("date"))) {
                if (groups.size() == limit) {
                    break;
                }
                group = new LinkedHashMap<>();
                group.put("date", date);
                group.put("text", CustomerApi.format(AccountApi.num(line, "time"), "yyyy年MM月"));
                group.put("integral", 0L);
                group.put("detail", new ArrayList<Map<String, Object>>());
                groups.add(group);
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("name", Store.str(line, "name"));
            detail.put("integral", AccountApi.num(line, "integral"));
            ((List<Map<String, Object>>) group.get("detail")).add(detail);
            group.put("integral", (Long) group.get("integral") + AccountApi.num(line, "integral"));
        }
        return groups;
    }

    /** limit: the points, the first page of goods and the last address used (GoodsMainBaseBean). */
    static Object index(Req r) {
        Map<String, Object> receiving = null;
        List<Map<String, Object>> orders = AccountApi.newestFirst(AccountApi.own("integral_orders", r.user), "time", 0, 1);
        if (!orders.isEmpty()) {
            receiving = new LinkedHashMap<>();
            for (String field : new String[]{"name", "phone", "address"}) {
                receiving.put(field, Store.str(orders.get(0), field));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("integral", points(r.user));
        data.put("malls", mall(r));
        data.put("receiving", receiving);
        return data;
    }

    /** limit, last_record_time: goods created before the cursor, newest first, with status 1 / -1 (too few points) / 0 (none left). */
    static List<Map<String, Object>> mall(Req r) {
        long points = points(r.user);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : AccountApi.newestFirst(StubServer.store().table("integral_goods"), "create_time",
                AccountApi.longParam(r, "last_record_time", 0), r.intParam("limit", 30))) {
            Map<String, Object> row = goods(g);
            row.put("status", AccountApi.num(g, "number") <= 0 ? 0 : AccountApi.num(g, "integral") > points ? -1 : 1);
            rows.add(row);
        }
        return rows;
    }

    /** goods_id, name, phone, address: takes the points and one of the goods, keeps the order and its points record. */
    static Object exchange(Req r) {
        Map<String, Object> g = StubServer.store().byId("integral_goods", r.need("goods_id"));
        if (g == null) {
            throw new ApiError("奖品不存在");
        }
        String name = r.need("name");
        String phone = r.need("phone");
        String address = r.need("address");
        if (AccountApi.num(g, "number") <= 0) {
            throw new ApiError("该奖品已兑换完");
        }
        long cost = AccountApi.num(g, "integral");
        long points = points(r.user);
        if (cost > points) {
            throw new ApiError("积分不足");
        }
        AccountApi.salesAccount(r.user).put("integral", points - cost);
        g.put("number", AccountApi.num(g, "number") - 1);
        long now = AccountApi.now();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", StubServer.store().nextId("integral_orders"));
        order.put("user_id", Store.str(r.user, "id"));
        order.put("goods_id", Store.str(g, "id"));
        order.put("name", name);
        order.put("phone", phone);
        order.put("address", address);
        order.put("time", now);
        order.put("status", "待发货");
        StubServer.store().table("integral_orders").add(order);
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", StubServer.store().nextId("integral_lines"));
        line.put("user_id", Store.str(r.user, "id"));
        line.put("name", "兑换" + Store.str(g, "name"));
        line.put("integral", -cost);
        line.put("time", now);
        StubServer.store().table("integral_lines").add(line);
        return null;
    }

    /** limit, last_time: the consultant's exchanges, newest first (IntegralOrdersBaseBean). */
    static Object orders(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : AccountApi.newestFirst(AccountApi.own("integral_orders", r.user), "time",
                AccountApi.longParam(r, "last_time", 0), r.intParam("limit", 30))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("integral_good", goods(StubServer.store().byId("integral_goods", Store.str(o, "goods_id"))));
            row.put("time", AccountApi.num(o, "time"));
            row.put("status", Store.str(o, "status"));
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> goods(Map<String, Object> g) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Store.str(g, "id"));
        row.put("name", Store.str(g, "name"));
        row.put("pic", Store.str(g, "pic"));
        row.put("integral", AccountApi.num(g, "integral"));
        row.put("number", AccountApi.num(g, "number"));
        row.put("create_time", AccountApi.num(g, "create_time"));
        return row;
    }

    private static long points(Map<String, Object> user) {
        return AccountApi.num(AccountApi.salesAccount(user), "integral");
    }
}
