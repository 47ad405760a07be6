// Part of the stand-in for the app's backend server (stubs/server): the bargain chat — its rows
// (/bargain/chat-list), sending an emoticon (/bargain/send-expression), the chat's red packet
// (/bargain/grab-red) and bonus (/red-packet/click), and the buyer and seller cards (/bargain/user).
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store keys (seed: bargain_chat.json; the bargains themselves are BargainApi's).
 * <ul>
 * <li>"bargain_chats": a bargain's chat rows, oldest first — id, bargain_id, type (1 message, 2 prompt,
 *     5/6 the buyer's offer (6 with the deposit title), 7 a solution, 8 accepted, 9 transacted, 10 the
 *     buyer's purchase card), created_at, sales_id (the consultant who wrote it, "" for the buyer or the
 *     system), category (1 the buyer, 2 a consultant), content_type (9 emoticon, 10 red packet, 7 the
 *     bonus, 0 text), content, tips, expression_no, red_id, demand_id, solution_id, title.</li>
 * <li>"bargain_reds": a chat's red packets — id, bargain_id, money, grabbed (consultant ids).</li>
 * <li>"expressions": the emoticons a message may carry — no (the app's default packet file names).</li>
 * <li>"sales_cards": a consultant's card — sales_id, name_mark, contact_text, city_name, brands, dealer
 *     {name, address, verify_status, is_service}.</li>
 * <li>The packet's money goes to the consultant's balance lines, the bonus to the bonus lines (AccountApi's).</li>
 * </ul>
 */
public final class BargainChatApi {

    private BargainChatApi() {
    }

    static void register() {
        Store.addSeed("bargain_chat.json");
        StubServer.route("/bargain/chat-list", BargainChatApi::chatList);
        StubServer.route("/bargain/send-expression", BargainChatApi::sendExpression);
        StubServer.route("/bargain/grab-red", BargainChatApi::grabRed);
        StubServer.route("/red-packet/click", BargainChatApi::bonusClick);
        StubServer.route("/bargain/user", BargainChatApi::user);
    }

    /**
     * Appends a row to the bargain's chat and tells the open chats (socket channel
     * bargain_update_&lt;id&gt;). fields are the row's other keys and values, e.g. "solution_id", "21".
     */
    public static Map<String, Object> append(String bargainId, int type, String salesId, Object... fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("bargain_id", bargainId);
        row.put("type", (long) type);
        row.put("created_at", System.currentTimeMillis() / 1000);
        row.put("sales_id", salesId);
        row.put("category", salesId.isEmpty() ? 1L : 2L);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        synchronized (StubServer.store()) {
            row.put("id", StubServer.store().nextId("bargain_chats"));
            StubServer.store().table("bargain_chats").add(row);
            SocketIo.emit("bargain_update_" + bargainId, bargainId);
        }
        return row;
    }

    /**
     * The chat of one of the consultant's bargains: rows after last_id (all when absent), with the
     * bargain's state for the buttons: status 0 未报价, 2 已失效, 3 已成交, 4 已抢单 (the buyer took
     * the consultant's solution), 5 可抢单 (the consultant's solution awaits the buyer).
     */
    static Object chatList(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        long lastId = CustomerApi.longParam(r, "last_id");
        String me = Store.str(r.user, "id");
        List<Object> rows = new ArrayList<>();
        boolean unGrabbed = false;
        for (Map<String, Object> c : StubServer.store().table("bargain_chats")) {
            if (Store.str(c, "bargain_id").equals(Store.str(b, "id"))) {
                if (Long.parseLong(Store.str(c, "id")) > lastId) {
                    rows.add(rowOut(b, c, me));
                }
                Map<String, Object> red = StubServer.store().byId("bargain_reds", Store.str(c, "red_id"));
                unGrabbed |= red != null && !((List<?>) red.get("grabbed")).contains(me);
            }
        }
        b.put("sales_read", 1L);
        Map<String, Object> d = BargainApi.demand(b);
        int status = (int) CustomerApi.num(b, "status");
        int chatStatus;
        String desc;
        if (status == 2) {
            chatStatus = 3;
            desc = "已成交";
        } else if (status == 3) {
            chatStatus = 2;
            desc = "已失效";
        } else if (!Store.str(b, "bargain_solution_id").isEmpty()) {
            chatStatus = 4;
            desc = "客户已接受方案，去支付";
        } else if (ownSolution(d, me) != null) {
            chatStatus = 5;
            desc = "再次提交方案";
        } else {
            chatStatus = 0;
            desc = "";
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", chatStatus);
        data.put("status_desc", desc);
        data.put("series", CustomerApi.model(Store.str(b, "model_id")).get("series"));
        data.put("buyer", b.get("buyer"));
        data.put("list", rows);
        data.put("animate_show", unGrabbed ? "1" : "0");
        data.put("is_bonus", String.valueOf(CustomerApi.num(b, "is_bonus")));
        data.put("is_verified", BargainApi.verified(r, b));
        data.put("bargain_demand", BargainApi.demandRow(d));
        data.put("bargain_demand_id", Long.parseLong(Store.str(d, "id")));
        String accepted = Store.str(b, "bargain_solution_id");
        data.put("bargain_solution_id", accepted.isEmpty() ? 0 : Long.parseLong(accepted));
        return data;
    }

    /** The consultant sends an emoticon of the default packet to an open bargain's chat. */
    static Object sendExpression(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        String no = r.need("expression_no");
        if (StubServer.store().find("expressions", "no", no) == null) {
            throw new ApiError("表情不存在");
        }
        if (CustomerApi.num(b, "status") != 1) {
            throw new ApiError("议价已结束，不能再发送消息");
        }
        append(Store.str(b, "id"), 1, Store.str(r.user, "id"), "content_type", 9L, "expression_no", no);
        return null;
    }

    /** Grabs the chat's red packet once; its money goes to the consultant's balance (a balance line). */
    @SuppressWarnings("unchecked")
    static Object grabRed(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        Map<String, Object> red = StubServer.store().byId("bargain_reds", r.need("red_id"));
        if (red == null || !Store.str(red, "bargain_id").equals(Store.str(b, "id"))) {
            throw new ApiError("红包不存在");
        }
        List<Object> grabbed = (List<Object>) red.get("grabbed");
        if (grabbed.contains(Store.str(r.user, "id"))) {
            throw new ApiError("您已经抢过这个红包了");
        }
        grabbed.add(Store.str(r.user, "id"));
        BargainPayApi.addBalance(r.user, "议价红包", new BigDecimal(Store.str(red, "money")));
        return Collections.singletonMap("tips", "恭喜您抢到" + Store.str(red, "money") + "元红包，已存入您的账户余额");
    }

    /**
     * The bargain's bonus (抢单有赏): paid once into the consultant's bonus (a bonus line with the
     * bargain_id) when the bargain is transacted (status 1 with the message); status 0 with the
     * reason otherwise.
     */
    static Object bonusClick(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", 0);
        boolean claimed = StubServer.store().find("bonus_lines", "bargain_id", Store.str(b, "id")) != null;
        if (CustomerApi.num(b, "is_bonus") != 1) {
            data.put("text", "该议价没有悬赏");
        } else if (claimed) {
            data.put("text", "悬赏奖金已领取");
        } else if (CustomerApi.num(b, "status") != 2) {
            data.put("text", "成交后即可领取悬赏奖金");
        } else {
            String money = String.valueOf(((Map<?, ?>) b.get("bonus")).get("money"));
            BigDecimal bonus = new BigDecimal(Store.str(r.user, "bonus")).add(new BigDecimal(money));
            r.user.put("bonus", bonus.setScale(2).toPlainString());
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("id", StubServer.store().nextId("bonus_lines"));
            line.put("user_id", Store.str(r.user, "id"));
            line.put("bargain_id", Store.str(b, "id"));
            line.put("buyer_name", ((Map<?, ?>) b.get("buyer")).get("name"));
            line.put("desc", "抢单悬赏");
            line.put("money", new BigDecimal(money).setScale(2).toPlainString());
            line.put("status", "1");
            line.put("tips", "已发放");
            line.put("time", System.currentTimeMillis() / 1000);
            StubServer.store().table("bonus_lines").add(line);
            data.put("status", 1);
            data.put("text", "恭喜您获得" + money + "元抢单悬赏");
            data.put("tips", "，已存入您的账户");
        }
        return data;
    }

    /**
     * A card in the chat: user_type 0 the bargain's buyer (the phone once transacted), 1 a consultant
     * (type 1 with the full card for oneself, type 2 with the code name for another).
     */
    @SuppressWarnings("unchecked")
    static Object user(Req r) {
        Map<String, Object> b = BargainApi.ownBargain(r, r.need("bargain_id"));
        String userId = r.need("user_id");
        Map<String, Object> data = new LinkedHashMap<>();
        if ("0".equals(r.param("user_type"))) {
            Map<String, Object> buyer = new LinkedHashMap<>((Map<String, Object>) b.get("buyer"));
            if (!Store.str(buyer, "id").equals(userId)) {
                throw new ApiError("用户不存在");
            }
            boolean transacted = CustomerApi.num(b, "transacted") == 1;
            buyer.put("phone", transacted ? Store.str(buyer, "phone") : "");
            buyer.put("phone_text", transacted ? Store.str(buyer, "phone") : "");
            buyer.put("bargain", BargainApi.listRow(b));
            boolean survey = false;
            for (Map<String, Object> c : StubServer.store().table("bargain_chats")) {
                survey |= Store.str(c, "bargain_id").equals(Store.str(b, "id")) && CustomerApi.num(c, "type") == 10;
            }
            data.put("type", 0);
            data.put("is_answer", survey ? 1 : 0);
            data.put("buyer", buyer);
            return data;
        }
        Map<String, Object> card = StubServer.store().find("sales_cards", "sales_id", userId);
        Map<String, Object> u = StubServer.store().byId("users", userId);
        if (card == null || u == null) {
            throw new ApiError("用户不存在");
        }
        Map<String, Object> sales = new LinkedHashMap<>();
        sales.put("id", userId);
        sales.put("name_mark", Store.str(card, "name_mark"));
        if (userId.equals(Store.str(r.user, "id"))) {
            sales.put("avatar", Store.str(u, "avatar"));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("name", Store.str(u, "name"));
            detail.put("phone", Store.str(u, "phone"));
            detail.put("city_name", Store.str(card, "city_name"));
            detail.put("dealer", card.get("dealer"));
            detail.put("brands", Store.str(card, "brands"));
            sales.put("detail", detail);
            data.put("type", 1);
        } else {
            sales.put("contact_text", Store.str(card, "contact_text"));
            data.put("type", 2);
        }
        data.put("sales", sales);
        return data;
    }

    // ---------------------------------------------------------------- helpers

    /** A chat row as model.BargainChatBean. */
    private static Map<String, Object> rowOut(Map<String, Object> b, Map<String, Object> c, String me) {
        String salesId = Store.str(c, "sales_id");
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("content_type", CustomerApi.num(c, "content_type"));
        content.put("content", Store.str(c, "content"));
        content.put("tips", Store.str(c, "tips"));
        content.put("red_id", Store.str(c, "red_id"));
        content.put("action", 1);
        if (!Store.str(c, "expression_no").isEmpty()) {
            Map<String, Object> expression = new LinkedHashMap<>();
            expression.put("id", Store.str(c, "expression_no"));
            expression.put("no", Store.str(c, "expression_no"));
            expression.put("src", "");
            content.put("expression", expression);
        }
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("category", CustomerApi.num(c, "category"));
        block.put("buyer", b.get("buyer"));
        block.put("title", Store.str(c, "title"));
        block.put("content", content);
        if (!salesId.isEmpty()) {
            Map<String, Object> u = StubServer.store().byId("users", salesId);
            Map<String, Object> card = StubServer.store().find("sales_cards", "sales_id", salesId);
            Map<String, Object> sales = new LinkedHashMap<>();
            sales.put("id", salesId);
            sales.put("name", salesId.equals(me) ? Store.str(u, "name") : Store.str(card, "name_mark"));
            sales.put("avatar", salesId.equals(me) ? Store.str(u, "avatar") : "");
            sales.put("is_click", 1);
            block.put("sales", sales);
            block.put("user", sales);
        }
        Map<String, Object> demand = BargainApi.listRow(b);
        Map<String, Object> solution = StubServer.store().byId("bargain_solutions", Store.str(c, "solution_id"));
        Map<String, Object> offer = StubServer.store().byId("bargain_demands", Store.str(c, "demand_id"));
        if (solution != null) {
            demand.put("price", Store.str(solution, "price"));
        } else if (offer != null) {
            demand.put("price", Store.str(offer, "price"));
        }
        block.put("demand", demand);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Long.parseLong(Store.str(c, "id")));
        row.put("type", CustomerApi.num(c, "type"));
        row.put("block", block);
        row.put("created_at", CustomerApi.num(c, "created_at"));
        row.put("bargain_solution_id", solution == null ? 0 : Long.parseLong(Store.str(solution, "id")));
        row.put("bargain_demand_id", offer == null ? 0 : Long.parseLong(Store.str(offer, "id")));
        row.put("is_own", salesId.equals(me));
        return row;
    }

    /** The consultant's solution to the demand still awaiting the buyer, or null. */
    private static Map<String, Object> ownSolution(Map<String, Object> d, String me) {
        for (Map<String, Object> s : StubServer.store().table("bargain_solutions")) {
            if (Store.str(s, "demand_id").equals(Store.str(d, "id")) && Store.str(s, "sales_id").equals(me)
                    && CustomerApi.num(s, "status") == 1) {
                return s;
            }
        }
        return null;
    }
}
