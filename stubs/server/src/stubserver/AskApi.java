// Part of the stand-in for the app's backend server (stubs/server): the ask prices — today's asks, the
// detail and its reply, the quick reply from a push, the history by month, and the auto-reply plans'
// extension and prompt.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Store keys (asks.json):
 * - "asks": a buyer's ask sent to a consultant (sales_id). status 0 等待回复, 1 已回复（等待客户查看）,
 *   2 客户已看（可追加优惠）, 3 已追加优惠, 4 错过回复, 5 错过追加优惠. The seed gives created_at, or
 *   times relative to the first read after a reset (created_ago, and remaining for the countdown of
 *   status 0 and 2), which become created_at / deadline. scope: 1 other city, 2 the consultant's city, 3 a nearby city.
 * - "ask_replies": id, ask_id, content, type ("reply" for the reply, "add" for the added offer of
 *   status 3), price, price_expire_time (seconds), sales_terms (codes 1-5), discount, created_at.
 * - "reply_models": the consultants' auto-reply plans, one per sales_id and model_id: price,
 *   expired_at ("yyyy-MM-dd"), content and the 0/1 terms car, loan, insurance, deco, replace
 *   (the params of ReplyModelSubmitAPI). A plan whose expired_at is before today has expired.
 * A user's "reply_no_prompt" (1 after ReplyNoPromptAPI) stops the reply-setting prompt.
 */
final class AskApi {

    private static final String[] DESC = {"等待回复", "等待客户查看", "可追加优惠", "已追加优惠", "错过回复", "错过追加优惠"};
    private static final String[] TERMS = {"", "有现车", "可贷款", "保险折扣", "送装潢", "可置换"};
    private static final String[] TERM_FIELDS = {"", "car", "loan", "insurance", "deco", "replace"};
    private static final long DAY = 24 * 60 * 60;
    /** Rows per page of the history; the app stops paging on a shorter page. */
    private static final int PAGE_SIZE = 30;

    private AskApi() {
    }

    static void register() {
        StubServer.route("/ask-price/today", AskApi::today);
        StubServer.route("/ask-price/detail", AskApi::detail);
        StubServer.route("/ask-price/reply", AskApi::reply);
        StubServer.route("/ask-price/quick-reply", AskApi::quickReply);
        StubServer.route("/ask-price/history", AskApi::history);
        StubServer.route("/ask-price/reply-extension", AskApi::extension);
        StubServer.route("/reply/no-prompt", AskApi::noPrompt);
        Store.addSeed("asks.json");
    }

