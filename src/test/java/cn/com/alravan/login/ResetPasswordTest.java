/*
 * Drives the forgotten-password flow in Robolectric against a stub server that is reset before
 * each test. The phone screen sends an SMS code and starts the code screen. The code screen checks
 * the code and starts the new-password screen, which saves the password, logs in and opens home.
 * Robolectric only records the intents a screen starts, so each step builds the next activity from
 * the intent its predecessor left. Tests read the server's store for the code that was sent and
 * for what was saved, and read GlobalVariable for the login state.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.widget.dialog.CustomDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

    /**
     * Seed user's phone; the store gives it id "1" and the password "123456", as the tests below
     * assert.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() {
        // Starts each test from a reset stub server, so codes and passwords changed in one test do
        // not carry into the next.
        StubServer.reset();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the lifecycle through resume, so views exist and listeners are attached
        // before anything is clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sends the code from the first step and opens the second step as the first one does. */
    private RegistCodeStepActivity codeSentTo(String phone) throws Exception {
        RegistCodeActivity first = open(RegistCodeActivity.class, new Intent());
        type(first, R.id.phone, phone);
        first.findViewById(R.id.confirm_btn).performClick();
        // The code request answers asynchronously, hence the wait; peeking leaves the intent
        // queued for the getNextStartedActivity call below.
        AppTestRunner.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        return open(RegistCodeStepActivity.class, shadowOf(first).getNextStartedActivity());
    }

    private static String enterCode(RegistCodeStepActivity step, String code) throws Exception {
        // Clears earlier toasts so one left from a previous entry is not read as this entry's
        // answer.
        ShadowToast.reset();
        type(step, R.id.regist_code, code);
        step.findViewById(R.id.confirm_btn).performClick();
        // Either outcome ends the wait: an accepted code finishes the screen, a refused one shows
        // a toast.
        AppTestRunner.waitFor(() -> step.isFinishing() || ShadowToast.getLatestToast() != null);
        // null means the code was accepted; otherwise the refusal's toast text is returned.
        return step.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordIsSetWithTheSmsCodeAndLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.reset_psw).performClick();
        // The reset link's intent is passed on, so the phone screen gets whatever extras login put
        // in it.
        Intent toFirst = shadowOf(login).getNextStartedActivity();
        RegistCodeActivity first = open(RegistCodeActivity.class, toFirst);
        type(first, R.id.phone, PHONE);
        first.findViewById(R.id.confirm_btn).performClick();
        AppTestRunner.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        RegistCodeStepActivity step = open(RegistCodeStepActivity.class, shadowOf(first).getNextStartedActivity());
        // The code screen shows the number the code went to, taken from the intent the phone
        // screen built.
        assertEquals("验证码已发送至：" + PHONE, ((TextView) step.findViewById(R.id.phone_code)).getText().toString());

        assertNull(enterCode(step, StubServer.store().smsCode(PHONE)));
        ResetPswActivity reset = open(ResetPswActivity.class, shadowOf(step).getNextStartedActivity());
        type(reset, R.id.new_psw, "654321");
        type(reset, R.id.confirm_psw, "654321");
        reset.findViewById(R.id.confirm_btn).performClick();
        // The save is asynchronous; the screen finishes only after it succeeds.
        AppTestRunner.waitFor(reset::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals("654321", StubServer.store().find("users", "phone", PHONE).get("password"));
        // The token now held in GlobalVariable belongs to user "1", so the reset also logged that
        // user in.
        assertEquals("1", StubServer.store().userForToken(GlobalVariable.getInstance().getToken()).get("id"));
        assertEquals(PHONE, GlobalVariable.getInstance().getAccount());
    }

    @Test
    public void phoneIsNeededAndAnUnknownOneIsOfferedTheApplication() throws Exception {
        RegistCodeActivity first = open(RegistCodeActivity.class, new Intent());
        TextView confirm = first.findViewById(R.id.confirm_btn);
        // Confirm stays disabled while the phone field is empty and is enabled again once a number
        // is typed.
        assertFalse(confirm.isEnabled());
        type(first, R.id.phone, "13900000000");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // A number the server does not know gets this dialog instead of a code.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该手机号尚未开通销售顾问帐号，是否申请开通？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The store records no code for the unknown number.
        assertNull(StubServer.store().smsCode("13900000000"));
        // button1 is the dialog's positive button; it opens the application note screen from the
        // phone screen.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(RegistNoteActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        type(first, R.id.phone, "");
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void wrongOrExpiredCodesAreRefusedAndAResentCodeWorks() throws Exception {
        RegistCodeStepActivity step = codeSentTo(PHONE);
        String first = StubServer.store().smsCode(PHONE);
        // Picks a code that cannot match the one sent: if the sent code is "000000", "111111" is
        // entered instead.
        assertEquals("验证码错误", enterCode(step, first.equals("000000") ? "111111" : "000000"));
        // Backdates the send by 11 minutes, so the correct code below is refused as expired rather
        // than as wrong.
        StubServer.store().find("sms_sent", "phone", PHONE).put("sent_at", System.currentTimeMillis() - 11 * 60 * 1000L);
        assertEquals("验证码已过期，请重新获取", enterCode(step, first));

        // the countdown ends, then the code is sent again (Robolectric leaves the window's visibility
        // GONE, which stops a Chronometer; the window manager would report it visible)
        step.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        TextView resend = step.findViewById(R.id.timer_text);
        // Advances the main looper's clock by 61 seconds, past the countdown, so the timer's
        // scheduled updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());
        resend.performClick();
        // The click disables the resend button again, and the test waits for that before reading
        // the new code.
        AppTestRunner.waitFor(() -> !resend.isEnabled());
        String second = StubServer.store().smsCode(PHONE);
        // A fresh code is issued rather than the old one being sent again, and the new code is
        // accepted.
        assertNotEquals(first, second);
        assertNull(enterCode(step, second));
    }

    @Test
    public void mismatchedOrRefusedPasswordsLeaveTheOldOne() throws Exception {
        RegistCodeStepActivity step = codeSentTo(PHONE);
        assertNull(enterCode(step, StubServer.store().smsCode(PHONE)));
        ResetPswActivity reset = open(ResetPswActivity.class, shadowOf(step).getNextStartedActivity());
        type(reset, R.id.new_psw, "654321");
        // The two fields differ only in the last digit; that check gives its toast at once,
        // without any wait.
        type(reset, R.id.confirm_psw, "654320");
        reset.findViewById(R.id.confirm_btn).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Five characters; this refusal is awaited, unlike the mismatch one.
        type(reset, R.id.new_psw, "12345");
        type(reset, R.id.confirm_psw, "12345");
        reset.findViewById(R.id.confirm_btn).performClick();
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        // The store still holds the seed password, so neither refusal changed it.
        assertEquals("123456", StubServer.store().find("users", "phone", PHONE).get("password"));
    }
}
