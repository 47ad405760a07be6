package cn.com.alravan;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.com.alravan.beans.LoginBean;
import com.google.gson.Gson;

import stubserver.StubServer;

/**
 * Runs the app's tests under Robolectric against the stub server, which is started once per JVM and
 * kept outside the sandbox so that tests and the server share one store.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StubServer.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }

    /**
     * Tests leave their screens undestroyed, and the app's LocalBroadcastManager is a static singleton that
     * Robolectric does not reset: a new one for each test keeps earlier tests' receivers from answering
     * this test's broadcasts.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        try {
            ReflectionHelpers.setStaticField(bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass("android.support.v4.content.LocalBroadcastManager"), "mInstance", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on Volley's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static final Map<String, String> TOKENS = new HashMap<>();

    /**
     * Logs the seed user in as a login answer would: a token the server knows and the user's record. The
     * user's newest token is kept while the server holds it (the same phone stays signed in), so that
     * requests still in flight from an earlier test are not answered as signed in elsewhere.
     */
    public static String logIn(String userId) {
        Map<String, Object> login = new HashMap<>();
        String token = TOKENS.get(userId);
        if (token == null || !StubServer.store().isLatestToken(token)) {
            token = StubServer.store().issueToken(userId);
            TOKENS.put(userId, token);
        }
        login.put("token", token);
        login.put("user", StubServer.store().byId("users", userId));
        Gson gson = new Gson();
        GlobalVariable.getInstance().setLoginData(gson.fromJson(gson.toJson(login), LoginBean.LoginDataBean.class));
        return token;
    }
}
