// Part of the stand-in for the app's backend server (stubs/server): the bargains tab — the bargain
// list and order lists (/bargain/all, /bargain-order/all), a bargain's detail and accepting it,
// adding or rejecting a solution, solution titles, a bargain's solutions, response records and the
// consultant's agreement to bargaining (/bids/agree).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys (seed: bids.json). Ids are strings, times Unix seconds.
 * <ul>
 * <li>"bargain_sales": one row per consultant — sales_id, agree_bid (agreed to bargaining),
 *     verify_status (1 = deposit paid, so an accept goes straight through; 0 = must pay first),
 *     show_dealer_plan.</li>
 * <li>"bargains": a buyer's bargain with one consultant — id, sales_id, sn, buyer {id, name,
 *     nickname, new_nickname, avatar, phone}, model_id (the "brands" tree), city_name,
 *     license_city_name, status (1 议价中, 2 已成交, 3 未成交), sales_read (0/1), time (last change;
 *     the list cursor and the row's time), open_time (the row opens once this has passed; 0 = open),
 *     end_time (when bargaining on it ends; quoting solutions count down to it),
 *     money (deposit level "99"/"299" or ""), is_bonus, bonus {money, sales_cnt}, tags,
 *     bargain_demand_id (the buyer's current demand), bargain_solution_id (the accepted solution,
 *     "" none), transacted (0/1), transacted_price, canceled (0/1), is_locking (0/1).</li>
 * <li>"bargain_demands": the buyer's demands (offers) — id, bargain_id, price (yuan),
 *     outer_color/_name, inner_color/_name, loan, replace, insurance, register, additional (booleans),
 *     deadline_days, replace_subsidy, license_fees, examination_fees, garage_fees (ints),
 *     additional_products, additional_products_fees, free_products, remark, rejected (the consultant
 *     declined to offer), create_time.</li>
 * <li>"bargain_solutions": the consultant's solutions to a demand — id, bargain_id, demand_id,
 *     sales_id, and the posted fields as strings: price, outer_color, inner_color, loan, replace,
 *     insurance, register ("1"/"0"), deadline_days, license_fees, examination_fees, garage_fees,
 *     additional_products_fees, additional_products, free_products, remark; status (1 报价中,
 *     2 客户已拒绝, 4 已成交), status_desc, reject_reason, read_state, create_time.</li>
 * <li>"solution_responses": a solution's response record — id, solution_id, is_own (as
 *     ResponseRecordListActivity reads it: 0 the consultant's entry, 1 the buyer's), description,
 *     message, created_at (display text).</li>
 * <li>"bargain_colors": id, type ("outer"/"inner"), name. "solution_titles": type
 *     ("additional"/"free"), name.</li>
 * </ul>
 */
final class BargainApi {

    /** Rows per page of the bargain and order lists; the app stops paging on an empty page. */
    static final int PAGE_SIZE = 10;

    /** Solutions a consultant may have quoting on one demand. */
    static final int MAX_SOLUTIONS = 3;

    private static final String[] STATUS_DESC = {"", "议价中", "已成交", "未成交"};

    private BargainApi() {
    }

    static void register() {
        Store.addSeed("bids.json");
        StubServer.route("/bargain/all", BargainApi::all);
        StubServer.route("/bargain/detail", BargainApi::detail);
        StubServer.route("/bids/agree", BargainApi::agree);
        StubServer.route("/bargain-order/accept", BargainApi::accept);
        StubServer.route("/bargain/solution-page", BargainApi::solutionPage);
        StubServer.route("/bargain/solution", BargainApi::submitSolution);
        StubServer.route("/bargain/reject", BargainApi::reject);
        StubServer.route("/bargain-solution/titles", BargainApi::titles);
        StubServer.route("/bargain-order/all", BargainApi::orders);
        StubServer.route("/bargain-order/detail", BargainApi::solutions);
        StubServer.route("/bargain-solution/response-record", BargainApi::responseRecord);
    }

