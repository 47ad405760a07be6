/*
 * Exercises the settings screen against the stub server. The tests cover server-stored switches, a
 * switch that turns back when the request fails, the version check with no update and with a newer
 * release, and cache clearing. They also cover the about and feedback pages and logout through the
 * personal info screen. Each test starts from a reset server. open() logs consultant 1 in, puts
 * the seeded admin into the login data, then builds a new SetupActivity.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.mine.PersonalInfoActivity;
import cn.com.alravan.utils.AppExtUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SetupActivityTest {

    /**
     * Holds the token of the latest open(), used to drop the session or to look it up after
     * logout.
     */
    private String token;

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** Logs consultant 1 in as the login answer does (with the admin) and opens the settings. */
    private SetupActivity open() {
        token = AppTestRunner.logIn("1");
        Gson gson = new Gson();
        LoginBean.LoginDataBean data = GlobalVariable.getInstance().getLoginData();
        // The stored admin object goes through Gson to JSON and back, to become a LoginBean.Admin.
        data.setAdmin(gson.fromJson(gson.toJson(StubServer.store().object("admin")), LoginBean.Admin.class));
        // The changed data is written back, so the activity built next sees the admin.
        GlobalVariable.getInstance().setLoginData(data);
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    private static int image(Activity page, int id) {
        // Returns the drawable resource the image was created from, so a switch's state is
        // compared as the checked or unchecked drawable id.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Flips the switch, waits until the server keeps the value, and opens the screen after a new login. */
    private void flipIsKept(int row, int switchImage, String field, String value, int before, int after) throws Exception {
        // Checks the starting image, clicks the row and waits until user 1's field on the server
        // holds the new value. It then builds a second screen after a fresh login and checks that
        // screen's image.
        SetupActivity setup = open();
        assertEquals(before, image(setup, switchImage));
        setup.findViewById(row).performClick();
        AppTestRunner.waitFor(() -> value.equals(StubServer.store().byId("users", "1").get(field)));
        assertEquals(after, image(open(), switchImage));
    }

    @Test
    public void theSmsSwitchIsKeptByTheServer() throws Exception {
        // SMS starts checked, and flipping it stores "0". The push switch below starts unchecked,
        // and flipping it stores "1".
        flipIsKept(R.id.sms_layout, R.id.sms_switch_image, "sms_power", "0", R.drawable.setup_switch_checked, R.drawable.setup_switch_unchecked);
    }

    @Test
    public void thePushSwitchIsKeptByTheServer() throws Exception {
        flipIsKept(R.id.nopush_layout, R.id.nopush_switch_image, "dis_free", "1", R.drawable.setup_switch_unchecked, R.drawable.setup_switch_checked);
    }

    @Test
    public void aRefusedSwitchTurnsBack() throws Exception {
        SetupActivity setup = open();
        // With the token dropped, the server rejects the request. The switch flips at once on the
        // click, then turns back after the failure toast, and the server's value stays "1".
        StubServer.store().dropToken(token);
        setup.findViewById(R.id.sms_layout).performClick();
        assertEquals(R.drawable.setup_switch_unchecked, image(setup, R.id.sms_switch_image));
        AppTestRunner.waitFor(() -> "网络异常，请检查你的网络设置。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.setup_switch_checked, image(setup, R.id.sms_switch_image));
        assertEquals("1", StubServer.store().byId("users", "1").get("sms_power"));
    }

    @Test
    public void theAppIsUpToDate() throws Exception {
        SetupActivity setup = open();
        setup.findViewById(R.id.version_layout).performClick();
        AppTestRunner.waitFor(() -> "已经是最新版本啦!".equals(ShadowToast.getTextOfLatestToast()));
        // With no newer release, the update flag stays off and no offer dialog is shown.
        assertFalse(GlobalVariable.getInstance().isNewUpdate());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerReleaseOffersItsDownload() throws Exception {
        // Raising the release version above the app's makes the check offer a download.
        StubServer.store().object("release").put("version", "1.1");
        SetupActivity setup = open();
        setup.findViewById(R.id.version_layout).performClick();
        AppTestRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.texttitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The download is started from the application context, so it is read from the
        // application's shadow.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://api.testing.example/download/topsales.apk", download.getDataString());
        assertTrue(GlobalVariable.getInstance().isNewUpdate());
        // 0 is View.VISIBLE: once isNewUpdate is set, a new settings screen shows the new-version
        // mark.
        assertEquals(0, open().findViewById(R.id.version_new_image).getVisibility());
    }

    @Test
    public void clearingTheCacheEmptiesItsFolders() throws Exception {
        // Three files in three cache places, each set to 512 KiB with setLength, add up to 3 × 0.5
        // MB = 1.5MB.
        File ser = new File(RuntimeEnvironment.getApplication().getFilesDir(), "buyers.ser");
        File image = new File(GlobalVariable.imgCacheDir, "avatar.png");
        File request = new File(AppExtUtils.getRequestCachePath(RuntimeEnvironment.getApplication()), "list");
        for (File file : new File[]{ser, image, request}) {
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(512 * 1024);
            }
        }
        SetupActivity setup = open();
        AppTestRunner.waitFor(() -> "1.5MB".equals(text(setup, R.id.cache_size_text)));
        setup.findViewById(R.id.cache_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRunner.waitFor(() -> "清理完毕".equals(ShadowToast.getTextOfLatestToast()));
        AppTestRunner.waitFor(() -> "0.0MB".equals(text(setup, R.id.cache_size_text)));
        // Clearing removes every one of the three files, not just their sizes from the label.
        assertFalse(ser.exists() || image.exists() || request.exists());
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackOpens() {
        SetupActivity setup = open();
        setup.findViewById(R.id.about_layout).performClick();
        Intent about = shadowOf(setup).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about page shows the app's version name.
        assertEquals("版本：1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.text));
        setup.findViewById(R.id.feedback_layout).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutEndsTheSessionAndOpensLogin() throws Exception {
        SetupActivity setup = open();
        // Personal info is opened for a result; its logout result is handed back by hand below.
        setup.findViewById(R.id.info_layout).performClick();
        Intent info = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class, info).setup().get();
        personal.findViewById(R.id.logoutBtn).performClick();
        // button1 is the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppTestRunner.waitFor(personal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
        // After logout the server no longer knows the token.
        assertNull(StubServer.store().userForToken(token));

        shadowOf(setup).receiveResult(info, Activity.RESULT_OK, null);
        Intent login = shadowOf(setup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started with exactly NEW_TASK | CLEAR_TASK, and the app's login flag is
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(GlobalVariable.getInstance().isLogin());
    }
}
