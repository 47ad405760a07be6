// Part of the stand-in for the app's backend server (stubs/server): the clue pool — the open clues
// (/trail/all), taking one (/trail/accept), a clue's detail (/trail/detail, /clue-pool/detail) and the
// consultant's taken clues by month (/trail/records).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store key "trails" (clues.json): a clue's buyer ("user"), car (model_id), score, bonus and demands; a
 * taken clue has the consultant (sales_id), the clue customer it became (buyer_id) and taken_time.
 * Only a consultant whose clue pool is open (seed "clue_pools", switch_status 1) sees and takes clues.
 */
final class ClueApi {

    private ClueApi() {
    }

    static void register() {
        StubServer.route("/trail/all", ClueApi::all);
        StubServer.route("/trail/accept", ClueApi::accept);
        StubServer.route("/trail/detail", r -> detail(r, r.need("trail_id")));
        StubServer.route("/clue-pool/detail", r -> detail(r, r.need("clue_pool_id")));
        StubServer.route("/trail/records", ClueApi::records);
        Store.addSeed("clues.json");
    }

    /**
     * The open clues, newest first (order_type 1) or by the car's price (order_type 2, order_by
     * desc/asc), of the brand brand_id and the series in series_ids (comma-separated) when given.
     * search echoes the order and lists the brands and series of the open clues for the filter.
     */
    @SuppressWarnings("unchecked")
    static Object all(Req r) {
        int orderType = r.intParam("order_type", 1);
        String orderBy = "asc".equalsIgnoreCase(r.param("order_by")) ? "asc" : "desc";
        String brandId = r.param("brand_id") == null ? "" : r.param("brand_id");
        List<String> seriesIds = r.param("series_ids") == null || r.param("series_ids").isEmpty()
                ? Collections.<String>emptyList() : Arrays.asList(r.param("series_ids").split(","));
        if (orderType != 1 && orderType != 2) {
            throw new ApiError("排序方式不正确");
        }
        boolean open = CustomerApi.clueSwitch(r) == 1;
        List<Map<String, Object>> matching = new ArrayList<>();
        Map<String, Map<String, Object>> brands = new LinkedHashMap<>();
        for (Map<String, Object> t : StubServer.store().table("trails")) {
            if (!open || !Store.str(t, "sales_id").isEmpty()) {
                continue;
            }
            Map<String, Object> model = CustomerApi.model(Store.str(t, "model_id"));
            Map<String, Object> series = (Map<String, Object>) model.get("series");
            Map<String, Object> brand = (Map<String, Object>) model.get("brand");
            Map<String, Object> b = brands.computeIfAbsent(Store.str(brand, "id"), k -> filterItem(brand, brandId.equals(k)));
            List<Map<String, Object>> bSeries = (List<Map<String, Object>>) b.computeIfAbsent("series", k -> new ArrayList<>());
            if (bSeries.stream().noneMatch(s -> s.get("id").equals(series.get("id")))) {
                bSeries.add(filterItem(series, seriesIds.contains(Store.str(series, "id"))));
            }
            if ((brandId.isEmpty() || brandId.equals(Store.str(brand, "id")))
                    && (seriesIds.isEmpty() || seriesIds.contains(Store.str(series, "id")))) {
                matching.add(t);
            }
        }
        if (orderType == 2) {
            matching.sort((x, y) -> Double.compare(price(x), price(y)) * ("asc".equals(orderBy) ? 1 : -1));
        } else {
            matching.sort((x, y) -> Long.compare(CustomerApi.num(y, "create_time"), CustomerApi.num(x, "create_time")));
        }
        List<Object> clues = new ArrayList<>();
        for (Map<String, Object> t : matching) {
            Map<String, Object> model = CustomerApi.model(Store.str(t, "model_id"));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("format_phone", masked(Store.str(user(t), "phone")));
            user.put("city", Store.str(user(t), "city"));
            Map<String, Object> clue = new LinkedHashMap<>();
            clue.put("id", Long.parseLong(Store.str(t, "id")));
            clue.put("score", Store.str(t, "score"));
            clue.put("user", user);
            clue.put("series", model.get("series"));
            clue.put("model", model);
            clue.put("status", 2);
            clue.put("status_desc", "");
            clue.put("bonus", Store.str(t, "bonus"));
            clues.add(clue);
        }
        Map<String, Object> search = new LinkedHashMap<>();
        search.put("order_type", orderType);
        search.put("order_by", orderBy);
        search.put("min_price", 0);
        search.put("max_price", 0);
        search.put("brands", new ArrayList<>(brands.values()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("switch_status", CustomerApi.clueSwitch(r));
        data.put("surplus_time", 0);
        data.put("clues", clues);
        data.put("search", search);
        data.put("topbar_show", 0);
        data.put("footbar_show", 0);
        return data;
    }

    /**
     * Takes the open clue trail_id: its buyer becomes the consultant's new clue customer, whose
     * timeline starts with the clue. A clue another consultant took first answers status 0.
     */
    static Object accept(Req r) {
        Map<String, Object> t = StubServer.store().byId("trails", r.need("trail_id"));
        if (t == null) {
            throw new ApiError("线索不存在");
        }
        if (CustomerApi.clueSwitch(r) != 1) {
            throw new ApiError("您还没有开通线索池");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (!Store.str(t, "sales_id").isEmpty()) {
            data.put("status", 0);
            data.put("status_desc", "该线索已被其他顾问领取");
            return data;
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> b = newBuyer(r, 2L, user(t), Store.str(t, "bonus"), "新线索，等待跟进", now);
        Map<String, Object> block = CustomerApi.block(CustomerApi.newFeed(b, "Trail", now));
        block.put("id", Store.str(t, "id"));
        block.put("content", "您从线索池领取了该客户");
        block.put("model_id", Store.str(t, "model_id"));
        t.put("sales_id", Store.str(r.user, "id"));
        t.put("buyer_id", b.get("id"));
        t.put("taken_time", now);
        data.put("status", 1);
        data.put("status_desc", "领取成功");
        data.put("user_id", b.get("id"));
        data.put("phone", Store.str(b, "phone"));
        return data;
    }

    /**
     * Makes the person (user: name, phone) the consultant's new, unread buyer of source (1 customer,
     * 2 clue customer) with the bonus and the action desc, waiting to be followed up.
     */
    static Map<String, Object> newBuyer(Req r, long source, Map<String, Object> user, String bonus, String desc, long now) {
        String phone = Store.str(user, "phone");
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", StubServer.store().nextId("buyers"));
        b.put("sales_id", Store.str(r.user, "id"));
        b.put("source", source);
        b.put("name", Store.str(user, "name"));
        b.put("avatar", "");
        b.put("phone", phone);
        b.put("show_phone", masked(phone));
        b.put("bonus", bonus);
        b.put("remark", "");
        b.put("action_status", 0L);
        b.put("action_desc", desc);
        b.put("create_time", CustomerApi.format(now, "MM-dd HH:mm"));
        b.put("last_update_time", now);
        b.put("unread", true);
        b.put("show_tipbar", false);
        b.put("banner_msg", "");
        b.put("important", false);
        b.put("is_pocket", 0L);
        StubServer.store().table("buyers").add(b);
        return b;
    }

    /** A clue the consultant took: the buyer, when it came in, the car and the buyer's demands. */
    static Object detail(Req r, String id) {
        Map<String, Object> t = ownTrail(r, id);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", Store.str(user(t), "name"));
        user.put("avatar", "");
        user.put("phone", Store.str(user(t), "phone"));
        user.put("show_phone", masked(Store.str(user(t), "phone")));
        user.put("city", Collections.singletonMap("name", Store.str(user(t), "city")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("create_time", CustomerApi.format(CustomerApi.num(t, "create_time"), "yyyy-MM-dd HH:mm"));
        data.put("model", CustomerApi.model(Store.str(t, "model_id")));
        data.put("buy_car_demand", t.get("buy_car_demand"));
        return data;
    }

    /**
     * The clues the consultant took in one month (month = the month's first second as months[]
     * gives it; blank = the latest month with any), newest first, with every month that has any.
     */
    static Object records(Req r) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> t : StubServer.store().table("trails")) {
            if (Store.str(t, "sales_id").equals(Store.str(r.user, "id"))) {
                own.add(t);
            }
        }
        own.sort((x, y) -> Long.compare(CustomerApi.num(y, "taken_time"), CustomerApi.num(x, "taken_time")));
        Map<String, String> months = new LinkedHashMap<>();
        for (Map<String, Object> t : own) {
            months.putIfAbsent(String.valueOf(monthStart(CustomerApi.num(t, "taken_time"))), CustomerApi.format(CustomerApi.num(t, "taken_time"), "yyyy年MM月"));
        }
        String month = r.param("month") == null || r.param("month").isEmpty()
                ? (months.isEmpty() ? "" : months.keySet().iterator().next()) : r.param("month");
        if (!months.isEmpty() && !months.containsKey(month)) {
            throw new ApiError("该月份没有领取记录");
        }
        List<Object> monthList = new ArrayList<>();
        for (Map.Entry<String, String> m : months.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("format", m.getValue());
            item.put("timestamp", m.getKey());
            monthList.add(item);
        }
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> t : own) {
            if (String.valueOf(monthStart(CustomerApi.num(t, "taken_time"))).equals(month)) {
                Map<String, Object> b = StubServer.store().byId("buyers", Store.str(t, "buyer_id"));
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("buyer_id", Store.str(b, "id"));
                record.put("full_name", CustomerApi.model(Store.str(t, "model_id")).get("full_name"));
                record.put("remark", Store.str(b, "remark"));
                record.put("city", Store.str(user(t), "city"));
                record.put("format_phone", Store.str(b, "show_phone"));
                record.put("taken_time", CustomerApi.format(CustomerApi.num(t, "taken_time"), "yyyy-MM-dd HH:mm"));
                record.put("current_state", Store.str(b, "action_desc"));
                records.add(record);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("month", months.get(month));
        data.put("months", monthList);
        data.put("records", records);
        return data;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> ownTrail(Req r, String id) {
        Map<String, Object> t = StubServer.store().byId("trails", id);
        if (t == null || !Store.str(t, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("线索不存在");
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(Map<String, Object> t) {
        return (Map<String, Object>) t.get("user");
    }

    private static Map<String, Object> filterItem(Map<String, Object> rec, boolean checked) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", Store.str(rec, "id"));
        item.put("name", Store.str(rec, "name"));
        item.put("checked", checked);
        return item;
    }

    private static double price(Map<String, Object> t) {
        return Double.parseDouble(Store.str(CustomerApi.model(Store.str(t, "model_id")), "price"));
    }

    /** 13900000801 → 139****0801 */
    private static String masked(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static long monthStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
