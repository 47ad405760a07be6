// Part of the stand-in for the app's backend server (stubs/server): HTTPS listener, routing, token check, envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One endpoint: returns the envelope's {@code data}, or throws {@link ApiError} for result false. */
    public interface Handler {
        Object handle(Req r);
    }

    static final String BASE = "/topsales";

    /** Paths the app calls before login (they carry client_secret); all others need a known access_token. */
    static final Set<String> PUBLIC_PATHS = new HashSet<>(Arrays.asList(
            "/users/login", "/users/send-code", "/users/auth-phone", "/users/reset-password-using-phone",
            "/sales/open-city", "/sales/subcity", "/sales/apply", "/sales/add-apply-idcard", "/version/index"));

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Store STORE = new Store();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static HttpsServer server;

    static {
        UserApi.register();
        ApplyApi.register();
        SeriesApi.register();
        CustomerApi.register();
        ClueApi.register();
        SettingsApi.register();
        BargainApi.register();
        BargainChatApi.register();
        BargainPayApi.register();
        AccountApi.register();
        SpecialCarApi.register();
        IntegralApi.register();
        AskApi.register();
        ReplyApi.register();
        MineApi.register();
        STORE.reset(); // takes in the seeds that the areas added
    }

    private StubServer() {
    }

    /** Registers the handler for a path under /topsales, e.g. "/users/login". */
    static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    public static Store store() {
        return STORE;
    }

    /** Reloads the seed and forgets tokens and SMS codes. */
    public static void reset() {
        STORE.reset();
    }

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            // Initialises the JDK's TLS tables now, before Robolectric installs its own security
            // provider in this JVM, which the JDK's server side cannot use for them.
            ssl.createSSLEngine();
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext(BASE + "/", StubServer::handle);
            s.createContext("/assets/avatars/", StubServer::avatar);
            s.createContext("/socket.io/", SocketIo::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.out.println("[stubserver] listening on https://127.0.0.1:443" + BASE);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        int status = 200;
        String json;
        try {
            Handler handler = ROUTES.get(path);
            if (handler == null) {
                status = 404;
                json = GSON.toJson(envelope(false, -1, "接口不存在：" + path, null));
            } else {
                Req r = Req.parse(path, ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                synchronized (STORE) {
                    json = GSON.toJson(answer(handler, r));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = GSON.toJson(envelope(false, -1, "服务器错误", null));
        }
        System.out.println("[stubserver] " + path + " -> " + json);
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Serves the avatar images uploaded through the API, by the URL they were given. */
    private static void avatar(HttpExchange ex) throws IOException {
        Map<String, Object> file;
        synchronized (STORE) {
            file = STORE.find("avatar_files", "url", "https://api.testing.example" + ex.getRequestURI().getPath());
        }
        byte[] out = file != null ? (byte[]) file.get("bytes") : new byte[0];
        ex.sendResponseHeaders(file != null ? 200 : 404, out.length > 0 ? out.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> answer(Handler handler, Req r) {
        try {
            if (!PUBLIC_PATHS.contains(r.path)) {
                r.user = STORE.userForToken(r.param("access_token"));
                if (r.user == null) {
                    throw new ApiError(2011, "登录已失效，请重新登录");
                }
                if (!STORE.isLatestToken(r.param("access_token"))) {
                    throw new ApiError(2012, "您的帐号已在其他手机登录");
                }
                UserApi.checkEnabled(r.user);
            }
            return envelope(true, 0, "", handler.handle(r));
        } catch (ApiError e) {
            Map<String, Object> env = envelope(false, e.code, e.getMessage(), null);
            env.put("tip", e.tip);
            return env;
        }
    }

    static Map<String, Object> envelope(boolean result, int code, String message, Object data) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("result", result);
        env.put("error_code", code);
        env.put("message", message);
        env.put("tip", null);
        env.put("data", data);
        return env;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
