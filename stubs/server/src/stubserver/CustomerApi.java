// Part of the stand-in for the app's backend server (stubs/server): the customers tab — /buyer/*,
// the car model tree (/sales/models), call records (/sales/sales-call) and the share red packet
// (/red-packet/load).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys: "buyers" (a consultant's customers; source 1 = customer, 2 = clue customer),
 * "feeds" (each buyer's timeline; follow-up actions are the SalesCustomerAction_N entries),
 * "calls", "packets" and "clue_pools" (switch_status per consultant), and the shared read-only
 * "brands" tree. A feed block keeps its car as model_id and is answered with the model object.
 */
final class CustomerApi {

    /** Rows per page of /buyer/all and /buyer/unread; the app stops paging on a shorter page. */
    static final int PAGE_SIZE = 30;

    /** The list filter's action_status (a group) to the buyers' action_status values it holds. */
    private static final Map<Integer, List<Long>> FILTER_GROUPS = new HashMap<>();

    static {
        FILTER_GROUPS.put(1, Arrays.asList(0L));      // 新客户
        FILTER_GROUPS.put(2, Arrays.asList(6L));      // 跟进中
        FILTER_GROUPS.put(3, Arrays.asList(1L));      // 已预约
        FILTER_GROUPS.put(4, Arrays.asList(2L, 3L));  // 已到店（含试驾）
        FILTER_GROUPS.put(5, Arrays.asList(4L));      // 已提车
        FILTER_GROUPS.put(6, Arrays.asList(7L));      // 已订车
    }

    private CustomerApi() {
    }

    static void register() {
        StubServer.route("/buyer/all", CustomerApi::all);
        StubServer.route("/buyer/unread", CustomerApi::unread);
        StubServer.route("/buyer/set-important", CustomerApi::setImportant);
        StubServer.route("/buyer/detail", CustomerApi::detail);
        StubServer.route("/buyer/modify-action-status", CustomerApi::modifyActionStatus);
        StubServer.route("/buyer/modify-remark", CustomerApi::modifyRemark);
        StubServer.route("/buyer/modify-drive-model", CustomerApi::modifyDriveModel);
        StubServer.route("/buyer/modify-transaction-price", CustomerApi::modifyTransactionPrice);
        StubServer.route("/sales/models", CustomerApi::models);
        StubServer.route("/sales/sales-call", CustomerApi::salesCall);
        StubServer.route("/red-packet/load", CustomerApi::packetLoad);
    }

    /**
     * One page of the consultant's buyers of customer_source, newest update first, filtered by
     * action_status (a group, 0 = all) and is_star; last_record_time is the cursor (rows updated
     * before it). unread_count counts the unread customers (source 1), whose tab badge it feeds.
     */
    static Object all(Req r) {
        long source = r.intParam("customer_source", 1);
        int group = r.intParam("action_status", 0);
        boolean starOnly = r.intParam("is_star", 0) == 1;
        long cursor = longParam(r, "last_record_time");
        if (group != 0 && !FILTER_GROUPS.containsKey(group)) {
            throw new ApiError("筛选状态不正确");
        }
        List<Map<String, Object>> matching = new ArrayList<>();
        int all = 0;
        int unread = 0;
        for (Map<String, Object> b : ownBuyers(r)) {
            if (num(b, "source") == 1 && bool(b, "unread")) {
                unread++;
            }
            if (num(b, "source") != source) {
                continue;
            }
            all++;
            if ((group == 0 || FILTER_GROUPS.get(group).contains(num(b, "action_status")))
                    && (!starOnly || bool(b, "important"))) {
                matching.add(b);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : page(matching, cursor)) {
            rows.add(listRow(b));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action_count", matching.size());
        data.put("unread_count", unread);
        data.put("all_count", all);
        data.put("switch_status", clueSwitch(r));
        data.put("buyers", rows);
        return data;
    }

    /** The unread customers (source 1), newest first; time is the cursor of the next page. */
    static Object unread(Req r) {
        long cursor = longParam(r, "time");
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> b : ownBuyers(r)) {
            if (num(b, "source") == 1 && bool(b, "unread")) {
                matching.add(b);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : page(matching, cursor)) {
            rows.add(listRow(b));
        }
        return Collections.singletonMap("buyers", rows);
    }

    /** important = "1" stars the buyer, "0" removes the star. */
    static Object setImportant(Req r) {
        Map<String, Object> b = ownBuyer(r, r.need("buyer_id"));
        String important = r.need("important");
        if (!"0".equals(important) && !"1".equals(important)) {
            throw new ApiError("参数错误：important");
        }
        b.put("important", "1".equals(important));
        return null;
    }

    /** The buyer's detail with the timeline, newest first. Reading it marks the buyer read. */
    static Object detail(Req r) {
        Map<String, Object> b = ownBuyer(r, r.need("buyer_id"));
        b.put("unread", false);
        Map<String, Object> user = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "avatar", "phone", "show_phone", "bonus"}) {
            user.put(key, b.get(key));
        }
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> f : StubServer.store().table("feeds")) {
            if (Store.str(f, "buyer_id").equals(Store.str(b, "id"))) {
                own.add(f);
            }
        }
        own.sort((x, y) -> Long.compare(num(y, "time"), num(x, "time")));
        List<Object> feeds = new ArrayList<>();
        for (Map<String, Object> f : own) {
            feeds.add(feedOut(f));
        }
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("title", Store.str(r.user, "name") + "为您提供购车服务");
        share.put("description", "您好" + Store.str(b, "name") + "，点击查看您的专属购车顾问名片");
        share.put("url", "https://api.testing.example/topsales/buyer/card?id=" + Store.str(b, "id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("action_status", num(b, "action_status"));
        data.put("remark", Store.str(b, "remark"));
        data.put("banner_show", bool(b, "show_tipbar"));
        data.put("banner_msg", Store.str(b, "banner_msg"));
        data.put("dialog_show", bool(b, "dialog_show"));
        data.put("dialog_msg", Store.str(b, "dialog_msg"));
        data.put("is_pocket", num(b, "is_pocket"));
        data.put("wechat_params", share);
        data.put("buyer_feeds", feeds);
        return data;
    }

    /**
     * A follow-up action. Without action_id it adds a SalesCustomerAction_{status} entry and moves
     * the buyer to that status (refused once the buyer took the car or was lost); with action_id
     * it edits that entry: the date of 1, the text of 5 and 6, or the delay (date "7天"/"15天") of
     * 7. date is Unix seconds for 1 and 6. A remark param (the clue remark screen's name field)
     * replaces the buyer's remark.
     */
    static Object modifyActionStatus(Req r) {
        Map<String, Object> b = ownBuyer(r, r.need("buyer_id"));
        int status = r.intParam("action_status", -1);
        if (status < 1 || status > 7) {
            throw new ApiError("跟进状态不正确");
        }
        String type = "SalesCustomerAction_" + status;
        String actionId = r.param("action_id");
        boolean edit = actionId != null && !actionId.isEmpty();
        String text = r.param("defeat_reason") == null ? "" : r.param("defeat_reason").trim();
        long date = status == 7 ? 0 : longParam(r, "date");
        String days = status == 7 && edit ? r.need("date") : null;
        if (status == 1 && date <= 0) {
            throw new ApiError("请选择预约到店日期");
        }
        if (days != null && !"7天".equals(days) && !"15天".equals(days)) {
            throw new ApiError("延期时间不正确");
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> f;
        if (edit) {
            f = StubServer.store().byId("feeds", actionId);
            if (f == null || !Store.str(f, "buyer_id").equals(Store.str(b, "id")) || !type.equals(Store.str(f, "type"))) {
                throw new ApiError("跟进记录不存在");
            }
            if (days != null && num(block(f), "is_delayed") == 1) {
                throw new ApiError("该订单已延期过");
            }
        } else {
            long current = num(b, "action_status");
            if (current == 4) {
                throw new ApiError("该客户已提车，不可修改状态");
            }
            if (current == 5) {
                throw new ApiError("该客户已战败，不可修改状态");
            }
            f = newFeed(b, type, now);
            block(f).put("content", CONTENTS[status]);
            if (status == 3) {
                block(f).put("drive_date", "");
            } else if (status == 4) {
                block(f).put("price", "");
            } else if (status == 7) {
                block(f).put("is_delayed", 0);
                block(f).put("date_text", "预计提车：" + format(now + 30 * 86400L, "MM月dd日"));
            }
        }
        Map<String, Object> block = block(f);
        if (status == 1) {
            block.put("date", date);
            block.put("content", "预约到店：" + format(date, "yyyy-MM-dd"));
        } else if (status == 5 || status == 6) {
            block.put("defeat_reason", text);
        }
        if (status == 6 && date > 0) {
            block.put("date_time", date);
            block.put("date_text", "下次跟进时间：" + format(date, "MM月dd日 HH:mm"));
        }
        if (days != null) {
            block.put("is_delayed", 1);
            block.put("date_text", "已延期" + days);
        }
        if (!edit) {
            b.put("action_status", (long) status);
        }
        if (r.param("remark") != null) {
            b.put("remark", r.param("remark").trim());
        }
        touch(b, Store.str(block, "content"), now);
        return feedOut(f);
    }

    /** The buyer's remark (at most 15 characters); answers the remark and the buyer's name. */
    static Object modifyRemark(Req r) {
        Map<String, Object> b = ownBuyer(r, r.need("buyer_id"));
        String remark = r.param("remark") == null ? "" : r.param("remark").trim();
        if (remark.length() > 15) {
            throw new ApiError("备注不能超过15字");
        }
        b.put("remark", remark);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("remark", remark);
        data.put("name", Store.str(b, "name"));
        return data;
    }

    /** Records the test-drive model and date (Unix seconds) on a SalesCustomerAction_3 entry. */
    static Object modifyDriveModel(Req r) {
        Map<String, Object> f = ownAction(r, "SalesCustomerAction_3");
        String modelId = r.need("model_id");
        if (model(modelId) == null) {
            throw new ApiError("车型不存在");
        }
        long date = longParam(r, "date");
        if (date <= 0) {
            throw new ApiError("请选择试驾日期");
        }
        Map<String, Object> block = block(f);
        block.put("model_id", modelId);
        block.put("drive_date", format(date, "yyyy-MM-dd"));
        touch(StubServer.store().byId("buyers", Store.str(f, "buyer_id")), Store.str(block, "content"),
                System.currentTimeMillis() / 1000);
        return feedOut(f);
    }

    /** Records the model and the price the car was taken at on a SalesCustomerAction_4 entry. */
    static Object modifyTransactionPrice(Req r) {
        Map<String, Object> f = ownAction(r, "SalesCustomerAction_4");
        String modelId = r.need("model_id");
        if (model(modelId) == null) {
            throw new ApiError("车型不存在");
        }
        String price = r.need("price").trim();
        try {
            if (Double.parseDouble(price) <= 0) {
                throw new NumberFormatException(price);
            }
        } catch (NumberFormatException e) {
            throw new ApiError("请输入正确的提车价格");
        }
        Map<String, Object> block = block(f);
        block.put("model_id", modelId);
        block.put("price", price);
        touch(StubServer.store().byId("buyers", Store.str(f, "buyer_id")), Store.str(block, "content"),
                System.currentTimeMillis() / 1000);
        return feedOut(f);
    }

    /** The brand → series → models tree of the shared seed "brands". */
    static Object models(Req r) {
        return StubServer.store().table("brands");
    }

    /** Keeps a record of the consultant calling a buyer (user_id = the buyer). */
    static Object salesCall(Req r) {
        Map<String, Object> b = ownBuyer(r, r.need("user_id"));
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("id", StubServer.store().nextId("calls"));
        call.put("sales_id", Store.str(r.user, "id"));
        call.put("buyer_id", Store.str(b, "id"));
        call.put("term", r.need("term"));
        call.put("customer_source", r.need("customer_source"));
        call.put("time", System.currentTimeMillis() / 1000);
        StubServer.store().table("calls").add(call);
        return null;
    }

    /**
     * The red packet for sharing a buyer's card (type "user", share_id = the buyer): status 2 and
     * the amount the first time the buyer has one (is_pocket 1), which then goes to 0; status 3
     * once received; status 0 when there is none. Type "bargain" is BargainPayApi's.
     */
    static Object packetLoad(Req r) {
        String type = r.need("type");
        if ("bargain".equals(type)) {
            return BargainPayApi.packetLoad(r);
        }
        if (!"user".equals(type)) {
            throw new ApiError("不支持的分享类型");
        }
        Map<String, Object> b = ownBuyer(r, r.need("share_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        boolean received = false;
        for (Map<String, Object> p : StubServer.store().table("packets")) {
            received |= Store.str(p, "share_id").equals(Store.str(b, "id")) && type.equals(Store.str(p, "type"));
        }
        if (received) {
            data.put("status", 3);
            data.put("text", "该客户的分享红包已领取过");
        } else if (num(b, "is_pocket") == 1) {
            Map<String, Object> packet = new LinkedHashMap<>();
            packet.put("id", StubServer.store().nextId("packets"));
            packet.put("sales_id", Store.str(r.user, "id"));
            packet.put("type", type);
            packet.put("share_id", Store.str(b, "id"));
            packet.put("amount", "5.00");
            StubServer.store().table("packets").add(packet);
            b.put("is_pocket", 0L);
            data.put("status", 2);
            data.put("text", "恭喜您获得5.00元分享红包");
            data.put("tips", "，已存入您的账户");
        } else {
            data.put("status", 0);
            data.put("text", "分享成功");
        }
        return data;
    }

    // ---------------------------------------------------------------- helpers

    private static final String[] CONTENTS = {"", "", "客户已到店", "客户已试驾", "客户已提车", "客户战败", "跟进中", "客户已订车"};

    private static List<Map<String, Object>> ownBuyers(Req r) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> b : StubServer.store().table("buyers")) {
            if (Store.str(b, "sales_id").equals(Store.str(r.user, "id"))) {
                own.add(b);
            }
        }
        return own;
    }

    private static Map<String, Object> ownBuyer(Req r, String id) {
        Map<String, Object> b = StubServer.store().byId("buyers", id);
        if (b == null || !Store.str(b, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("客户不存在");
        }
        return b;
    }

    /** The entry named by action_id, of the given type, on one of the consultant's buyers. */
    private static Map<String, Object> ownAction(Req r, String type) {
        Map<String, Object> f = StubServer.store().byId("feeds", r.need("action_id"));
        if (f == null || !type.equals(Store.str(f, "type"))) {
            throw new ApiError("跟进记录不存在");
        }
        ownBuyer(r, Store.str(f, "buyer_id"));
        return f;
    }

    /** Rows updated before the cursor (all when 0), newest first, at most one page. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, long cursor) {
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (Map<String, Object> b : rows) {
            if (cursor <= 0 || num(b, "last_update_time") < cursor) {
                sorted.add(b);
            }
        }
        sorted.sort((x, y) -> Long.compare(num(y, "last_update_time"), num(x, "last_update_time")));
        return sorted.subList(0, Math.min(PAGE_SIZE, sorted.size()));
    }

    /** A list row (beans.CustomerDataBean / model.CustomerUnreadData.CustomerUnreadBean). */
    private static Map<String, Object> listRow(Map<String, Object> b) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", Store.str(b, "id"));
        user.put("name", Store.str(b, "name"));
        user.put("avatar", Store.str(b, "avatar"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("user", user);
        row.put("create_time", Store.str(b, "create_time"));
        row.put("action_status", num(b, "action_status"));
        row.put("action_desc", Store.str(b, "action_desc"));
        row.put("unread", bool(b, "unread"));
        row.put("show_tipbar", bool(b, "show_tipbar"));
        row.put("important", bool(b, "important"));
        row.put("last_update_time", num(b, "last_update_time"));
        double bonus = 0;
        try {
            bonus = Double.parseDouble(Store.str(b, "bonus"));
        } catch (NumberFormatException ignored) {
            // no bonus
        }
        row.put("show_bonus", bonus > 0);
        return row;
    }

    static Map<String, Object> newFeed(Map<String, Object> b, String type, long now) {
        Map<String, Object> f = new LinkedHashMap<>();
        String id = StubServer.store().nextId("feeds");
        f.put("id", id);
        f.put("buyer_id", Store.str(b, "id"));
        f.put("type", type);
        f.put("create_time", format(now, "yyyy-MM-dd HH:mm"));
        f.put("time", now);
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("id", id);
        f.put("block", block);
        StubServer.store().table("feeds").add(f);
        return f;
    }

    /** A timeline entry as the app reads it (CustomerDetailDataBean.BuyerFeedData). */
    private static Map<String, Object> feedOut(Map<String, Object> f) {
        Map<String, Object> block = new LinkedHashMap<>(block(f));
        Object modelId = block.remove("model_id");
        if (modelId != null) {
            Map<String, Object> model = model(String.valueOf(modelId));
            block.put("model", model);
            if ("BuyerCall".equals(Store.str(f, "type")) || "CheapCarBid".equals(Store.str(f, "type"))) {
                block.put("models", model);
                block.put("series", model.get("series"));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("create_time", Store.str(f, "create_time"));
        out.put("type", Store.str(f, "type"));
        out.put("block", block);
        return out;
    }

    /** The model with its series and brand, from the shared "brands" tree; null if unknown. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> model(String id) {
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            for (Map<String, Object> series : (List<Map<String, Object>>) brand.get("series")) {
                for (Map<String, Object> m : (List<Map<String, Object>>) series.get("models")) {
                    if (Store.str(m, "id").equals(id)) {
                        Map<String, Object> out = new LinkedHashMap<>();
                        out.put("id", id);
                        out.put("full_name", Store.str(m, "full_name"));
                        out.put("price", Store.str(m, "price"));
                        out.put("format_price", Store.str(m, "price") + "万");
                        out.put("series", named(series));
                        out.put("brand", named(brand));
                        return out;
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> named(Map<String, Object> rec) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", Store.str(rec, "id"));
        out.put("name", Store.str(rec, "name"));
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> block(Map<String, Object> f) {
        return (Map<String, Object>) f.get("block");
    }

    private static void touch(Map<String, Object> b, String desc, long now) {
        b.put("action_desc", desc);
        b.put("last_update_time", now);
        b.put("show_tipbar", false);
    }

    static int clueSwitch(Req r) {
        Map<String, Object> pool = StubServer.store().find("clue_pools", "sales_id", Store.str(r.user, "id"));
        return pool == null ? 0 : (int) num(pool, "switch_status");
    }

    static long longParam(Req r, String name) {
        String v = r.param(name);
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name);
        }
    }

    static long num(Map<String, Object> rec, String field) {
        Object v = rec.get(field);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    static boolean bool(Map<String, Object> rec, String field) {
        return Boolean.TRUE.equals(rec.get(field));
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
