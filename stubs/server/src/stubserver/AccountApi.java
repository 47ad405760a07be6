// Part of the stand-in for the app's backend server (stubs/server): the mine tab's overview, personal info,
// password, account cancelling, balance and bonus, cash withdrawal and sales performance.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys: "sales_accounts" (per consultant: points, online state, ratings, clue figures and the
 * bubble counts of schools, gifts, cash and replies), the users' "balance" and "bonus", "balance_lines"
 * ({id, user_id, title, money as a signed string, time}; before/after are worked out when a record lacks
 * them), "bonus_lines", "withdraws", "withdraw_codes" (when a withdrawal code was sent), "cancel_applications" and
 * "performances" (one record per consultant and month).
 */
final class AccountApi {

    /** Rows per page of the bonus list (the app sends no limit there). */
    static final int BONUS_PAGE = 20;

    /**
     * Holds only static handlers and helpers, so no instance is ever made.
     */
    private AccountApi() {
    }

    /**
     * Binds each of the twelve paths below to its handler through StubServer.route, and adds
     * account.json as a seed for the Store.
     */
    static void register() {
        StubServer.route("/sales/account-info", AccountApi::accountInfo);
        StubServer.route("/sales/personal-info", AccountApi::personalInfo);
        StubServer.route("/users/reset-password-using-old-password", AccountApi::modifyPassword);
        StubServer.route("/sales/apply-cancel-sales", AccountApi::cancelAccount);
        StubServer.route("/sales/account", AccountApi::account);
        StubServer.route("/sales/balance", AccountApi::balance);
        StubServer.route("/sales/bonus", AccountApi::bonus);
        StubServer.route("/sales/send-code-use-apply-withdraw", AccountApi::sendWithdrawCode);
        StubServer.route("/sales/apply-withdraw", AccountApi::applyWithdraw);
        StubServer.route("/sales/withdraws", AccountApi::withdraws);
        StubServer.route("/sales/withdraws-detail", AccountApi::withdrawDetail);
        StubServer.route("/sales/performance", AccountApi::performance);
        Store.addSeed("account.json");
    }

    /**
     * The mine tab's overview (SalesAcountBaseBean); special_cnt counts the unread special-car orders, active_cnt,
     * notify_cnt and complaint_cnt the activities, notices and complaints the user has not listed yet.
     */
    @SuppressWarnings("unchecked")
    static Object accountInfo(Req r) {
        // salesAccount makes and stores a record for a consultant who has none, so acc is never
        // null here.
        Map<String, Object> acc = salesAccount(r.user);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", Store.str(r.user, "name"));
        user.put("avatar", Store.str(r.user, "avatar"));
        user.put("integral", Store.str(acc, "integral"));
        // Copies the stored bubble so the four unread counts added below reach only this answer
        // and never the kept record.
        Map<String, Object> bubble = new LinkedHashMap<>((Map<String, Object>) acc.get("bubble"));
        bubble.put("special_cnt", SpecialCarApi.unreadCount(r.user));
        bubble.put("active_cnt", MineApi.unread("actives", r.user));
        bubble.put("notify_cnt", MineApi.unread("notices", r.user));
        bubble.put("complaint_cnt", MineApi.unread("complaints", r.user));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("admin", StubServer.store().object("admin"));
        data.put("online", acc.get("online"));
        data.put("online_desc", acc.get("online_desc"));
        data.put("satisfaction", acc.get("satisfaction"));
        data.put("reply_rate", acc.get("reply_rate"));
        data.put("customer_clue", acc.get("customer_clue"));
        data.put("bubble", bubble);
        return data;
    }

