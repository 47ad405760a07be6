// Part of the stand-in for the app's backend server (stubs/server): bargain results and payment — the deposit
// (/bids/payment-page, /bids/pay-action), the solution detail, the transacted pages, the bargain share's red
// packet, and the consultant's orders (/bid-orders/*) with their compensation and deposit applications.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys: "bid_orders" (a consultant's orders: the deposit paid on a bargain, bargain_id, with the buyer,
 * model_id and the deal; status 1 waiting for the car to be taken, 2 done, 3 blocked, 4 canceled),
 * "compensations" (the applications made on an order: transacted "0" compensation with contact, godealer and
 * reason, "1" deposit with model_id and price), "balance_lines" (money in and out of a user's "balance":
 * user_id, title, signed money, time) and "packets" (shared with CustomerApi; type "bargain" here).
 */
final class BargainPayApi {

    /** Rows per page of /bid-orders/all; the app stops paging on a shorter page. */
    static final int PAGE_SIZE = 30;

    private BargainPayApi() {
    }

    static void register() {
        StubServer.route("/bid-orders/all", BargainPayApi::orders);
        StubServer.route("/bid-orders/detail", BargainPayApi::orderDetail);
        StubServer.route("/bid-orders/apply-compensation", BargainPayApi::applyCompensation);
        Store.addSeed("bargain_pay.json");
    }

    /** One page of the consultant's orders, newest update first; last_record_time is the cursor. */
    static Object orders(Req r) {
        String cursor = r.param("last_record_time");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : StubServer.store().table("bid_orders")) {
            if (own(r, o) && (cursor == null || cursor.isEmpty() || num(o, "last_update_time") < Long.parseLong(cursor))) {
                rows.add(o);
            }
        }
        rows.sort((x, y) -> Long.compare(num(y, "last_update_time"), num(x, "last_update_time")));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> o : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Store.str(o, "id"));
            row.put("model", CustomerApi.model(Store.str(o, "model_id")));
            row.put("price", Store.str(o, "buyer_price"));
            row.put("status_desc", Store.str(o, "status_desc"));
            row.put("unread", o.get("unread"));
            row.put("last_update_time", Store.str(o, "last_update_time"));
            page.add(row);
        }
        return page;
    }

    /** The order with its buyer and model; reading it marks it read. */
    static Object orderDetail(Req r) {
        Map<String, Object> o = ownOrder(r, r.need("id"));
        o.put("unread", false);
        Map<String, Object> data = new LinkedHashMap<>(o);
        data.put("model", CustomerApi.model(Store.str(o, "model_id")));
        return data;
    }

    /**
     * An application on an order, once: transacted "0" asks for compensation (the customer did not take the
     * car; contact, godealer and reason), "1" for the deposit back (the car taken; model_id and price).
     */
    static Object applyCompensation(Req r) {
        Map<String, Object> o = ownOrder(r, r.need("id"));
        if (StubServer.store().find("compensations", "order_id", Store.str(o, "id")) != null) {
            throw new ApiError("该订单已提交过申请，请等待审核");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", StubServer.store().nextId("compensations"));
        a.put("order_id", Store.str(o, "id"));
        a.put("transacted", r.need("transacted"));
        if ("1".equals(r.param("transacted"))) {
            if (CustomerApi.model(r.need("model_id")) == null) {
                throw new ApiError("车型不存在");
            }
            a.put("model_id", r.param("model_id"));
            a.put("price", r.need("price"));
            o.put("status_desc", "定金申请审核中");
        } else {
            a.put("contact", r.need("contact"));
            a.put("godealer", r.need("godealer"));
            a.put("reason", r.need("reason"));
            o.put("status_desc", "补偿金申请审核中");
        }
        a.put("time", now());
        StubServer.store().table("compensations").add(a);
        o.put("status_detail", "您的申请已提交，我们将在3个工作日内审核");
        o.put("last_update_time", now());
        return Collections.singletonMap("tip", "我们将在3个工作日内审核您的申请，请留意消息通知");
    }

    // ---------------------------------------------------------------- helpers

    private static boolean own(Req r, Map<String, Object> rec) {
        return Store.str(rec, "sales_id").equals(Store.str(r.user, "id"));
    }

    private static Map<String, Object> ownOrder(Req r, String id) {
        Map<String, Object> o = StubServer.store().byId("bid_orders", id);
        if (o == null || !own(r, o)) {
            throw new ApiError("订单不存在");
        }
        return o;
    }

    private static long num(Map<String, Object> rec, String field) {
        Object v = rec.get(field);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
