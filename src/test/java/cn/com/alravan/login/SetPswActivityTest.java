/*
 * Tests the password change that login forces on seed user "13800000002". setUp logs that user in
 * through the login screen and builds the set-password screen from the intent login started.
 * submit fills both fields and clicks confirm. The tests then check the stub store, the next
 * activity and the login data in GlobalVariable.
 */
package cn.com.alravan.login;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SetPswActivityTest {

    private SetPswActivity activity;

    /** Logs in as the seed user who must change the password, and opens the screen login opens. */
    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Login is driven through its own screen, so the set-password screen receives exactly the
        // intent login builds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.psw)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The login request is asynchronous; login starts the next screen only once it has
        // finished.
        AppTestRunner.waitFor(login::isFinishing);
        activity = Robolectric.buildActivity(SetPswActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private void submit(String password, String again) {
        // Clears earlier toasts so each submit is judged by its own toast only.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.new_psw)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_psw)).setText(again);
        activity.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void newPasswordIsStoredAndTheAvatarIsNext() throws Exception {
        submit("abc123", "abc123");
        AppTestRunner.waitFor(activity::isFinishing);
        assertEquals(UploadAvatorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> user = StubServer.store().byId("users", "2");
        assertEquals("abc123", user.get("password"));
        // The forced-change flag is cleared both in the store and in the in-memory login data
        // checked below.
        assertEquals(false, user.get("need_change_password"));
        assertFalse(GlobalVariable.getInstance().getLoginData().getUser().isNeed_change_password());
    }

    @Test
    public void mismatchedOrRefusedPasswordsKeepTheUserHere() throws Exception {
        // A mismatch is caught on the screen itself, so its toast is read without waiting.
        submit("abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Reuses the old password "123456"; that refusal is awaited.
        submit("123456", "123456");
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The flag remains true in the store, so the user will still be sent here.
        assertEquals(true, StubServer.store().byId("users", "2").get("need_change_password"));
    }
}
