// Part of the stand-in for the app's backend server (stubs/server): the /users/* endpoints.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UserApi {

    /** How long a sent SMS code stays good. */
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;

    private UserApi() {
    }

    static void register() {
        StubServer.route("/users/login", UserApi::login);
        StubServer.route("/users/logout", UserApi::logout);
        StubServer.route("/users/send-code", UserApi::sendCode);
        StubServer.route("/users/auth-phone", UserApi::authPhone);
        StubServer.route("/users/reset-password-using-phone", UserApi::resetPassword);
        StubServer.route("/users/set-password", UserApi::setPassword);
        StubServer.route("/users/change-avatar", UserApi::changeAvatar);
    }

    /** username = phone, password; issues a fresh token. */
    static Object login(Req r) {
        String phone = r.need("username");
        String password = r.need("password");
        Map<String, Object> user = StubServer.store().find("users", "phone", phone);
        if (user == null || !password.equals(Store.str(user, "password"))) {
            throw new ApiError("手机号或密码错误");
        }
        checkEnabled(user);
        return loginData(user, StubServer.store().issueToken(Store.str(user, "id")));
    }

    /**
     * phone, time, sms_secret (the app's DES of "phone|time"; its key is hidden in the app, so only its
     * presence is checked). An unknown phone gets code "1" with a tip offering to apply; otherwise a new
     * code is kept (table "sms_sent" holds when it was sent) and code "0" is answered.
     */
    static Object sendCode(Req r) {
        String phone = r.need("phone");
        r.need("time");
        r.need("sms_secret");
        Map<String, Object> data = new LinkedHashMap<>();
        if (StubServer.store().find("users", "phone", phone) == null) {
            data.put("code", "1");
            data.put("tip", "该手机号尚未开通销售顾问帐号，是否申请开通？");
            return data;
        }
        StubServer.store().newSmsCode(phone);
        Map<String, Object> sent = StubServer.store().find("sms_sent", "phone", phone);
        if (sent == null) {
            sent = new LinkedHashMap<>();
            sent.put("phone", phone);
            StubServer.store().table("sms_sent").add(sent);
        }
        sent.put("sent_at", System.currentTimeMillis());
        data.put("code", "0");
        data.put("tip", "");
        return data;
    }

    /** phone, code: the last code sent to a known phone, not yet expired or used. */
    static Object authPhone(Req r) {
        checkCode(knownPhone(r), r.need("code"));
        return null;
    }

    /** phone, code, password: sets the password, uses up the code and logs in. */
    static Object resetPassword(Req r) {
        Map<String, Object> user = knownPhone(r);
        String phone = Store.str(user, "phone");
        checkCode(user, r.need("code"));
        user.put("password", checkPassword(r.need("password")));
        user.put("need_change_password", false);
        StubServer.store().table("sms_sent").remove(StubServer.store().find("sms_sent", "phone", phone));
        return loginData(user, StubServer.store().issueToken(Store.str(user, "id")));
    }

    /** password: the forced new password of the logged-in user. */
    static Object setPassword(Req r) {
        String password = checkPassword(r.need("password"));
        if (password.equals(Store.str(r.user, "password"))) {
            throw new ApiError("新密码不能与原密码相同");
        }
        r.user.put("password", password);
        r.user.put("need_change_password", false);
        return loginData(r.user, r.param("access_token"));
    }

    /** multipart file "avatar": keeps the bytes (table "avatar_files") and gives the user a new avatar URL. */
    static Object changeAvatar(Req r) {
        Req.Part part = r.files.get("avatar");
        if (part == null || part.bytes.length == 0) {
            throw new ApiError("请选择头像图片");
        }
        List<Map<String, Object>> files = StubServer.store().table("avatar_files");
        String userId = Store.str(r.user, "id");
        String url = "https://api.testing.example/assets/avatars/" + userId + "-" + (files.size() + 1) + ".jpg";
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("user_id", userId);
        file.put("url", url);
        file.put("file_name", part.fileName);
        file.put("bytes", part.bytes);
        files.add(file);
        r.user.put("avatar", url);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("avatar", url);
        return data;
    }

    private static Map<String, Object> knownPhone(Req r) {
        Map<String, Object> user = StubServer.store().find("users", "phone", r.need("phone"));
        if (user == null) {
            throw new ApiError("该手机号尚未开通帐号");
        }
        return user;
    }

    private static void checkCode(Map<String, Object> user, String code) {
        String phone = Store.str(user, "phone");
        Map<String, Object> sent = StubServer.store().find("sms_sent", "phone", phone);
        if (sent == null) {
            throw new ApiError("请先获取验证码");
        }
        if (!code.equals(StubServer.store().smsCode(phone))) {
            throw new ApiError("验证码错误");
        }
        if (System.currentTimeMillis() - Long.parseLong(Store.str(sent, "sent_at")) > CODE_VALID_MILLIS) {
            throw new ApiError("验证码已过期，请重新获取");
        }
    }

    private static String checkPassword(String password) {
        if (password.length() < 6) {
            throw new ApiError("密码不能少于6位");
        }
        return password;
    }

    /** A disabled account answers 2013 with the advisor who looks after it ("admin") in the tip. */
    static void checkEnabled(Map<String, Object> user) {
        if (Boolean.TRUE.equals(user.get("disabled"))) {
            throw new ApiError(2013, "帐号已停用", StubServer.store().object("admin"));
        }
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