    /**
     * The asks of the last 24 hours, newest first, filtered by status (1 待回复, 2 已回复, 3 已错过),
     * phone_city (1 all, 2 this city, 3 nearby) and series (ids, comma-separated; absent: all). The
     * series list counts all of them, so the choices stay the same whatever the filters. expired/date: some plans have expired,
     * and the date an extension would move them to; auto_reply_completed: some model of the series the
     * consultant sells has no live plan (the tab then prompts to set them).
     */
    static Object today(Req r) {
        long now = now();
        int status = r.intParam("status", 1);
        int scope = r.intParam("phone_city", 1);
        String seriesParam = r.param("series");
        List<String> series = seriesParam == null ? null : Arrays.asList(seriesParam.split(","));
        List<List<Long>> groups = Arrays.asList(Arrays.asList(0L, 2L), Arrays.asList(1L, 3L), Arrays.asList(4L, 5L));
        if (status < 1 || status > 3 || scope < 1 || scope > 3) {
            throw new ApiError("筛选条件不正确");
        }
        Map<String, Map<String, Object>> counts = new LinkedHashMap<>();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : ownAsks(r, now)) {
            if (CustomerApi.num(a, "created_at") <= now - DAY) {
                continue;
            }
            Map<String, Object> model = CustomerApi.model(Store.str(a, "model_id"));
            @SuppressWarnings("unchecked")
            Map<String, Object> s = (Map<String, Object>) model.get("series");
            Map<String, Object> count = counts.computeIfAbsent(Store.str(s, "id"), k -> new LinkedHashMap<>(s));
            count.put("count", CustomerApi.num(count, "count") + 1);
            if (groups.get(status - 1).contains(CustomerApi.num(a, "status")) && (scope == 1 || CustomerApi.num(a, "scope") == scope)
                    && (series == null || series.contains(Store.str(s, "id")))) {
                Map<String, Object> row = row(a, now);
                row.put("create_time", CustomerApi.num(a, "created_at"));
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("asks", rows);
        data.put("series", new ArrayList<>(counts.values()));
        data.put("auto_reply_completed", modelsWithoutPlan(r) > 0);
        data.put("expired", !expiredPlans(r).isEmpty());
        data.put("date", extensionDate());
        return data;
    }

    /** One ask (AskPriceDetailBean.DetailBean); the expiry dates offered run from today for 30 days. */
    @SuppressWarnings("unchecked")
    static Object detail(Req r) {
        long now = now();
        Map<String, Object> a = ownAsk(r, now);
        Map<String, Object> buyer = (Map<String, Object>) a.get("buyer");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", Store.str(buyer, "id"));
        user.put("name", Store.str(buyer, "name"));
        user.put("avatar", Store.str(buyer, "avatar"));
        user.put("city", Collections.singletonMap("name", Store.str(buyer, "city")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", Store.str(a, "id"));
        d.put("status", CustomerApi.num(a, "status"));
        d.put("user", user);
        d.put("model", CustomerApi.model(Store.str(a, "model_id")));
        d.put("min_price", Store.str(a, "min_price"));
        d.put("reply_demand", replyDemand(plan(r, Store.str(a, "model_id"))));
        d.put("buy_car_demand", a.get("buy_car_demand"));
        Map<String, Object> reply = reply(a, "reply");
        if (reply != null) {
            List<String> terms = new ArrayList<>();
            for (Object code : (List<Object>) reply.get("sales_terms")) {
                int c = ((Number) code).intValue();
                terms.add(c == 3 && !Store.str(reply, "discount").isEmpty() ? "保险" + Store.str(reply, "discount") + "折" : TERMS[c]);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", Store.str(reply, "id"));
            out.put("price", Store.str(reply, "price"));
            out.put("price_expire_time", CustomerApi.format(CustomerApi.num(reply, "price_expire_time"), "yyyy-MM-dd"));
            out.put("sales_terms", terms);
            out.put("content", Store.str(reply, "content"));
            out.put("create_time", CustomerApi.format(CustomerApi.num(reply, "created_at"), "yyyy-MM-dd HH:mm"));
            d.put("reply", out);
        }
        Map<String, Object> added = reply(a, "add");
        if (added != null) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", Store.str(added, "id"));
            out.put("content", Store.str(added, "content"));
            out.put("create_time", CustomerApi.format(CustomerApi.num(added, "created_at"), "yyyy-MM-dd HH:mm"));
            d.put("add_reply", out);
        }
        d.put("buyer_read", a.get("buyer_read"));
        d.put("create_time", CustomerApi.format(CustomerApi.num(a, "created_at"), "yyyy-MM-dd HH:mm"));
        d.put("is_first_reply", reply == null);
        d.put("remaining_second", remaining(a, now));
        long today = dayStart(now);
        d.put("start_date", today);
        d.put("show_date", today + 7 * DAY);
        d.put("end_date", today + 30 * DAY);
        d.put("model_dialog", null);
        return d;
    }

    /**
     * ask_price_id, price, price_expire_time (seconds), sales_terms ("2,3,"), discount (with term 3),
     * content. Answers whether the model has a plan (demand), whether the consultant has any plan
     * (status) and the reply_no_prompt flag, with the follow-up dialog's text.
     */
    static Object reply(Req r) {
        long now = now();
        Map<String, Object> a = waitingAsk(r, now);
        if (number(r.need("price"), "请正确输入您的报价") <= 0) {
            throw new ApiError("请正确输入您的报价");
        }
        long expire = CustomerApi.longParam(r, "price_expire_time");
        if (expire < dayStart(now)) {
            throw new ApiError("请选择有效期");
        }
        if (r.param("content") == null || r.param("content").trim().isEmpty()) {
            throw new ApiError("请填写其他优惠/报价说明");
        }
        List<Long> terms = new ArrayList<>();
        for (String code : (r.param("sales_terms") == null ? "" : r.param("sales_terms")).split(",")) {
            if (!code.trim().isEmpty()) {
                long c = (long) number(code, "销售条件不正确");
                if (c < 1 || c > 5) {
                    throw new ApiError("销售条件不正确");
                }
                terms.add(c);
            }
        }
        String discount = r.param("discount") == null || !terms.contains(3L) ? "" : r.param("discount");
        if (!discount.isEmpty() && !(number(discount, "输入的折扣不正确") > 0 && number(discount, "") < 10)) {
            throw new ApiError("输入的折扣不正确");
        }
        addReply(a, r.param("price"), expire, terms, discount, r.param("content").trim(), now);
        boolean demand = plan(r, Store.str(a, "model_id")) != null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("demand", demand ? 1 : 0);
        data.put("status", own(r, "reply_models").isEmpty() ? 0 : 1);
        data.put("no_prompt", CustomerApi.num(r.user, "reply_no_prompt"));
        data.put("title", "回复成功");
        data.put("text", demand ? "是否用本次报价更新该车型的自动报价？" : "将本次报价设为该车型的自动报价，客户询价时自动回复，不再错过客户");
        return data;
    }

    /** The notification's reply button: ask_price_id is answered with the model's live plan. */
    static Object quickReply(Req r) {
        long now = now();
        Map<String, Object> a = waitingAsk(r, now);
        Map<String, Object> plan = plan(r, Store.str(a, "model_id"));
        if (plan == null || expired(plan, now)) {
            throw new ApiError("该车型尚未设置自动报价，请进入询价详情回复");
        }
        List<Long> terms = new ArrayList<>();
        for (int c = 1; c <= 5; c++) {
            if (CustomerApi.num(plan, TERM_FIELDS[c]) == 1) {
                terms.add((long) c);
            }
        }
        addReply(a, Store.str(plan, "price"), day(Store.str(plan, "expired_at")), terms, "", Store.str(plan, "content"), now);
        return null;
    }

    /**
     * The asks of the month month_time (seconds at its start; absent: the latest), newest update first,
     * those updated before last_record_time; date lists the months that have asks, newest first.
     */
    static Object history(Req r) {
        long now = now();
        List<Map<String, Object>> own = ownAsks(r, now);
        TreeSet<Long> months = new TreeSet<>();
        months.add(monthStart(now, 0));
        for (Map<String, Object> a : own) {
            months.add(monthStart(CustomerApi.num(a, "created_at"), 0));
        }
        long month = r.param("month_time") == null ? months.last() : CustomerApi.longParam(r, "month_time");
        long cursor = CustomerApi.longParam(r, "last_record_time");
        List<Map<String, Object>> inMonth = new ArrayList<>();
        int replied = 0;
        for (Map<String, Object> a : own) {
            long created = CustomerApi.num(a, "created_at");
            if (created >= month && created < monthStart(month, 1)) {
                inMonth.add(a);
                replied += reply(a, "reply") != null ? 1 : 0;
            }
        }
        inMonth.sort((x, y) -> Long.compare(CustomerApi.num(y, "last_update_time"), CustomerApi.num(x, "last_update_time")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : inMonth) {
            if ((cursor <= 0 || CustomerApi.num(a, "last_update_time") < cursor) && rows.size() < PAGE_SIZE) {
                Map<String, Object> row = row(a, now);
                row.put("create_time", CustomerApi.format(CustomerApi.num(a, "created_at"), "MM-dd HH:mm"));
                row.put("last_update_time", CustomerApi.num(a, "last_update_time"));
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("date", new ArrayList<>(months.descendingSet()));
        data.put("count", String.valueOf(inMonth.size()));
        data.put("reply_rate", inMonth.isEmpty() ? "0%" : Math.round(replied * 100.0 / inMonth.size()) + "%");
        data.put("ask_prices", rows);
        return data;
    }

    /** Moves every expired plan of the consultant to the extension date; status 0 when none had expired. */
    static Object extension(Req r) {
        List<Map<String, Object>> expired = expiredPlans(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", expired.isEmpty() ? 0 : 1);
        data.put("text", expired.isEmpty() ? "您没有已过期的报价方案" : "已将" + expired.size() + "个报价方案延长至" + extensionDate());
        for (Map<String, Object> plan : expired) {
            plan.put("expired_at", extensionDate());
        }
        return data;
    }

    static Object noPrompt(Req r) {
        r.user.put("reply_no_prompt", 1);
        return null;
    }

    private static List<Map<String, Object>> ownAsks(Req r, long now) {
        List<Map<String, Object>> own = own(r, "asks");
        for (Map<String, Object> a : own) {
            fresh(a, now);
        }
        return own;
    }

    /** The consultant's records of the table (by sales_id). */
    private static List<Map<String, Object>> own(Req r, String table) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> rec : StubServer.store().table(table)) {
            if (Store.str(rec, "sales_id").equals(Store.str(r.user, "id"))) {
                own.add(rec);
            }
        }
        return own;
    }

    private static Map<String, Object> ownAsk(Req r, long now) {
        Map<String, Object> a = StubServer.store().byId("asks", r.need("ask_price_id"));
        if (a == null || !Store.str(a, "sales_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("询价不存在");
        }
        fresh(a, now);
        return a;
    }

    private static Map<String, Object> waitingAsk(Req r, long now) {
        Map<String, Object> a = ownAsk(r, now);
        if (CustomerApi.num(a, "status") == 4) {
            throw new ApiError("已错过回复时间");
        }
        if (CustomerApi.num(a, "status") != 0) {
            throw new ApiError("该询价已回复");
        }
        return a;
    }

    /** Turns the seed's relative times into times, and a countdown that has run out into a miss. */
    private static void fresh(Map<String, Object> a, long now) {
        if (!a.containsKey("created_at")) {
            a.put("created_at", now - CustomerApi.num(a, "created_ago"));
            if (a.containsKey("remaining")) {
                a.put("deadline", now + CustomerApi.num(a, "remaining"));
            }
        }
        a.putIfAbsent("last_update_time", a.get("created_at"));
        long status = CustomerApi.num(a, "status");
        if ((status == 0 || status == 2) && CustomerApi.num(a, "deadline") <= now) {
            a.put("status", status == 0 ? 4L : 5L);
        }
    }

    private static long remaining(Map<String, Object> a, long now) {
        long status = CustomerApi.num(a, "status");
        return status == 0 || status == 2 ? Math.max(0, CustomerApi.num(a, "deadline") - now) : 0;
    }

    /** A list row (AskBean / AskPriceBean); the caller adds create_time in its list's form. */
    private static Map<String, Object> row(Map<String, Object> a, long now) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Store.str(a, "id"));
        row.put("model", CustomerApi.model(Store.str(a, "model_id")));
        row.put("status", CustomerApi.num(a, "status"));
        row.put("desc", DESC[(int) CustomerApi.num(a, "status")]);
        row.put("remaining_second", remaining(a, now));
        row.put("automatic", CustomerApi.num(a, "automatic"));
        return row;
    }

    private static Map<String, Object> reply(Map<String, Object> a, String type) {
        for (Map<String, Object> reply : StubServer.store().table("ask_replies")) {
            if (Store.str(reply, "ask_id").equals(Store.str(a, "id")) && type.equals(Store.str(reply, "type"))) {
                return reply;
            }
        }
        return null;
    }

    private static void addReply(Map<String, Object> a, String price, long expire, List<Long> terms, String discount,
            String content, long now) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", StubServer.store().nextId("ask_replies"));
        reply.put("ask_id", Store.str(a, "id"));
        reply.put("type", "reply");
        reply.put("price", price);
        reply.put("price_expire_time", expire);
        reply.put("sales_terms", terms);
        reply.put("discount", discount);
        reply.put("content", content);
        reply.put("created_at", now);
        StubServer.store().table("ask_replies").add(reply);
        a.put("status", 1L);
        a.put("last_update_time", now);
        a.remove("deadline");
    }

    private static Map<String, Object> plan(Req r, String modelId) {
        for (Map<String, Object> plan : own(r, "reply_models")) {
            if (Store.str(plan, "model_id").equals(modelId)) {
                return plan;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> expiredPlans(Req r) {
        List<Map<String, Object>> expired = new ArrayList<>();
        for (Map<String, Object> plan : own(r, "reply_models")) {
            if (expired(plan, now())) {
                expired.add(plan);
            }
        }
        return expired;
    }

    private static boolean expired(Map<String, Object> plan, long now) {
        return day(Store.str(plan, "expired_at")) < dayStart(now);
    }

    /** The models of the series the consultant sells that have no live plan. */
    @SuppressWarnings("unchecked")
    private static int modelsWithoutPlan(Req r) {
        int missing = 0;
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                if (!SeriesApi.soldIds(r.user).contains(Store.str(s, "id"))) {
                    continue;
                }
                for (Map<String, Object> m : (List<Map<String, Object>>) s.get("models")) {
                    Map<String, Object> plan = plan(r, Store.str(m, "id"));
                    missing += plan == null || expired(plan, now()) ? 1 : 0;
                }
            }
        }
        return missing;
    }

    /** The plan as the detail prefills the reply form (AskPriceDetailBean.ReplyDemand); null without one. */
    private static Map<String, Object> replyDemand(Map<String, Object> plan) {
        if (plan == null) {
            return null;
        }
        Map<String, Object> all = new LinkedHashMap<>();
        for (int c = 1; c <= 5; c++) {
            all.put(TERM_FIELDS[c], CustomerApi.num(plan, TERM_FIELDS[c]) == 1);
        }
        Map<String, Object> demand = new LinkedHashMap<>();
        demand.put("price", Store.str(plan, "price"));
        demand.put("price_expire_at", Store.str(plan, "expired_at"));
        demand.put("content", Store.str(plan, "content"));
        demand.put("all_extends", all);
        return demand;
    }

    /** Thirty days from today, "yyyy-MM-dd". */
    private static String extensionDate() {
        return CustomerApi.format(dayStart(now()) + 30 * DAY, "yyyy-MM-dd");
    }

    /** The text as a number, or result false with the message. */
    private static double number(String text, String message) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(message);
        }
    }

    private static long day(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long dayStart(long seconds) {
        return day(CustomerApi.format(seconds, "yyyy-MM-dd"));
    }

    /** The start of the month of the given time, moved by the given number of months. */
    private static long monthStart(long seconds, int add) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(seconds) * 1000);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        return c.getTimeInMillis() / 1000;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
