// Part of the stand-in for the app's backend server (stubs/server): activities, schools, notifications, complaints and gift coupons.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys: "actives" and "schools" (for every consultant), "notices" (user_id, or none for all),
 * "complaints" (user_id; reason, check_fact and admin_decide as the detail shows them), "gifts" (user_id and
 * count, the coupons of that kind left to give) and "gift_shares" (one per coupon given: gift_id, user_id, name,
 * phone). An activity's, notice's or complaint's read_by holds the ids of the users who have listed it; the mine
 * tab's bubbles count the others.
 */
final class MineApi {

    private MineApi() {
    }

    static void register() {
        StubServer.route("/sales/actives", MineApi::actives);
        StubServer.route("/sales/schools", MineApi::schools);
        StubServer.route("/sales/notices", MineApi::notices);
        StubServer.route("/complaint/all", MineApi::complaints);
        StubServer.route("/complaint/detail", MineApi::complaint);
        StubServer.route("/gifts/all", MineApi::gifts);
        StubServer.route("/gifts/share-by-phone", MineApi::give);
        Store.addSeed("mine.json");
    }

    /** The activities, those still running first, each group newest first; all become read. */
    static Object actives(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : StubServer.store().table("actives")) {
            read(a, r.user);
            Map<String, Object> row = new LinkedHashMap<>(a);
            row.remove("read_by");
            list.add(row);
        }
        list.sort((x, y) -> Boolean.TRUE.equals(x.get("expired")) != Boolean.TRUE.equals(y.get("expired"))
                ? (Boolean.TRUE.equals(x.get("expired")) ? 1 : -1) : Long.compare(CustomerApi.num(y, "created_at"), CustomerApi.num(x, "created_at")));
        return list;
    }

    /** One page of the schools (CustomerApi's page size), newest first; last_record_time is the cursor (rows updated before it). */
    static Object schools(Req r) {
        return CustomerApi.page(StubServer.store().table("schools"), CustomerApi.longParam(r, "last_record_time"));
    }

    /** One page of the user's notices, as schools; read is 1 for those listed before, and all listed become read. */
    static Object notices(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : CustomerApi.page(forUser("notices", r.user), CustomerApi.longParam(r, "last_record_time"))) {
            Map<String, Object> row = new LinkedHashMap<>(n);
            row.remove("read_by");
            row.put("read", read(n, r.user) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    /** The complaints against the user, newest first; all become read. */
    static Object complaints(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : AccountApi.own("complaints", r.user)) {
            read(c, r.user);
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[] {"id", "title", "desc", "create_time"}) {
                row.put(key, Store.str(c, key));
            }
            rows.add(row);
        }
        Collections.reverse(rows);
        return rows;
    }

    /** The table's records (actives, notices, complaints) for the user that the user has not listed yet. */
    @SuppressWarnings("unchecked")
    static int unread(String table, Map<String, Object> user) {
        int n = 0;
        for (Map<String, Object> rec : forUser(table, user)) {
            if (!((List<Object>) rec.getOrDefault("read_by", Collections.emptyList())).contains(Store.str(user, "id"))) {
                n++;
            }
        }
        return n;
    }

    /** The table's records of the user (user_id) and those for all (without user_id). */
    private static List<Map<String, Object>> forUser(String table, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : StubServer.store().table(table)) {
            if (!rec.containsKey("user_id") || Store.str(rec, "user_id").equals(Store.str(user, "id"))) {
                rows.add(rec);
            }
        }
        return rows;
    }

    /** Adds the user to the record's read_by; whether the user had listed it before. */
    @SuppressWarnings("unchecked")
    private static boolean read(Map<String, Object> rec, Map<String, Object> user) {
        List<Object> readBy = (List<Object>) rec.computeIfAbsent("read_by", k -> new ArrayList<>());
        if (readBy.contains(Store.str(user, "id"))) {
            return true;
        }
        readBy.add(Store.str(user, "id"));
        return false;
    }

    /** id: one complaint against the user, with the parts it has reached. */
    static Object complaint(Req r) {
        Map<String, Object> c = StubServer.store().byId("complaints", r.need("id"));
        if (c == null || !Store.str(c, "user_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("投诉记录不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reason", c.get("reason"));
        data.put("check_fact", c.get("check_fact"));
        data.put("admin_decide", c.get("admin_decide"));
        return data;
    }

    /** The user's coupons that are left to give (count above 0). */
    static Object gifts(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : AccountApi.own("gifts", r.user)) {
            if (CustomerApi.num(g, "count") > 0) {
                Map<String, Object> row = new LinkedHashMap<>(g);
                row.put("gift_id", Store.str(g, "id"));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * id (the gift), content: [{name, phones}]. Each contact is given one coupon, sent to the first of its
     * numbers; refused when the coupon has expired, a number is not a mobile number or too few are left.
     */
    static Object give(Req r) {
        Map<String, Object> gift = StubServer.store().byId("gifts", r.need("id"));
        if (gift == null || !Store.str(gift, "user_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("礼券不存在");
        }
        if (Boolean.TRUE.equals(gift.get("expired"))) {
            throw new ApiError("礼券已过期");
        }
        List<Map<String, Object>> contacts;
        try {
            contacts = new Gson().fromJson(r.need("content"), new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (RuntimeException e) {
            throw new ApiError("参数错误：content");
        }
        List<String> phones = new ArrayList<>();
        for (Map<String, Object> contact : contacts) {
            Object list = contact.get("phones");
            String phone = list instanceof List && !((List<?>) list).isEmpty()
                    ? String.valueOf(((List<?>) list).get(0)).replaceAll("[\\s-]", "") : "";
            if (!phone.matches("(\\+?86)?1\\d{10}")) {
                throw new ApiError("手机号码不正确：" + phone);
            }
            phones.add(phone);
        }
        if (phones.isEmpty()) {
            throw new ApiError("请选择赠送的客户");
        }
        long left = CustomerApi.num(gift, "count");
        if (phones.size() > left) {
            throw new ApiError("礼券数量不足，仅剩" + left + "张");
        }
        for (int i = 0; i < phones.size(); i++) {
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("id", StubServer.store().nextId("gift_shares"));
            share.put("gift_id", Store.str(gift, "id"));
            share.put("user_id", Store.str(r.user, "id"));
            share.put("name", contacts.get(i).get("name") == null ? "" : String.valueOf(contacts.get(i).get("name")));
            share.put("phone", phones.get(i));
            StubServer.store().table("gift_shares").add(share);
        }
        gift.put("count", left - phones.size());
        return Collections.singletonMap("tip", "已向" + phones.size() + "位客户赠送" + Store.str(gift, "title")
                + "，客户将会收到礼券短信。剩余" + (left - phones.size()) + "张。");
    }
}
