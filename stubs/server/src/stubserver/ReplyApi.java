// Part of the stand-in for the app's backend server (stubs/server): reply series, model replies (auto-reply prices) and promotion templates.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys: "reply_models" (seeded and read by AskApi: a consultant's saved reply for one model, sales_id,
 * series_id, model_id, price in 万, content, expired_at yyyy-MM-dd, the 0/1 terms car/loan/insurance/deco/replace,
 * updated_at) and "templates" (user_id, content, created_at). A reply whose expired_at is today or later is in
 * force: an ask for that model to that consultant is answered with its price, content and terms (see
 * {@link #activeReply}). An add-reply is an "ask_replies" record of type "add" (AskApi's table and statuses).
 */
final class ReplyApi {

    /** The most templates a consultant may keep. */
    static final int MAX_TEMPLATES = 5;

    /** The expiry choices offered, in days from today; the last is also the date an extension reaches. */
    private static final List<Integer> EXPIRY_DAYS = Arrays.asList(7, 15, 30);

    private static final String[] FLAGS = {"car", "loan", "insurance", "deco", "replace"};
    private static final String[] FLAG_KEYS = {"isCar", "isLoan", "isInsurance", "isDeco", "isReplace"};

    private ReplyApi() {
    }

    static void register() {
        StubServer.route("/reply/series", ReplyApi::series);
        StubServer.route("/reply/models", ReplyApi::models);
        StubServer.route("/reply/model-detail", ReplyApi::modelDetail);
        StubServer.route("/reply/submit", ReplyApi::submit);
        StubServer.route("/promotion-template/all", ReplyApi::templates);
        StubServer.route("/promotion-template/add", ReplyApi::addTemplate);
        StubServer.route("/promotion-template/modify", ReplyApi::modifyTemplate);
        StubServer.route("/promotion-template/delete", ReplyApi::deleteTemplates);
        StubServer.route("/ask-price/add-reply", ReplyApi::addReply);
        Store.addSeed("reply.json");
    }

    /** The date every reply plan is extended to (the last expiry choice). */
    static String limitDate() {
        return LocalDate.now().plusDays(EXPIRY_DAYS.get(EXPIRY_DAYS.size() - 1)).toString();
    }

    /** The consultant's reply in force for the model, or null: what an auto reply to an ask uses. */
    static Map<String, Object> activeReply(String userId, String modelId) {
        Map<String, Object> reply = reply(userId, modelId);
        return reply != null && !expired(reply) ? reply : null;
    }

    /** The brands with the series the user sells: reply_count of sale_count models have a reply in force. */
    @SuppressWarnings("unchecked")
    static Object series(Req r) {
        List<Object> sold = r.user.get("series_ids") instanceof List ? (List<Object>) r.user.get("series_ids") : new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            List<Object> series = new ArrayList<>();
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                if (!sold.contains(Store.str(s, "id"))) {
                    continue;
                }
                int replies = 0;
                for (Map<String, Object> m : (List<Map<String, Object>>) s.get("models")) {
                    replies += activeReply(Store.str(r.user, "id"), Store.str(m, "id")) != null ? 1 : 0;
                }
                Map<String, Object> item = idName(s);
                item.put("reply_count", replies);
                item.put("sale_count", ((List<Object>) s.get("models")).size());
                series.add(item);
            }
            if (!series.isEmpty()) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("brand", idName(brand));
                b.put("series", series);
                list.add(b);
            }
        }
        boolean expired = false;
        for (Map<String, Object> reply : StubServer.store().table("reply_models")) {
            expired |= Store.str(reply, "sales_id").equals(Store.str(r.user, "id")) && expired(reply);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("date", limitDate());
        data.put("expired", expired);
        data.put("list", list);
        return data;
    }

    /**
     * series_id: the series with its models, each with status 0 (no reply), 1 (in force) or 3 (expired,
     * price kept), the reply price, the guide price (model_price) and the reply's demand; and the expiry dates.
     */
    @SuppressWarnings("unchecked")
    static Object models(Req r) {
        Map<String, Object> series = findSeries(r.need("series_id"));
        List<Object> models = new ArrayList<>();
        for (Map<String, Object> m : (List<Map<String, Object>>) series.get("models")) {
            Map<String, Object> reply = reply(Store.str(r.user, "id"), Store.str(m, "id"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Store.str(m, "id"));
            item.put("name", Store.str(m, "full_name"));
            item.put("model_price", Store.str(m, "price"));
            item.put("status", reply == null ? 0 : expired(reply) ? 3 : 1);
            item.put("price", reply == null ? "" : Store.str(reply, "price"));
            if (reply != null) {
                Map<String, Object> demand = flags(reply);
                demand.put("content", Store.str(reply, "content"));
                item.put("demand", demand);
            }
            models.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("series", idName(series));
        data.put("models", models);
        data.put("dates", dates());
        return data;
    }

    /** model_id: the model, its series, the reply saved for it (status false when expired) and the dates. */
    static Object modelDetail(Req r) {
        Map<String, Object>[] found = findModel(r.need("model_id"));
        Map<String, Object> reply = reply(Store.str(r.user, "id"), r.need("model_id"));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", Store.str(found[1], "id"));
        model.put("full_name", Store.str(found[1], "full_name"));
        model.put("price", Store.str(found[1], "price"));
        Map<String, Object> data = reply == null ? new LinkedHashMap<>() : flags(reply);
        data.put("model", model);
        data.put("series", idName(found[0]));
        data.put("dates", dates());
        data.put("date", limitDate());
        data.put("status", reply == null || !expired(reply));
        if (reply != null) {
            data.put("price", Store.str(reply, "price"));
            data.put("content", Store.str(reply, "content"));
            data.put("expired_at", Store.str(reply, "expired_at"));
            data.put("text", Store.str(reply, "expired_at"));
        }
        return data;
    }

    /**
     * params: [{model_id, price}] with content, expired_at, the flags (0/1) and type 1 (extend an expired
     * reply to {@link #limitDate()}). Saves one reply per model. A price that is not above 0 or is above the
     * guide price, or a past or unreadable expiry, answers status 1 with the reason and saves nothing.
     */
    static Object submit(Req r) {
        List<Map<String, String>> params;
        try {
            params = new Gson().fromJson(r.need("params"), new TypeToken<List<Map<String, String>>>() { }.getType());
        } catch (RuntimeException e) {
            throw new ApiError("参数错误：params");
        }
        if (params == null || params.isEmpty()) {
            throw new ApiError("请选择车型");
        }
        String content = r.need("content");
        String expiry = "1".equals(r.param("type")) ? limitDate() : r.param("expired_at");
        try {
            if (LocalDate.parse(expiry).isBefore(LocalDate.now())) {
                return status(1, "报价有效期已过，请重新选择");
            }
        } catch (DateTimeParseException | NullPointerException e) {
            return status(1, "请选择报价有效期");
        }
        for (Map<String, String> p : params) {
            Map<String, Object> model = findModel(p.get("model_id"))[1];
            double price;
            try {
                price = Double.parseDouble(p.get("price"));
            } catch (RuntimeException e) {
                price = 0;
            }
            if (price <= 0) {
                return status(1, Store.str(model, "full_name") + "的报价不正确");
            }
            if (price > Double.parseDouble(Store.str(model, "price"))) {
                return status(1, Store.str(model, "full_name") + "的报价不能高于指导价" + Store.str(model, "price") + "万");
            }
        }
        String userId = Store.str(r.user, "id");
        for (Map<String, String> p : params) {
            Map<String, Object>[] found = findModel(p.get("model_id"));
            Map<String, Object> reply = reply(userId, p.get("model_id"));
            if (reply == null) {
                reply = new LinkedHashMap<>();
                reply.put("id", StubServer.store().nextId("reply_models"));
                reply.put("sales_id", userId);
                reply.put("series_id", Store.str(found[0], "id"));
                reply.put("model_id", p.get("model_id"));
                StubServer.store().table("reply_models").add(reply);
            }
            reply.put("price", p.get("price").trim());
            reply.put("content", content);
            reply.put("expired_at", expiry);
            for (String flag : FLAGS) {
                reply.put(flag, "1".equals(r.param(flag)) ? 1L : 0L);
            }
            reply.put("updated_at", System.currentTimeMillis() / 1000);
        }
        return status(0, "报价已保存，收到该车型询价时将自动回复");
    }

    /** The consultant's templates, oldest first, with the most one may keep. */
    static Object templates(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : AccountApi.own("templates", r.user)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Store.str(t, "id"));
            item.put("content", Store.str(t, "content"));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("max_count", MAX_TEMPLATES);
        data.put("templates", list);
        return data;
    }

    /** content: a new template, while fewer than the most are kept. */
    static Object addTemplate(Req r) {
        String content = templateContent(r);
        if (AccountApi.own("templates", r.user).size() >= MAX_TEMPLATES) {
            throw new ApiError("最多只能添加" + MAX_TEMPLATES + "条优惠模板");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", StubServer.store().nextId("templates"));
        t.put("user_id", Store.str(r.user, "id"));
        t.put("content", content);
        t.put("created_at", System.currentTimeMillis() / 1000);
        StubServer.store().table("templates").add(t);
        return null;
    }

    /** promotion_id, content: changes one of the consultant's templates. */
    static Object modifyTemplate(Req r) {
        String content = templateContent(r);
        ownTemplate(r, r.need("promotion_id")).put("content", content);
        return null;
    }

    /** promotion_ids: comma-separated ids of the consultant's templates to delete. */
    static Object deleteTemplates(Req r) {
        List<Map<String, Object>> gone = new ArrayList<>();
        for (String id : r.need("promotion_ids").split(",")) {
            gone.add(ownTemplate(r, id.trim()));
        }
        StubServer.store().table("templates").removeAll(gone);
        return null;
    }

    /** reply_id, content: the added offer to the reply of one of the consultant's asks that the buyer has read (status 2). */
    static Object addReply(Req r) {
        Map<String, Object> reply = StubServer.store().byId("ask_replies", r.need("reply_id"));
        Map<String, Object> ask = reply == null ? null : StubServer.store().byId("asks", Store.str(reply, "ask_id"));
        if (ask == null || !Store.str(ask, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("回复不存在");
        }
        if (CustomerApi.num(ask, "status") != 2) {
            throw new ApiError("客户查看报价后才能追加优惠");
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> add = new LinkedHashMap<>();
        add.put("id", StubServer.store().nextId("ask_replies"));
        add.put("ask_id", Store.str(ask, "id"));
        add.put("type", "add");
        add.put("content", templateContent(r));
        add.put("created_at", now);
        StubServer.store().table("ask_replies").add(add);
        ask.put("status", 3L);
        ask.put("last_update_time", now);
        ask.remove("deadline");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", add.get("id"));
        out.put("content", add.get("content"));
        out.put("create_time", CustomerApi.format(now, "yyyy-MM-dd HH:mm"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", Store.str(ask, "id"));
        data.put("add_reply", out);
        return data;
    }

    private static String templateContent(Req r) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError("请输入优惠内容");
        }
        return content.trim();
    }

    private static Map<String, Object> ownTemplate(Req r, String id) {
        Map<String, Object> t = StubServer.store().byId("templates", id);
        if (t == null || !Store.str(t, "user_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("优惠模板不存在");
        }
        return t;
    }

    private static Map<String, Object> reply(String userId, String modelId) {
        for (Map<String, Object> reply : StubServer.store().table("reply_models")) {
            if (Store.str(reply, "sales_id").equals(userId) && Store.str(reply, "model_id").equals(modelId)) {
                return reply;
            }
        }
        return null;
    }

    private static boolean expired(Map<String, Object> reply) {
        return LocalDate.parse(Store.str(reply, "expired_at")).isBefore(LocalDate.now());
    }

    private static List<String> dates() {
        List<String> dates = new ArrayList<>();
        for (int days : EXPIRY_DAYS) {
            dates.add(LocalDate.now().plusDays(days).toString());
        }
        return dates;
    }

    private static Map<String, Object> flags(Map<String, Object> reply) {
        Map<String, Object> flags = new LinkedHashMap<>();
        for (int i = 0; i < FLAGS.length; i++) {
            flags.put(FLAG_KEYS[i], CustomerApi.num(reply, FLAGS[i]) == 1);
        }
        return flags;
    }

    private static Map<String, Object> status(int status, String text) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        data.put("text", text);
        return data;
    }

    private static Map<String, Object> idName(Map<String, Object> rec) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", Store.str(rec, "id"));
        item.put("name", Store.str(rec, "name"));
        return item;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findSeries(String seriesId) {
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                if (Store.str(s, "id").equals(seriesId)) {
                    return s;
                }
            }
        }
        throw new ApiError("车系不存在");
    }

    /** {series, model} of the model id. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object>[] findModel(String modelId) {
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                for (Map<String, Object> m : (List<Map<String, Object>>) s.get("models")) {
                    if (Store.str(m, "id").equals(modelId)) {
                        return new Map[] {s, m};
                    }
                }
            }
        }
        throw new ApiError("车型不存在");
    }
}
