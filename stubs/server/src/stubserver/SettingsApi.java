// Part of the stand-in for the app's backend server (stubs/server): the settings switches and the version check.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The switches are fields of the user's record ("sms_power", "dis_free"; "1" on, "0" off), so the next
 * login answer carries them. The version check compares the version of the app's client (table "clients",
 * found by the client_secret the app sends) with the release the server holds (object "release").
 */
final class SettingsApi {

    private SettingsApi() {
    }

    static void register() {
        StubServer.route("/users/set-sms-power", r -> setSwitch(r, "sms_power"));
        StubServer.route("/users/set-push", r -> setSwitch(r, "dis_free"));
        StubServer.route("/version/index", SettingsApi::version);
        Store.addSeed("settings.json");
    }

    /** The param of that name, "0" or "1", kept in the user's record. */
    static Object setSwitch(Req r, String field) {
        String value = r.need(field);
        if (!"0".equals(value) && !"1".equals(value)) {
            throw new ApiError("参数错误：" + field);
        }
        r.user.put(field, value);
        return null;
    }

    /** client_secret; the release as VersionBean.VersionDataBean, upgrade when it is newer than the client's version. */
    static Object version(Req r) {
        Map<String, Object> client = StubServer.store().find("clients", "client_secret", r.need("client_secret"));
        if (client == null) {
            throw new ApiError("无效的客户端");
        }
        Map<String, Object> release = StubServer.store().object("release");
        Map<String, Object> data = new LinkedHashMap<>(release);
        data.remove("version");
        data.put("upgrade", compare(Store.str(release, "version"), Store.str(client, "version")) > 0);
        return data;
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