    /**
     * The consultant's bargains of one type (1 = 议价中 when absent, 2 已成交, 3 未成交), latest
     * change first; time is the cursor (rows changed before it). Listing an order list (type 2 or
     * 3) marks its rows read after answering them.
     */
    static Object all(Req r) {
        int type = r.intParam("type", 1);
        long cursor = CustomerApi.longParam(r, "time");
        long lastRequest = CustomerApi.longParam(r, "last_request_time") / 1000;
        int[] read = {1, 1, 1, 1};
        boolean isNew = false;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : ownBargains(r)) {
            int status = (int) CustomerApi.num(b, "status");
            if (CustomerApi.num(b, "sales_read") == 0) {
                read[status] = 0;
            }
            isNew |= status == 1 && lastRequest > 0 && CustomerApi.num(b, "time") > lastRequest;
            if (status == type && (cursor <= 0 || CustomerApi.num(b, "time") < cursor)) {
                rows.add(b);
            }
        }
        rows.sort((x, y) -> Long.compare(CustomerApi.num(y, "time"), CustomerApi.num(x, "time")));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> b : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
            page.add(listRow(b));
            if (type != 1) {
                b.put("sales_read", 1);
            }
        }
        Map<String, Object> sales = salesRow(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bargaining", Collections.singletonMap("read_status", read[1]));
        data.put("transaction", Collections.singletonMap("read_status", read[2]));
        data.put("nodeal", Collections.singletonMap("read_status", read[3]));
        data.put("agree_bid", CustomerApi.bool(sales, "agree_bid"));
        data.put("show_dealer_plan", CustomerApi.bool(sales, "show_dealer_plan"));
        data.put("bargains", page);
        data.put("nav_message", null);
        Map<String, Object> remaining = new LinkedHashMap<>();
        remaining.put("title", "剩余时间说明");
        remaining.put("contents", Arrays.asList("新的砍价需等待倒计时结束后才能查看和回复。",
                "倒计时结束前，客户可能修改出价或取消砍价。"));
        remaining.put("footer", "倒计时以服务器时间为准");
        data.put("remaining_time_message", remaining);
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("content", "该砍价还在倒计时中，倒计时结束后才能查看。");
        alert.put("footer", "倒计时以服务器时间为准");
        data.put("alert_message", alert);
        data.put("show_new", isNew);
        return data;
    }

    /** One bargain with its buyer, car and current demand (model.BidBargainDetailData). */
    static Object detail(Req r) {
        Map<String, Object> b = ownBargain(r, r.need("bargain_id"));
        Map<String, Object> model = car(b);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("verify_status", verified(r, b));
        data.put("user", b.get("buyer"));
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("bargain_demand", demandRow(demand(b)));
        data.put("bargain", bargainRow(b));
        return data;
    }

    /** Records the consultant's agreement to bargaining; answers no data. */
    static Object agree(Req r) {
        salesRow(r).put("agree_bid", true);
        return null;
    }

    /**
     * The consultant takes the buyer's current price (or, with bargain_solution_id, the buyer's
     * acceptance of that solution) and the bargain is transacted (model.BidResultData), its buyer
     * becoming the consultant's customer. Refused while the deposit is unpaid, once the bargain has
     * ended, or when the price is not the one offered; a demand the buyer has since replaced
     * answers status 1 (failure). verify_status is the consultant's own.
     */
    @SuppressWarnings("unchecked")
    static Object accept(Req r) {
        Map<String, Object> b = ownBargain(r, r.need("bargain_id"));
        if (CustomerApi.num(b, "status") != 1 || CustomerApi.num(b, "canceled") == 1) {
            throw new ApiError("该砍价已结束，不能成交");
        }
        if (verified(r, b) != 1) {
            throw new ApiError("请先缴纳诚意金");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("verify_status", CustomerApi.num(salesRow(r), "verify_status"));
        if (!r.need("bargain_demand_id").equals(Store.str(b, "bargain_demand_id"))) {
            data.put("status", 1);
            data.put("text", "客户已修改出价");
            data.put("desc", "请查看客户的最新出价后再成交");
            return data;
        }
        String solutionId = r.param("bargain_solution_id");
        Map<String, Object> solution = solutionId == null || solutionId.isEmpty() || "0".equals(solutionId) ? null : ownSolution(r, solutionId);
        double offered = Double.parseDouble(Store.str(solution == null ? demand(b) : solution, "price"));
        double price;
        try {
            price = Double.parseDouble(r.need("price"));
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：price");
        }
        if (price != offered) {
            throw new ApiError("成交价与出价不符");
        }
        if (solution != null) {
            solution.put("status", 4);
            solution.put("status_desc", "已成交");
        }
        b.put("status", 2);
        b.put("transacted", 1);
        b.put("transacted_price", String.valueOf(Math.round(price)));
        b.put("bargain_solution_id", solution == null ? "" : solutionId);
        long now = System.currentTimeMillis() / 1000;
        b.put("time", now);
        Map<String, Object> block = CustomerApi.block(CustomerApi.newFeed(
                ClueApi.newBuyer(r, 1L, (Map<String, Object>) b.get("buyer"), "", "砍价成交，等待客户提车", now), "Bargain", now));
        block.put("id", Store.str(b, "id"));
        block.put("content", "客户与您砍价成交");
        block.put("type", 1L);
        block.put("model_id", Store.str(b, "model_id"));
        BargainChatApi.append(Store.str(b, "id"), 9, Store.str(r.user, "id"), "demand_id", Store.str(b, "bargain_demand_id"), "solution_id", Store.str(b, "bargain_solution_id"));
        Map<String, Object> model = car(b);
        data.put("sales", person(r.user));
        data.put("user", b.get("buyer"));
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("bargain", bargainRow(b));
        data.put("wechat_params", BargainPayApi.share(b));
        data.put("status", 2);
        data.put("text", "成交成功");
        data.put("desc", "请尽快联系客户到店提车");
        data.put("is_pocket", 1);
        data.put("pocket_desc", "分享成交喜讯，领取现金红包");
        data.put("is_bonus", String.valueOf(CustomerApi.num(b, "is_bonus")));
        return data;
    }

    /** The form for a solution to the bargain's current demand (model.BargainSolutionData). */
    static Object solutionPage(Req r) {
        Map<String, Object> b = openBargain(r);
        Map<String, Object> model = car(b);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", Long.parseLong(Store.str(b, "id")));
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("bargain_demand", demandRow(demand(b)));
        List<Object> outer = new ArrayList<>();
        List<Object> inner = new ArrayList<>();
        for (Map<String, Object> c : StubServer.store().table("bargain_colors")) {
            Map<String, Object> color = new LinkedHashMap<>();
            color.put("id", Long.parseLong(Store.str(c, "id")));
            color.put("name", Store.str(c, "name"));
            ("outer".equals(Store.str(c, "type")) ? outer : inner).add(color);
        }
        data.put("outer_colors", outer);
        data.put("inner_colors", inner);
        data.put("dates", Arrays.asList(3, 7, 15, 30));
        return data;
    }

    /**
     * Adds the consultant's solution to the current demand, with every field the form posts, and
     * records it in the solution's responses. At most MAX_SOLUTIONS quoting solutions per demand:
     * one more answers status 2 (failure).
     */
    static Object submitSolution(Req r) {
        Map<String, Object> b = openBargain(r);
        String price = r.need("price");
        try {
            Long.parseLong(price);
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：price");
        }
        String outer = r.need("outer_color");
        if (StubServer.store().table("bargain_colors").stream().noneMatch(
                c -> "outer".equals(Store.str(c, "type")) && outer.equals(Store.str(c, "id")))) {
            throw new ApiError("外观颜色不正确");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_reward", 0);
        if (quoting(b).size() >= MAX_SOLUTIONS) {
            data.put("status", 2);
            data.put("text", "您提供的报价方案太多，先等等客户对已有方案的回复吧。");
            return data;
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", StubServer.store().nextId("bargain_solutions"));
        s.put("bargain_id", Store.str(b, "id"));
        s.put("demand_id", Store.str(b, "bargain_demand_id"));
        s.put("sales_id", Store.str(r.user, "id"));
        for (String key : new String[] {"price", "outer_color", "inner_color", "loan", "replace", "insurance", "register",
                "deadline_days", "license_fees", "examination_fees", "garage_fees", "additional_products_fees",
                "additional_products", "free_products", "remark"}) {
            s.put(key, r.param(key) == null ? "" : r.param(key));
        }
        s.put("status", 1);
        s.put("status_desc", "报价中");
        s.put("reject_reason", "");
        s.put("read_state", 1);
        s.put("create_time", now);
        StubServer.store().table("bargain_solutions").add(s);
        BargainChatApi.append(Store.str(b, "id"), 7, Store.str(r.user, "id"), "demand_id", s.get("demand_id"), "solution_id", s.get("id"));
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", StubServer.store().nextId("solution_responses"));
        record.put("solution_id", s.get("id"));
        record.put("is_own", 0);
        record.put("description", "报价");
        record.put("message", price + "元");
        record.put("created_at", new SimpleDateFormat("MM-dd HH:mm").format(new Date(now * 1000)));
        StubServer.store().table("solution_responses").add(record);
        b.put("time", now);
        data.put("status", 1);
        data.put("text", "客户回复后会第一时间通知您。");
        return data;
    }

    /** The consultant declines to offer on the current demand (replies that the price is too low). */
    static Object reject(Req r) {
        Map<String, Object> b = openBargain(r);
        demand(b).put("rejected", true);
        b.put("time", System.currentTimeMillis() / 1000);
        return null;
    }

    /** The product names offered for a solution's extras (type additional) or gifts (type free). */
    static Object titles(Req r) {
        String type = r.need("type");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> t : StubServer.store().table("solution_titles")) {
            if (type.equals(Store.str(t, "type"))) {
                names.add(Store.str(t, "name"));
            }
        }
        if (names.isEmpty()) {
            throw new ApiError("参数错误：type");
        }
        return names;
    }

    /**
     * The older order list (beans.BidOrderListBaseBean): the consultant's bargains of type as
     * orders whose id is the bargain's, latest change first; last_create_time is the cursor.
     * Here sales_read 1 marks an unread order, as BidOrderListActivity reads it.
     */
    static Object orders(Req r) {
        int type = r.intParam("type", 1);
        long cursor = CustomerApi.longParam(r, "last_create_time");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : ownBargains(r)) {
            if (CustomerApi.num(b, "status") == type && (cursor <= 0 || CustomerApi.num(b, "time") < cursor)) {
                rows.add(b);
            }
        }
        rows.sort((x, y) -> Long.compare(CustomerApi.num(y, "time"), CustomerApi.num(x, "time")));
        List<Object> orders = new ArrayList<>();
        for (Map<String, Object> b : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
            Map<String, Object> row = listRow(b);
            row.put("id", Store.str(b, "id"));
            row.put("bargain_id", Long.parseLong(Store.str(b, "id")));
            row.put("buyer_price", row.get("price"));
            row.put("solution_cnt", solutions(b).size());
            row.put("sales_read", 1 - CustomerApi.num(b, "sales_read"));
            row.put("create_time", Store.str(b, "time"));
            orders.add(row);
        }
        return Collections.singletonMap("orders", orders);
    }

    /**
     * One order (a bargain, by bargain_order_id) with the consultant's solutions, newest first
     * (model.BidSolutionListData). A transacted order is answered is_my_order with a notice only.
     */
    static Object solutions(Req r) {
        Map<String, Object> b = ownBargain(r, r.need("bargain_order_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        boolean mine = CustomerApi.num(b, "transacted") == 1;
        data.put("is_my_order", mine);
        data.put("info_title", mine ? "订单已成交" : "");
        data.put("info_content", mine ? "您已与该客户成交，请在我的订单中查看。" : "");
        data.put("send_solution", quoting(b).size() < MAX_SOLUTIONS);
        int status = (int) CustomerApi.num(b, "status");
        data.put("order_status", status == 1 ? 1 : CustomerApi.num(b, "canceled") == 1 ? 3 : 2);
        Map<String, Object> model = car(b);
        data.put("user", b.get("buyer"));
        data.put("series", model.get("series"));
        data.put("model", model);
        data.put("bargain", bargainRow(b));
        Map<String, Object> d = demand(b);
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("register", CustomerApi.bool(d, "register") ? "店内上牌" : "自行上牌");
        ext.put("inner_color", Store.str(d, "inner_color_name"));
        ext.put("outer_color", Store.str(d, "outer_color_name"));
        ext.put("additional_products", Store.str(d, "additional_products"));
        ext.put("deadline_days", Store.str(d, "deadline_days") + "天内");
        ext.put("examination_fees", Store.str(d, "examination_fees"));
        ext.put("garage_fees", Store.str(d, "garage_fees"));
        ext.put("loan", CustomerApi.bool(d, "loan") ? "需要" : "不需要");
        ext.put("replace", CustomerApi.bool(d, "replace") ? "是" : "否");
        ext.put("insurance", CustomerApi.bool(d, "insurance") ? "店内购买" : "自行购买");
        Map<String, Object> demandRow = new LinkedHashMap<>();
        demandRow.put("id", Long.parseLong(Store.str(d, "id")));
        demandRow.put("price", Store.str(d, "price"));
        demandRow.put("demands", ext);
        data.put("bargain_demand", demandRow);
        data.put("bargain_order", Collections.singletonMap("id", Store.str(b, "id")));
        List<Map<String, Object>> own = solutions(b);
        own.sort((x, y) -> Long.compare(CustomerApi.num(y, "create_time"), CustomerApi.num(x, "create_time")));
        List<Object> rows = new ArrayList<>();
        int n = own.size();
        for (Map<String, Object> s : own) {
            Map<String, Object> name = new LinkedHashMap<>();
            name.put("id", Long.parseLong(Store.str(s, "id")));
            name.put("name", "方案" + n--);
            name.put("read_state", CustomerApi.num(s, "read_state"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("status", CustomerApi.num(s, "status"));
            row.put("status_desc", Store.str(s, "status_desc"));
            row.put("price", Store.str(s, "price"));
            row.put("date", new SimpleDateFormat("MM-dd HH:mm").format(new Date(CustomerApi.num(s, "create_time") * 1000)));
            row.put("reject_reason", Store.str(s, "reject_reason"));
            row.put("is_expired", !Store.str(s, "demand_id").equals(Store.str(b, "bargain_demand_id")));
            row.put("tags", Collections.emptyList());
            row.put("solution", name);
            row.put("remaining_second", left(b, "end_time"));
            rows.add(row);
        }
        data.put("solutions", rows);
        return data;
    }

    /** A solution's response record, oldest first, with both sides' names and avatars. */
    @SuppressWarnings("unchecked")
    static Object responseRecord(Req r) {
        Map<String, Object> s = ownSolution(r, r.need("solution_id"));
        Map<String, Object> b = StubServer.store().byId("bargains", Store.str(s, "bargain_id"));
        List<Object> responses = new ArrayList<>();
        for (Map<String, Object> each : StubServer.store().table("solution_responses")) {
            if (Store.str(each, "solution_id").equals(Store.str(s, "id"))) {
                Map<String, Object> row = new LinkedHashMap<>(each);
                row.put("is_own", CustomerApi.num(each, "is_own"));
                responses.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("responses", responses);
        data.put("sales", person(r.user));
        data.put("buyer", person((Map<String, Object>) b.get("buyer")));
        return data;
    }

    private static Map<String, Object> person(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", Store.str(user, "name"));
        out.put("avatar", Store.str(user, "avatar"));
        out.put("nickname", Store.str(user, "nickname"));
        return out;
    }

    /** The consultant's bargain named by bargain_id and bargain_demand_id, still open to offers. */
    private static Map<String, Object> openBargain(Req r) {
        Map<String, Object> b = ownBargain(r, r.need("bargain_id"));
        if (CustomerApi.num(b, "status") != 1 || CustomerApi.num(b, "canceled") == 1) {
            throw new ApiError("该砍价已结束");
        }
        if (!r.need("bargain_demand_id").equals(Store.str(b, "bargain_demand_id"))) {
            throw new ApiError("客户已修改出价，请返回查看");
        }
        return b;
    }

    private static Map<String, Object> ownSolution(Req r, String id) {
        Map<String, Object> s = StubServer.store().byId("bargain_solutions", id);
        if (s == null || !Store.str(s, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("方案不存在");
        }
        return s;
    }

    /** The consultant's solutions on the bargain. */
    static List<Map<String, Object>> solutions(Map<String, Object> b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : StubServer.store().table("bargain_solutions")) {
            if (Store.str(s, "bargain_id").equals(Store.str(b, "id"))) {
                out.add(s);
            }
        }
        return out;
    }

    /** The solutions still quoting (status 1) on the bargain's current demand. */
    private static List<Map<String, Object>> quoting(Map<String, Object> b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : solutions(b)) {
            if (CustomerApi.num(s, "status") == 1 && Store.str(s, "demand_id").equals(Store.str(b, "bargain_demand_id"))) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * The bargain's car: the model from the "brands" tree with its guide price in yuan here
     * (price "114900", format_price "114,900"), as the bargain screens show and check prices.
     */
    static Map<String, Object> car(Map<String, Object> b) {
        Map<String, Object> model = CustomerApi.model(Store.str(b, "model_id"));
        long yuan = Math.round(Double.parseDouble(Store.str(model, "price")) * 10000);
        model.put("price", String.valueOf(yuan));
        model.put("format_price", String.format("%,d", yuan));
        return model;
    }

    /** Seconds from now until the bargain's time field (Unix seconds), 0 once it has passed. */
    static long left(Map<String, Object> b, String field) {
        return Math.max(0, CustomerApi.num(b, field) - System.currentTimeMillis() / 1000);
    }

    /**
     * 1 when the consultant may take a price on the bargain at once: the deposit is paid for all
     * bargains (the settings' verify_status) or on this one; else 0.
     */
    static long verified(Req r, Map<String, Object> b) {
        return CustomerApi.num(salesRow(r), "verify_status") == 1 || BargainPayApi.depositPaid(b) ? 1 : 0;
    }

    /** The consultant's bargaining settings, made on first use. */
    static Map<String, Object> salesRow(Req r) {
        String salesId = Store.str(r.user, "id");
        Map<String, Object> row = StubServer.store().find("bargain_sales", "sales_id", salesId);
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("sales_id", salesId);
            row.put("agree_bid", false);
            row.put("verify_status", 0);
            row.put("show_dealer_plan", false);
            StubServer.store().table("bargain_sales").add(row);
        }
        return row;
    }

    static List<Map<String, Object>> ownBargains(Req r) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> b : StubServer.store().table("bargains")) {
            if (Store.str(b, "sales_id").equals(Store.str(r.user, "id"))) {
                own.add(b);
            }
        }
        return own;
    }

    static Map<String, Object> ownBargain(Req r, String id) {
        Map<String, Object> b = StubServer.store().byId("bargains", id);
        if (b == null || !Store.str(b, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("砍价不存在");
        }
        return b;
    }

    /** The bargain's current demand. */
    static Map<String, Object> demand(Map<String, Object> b) {
        return StubServer.store().byId("bargain_demands", Store.str(b, "bargain_demand_id"));
    }

    /** The buyer's price less the model's guide price, in yuan, as text. */
    static String diffPrice(Map<String, Object> b, String price) {
        double guide = Double.parseDouble(Store.str(car(b), "price"));
        return String.valueOf(Math.round(Double.parseDouble(price) - guide));
    }

    /** A list row (model.BargainBean); price is the transacted price once transacted. */
    static Map<String, Object> listRow(Map<String, Object> b) {
        Map<String, Object> d = demand(b);
        boolean transacted = CustomerApi.num(b, "transacted") == 1;
        String price = transacted ? Store.str(b, "transacted_price") : Store.str(d, "price");
        int status = (int) CustomerApi.num(b, "status");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Long.parseLong(Store.str(b, "id")));
        row.put("sales_read", CustomerApi.num(b, "sales_read"));
        row.put("status_desc", status == 3 && CustomerApi.num(b, "canceled") == 1 ? "客户已取消" : STATUS_DESC[status]);
        row.put("user", b.get("buyer"));
        row.put("time", CustomerApi.num(b, "time"));
        row.put("format_time", CustomerApi.format(CustomerApi.num(b, "time"), "MM-dd HH:mm"));
        row.put("model", car(b));
        row.put("price", price);
        row.put("city", Store.str(b, "city_name"));
        row.put("is_bonus", CustomerApi.num(b, "is_bonus"));
        row.put("bonus", b.get("bonus"));
        row.put("transactedPrice", Store.str(b, "transacted_price"));
        row.put("diffPrice", diffPrice(b, Store.str(d, "price")));
        row.put("money", Store.str(b, "money"));
        row.put("series", car(b).get("series"));
        row.put("tags", b.get("tags"));
        row.put("transacted_price", Store.str(b, "transacted_price"));
        row.put("transacted", CustomerApi.num(b, "transacted"));
        row.put("license_city_name", Store.str(b, "license_city_name"));
        row.put("city_name", Store.str(b, "city_name"));
        row.put("remaining_second", left(b, "open_time"));
        return row;
    }

    /** The bargain as model.BidBargainBean. */
    static Map<String, Object> bargainRow(Map<String, Object> b) {
        Map<String, Object> d = demand(b);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Long.parseLong(Store.str(b, "id")));
        row.put("bargain_demand_id", Long.parseLong(Store.str(d, "id")));
        row.put("user", b.get("buyer"));
        row.put("model", car(b));
        row.put("license_city", Store.str(b, "license_city_name"));
        row.put("buyer_price", Store.str(d, "price"));
        String diff = diffPrice(b, Store.str(d, "price"));
        row.put("price_plus", !diff.startsWith("-"));
        row.put("diffPrice", diff);
        row.put("create_time", CustomerApi.num(d, "create_time"));
        row.put("reward_money", b.get("bonus") == null ? "0" : String.valueOf(((Map<?, ?>) b.get("bonus")).get("money")));
        row.put("reward_show", CustomerApi.num(b, "is_bonus") == 1);
        row.put("money", Store.str(b, "money"));
        row.put("transacted", CustomerApi.num(b, "transacted"));
        row.put("canceled", CustomerApi.num(b, "canceled"));
        row.put("sn", Store.str(b, "sn"));
        row.put("is_locking", CustomerApi.num(b, "is_locking"));
        row.put("transactedPrice", Store.str(b, "transacted_price"));
        row.put("bargain_solution_id", Store.str(b, "bargain_solution_id"));
        return row;
    }

    /** A demand as model.BargainDemandBean. */
    static Map<String, Object> demandRow(Map<String, Object> d) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Long.parseLong(Store.str(d, "id")));
        row.put("price", Store.str(d, "price"));
        Map<String, Object> b = StubServer.store().byId("bargains", Store.str(d, "bargain_id"));
        row.put("diffPrice", diffPrice(b, Store.str(d, "price")));
        row.put("license_city_name", Store.str(b, "license_city_name"));
        row.put("city_name", Store.str(b, "city_name"));
        for (String key : new String[] {"outer_color_name", "outer_color", "inner_color_name", "inner_color", "remark",
                "deadline_days", "additional_products", "free_products"}) {
            row.put(key, Store.str(d, key));
        }
        row.put("isReplace", CustomerApi.bool(d, "replace"));
        row.put("isLoan", CustomerApi.bool(d, "loan"));
        row.put("isInsurance", CustomerApi.bool(d, "insurance"));
        row.put("isRegister", CustomerApi.bool(d, "register"));
        row.put("isAdditional", CustomerApi.bool(d, "additional"));
        for (String key : new String[] {"replace_subsidy", "license_fees", "examination_fees", "garage_fees",
                "additional_products_fees"}) {
            row.put(key, CustomerApi.num(d, key));
        }
        row.put("model", car(b));
        return row;
    }
}
