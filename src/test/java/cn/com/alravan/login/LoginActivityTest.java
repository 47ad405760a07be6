/*
 * Drives LoginActivity against the stub server with fixed test accounts. Each account leads to a
 * different outcome: home, set password, a disabled-account dialog, or a wrong-password toast. On
 * success the session in GlobalVariable is checked, and the token is then shown to be accepted and
 * later refused by the server. setUp resets the stub store first, so tokens and login state from
 * one test do not carry into the next.
 */
package cn.com.alravan.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.widget.dialog.CustomDialog;
import stubserver.StubServer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        StubServer.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types both fields and clicks login, and nothing more; each test waits for its own outcome.
     */
    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(phone);
        ((EditText) activity.findViewById(R.id.psw)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void loginReachesHomeAndKeepsTheToken() throws Exception {
        login("13800000001", "123456");
        AppTestRunner.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        GlobalVariable app = GlobalVariable.getInstance();
        assertTrue(app.isLogin());
        assertEquals("13800000001", app.getAccount());
        // The token GlobalVariable keeps must map, in the stub store, to user id 1, which shows it
        // is the token the server issued.
        assertEquals("1", StubServer.store().userForToken(app.getToken()).get("id").toString());
    }

    @Test
    public void userWhoMustChangeThePasswordGoesToSetPassword() throws Exception {
        login("13800000002", "123456");
        // Account 13800000002 logs in but is routed to SetPswActivity instead of home.
        AppTestRunner.waitFor(() -> activity.isFinishing());
        assertEquals(SetPswActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        login("13800000001", "000000");
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast text is the server's message, and the screen neither finishes nor starts
        // anything or records a login.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(GlobalVariable.getInstance().isLogin());
    }

    @Test
    public void aDisabledAccountIsToldWhichAdvisorToCall() throws Exception {
        login("13800000003", "123456");
        // Waits for a CustomDialog in particular, since another kind of dialog may be the latest
        // one while the request is running.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("如有问题请联系您的专属营销顾问：李顾问 400-800-1234",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(GlobalVariable.getInstance().isLogin());
        // button2 is the dialog's negative button; clicking it starts LoginActivity again.
        dialog.findViewById(android.R.id.button2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreToldBeforeAnyRequest() {
        // Validation runs in field order: the empty username is reported first, and the password
        // only once a username is typed. No screen is started either time.
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.username)).setText("13800000001");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requestsCarryTheTokenUntilTheServerDropsIt() throws Exception {
        login("13800000001", "123456");
        AppTestRunner.waitFor(() -> activity.isFinishing());
        // A one-slot array, because the listeners are lambdas and an anonymous class that cannot
        // assign a local variable. A null slot means no answer has arrived yet.
        final String[] outcome = new String[1];
        Response.Listener<BaseJsonBean> ok = response -> outcome[0] = "ok";
        GsonErrorListener failed = new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                outcome[0] = error.getMessage();
            }
        };
        // logout answers only a known token: first it succeeds, then the dropped token is refused
        String url = GlobalVariable.getInstance().getLogoutAPI();
        // Method 1 is Volley's POST. Each request gets its own new queue.
        Volley.newRequestQueue(activity).add(new GsonRequest<>(activity, 1, url, BaseJsonBean.class, ok, failed, null));
        AppTestRunner.waitFor(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
        // Cleared so that the next wait sees only the second request's answer, not the leftover
        // "ok".
        outcome[0] = null;
        Volley.newRequestQueue(activity).add(new GsonRequest<>(activity, 1, url, BaseJsonBean.class, ok, failed, null));
        AppTestRunner.waitFor(() -> outcome[0] != null);
        assertEquals("Token失效异常", outcome[0]);
    }
}
