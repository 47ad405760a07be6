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
        StubServer.route("/bids/payment-page", BargainPayApi::paymentPage);
        StubServer.route("/bids/pay-action", BargainPayApi::payAction);
        StubServer.route("/bargain-solution/detail", BargainPayApi::solutionDetail);
        StubServer.route("/bargain/transacted-detail", BargainPayApi::transactedDetail);
        StubServer.route("/bargain/transacted", BargainPayApi::transacted);
        Store.addSeed("bargain_pay.json");
    }

    /** One page of the consultant's orders, newest update first; last_record_time is the cursor. */
    static Object orders(Req r) {
        long cursor = CustomerApi.longParam(r, "last_record_time");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : StubServer.store().table("bid_orders")) {
            if (own(r, o) && (cursor <= 0 || CustomerApi.num(o, "last_update_time") < cursor)) {
                rows.add(o);
            }
        }
        rows.sort((x, y) -> Long.compare(CustomerApi.num(y, "last_update_time"), CustomerApi.num(x, "last_update_time")));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> o : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Store.str(o, "id"));
            row.put("model", BargainApi.car(o));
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
        data.put("model", BargainApi.car(o));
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

    /** The deposit the bargain asks (its money level), the consultant's balance and the buyer's price. */
    static Object paymentPage(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", deposit(b));
        data.put("cashes", Store.str(r.user, "balance"));
        data.put("buyer_money", r.need("price"));
        return data;
    }

    /**
     * Pays the bargain's deposit from the consultant's balance and opens the order on it, after which the
     * accept goes through (BargainApi.accept). Not accepted (is_accept false) once the deposit is paid or the
     * bargain has ended; refused when the balance is too low.
     */
    static Object payAction(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        String price = r.need("price");
        Map<String, Object> data = new LinkedHashMap<>();
        if (depositPaid(b) || CustomerApi.num(b, "status") != 1 || CustomerApi.num(b, "canceled") == 1) {
            data.put("is_accept", false);
            data.put("text", depositPaid(b) ? "该砍价的保证金已支付，请勿重复支付" : "该砍价已结束，无法支付");
            return data;
        }
        BigDecimal money = new BigDecimal(deposit(b));
        if (new BigDecimal(Store.str(r.user, "balance")).compareTo(money) < 0) {
            throw new ApiError("账户余额不足，请先充值");
        }
        addBalance(r.user, "砍价保证金（" + Store.str(b, "sn") + "）", money.negate());
        BargainChatApi.append(Store.str(b, "id"), 2, "", "content", "您已支付保证金" + money.toPlainString() + "元");
        data.put("bargain_order", openOrder(r, b, price, money));
        data.put("is_accept", true);
        data.put("text", "保证金支付成功");
        return data;
    }

    /**
     * The consultant's own solution (is_own 1, bargain_solution_id) against the demand it answers, or the
     * buyer's demand (is_own 0, bargain_demand_id) alone (model.BargainSolutionDetailData). Status: 1 the
     * buyer's current offer, 2 the solution waits for the buyer, 3 the buyer accepted it and the deposit is
     * due (counting down to the bargain's end), 4 the buyer declined it, 5 a newer demand replaced it
     * (new_solution is that demand), 7 the bargain ended, 8 it is transacted.
     */
    static Object solutionDetail(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        boolean own = "1".equals(r.param("is_own"));
        Map<String, Object> s = own ? ownSolution(r, b, r.need("bargain_solution_id")) : null;
        Map<String, Object> d = StubServer.store().byId("bargain_demands", own ? Store.str(s, "demand_id") : r.need("bargain_demand_id"));
        if (d == null || !Store.str(d, "bargain_id").equals(Store.str(b, "id"))) {
            throw new ApiError("方案不存在");
        }
        boolean current = Store.str(d, "id").equals(Store.str(b, "bargain_demand_id"));
        String status;
        String button = "提交方案";
        if (CustomerApi.num(b, "transacted") == 1) {
            status = "8";
        } else if (CustomerApi.num(b, "status") != 1 || CustomerApi.num(b, "canceled") == 1) {
            status = "7";
            button = "砍价已结束";
        } else if (!current) {
            status = "5";
            button = "查看最新方案";
        } else if (!own) {
            status = "1";
        } else if (Store.str(s, "id").equals(Store.str(b, "bargain_solution_id"))) {
            status = "3";
            button = "去支付";
        } else {
            status = CustomerApi.num(s, "status") == 2 ? "4" : "2";
            button = "4".equals(status) ? "重新报价" : "更新方案";
        }
        Map<String, Object> model = car(b);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        data.put("add_response", "1".equals(status) || "2".equals(status) || "4".equals(status));
        data.put("reponse_type", own ? "Sales" : "Buyer");
        data.put("btn_text", button);
        data.put("sales", own ? solutionRow(s, solutionDemand(s), "您的报价", !current) : null);
        data.put("buyer", solutionRow(d, BargainApi.demandRow(d), "客户出价", !current));
        data.put("is_new", false);
        Map<String, Object> newest = new LinkedHashMap<>();
        newest.put("id", 0);
        newest.put("demand_id", Long.parseLong(Store.str(b, "bargain_demand_id")));
        data.put("new_solution", newest);
        data.put("bargain_demand", BargainApi.demandRow(d));
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("verify_status", BargainApi.verified(r, b));
        data.put("all_price", allPrice(model, own ? Store.str(s, "price") : Store.str(d, "price")));
        data.put("bargain", BargainApi.listRow(b));
        return data;
    }

    /** The transacted bargain's deal: both sides' final terms (model.BargainSolutionTransactedData). */
    static Object transactedDetail(Req r) {
        Map<String, Object> b = transactedBargain(r);
        Map<String, Object> d = BargainApi.demand(b);
        Map<String, Object> s = StubServer.store().byId("bargain_solutions", Store.str(b, "bargain_solution_id"));
        Map<String, Object> model = car(b);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("bargain", BargainApi.listRow(b));
        data.put("bargain_demand", BargainApi.demandRow(d));
        data.put("buyer_demand", BargainApi.demandRow(d));
        data.put("sales_demand", s == null ? BargainApi.demandRow(d) : solutionDemand(s));
        data.put("buyer", b.get("buyer"));
        data.put("wechat_params", share(b));
        data.put("is_pocket", packetTaken(b) ? 0 : 1);
        data.put("all_price", allPrice(model, Store.str(b, "transacted_price")));
        return data;
    }

    /** The transacted bargain as an order: its state is that of the order the deposit opened. */
    static Object transacted(Req r) {
        Map<String, Object> b = transactedBargain(r);
        Map<String, Object> o = StubServer.store().find("bid_orders", "bargain_id", Store.str(b, "id"));
        Map<String, Object> model = car(b);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buyer", b.get("buyer"));
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("bargain", BargainApi.bargainRow(b));
        data.put("status", o == null ? 1 : CustomerApi.num(o, "status"));
        data.put("text", o == null ? "等待客户提车" : Store.str(o, "status_desc"));
        data.put("desc", o == null ? "" : Store.str(o, "status_detail"));
        data.put("verify_status", CustomerApi.num(BargainApi.salesRow(r), "verify_status"));
        return data;
    }

    /**
     * The red packet for sharing a transacted bargain (type "bargain", share_id = the bargain): the first
     * share is paid into the consultant's balance (status 0), later ones answer status 3.
     */
    static Object packetLoad(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("share_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (CustomerApi.num(b, "transacted") != 1 || packetTaken(b)) {
            data.put("status", 3);
            data.put("text", packetTaken(b) ? "该砍价的分享红包已领取过" : "成交后才能领取分享红包");
            return data;
        }
        Map<String, Object> packet = new LinkedHashMap<>();
        packet.put("id", StubServer.store().nextId("packets"));
        packet.put("sales_id", Store.str(r.user, "id"));
        packet.put("type", "bargain");
        packet.put("share_id", Store.str(b, "id"));
        packet.put("amount", "10.00");
        StubServer.store().table("packets").add(packet);
        addBalance(r.user, "成交分享红包", new BigDecimal("10.00"));
        data.put("status", 0);
        data.put("text", "恭喜您获得10.00元现金红包");
        data.put("tips", "，已存入您的账户余额");
        return data;
    }

    /** Whether the bargain's deposit has been paid (its order is open). */
    static boolean depositPaid(Map<String, Object> b) {
        return StubServer.store().find("bid_orders", "bargain_id", Store.str(b, "id")) != null;
    }

    /** The order the paid deposit opens on the bargain, waiting for the buyer to take the car. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> openOrder(Req r, Map<String, Object> b, String price, BigDecimal money) {
        Map<String, Object> d = BargainApi.demand(b);
        Map<String, Object> buyer = (Map<String, Object>) b.get("buyer");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", StubServer.store().nextId("bid_orders"));
        o.put("sales_id", Store.str(r.user, "id"));
        o.put("bargain_id", Store.str(b, "id"));
        Map<String, Object> user = new LinkedHashMap<>();
        for (String key : new String[] {"id", "name", "avatar", "phone"}) {
            user.put(key, Store.str(buyer, key));
        }
        o.put("user", user);
        o.put("model_id", Store.str(b, "model_id"));
        o.put("register_city", Store.str(b, "license_city_name"));
        o.put("buyer_price", price);
        String diff = BargainApi.diffPrice(b, price);
        o.put("diff_price", diff);
        o.put("price_plus", !diff.startsWith("-"));
        o.put("middle_explain", "");
        o.put("out_color", Store.str(d, "outer_color_name"));
        o.put("in_color", Store.str(d, "inner_color_name"));
        o.put("buy_car_way", CustomerApi.bool(d, "loan") ? "贷款" : "全款");
        o.put("remark", Store.str(d, "remark"));
        long days = Long.parseLong(Store.str(d, "deadline_days").isEmpty() ? "7" : Store.str(d, "deadline_days"));
        o.put("broken_at", new SimpleDateFormat("yyyy-MM-dd").format(new Date((now() + days * 86400) * 1000)));
        o.put("bargain_money", money.toPlainString());
        o.put("status", 1);
        o.put("status_desc", "等待客户提车");
        o.put("status_detail", "客户提车后保证金将退还至您的账户余额");
        o.put("unread", true);
        o.put("last_update_time", now());
        StubServer.store().table("bid_orders").add(o);
        return o;
    }

    /** Adds the signed amount to the user's balance and records the line. */
    static void addBalance(Map<String, Object> user, String title, BigDecimal money) {
        BigDecimal balance = new BigDecimal(Store.str(user, "balance")).add(money);
        user.put("balance", balance.setScale(2).toPlainString());
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", StubServer.store().nextId("balance_lines"));
        line.put("user_id", Store.str(user, "id"));
        line.put("title", title);
        line.put("money", (money.signum() < 0 ? "" : "+") + money.setScale(2).toPlainString());
        line.put("time", now());
        StubServer.store().table("balance_lines").add(line);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> transactedBargain(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        if (CustomerApi.num(b, "transacted") != 1) {
            throw new ApiError("该砍价尚未成交");
        }
        return b;
    }

    private static Map<String, Object> ownSolution(Req r, Map<String, Object> b, String id) {
        Map<String, Object> s = StubServer.store().byId("bargain_solutions", id);
        if (s == null || !own(r, s) || !Store.str(s, "bargain_id").equals(Store.str(b, "id"))) {
            throw new ApiError("方案不存在");
        }
        return s;
    }

    /** The bargain's car with the taxes the detail lists. */
    private static Map<String, Object> car(Map<String, Object> b) {
        Map<String, Object> model = BargainApi.car(b);
        long price = Long.parseLong(Store.str(model, "price"));
        model.put("purchaseTax", String.valueOf(Math.round(price / 1.13 * 0.1)));
        model.put("useTax", "950");
        return model;
    }

    /** The price with the taxes, as the detail's estimate. */
    private static String allPrice(Map<String, Object> model, String price) {
        return String.valueOf(Math.round(Double.parseDouble(price) + Double.parseDouble(Store.str(model, "purchaseTax"))
                + Double.parseDouble(Store.str(model, "useTax"))));
    }

    /**
     * A solution or a demand as model.BargainSolutionBean (a demand has no solution id), with the seconds
     * left until its bargain ends.
     */
    private static Map<String, Object> solutionRow(Map<String, Object> rec, Map<String, Object> demand, String desc,
            boolean expired) {
        boolean isSolution = rec.containsKey("demand_id");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", isSolution ? Long.parseLong(Store.str(rec, "id")) : 0);
        row.put("demand_id", Long.parseLong(Store.str(rec, isSolution ? "demand_id" : "id")));
        row.put("price", Store.str(rec, "price"));
        row.put("price_desc", desc);
        row.put("is_expired", expired);
        row.put("bargain_demand", demand);
        row.put("remaining_second", BargainApi.left(StubServer.store().byId("bargains", Store.str(rec, "bargain_id")), "end_time"));
        return row;
    }

    /** The solution's terms as model.BargainDemandBean: its demand's row with what the solution posted. */
    private static Map<String, Object> solutionDemand(Map<String, Object> s) {
        Map<String, Object> row = BargainApi.demandRow(StubServer.store().byId("bargain_demands", Store.str(s, "demand_id")));
        row.put("price", Store.str(s, "price"));
        for (String side : new String[] {"outer", "inner"}) {
            for (Map<String, Object> c : StubServer.store().table("bargain_colors")) {
                if (side.equals(Store.str(c, "type")) && Store.str(c, "id").equals(Store.str(s, side + "_color"))) {
                    row.put(side + "_color", Store.str(c, "id"));
                    row.put(side + "_color_name", Store.str(c, "name"));
                }
            }
        }
        String[][] flags = {{"isReplace", "replace"}, {"isLoan", "loan"}, {"isInsurance", "insurance"}, {"isRegister", "register"}};
        for (String[] flag : flags) {
            row.put(flag[0], "1".equals(Store.str(s, flag[1])));
        }
        for (String key : new String[] {"license_fees", "examination_fees", "garage_fees", "additional_products_fees"}) {
            row.put(key, Store.str(s, key).isEmpty() ? 0 : Long.parseLong(Store.str(s, key)));
        }
        for (String key : new String[] {"deadline_days", "additional_products", "free_products", "remark"}) {
            row.put(key, Store.str(s, key));
        }
        return row;
    }

    /** What a share of the transacted bargain carries. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> share(Map<String, Object> b) {
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("title", "我刚刚成交了一位客户");
        share.put("description", Store.str((Map<String, Object>) b.get("buyer"), "new_nickname") + "以"
                + Store.str(b, "transacted_price") + "元成交");
        share.put("url", "https://api.testing.example/topsales/bargain/share?id=" + Store.str(b, "id"));
        return share;
    }

    private static boolean packetTaken(Map<String, Object> b) {
        for (Map<String, Object> p : StubServer.store().table("packets")) {
            if ("bargain".equals(Store.str(p, "type")) && Store.str(p, "share_id").equals(Store.str(b, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The deposit the bargain asks: its money level ("99" when it has none). */
    private static String deposit(Map<String, Object> b) {
        return Store.str(b, "money").isEmpty() ? "99" : Store.str(b, "money");
    }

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

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
