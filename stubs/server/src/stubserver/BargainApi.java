// Part of the stand-in for the app's backend server (stubs/server): the bargains tab — the bargain
// list and order lists (/bargain/all, /bargain-order/all), a bargain's detail and accepting it,
// adding or rejecting a solution, solution titles, a bargain's solutions, response records and the
// consultant's agreement to bargaining (/bids/agree).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 *     the list cursor), format_time, open_time (the row opens once this has passed; 0 = open),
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
 * <li>"solution_responses": a solution's response record — id, solution_id, is_own (1 the
 *     consultant, 0 the buyer), description, message, created_at (display text).</li>
 * <li>"bargain_colors": id, type ("outer"/"inner"), name. "solution_titles": type
 *     ("additional"/"free"), name.</li>
 * </ul>
 */
final class BargainApi {

    /** Rows per page of the bargain and order lists; the app stops paging on an empty page. */
    static final int PAGE_SIZE = 10;

    private static final String[] STATUS_DESC = {"", "议价中", "已成交", "未成交"};

    private BargainApi() {
    }

    static void register() {
        Store.addSeed("bids.json");
        StubServer.route("/bargain/all", BargainApi::all);
        StubServer.route("/bargain/detail", BargainApi::detail);
        StubServer.route("/bids/agree", BargainApi::agree);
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
        Map<String, Object> model = CustomerApi.model(Store.str(b, "model_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("verify_status", CustomerApi.num(salesRow(r), "verify_status"));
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

    /** The buyer's price less the model's guide price (万 → yuan), as text. */
    static String diffPrice(Map<String, Object> b, String price) {
        double guide = Double.parseDouble(Store.str(CustomerApi.model(Store.str(b, "model_id")), "price")) * 10000;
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
        row.put("format_time", Store.str(b, "format_time"));
        row.put("model", CustomerApi.model(Store.str(b, "model_id")));
        row.put("price", price);
        row.put("city", Store.str(b, "city_name"));
        row.put("is_bonus", CustomerApi.num(b, "is_bonus"));
        row.put("bonus", b.get("bonus"));
        row.put("transactedPrice", Store.str(b, "transacted_price"));
        row.put("diffPrice", diffPrice(b, Store.str(d, "price")));
        row.put("money", Store.str(b, "money"));
        row.put("series", CustomerApi.model(Store.str(b, "model_id")).get("series"));
        row.put("tags", b.get("tags"));
        row.put("transacted_price", Store.str(b, "transacted_price"));
        row.put("transacted", CustomerApi.num(b, "transacted"));
        row.put("license_city_name", Store.str(b, "license_city_name"));
        row.put("city_name", Store.str(b, "city_name"));
        row.put("remaining_second", Math.max(0, CustomerApi.num(b, "open_time") - System.currentTimeMillis() / 1000));
        return row;
    }

    /** The bargain as model.BidBargainBean. */
    static Map<String, Object> bargainRow(Map<String, Object> b) {
        Map<String, Object> d = demand(b);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Long.parseLong(Store.str(b, "id")));
        row.put("bargain_demand_id", Long.parseLong(Store.str(d, "id")));
        row.put("user", b.get("buyer"));
        row.put("model", CustomerApi.model(Store.str(b, "model_id")));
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
        row.put("model", CustomerApi.model(Store.str(b, "model_id")));
        return row;
    }
}
