// Part of the stand-in for the app's backend server (stubs/server): the series a consultant sells, and feedback.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The series offered are those of the "brands" table; the ones a user sells are the ids in the user's
 * record ("series_ids"), and the user's "can_set_series" says whether the choice may be changed (absent: it may).
 */
final class SeriesApi {

    private SeriesApi() {
    }

    static void register() {
        StubServer.route("/sales/series", SeriesApi::series);
        StubServer.route("/sales/set-series", SeriesApi::setSeries);
        StubServer.route("/feedback/add", SeriesApi::addFeedback);
    }

    /** Every brand with its series, status 1 for those the user sells. */
    @SuppressWarnings("unchecked")
    static Object series(Req r) {
        List<String> sold = soldIds(r.user);
        List<Map<String, Object>> brands = new ArrayList<>();
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            List<Map<String, Object>> series = new ArrayList<>();
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", Store.str(s, "id"));
                item.put("name", Store.str(s, "name"));
                item.put("status", sold.contains(Store.str(s, "id")) ? 1 : 0);
                series.add(item);
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", Store.str(brand, "id"));
            b.put("name", Store.str(brand, "name"));
            b.put("series", series);
            brands.add(b);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("can_set_series", canSetSeries(r.user));
        data.put("brands", brands);
        return data;
    }

    /**
     * series_ids: the ids of the series the user does NOT sell, comma-separated (absent when the user sells
     * them all). The user then sells every other series and no longer needs to set them.
     */
    @SuppressWarnings("unchecked")
    static Object setSeries(Req r) {
        if (!canSetSeries(r.user)) {
            throw new ApiError("您暂时不能修改销售车系");
        }
        String param = r.param("series_ids");
        List<String> unsold = new ArrayList<>();
        if (param != null && !param.trim().isEmpty()) {
            for (String id : param.split(",")) {
                unsold.add(id.trim());
            }
        }
        List<String> all = new ArrayList<>();
        for (Map<String, Object> brand : StubServer.store().table("brands")) {
            for (Map<String, Object> s : (List<Map<String, Object>>) brand.get("series")) {
                all.add(Store.str(s, "id"));
            }
        }
        for (String id : unsold) {
            if (!all.contains(id)) {
                throw new ApiError("车系不存在：" + id);
            }
        }
        List<String> sold = new ArrayList<>();
        for (String id : all) {
            if (!unsold.contains(id)) {
                sold.add(id);
            }
        }
        if (sold.isEmpty()) {
            throw new ApiError("您至少要选择1个车系进行销售");
        }
        r.user.put("series_ids", sold);
        r.user.put("need_set_series", false);
        return null;
    }

    /** email (optional), content: kept in the "feedbacks" table. */
    static Object addFeedback(Req r) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError("请填写反馈内容");
        }
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("id", StubServer.store().nextId("feedbacks"));
        feedback.put("user_id", Store.str(r.user, "id"));
        feedback.put("email", r.param("email") == null ? "" : r.param("email"));
        feedback.put("content", content);
        feedback.put("created_at", System.currentTimeMillis() / 1000);
        StubServer.store().table("feedbacks").add(feedback);
        return null;
    }

    private static boolean canSetSeries(Map<String, Object> user) {
        return !Boolean.FALSE.equals(user.get("can_set_series"));
    }

    @SuppressWarnings("unchecked")
    static List<String> soldIds(Map<String, Object> user) {
        List<String> ids = new ArrayList<>();
        Object list = user.get("series_ids");
        if (list instanceof List) {
            for (Object id : (List<Object>) list) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }
}
