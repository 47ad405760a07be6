// Part of the stand-in for the app's backend server (stubs/server): special-car orders and the payment voucher a
// consultant scans to confirm one (/special/*).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store key "special_orders": a buyer paid the deposit for a special car (model_id, vin, list_price) and holds
 * the order's voucher. state: "paid" (not yet confirmed by the consultant), "waiting" (the consultant sent the
 * deal car and price, the buyer has to agree), "refused" (the buyer did not agree), "done" or "cancelled".
 * The buyer's answer comes from the buyer's own app, which is not part of this stand-in: it is the state set in
 * the store (as a test does).
 */
final class SpecialCarApi {

    /** The longest time a poll waits for the buyer's answer before answering "still waiting". */
    static final long POLL_WAIT_MILLIS = 2000;

    private SpecialCarApi() {
    }

    static void register() {
        StubServer.route("/special/order", SpecialCarApi::orders);
        StubServer.route("/special/sweep", SpecialCarApi::sweep);
        StubServer.route("/special/order-poll", SpecialCarApi::poll);
        StubServer.route("/special/modify-car", SpecialCarApi::modifyCar);
        StubServer.route("/special/get-modify-car", CustomerApi::models);
        Store.addSeed("special.json");
    }

    /** last_time, limit: the consultant's special-car orders, last updated first (SpecialCarOrderListBaseBean). */
    @SuppressWarnings("unchecked")
    static Object orders(Req r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : StubServer.store().table("special_orders")) {
            if (Store.str(o, "sales_id").equals(Store.str(r.user, "id"))) {
                mine.add(o);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : AccountApi.newestFirst(mine, "updated_time", AccountApi.longParam(r, "last_time", 0),
                r.intParam("limit", 30))) {
            boolean origin = !o.containsKey("deal_model_id") || Boolean.TRUE.equals(o.get("origin"));
            Map<String, Object> model = CustomerApi.model(Store.str(o, origin ? "model_id" : "deal_model_id"));
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("model", model);
            order.put("series", model.get("series"));
            order.put("origin", origin);
            order.put("vin", Store.str(o, "vin"));
            order.put("price", AccountApi.num(o, origin && !o.containsKey("deal_price") ? "list_price" : "deal_price"));
            order.put("status", "done".equals(o.get("state")) ? 1 : 0);
            order.put("statusDetial", STATE_TEXT.get(Store.str(o, "state")));
            order.put("updated_time", AccountApi.num(o, "updated_time"));
            order.put("read", o.get("read"));
            Map<String, Object> buyer = StubServer.store().byId("buyers", Store.str(o, "buyer_id"));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", Store.str(o, "buyer_id"));
            user.put("nickname", buyer == null ? "" : Store.str(buyer, "name"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", user);
            row.put("special_model_orders", order);
            rows.add(row);
        }
        return rows;
    }

    /** voucher: what the scanned voucher is for (TransactionSweepDataBean); status 2 = it can be confirmed, 1 = not. */
    static Object sweep(Req r) {
        Map<String, Object> o = order(r);
        Map<String, Object> data = new LinkedHashMap<>();
        String state = Store.str(o, "state");
        if ("done".equals(state) || "cancelled".equals(state)) {
            data.put("status", 1);
            data.put("text", "done".equals(state) ? "该支付凭证已完成交易" : "客户已取消交易");
            return data;
        }
        Map<String, Object> model = CustomerApi.model(Store.str(o, "model_id"));
        Map<String, Object> buyer = StubServer.store().byId("buyers", Store.str(o, "buyer_id"));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", buyer == null ? "" : Store.str(buyer, "name"));
        Map<String, Object> dealer = new LinkedHashMap<>();
        dealer.put("name", Store.str(o, "dealer"));
        Map<String, Object> special = new LinkedHashMap<>();
        special.put("model_id", Store.str(o, "model_id"));
        special.put("vin", Store.str(o, "vin"));
        special.put("price", AccountApi.num(o, "list_price"));
        data.put("status", 2);
        data.put("user", user);
        data.put("dealer", dealer);
        data.put("expired_at", Store.str(o, "expired_at"));
        data.put("other", Store.str(o, "other"));
        data.put("money", AccountApi.num(o, "money"));
        data.put("seris_name", ((Map<?, ?>) model.get("series")).get("name"));
        data.put("model_name", model.get("full_name"));
        data.put("special_model", special);
        return data;
    }

    /**
     * voucher: the order's state as a status (WaitLoopDataBean): 0 waiting, 1 refused, 2 done, 3 cancelled.
     * While the buyer has not answered, the answer waits up to POLL_WAIT_MILLIS for it (a long poll).
     */
    static Object poll(Req r) {
        Map<String, Object> o = order(r);
        long end = System.currentTimeMillis() + POLL_WAIT_MILLIS;
        try {
            while ("waiting".equals(o.get("state")) && System.currentTimeMillis() < end) {
                StubServer.store().wait(100); // lets other requests (and the store's writers) in meanwhile
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, Object> model = CustomerApi.model(Store.str(o, o.containsKey("deal_model_id") ? "deal_model_id" : "model_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", POLL_STATUS.indexOf(Store.str(o, "state")) < 0 ? 0 : POLL_STATUS.indexOf(Store.str(o, "state")));
        data.put("text", STATE_TEXT.get(Store.str(o, "state")));
        data.put("model_name", model.get("full_name"));
        data.put("series_name", ((Map<?, ?>) model.get("series")).get("name"));
        data.put("price", AccountApi.num(o, o.containsKey("deal_price") ? "deal_price" : "list_price"));
        data.put("vin", Boolean.FALSE.equals(o.get("origin")) ? "" : Store.str(o, "vin"));
        return data;
    }

    /**
     * voucher, model_id, price, origin (1 = the special car itself): the deal car the buyer has to agree to.
     * Answers status 0 (now waiting for the buyer), or 3 when the buyer has cancelled.
     */
    static Object modifyCar(Req r) {
        Map<String, Object> o = order(r);
        Map<String, Object> data = new LinkedHashMap<>();
        if ("cancelled".equals(o.get("state"))) {
            data.put("status", 3);
            return data;
        }
        if ("done".equals(o.get("state"))) {
            throw new ApiError("该订单已完成交易");
        }
        String modelId = r.need("model_id");
        if (CustomerApi.model(modelId) == null) {
            throw new ApiError("车型不存在");
        }
        long price;
        try {
            price = (long) Double.parseDouble(r.need("price"));
        } catch (NumberFormatException e) {
            throw new ApiError("提车价有误");
        }
        o.put("deal_model_id", modelId);
        o.put("deal_price", price);
        o.put("origin", "1".equals(r.param("origin")));
        o.put("state", "waiting");
        o.put("updated_time", AccountApi.now());
        data.put("status", 0);
        return data;
    }

    /** The consultant's orders nobody has opened yet (the mine tab's special_cnt). */
    static int unreadCount(Map<String, Object> user) {
        int n = 0;
        for (Map<String, Object> o : StubServer.store().table("special_orders")) {
            if (Store.str(o, "sales_id").equals(Store.str(user, "id")) && !Boolean.TRUE.equals(o.get("read"))) {
                n++;
            }
        }
        return n;
    }

    private static final List<String> POLL_STATUS = Arrays.asList("waiting", "refused", "done", "cancelled");

    private static final Map<String, String> STATE_TEXT = new LinkedHashMap<>();

    static {
        STATE_TEXT.put("paid", "客户已支付订金，待确认成交");
        STATE_TEXT.put("waiting", "等待客户确认成交车型");
        STATE_TEXT.put("refused", "客户未同意成交车型，请重新填写");
        STATE_TEXT.put("done", "交易成功");
        STATE_TEXT.put("cancelled", "客户已取消交易");
    }

    /** The consultant's order of the voucher param. */
    private static Map<String, Object> order(Req r) {
        Map<String, Object> o = StubServer.store().find("special_orders", "voucher", r.need("voucher"));
        if (o == null || !Store.str(o, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("无效的支付凭证，请重新扫描");
        }
        return o;
    }
}
