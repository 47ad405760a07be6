// Part of the stand-in for the app's backend server (stubs/server): the /users/* endpoints.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class UserApi {

    private UserApi() {
    }

    static void register() {
        StubServer.route("/users/login", UserApi::login);
        StubServer.route("/users/logout", UserApi::logout);
    }

    /** username = phone, password; issues a fresh token. */
    static Object login(Req r) {
        String phone = r.need("username");
        String password = r.need("password");
        Map<String, Object> user = StubServer.store().find("users", "phone", phone);
        if (user == null || !password.equals(Store.str(user, "password"))) {
            throw new ApiError("手机号或密码错误");
        }
        return loginData(user, StubServer.store().issueToken(Store.str(user, "id")));
    }

    static Object logout(Req r) {
        StubServer.store().dropToken(r.param("access_token"));
        return null;
    }

    /** The data of a login answer (LoginBean.LoginDataBean): token, user, admin. */
    static Map<String, Object> loginData(Map<String, Object> user, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("user", publicUser(user));
        data.put("admin", StubServer.store().object("admin"));
        return data;
    }

    /** The user record as the app sees it: without the password. */
    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }
}
