/*
 * Exercises LoginActivity's side links: forgot-password, the agreement web page and the hotline.
 * The hotline's behaviour depends on the SIM state the shadow TelephonyManager reports. Each test
 * builds a fresh activity in setUp and sets any SIM state before clicking.
 */
package cn.com.alravan.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.widget.HomeWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginActivityActionsTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the SIM state on the activity's own TelephonyManager shadow, so it must run before the
     * hotline click that reads it.
     */
    private void simState(int state) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    @Test
    public void forgotPasswordAndAgreementOpenTheirScreens() {
        activity.findViewById(R.id.reset_psw).performClick();
        assertEquals(RegistCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tx2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), web.getComponent().getClassName());
        // The agreement is opened in HomeWebView, and the page address is passed in the "url"
        // extra.
        assertEquals("http://api.portal.example/sales/agreement", web.getStringExtra("url"));
    }

    @Test
    public void hotlineIsCalledAfterConfirmWhenASimIsReady() {
        simState(TelephonyManager.SIM_STATE_READY);
        activity.findViewById(R.id.tx4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, so the call starts only after the user
        // confirms. The dialed number comes from the topka_tel_num string resource.
        dialog.findViewById(android.R.id.button1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.topka_tel_num), call.getDataString());
    }

    @Test
    public void withoutASimTheNumberIsOnlyShown() {
        simState(TelephonyManager.SIM_STATE_ABSENT);
        activity.findViewById(R.id.tx4).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您使用的设备不能拨打电话，请用电话拨打" + activity.getString(R.string.topka_tel_num) + ";",
                shadowOf(alert).getMessage().toString());
        // Without a SIM, only an alert quoting the number is shown and no activity is started at
        // all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
