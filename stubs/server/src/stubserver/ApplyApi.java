// Part of the stand-in for the app's backend server (stubs/server): applying for an account (before login).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApplyApi {

    private ApplyApi() {
    }

    static void register() {
        StubServer.route("/sales/open-city", ApplyApi::openCity);
        StubServer.route("/sales/subcity", ApplyApi::subcity);
        StubServer.route("/sales/apply", ApplyApi::apply);
        StubServer.route("/sales/add-apply-idcard", ApplyApi::addIdcard);
    }

    /** The names of the open cities (model.OpenCityListData: a bare array of strings). */
    static Object openCity(Req r) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> city : StubServer.store().table("cities")) {
            names.add(Store.str(city, "name"));
        }
        return names;
    }

    /** city; the names of its districts (beans.TownListBean). */
    static Object subcity(Req r) {
        String city = r.need("city");
        if (StubServer.store().find("cities", "name", city) == null) {
            throw new ApiError("该城市暂未开通");
        }
        return districts(city);
    }

    /**
     * Multipart: name, phone, city ("city district"), brand, channel, position, dealer_category,
     * dealer_name, optional referral_name / referral_phone, file avatar. Answers beans.ApplyBean's
     * data {id, status}: "1" new application (the id card may follow), "2" the phone already has an
     * account, "3" the phone already has an application.
     */
    static Object apply(Req r) {
        String name = r.need("name");
        String phone = r.need("phone");
        String city = r.need("city");
        String brand = r.need("brand");
        String channel = r.need("channel");
        String position = r.need("position");
        String category = r.need("dealer_category");
        String dealer = r.need("dealer_name");
        Req.Part avatar = r.files.get("avatar");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("手机号格式不正确");
        }
        String[] place = city.split(" ");
        if (place.length != 2 || StubServer.store().find("cities", "name", place[0]) == null
                || !districts(place[0]).contains(place[1])) {
            throw new ApiError("所在地区不在开通范围内");
        }
        if (avatar == null || avatar.bytes.length == 0) {
            throw new ApiError("请上传头像");
        }

        Store store = StubServer.store();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (store.find("users", "phone", phone) != null) {
            answer.put("id", null);
            answer.put("status", "2");
            return answer;
        }
        Map<String, Object> pending = store.find("applications", "phone", phone);
        if (pending != null) {
            answer.put("id", Store.str(pending, "id"));
            answer.put("status", "3");
            return answer;
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", store.nextId("applications"));
        rec.put("name", name);
        rec.put("phone", phone);
        rec.put("city", city);
        rec.put("brand", brand);
        rec.put("channel", channel);
        rec.put("referral_name", r.param("referral_name"));
        rec.put("referral_phone", r.param("referral_phone"));
        rec.put("position", position);
        rec.put("dealer_category", category);
        rec.put("dealer_name", dealer);
        rec.put("avatar", avatar.bytes);
        rec.put("idcard", "");
        store.table("applications").add(rec);
        answer.put("id", rec.get("id"));
        answer.put("status", "1");
        return answer;
    }

    /** id (of the application), idcard: 15 digits, or 17 digits and a digit or X. */
    static Object addIdcard(Req r) {
        String id = r.need("id");
        String idcard = r.param("idcard");
        Map<String, Object> rec = StubServer.store().byId("applications", id);
        if (rec == null) {
            throw new ApiError("申请记录不存在");
        }
        if (idcard == null || !idcard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw new ApiError("身份证号码格式不正确");
        }
        rec.put("idcard", idcard.toUpperCase());
        return null;
    }

    private static List<String> districts(String city) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> town : StubServer.store().table("subcities")) {
            if (city.equals(Store.str(town, "city"))) {
                names.add(Store.str(town, "name"));
            }
        }
        return names;
    }
}