    /** SalesInfoBaseBean: the user, the brands of the series sold, the dealer and the cancelling state. */
    @SuppressWarnings("unchecked")
    static Object personalInfo(Req r) {
        Map<String, Object> acc = salesAccount(r.user);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", Store.str(r.user, "name"));
        user.put("avatar", Store.str(r.user, "avatar"));
        user.put("gender", acc.get("gender"));
        user.put("city", acc.get("city"));
        List<String> brands = new ArrayList<>();
        // When series_ids is absent or is not a list, the instanceof test below fails for every
        // series and "brands" comes out as an empty string.
        Object sold = r.user.get("series_ids");
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                // A brand is added once, however many of its series are sold, in the order of the
                // brands table. For example, sold series "3" and "7" both under brand A give "A",
                // not "A、A".
                if (sold instanceof List && ((List<Object>) sold).contains(Store.str(s, "id"))
                        && !brands.contains(Store.str(brand, "name"))) {
                    brands.add(Store.str(brand, "name"));
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("can_change_avatar", acc.get("can_change_avatar"));
        data.put("avatar_status", acc.get("avatar_status"));
        data.put("avatar_flag", acc.get("avatar_flag"));
        data.put("is_service", acc.get("is_service"));
        data.put("avatar_desc", acc.get("avatar_desc"));
        data.put("brands", String.join("、", brands));
        data.put("dealer", acc.get("dealer"));
        // True as soon as any cancel application exists for this user; cancelAccount writes those
        // records and nothing here removes them.
        data.put("cancel_sales_status", StubServer.store().find("cancel_applications", "user_id", Store.str(r.user, "id")) != null);
        return data;
    }

    /** old_password, new_password. */
    static Object modifyPassword(Req r) {
        // The old password is checked first. A wrong old password is therefore reported even when
        // the new one is also too short.
        if (!r.need("old_password").equals(Store.str(r.user, "password"))) {
            throw new ApiError("原密码错误");
        }
        String password = r.need("new_password");
        // A new password of "12345" is refused; "123456" passes.
        if (password.length() < 6) {
            throw new ApiError("密码不能少于6位");
        }
        // Writes the new password straight into the user's record; the answer carries no data.
        r.user.put("password", password);
        return null;
    }

    /** content: the reason; one application per consultant, kept in "cancel_applications". */
    static Object cancelAccount(Req r) {
        String userId = Store.str(r.user, "id");
        // Allows one application per consultant; a second one is refused while the first is kept.
        if (StubServer.store().find("cancel_applications", "user_id", userId) != null) {
            throw new ApiError("您已提交过停用申请，请耐心等待");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", StubServer.store().nextId("cancel_applications"));
        rec.put("user_id", userId);
        rec.put("content", r.need("content"));
        // now() gives seconds, not milliseconds.
        rec.put("time", now());
        StubServer.store().table("cancel_applications").add(rec);
        return null;
    }

    /** model.AccountData. */
    static Object account(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", Store.str(r.user, "balance"));
        data.put("bonus", Store.str(r.user, "bonus"));
        return data;
    }

    /** page (from 1), limit: the balance lines, newest first (model.AccountBalanceData); the first page clears the bubble. */
    @SuppressWarnings("unchecked")
    static Object balance(Req r) {
        int page = r.intParam("page", 1);
        int limit = r.intParam("limit", 30);
        // A cursor of 0 and a limit of Integer.MAX_VALUE take every balance line of the user,
        // newest first, so the whole history can be walked.
        List<Map<String, Object>> lines = newestFirst(own("balance_lines", r.user), "time", 0, Integer.MAX_VALUE);
        // Walks back in time from the current balance. Each line's after is the before of the
        // newer line walked just before it. For example, with a balance of 100.00, a newest line
        // of -20 gives after 100.00 and before 120.00; an older +50 line then gives after 120.00
        // and before 70.00.
        BigDecimal after = money(r.user, "balance");
        List<Map<String, Object>> flows = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> line = lines.get(i);
            BigDecimal change = money(line, "money");
            // A stored after or before wins over the worked-out value, and the chain goes on from
            // the stored before.
            BigDecimal lineAfter = line.containsKey("after") ? money(line, "after") : after;
            BigDecimal before = line.containsKey("before") ? money(line, "before") : lineAfter.subtract(change);
            after = before;
            // Every line is walked, even off the page, because a page's figures depend on all
            // newer lines. Page 2 with limit 30 keeps indices 30 to 59.
            if (i >= (page - 1) * limit && i < page * limit) {
                Map<String, Object> flow = new LinkedHashMap<>();
                flow.put("desc", Store.str(line, "title"));
                flow.put("date", CustomerApi.format(num(line, "time"), "yyyy-MM-dd HH:mm"));
                flow.put("before", before);
                flow.put("after", lineAfter);
                // The amount is sent unsigned; sign is 0 for a negative change and 1 for zero or
                // positive.
                flow.put("change", change.abs());
                flow.put("sign", change.signum() < 0 ? 0 : 1);
                flows.add(flow);
            }
        }
        // Only the first page clears cash_cnt, and it does so in the stored bubble, so later
        // accountInfo answers show 0.
        if (page == 1) {
            ((Map<String, Object>) salesAccount(r.user).get("bubble")).put("cash_cnt", 0L);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // cashes is the current balance at two decimals, whichever page is asked for.
        data.put("cashes", money(r.user, "balance"));
        data.put("flows", flows);
        return data;
    }

    /** last_create_time: the cursor; the bonus lines, newest first (model.AccountBonusData). */
    static Object bonus(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Takes lines whose time is below last_create_time, newest first, at most BONUS_PAGE (20).
        // An absent or 0 cursor starts from the newest line.
        for (Map<String, Object> line : newestFirst(own("bonus_lines", r.user), "time", longParam(r, "last_create_time", 0), BONUS_PAGE)) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("nickname", Store.str(line, "buyer_name"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", user);
            row.put("desc", Store.str(line, "desc"));
            row.put("money", Store.str(line, "money"));
            row.put("status", Store.str(line, "status"));
            row.put("tips", Store.str(line, "tips"));
            row.put("format_time", CustomerApi.format(num(line, "time"), "yyyy-MM-dd HH:mm"));
            // The raw time is what the app can send back as last_create_time to get the next page.
            row.put("create_time", Store.str(line, "time"));
            list.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bonus", Store.str(r.user, "bonus"));
        data.put("list", list);
        return data;
    }

    /** phone (the user's own), time, sms_secret: sends the withdrawal code. */
    static Object sendWithdrawCode(Req r) {
        // time and sms_secret only have to be present; their values are not checked here.
        String phone = r.need("phone");
        r.need("time");
        r.need("sms_secret");
        if (!phone.equals(Store.str(r.user, "phone"))) {
            throw new ApiError("手机号与帐号不符");
        }
        // applyWithdraw later compares the code sent in against StubServer.store().smsCode for
        // this phone.
        StubServer.store().newSmsCode(phone);
        // Keeps one withdraw_codes record per phone; sending again only refreshes sent_at, which
        // restarts the validity window.
        Map<String, Object> sent = StubServer.store().find("withdraw_codes", "phone", phone);
        if (sent == null) {
            sent = new LinkedHashMap<>();
            sent.put("phone", phone);
            StubServer.store().table("withdraw_codes").add(sent);
        }
        // Milliseconds, measured in applyWithdraw against UserApi.CODE_VALID_MILLIS.
        sent.put("sent_at", System.currentTimeMillis());
        return null;
    }

    /**
     * type, account, account_name, money, phone, code, password: lowers the balance, adds a withdrawal
     * (status 0, in review) and its balance line, and uses up the code.
     */
    static Object applyWithdraw(Req r) {
        String account = r.need("account");
        String accountName = r.need("account_name");
        // Only type "1" is accepted, and it is recorded below as the type 支付宝.
        if (!"1".equals(r.param("type"))) {
            throw new ApiError("暂只支持提现到支付宝");
        }
        BigDecimal money;
        try {
            // Cuts the amount to two decimals without rounding, so "12.349" becomes 12.34. Text
            // that is not a number is refused.
            money = new BigDecimal(r.need("money")).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (NumberFormatException e) {
            throw new ApiError("提现金额有误");
        }
        // The code is looked up by the user's stored phone; no phone parameter is read here.
        String phone = Store.str(r.user, "phone");
        Map<String, Object> sent = StubServer.store().find("withdraw_codes", "phone", phone);
        if (sent == null) {
            throw new ApiError("请先获取验证码");
        }
        // The code must equal the store's current code and must have been sent within the validity
        // time. On failure the record is kept, so another try is possible.
        if (!r.need("code").equals(StubServer.store().smsCode(phone))
                || System.currentTimeMillis() - num(sent, "sent_at") > UserApi.CODE_VALID_MILLIS) {
            throw new ApiError("验证码错误或已过期");
        }
        if (!r.need("password").equals(Store.str(r.user, "password"))) {
            throw new ApiError("登录密码错误");
        }
        // 9.99 is refused; 10.00 passes.
        if (money.compareTo(BigDecimal.TEN) < 0) {
            throw new ApiError("最低提现金额为10.00元");
        }
        BigDecimal balance = money(r.user, "balance");
        // A withdrawal equal to the balance is allowed and leaves 0.00.
        if (money.compareTo(balance) > 0) {
            throw new ApiError("提现金额大于账户余额");
        }
        // The code is removed only after every check passes, so each sent code serves one
        // withdrawal.
        StubServer.store().table("withdraw_codes").remove(sent);
        r.user.put("balance", balance.subtract(money).toPlainString());
        // One timestamp, in seconds, is shared by the withdrawal and its balance line.
        long now = now();
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", StubServer.store().nextId("withdraws"));
        w.put("user_id", Store.str(r.user, "id"));
        w.put("type", "支付宝");
        w.put("account", account);
        w.put("account_name", accountName);
        w.put("money", money.toPlainString());
        w.put("time", now);
        // Starts in review; nothing in this file changes the status later.
        w.put("status", "0");
        w.put("desc", "审核中");
        w.put("reason", "");
        StubServer.store().table("withdraws").add(w);
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", StubServer.store().nextId("balance_lines"));
        line.put("user_id", Store.str(r.user, "id"));
        line.put("title", "提现");
        // A negative amount with no before or after. balance() therefore shows it with sign 0 and
        // works out before as after plus the amount.
        line.put("money", money.negate().toPlainString());
        line.put("time", now);
        StubServer.store().table("balance_lines").add(line);
        return null;
    }

    /** limit, last_id: the consultant's withdrawals, newest first, after the cursor (beans.WithdrawsBean). */
    static Object withdraws(Req r) {
        int limit = r.intParam("limit", 30);
        List<Map<String, Object>> rows = new ArrayList<>();
        // The numeric id is the cursor: only withdrawals with an id below last_id are listed, at
        // most limit of them.
        for (Map<String, Object> w : newestFirst(own("withdraws", r.user), "id", longParam(r, "last_id", 0), limit)) {
            rows.add(withdrawOut(w));
        }
        return rows;
    }

    /** id: one of the consultant's withdrawals (beans.WithdrawsDetailBean). */
    static Object withdrawDetail(Req r) {
        Map<String, Object> w = StubServer.store().byId("withdraws", r.need("id"));
        // A record of another consultant gets the same answer as a missing one.
        if (w == null || !Store.str(w, "user_id").equals(Store.str(r.user, "id"))) {
            throw new ApiError("提现记录不存在");
        }
        // The detail is the list shape plus the account fields and the reason.
        Map<String, Object> out = withdrawOut(w);
        out.put("type", Store.str(w, "type"));
        out.put("account", Store.str(w, "account"));
        out.put("account_name", Store.str(w, "account_name"));
        out.put("reason", Store.str(w, "reason"));
        return out;
    }

    /**
     * month (the month's timestamp; absent: the latest): the consultant's performance of that month
     * (beans.MyAchievementBaseBean), with the months there are records for.
     */
    static Object performance(Req r) {
        // Every month record of the consultant, newest timestamp first. An empty list is refused
        // below.
        List<Map<String, Object>> months = newestFirst(own("performances", r.user), "timestamp", 0, Integer.MAX_VALUE);
        if (months.isEmpty()) {
            throw new ApiError("暂无业绩数据");
        }
        // Defaults to the newest month. A record whose timestamp text equals the month parameter
        // exactly replaces it, so an absent or unmatched month falls back to the newest.
        Map<String, Object> chosen = months.get(0);
        List<String> labels = new ArrayList<>();
        List<Object> stamps = new ArrayList<>();
        for (Map<String, Object> m : months) {
            labels.add(Store.str(m, "label"));
            stamps.add(m.get("timestamp"));
            if (Store.str(m, "timestamp").equals(r.param("month"))) {
                chosen = m;
            }
        }
        // Works on a copy, so dropping user_id and replacing timestamp with the list of all stamps
        // leaves the stored record as it was. months and timestamp line up by index.
        Map<String, Object> data = new LinkedHashMap<>(chosen);
        data.remove("user_id");
        data.put("months", labels);
        data.put("timestamp", stamps);
        return data;
    }

    /**
     * Builds the fields shared by the withdrawal list and the detail answer.
     */
    private static Map<String, Object> withdrawOut(Map<String, Object> w) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", Store.str(w, "id"));
        out.put("money", Store.str(w, "money"));
        out.put("datetime", CustomerApi.format(num(w, "time"), "yyyy-MM-dd HH:mm"));
        out.put("status", Store.str(w, "status"));
        out.put("desc", Store.str(w, "desc"));
        return out;
    }

    /** The consultant's record in "sales_accounts"; one with plain values is made for a consultant without. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> salesAccount(Map<String, Object> user) {
        String userId = Store.str(user, "id");
        Map<String, Object> acc = StubServer.store().find("sales_accounts", "user_id", userId);
        if (acc == null) {
            // Copies the default record so each new account is its own map.
            acc = new LinkedHashMap<>(StubServer.store().object("sales_account_default"));
            acc.put("user_id", userId);
            // The bubble gets its own copy as well. Without it, clearing cash_cnt in balance()
            // would change the default and every account made from it.
            acc.put("bubble", new LinkedHashMap<>((Map<String, Object>) acc.get("bubble")));
            StubServer.store().table("sales_accounts").add(acc);
        }
        return acc;
    }

    /** The table's records of the user (field user_id). */
    static List<Map<String, Object>> own(String table, Map<String, Object> user) {
        // Matches by comparing the text of user_id with the text of the user's id.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : StubServer.store().table(table)) {
            if (Store.str(rec, "user_id").equals(Store.str(user, "id"))) {
                rows.add(rec);
            }
        }
        return rows;
    }

    /** The rows whose numeric field is below the cursor (all when 0), largest first, at most limit. */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String field, long cursor, int limit) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : rows) {
            // A cursor of 0 or below means no filter; otherwise only values strictly below the
            // cursor pass.
            if (cursor <= 0 || num(rec, field) < cursor) {
                out.add(rec);
            }
        }
        // Sorts by the numeric field, largest first. List.sort is stable, so equal values keep
        // their table order.
        out.sort((x, y) -> Long.compare(num(y, field), num(x, field)));
        // Returns the first limit rows as a view of the new list, not of the table.
        return out.subList(0, Math.min(limit, out.size()));
    }

    /** The param as a number; def when absent or empty. */
    static long longParam(Req r, String name, long def) {
        String v = r.param(name);
        try {
            // Parses through BigDecimal, so "12.9" gives 12. Empty or blank text gives def, and
            // text that is not a number gives an ApiError naming the parameter.
            return v == null || v.trim().isEmpty() ? def : new BigDecimal(v.trim()).longValue();
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name);
        }
    }

    static long num(Map<String, Object> rec, String field) {
        String v = Store.str(rec, field);
        // An empty field counts as 0, and any fraction is dropped: "1699999999.5" gives
        // 1699999999.
        return v.isEmpty() ? 0 : new BigDecimal(v).longValue();
    }

    private static BigDecimal money(Map<String, Object> rec, String field) {
        String v = Store.str(rec, field);
        // An empty field gives 0.00. Rounding is half up, so "3.005" becomes 3.01, unlike the
        // round-down used for the amount asked in applyWithdraw.
        return new BigDecimal(v.isEmpty() ? "0" : v).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    static long now() {
        // Seconds since the epoch; the time fields written in this class use this unit.
        return System.currentTimeMillis() / 1000;
    }
}
