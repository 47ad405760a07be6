/*
 * Tests the personal info screen as the mine tab's avatar opens it for a result. It covers the
 * screen's texts, a new avatar, the password change, account cancellation, logout and the large
 * avatar view. setUp resets the StubServer store, opens the tab as user 1, taps the avatar and
 * builds PersonalInfoActivity from the started intent. setUp keeps that intent in toInfo so a
 * result can later be handed back to Home. Screens that info starts for a result are built from
 * their intents, and their results are handed back by hand with receiveResult.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.more.ModifyAvatarPopActivity;
import cn.com.alravan.more.MotifyPswActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PersonalInfoActivityTest {

    private HomeActivity home;
    /**
     * The for-result intent Home used, needed to route the logout result back to Home.
     */
    private IntentForResult toInfo;
    private PersonalInfoActivity info;

    /** From the mine tab's avatar, as the app opens it; waits for the info. */
    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        home = Mine.openTab();
        home.findViewById(R.id.avatar).performClick();
        toInfo = shadowOf(home).getNextStartedActivityForResult();
        info = Robolectric.buildActivity(PersonalInfoActivity.class, toInfo.intent).setup().get();
        // The cancel button is enabled once the info has loaded, so it ends the wait.
        AppTestRunner.waitFor(() -> info.findViewById(R.id.cancelBtn).isEnabled());
    }

    @Test
    public void showsTheConsultantAndTakesANewAvatar() throws Exception {
        assertEquals("王销售", Mine.text(info, R.id.nameTv));
        assertEquals("男", Mine.text(info, R.id.genderTv));
        assertEquals("北京", Mine.text(info, R.id.cityTv));
        assertEquals("大众", Mine.text(info, R.id.brandTv)); // the brand of the series sold
        // The status text is hidden until an avatar has been uploaded.
        assertEquals(View.GONE, info.findViewById(R.id.avatarStatusTv).getVisibility());

        info.findViewById(R.id.modifyAvatarBtn).performClick();
        IntentForResult toPop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ModifyAvatarPopActivity.class.getName(), toPop.intent.getComponent().getClassName());
        // A real 40x40 JPEG is written to the cache dir, because the result's data URI points at
        // this file and the screen reads it.
        File cropped = new File(info.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result is delivered as RESULT_OK with the file's URI as data, which is what
        // starts the upload.
        shadowOf(info).receiveResult(toPop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        // The status text appears once the upload has returned.
        AppTestRunner.waitFor(() -> info.findViewById(R.id.avatarStatusTv).getVisibility() == View.VISIBLE);
        // The user's avatar in the store now matches the url of the first uploaded file.
        assertEquals(StubServer.store().table("avatar_files").get(0).get("url"), StubServer.store().byId("users", "1").get("avatar"));
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        MotifyPswActivity psw = Mine.start(info, info.findViewById(R.id.modifyPwdBtn), MotifyPswActivity.class);
        ((EditText) psw.findViewById(R.id.old_psw)).setText("654321");
        ((EditText) psw.findViewById(R.id.new_psw)).setText("abcdef");
        ((EditText) psw.findViewById(R.id.confirm_psw)).setText("abcdeg");
        // The mismatched confirmation is toasted at once, with no wait, so it is checked before
        // any request.
        psw.findViewById(R.id.comfirm_btn).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) psw.findViewById(R.id.confirm_psw)).setText("abcdef");
        psw.findViewById(R.id.comfirm_btn).performClick();
        // A wrong old password is only known from the server's reply, hence the wait, and the
        // screen stays open.
        AppTestRunner.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(psw.isFinishing());

        ((EditText) psw.findViewById(R.id.old_psw)).setText("123456");
        psw.findViewById(R.id.comfirm_btn).performClick();
        AppTestRunner.waitFor(psw::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The store now holds the new password.
        assertEquals("abcdef", StubServer.store().byId("users", "1").get("password"));
    }

    @Test
    public void cancellingTheAccountNeedsAReasonAndIsRecorded() throws Exception {
        info.findViewById(R.id.cancelBtn).performClick();
        // The cancel button first asks for confirmation. Confirming it starts the cancel screen
        // for a result.
        Mine.confirm(Mine.dialog());
        IntentForResult toCancel = shadowOf(info).getNextStartedActivityForResult();
        CancelAccoutActivity cancel = Robolectric.buildActivity(CancelAccoutActivity.class, toCancel.intent).setup().get();
        ((EditText) cancel.findViewById(R.id.content)).setText("工作调动");
        cancel.findViewById(R.id.cancelBtn).performClick();
        // "工作调动" is 4 characters, under the 10 the message asks for.
        assertEquals("请输入不少于10个汉字的停用理由", Mine.message(Mine.dialog()));
        Mine.confirm(Mine.dialog());

        ((EditText) cancel.findViewById(R.id.content)).setText("工作调动到外地，不再从事汽车销售");
        cancel.findViewById(R.id.cancelBtn).performClick();
        // The success message goes on past this opening, so only its start is compared.
        AppTestRunner.waitFor(() -> Mine.message(Mine.dialog()).startsWith("我们已收到您的停用帐号申请"));
        Mine.confirm(Mine.dialog());
        assertTrue(cancel.isFinishing());
        assertEquals("工作调动到外地，不再从事汽车销售", StubServer.store().find("cancel_applications", "user_id", "1").get("content"));
        // The cancel screen's result code and intent are handed back to info, which then shows the
        // pending status.
        shadowOf(info).receiveResult(toCancel.intent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertEquals(View.VISIBLE, info.findViewById(R.id.cancelStatusTv).getVisibility());
        assertFalse(info.findViewById(R.id.cancelBtn).isEnabled());
    }

    @Test
    public void loggingOutEndsTheSessionAndTheTabOpensLogin() throws Exception {
        // The token is read before logout, since the store is checked afterwards for whether it
        // still maps to a user.
        String token = GlobalVariable.getInstance().getToken();
        info.findViewById(R.id.logoutBtn).performClick();
        Mine.confirm(Mine.dialog());
        AppTestRunner.waitFor(info::isFinishing);
        assertNull(StubServer.store().userForToken(token));
        // Only the result code is passed back, with no data, and Home starts login from that
        // result.
        shadowOf(home).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), null);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started in a fresh task that clears the old one, so the flags must equal
        // exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(GlobalVariable.getInstance().isLogin());
    }

    @Test
    public void theLargeAvatarShowsThePicture() throws Exception {
        // A 20x20 PNG is registered under the url the screen is given, so the image load has bytes
        // to fetch.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("url", "https://api.testing.example/assets/avatars/1-big.png");
        file.put("bytes", png.toByteArray());
        StubServer.store().table("avatar_files").add(file);
        LargeAvatarActivity large = Robolectric.buildActivity(LargeAvatarActivity.class,
                new Intent().putExtra("avatar", "https://api.testing.example/assets/avatars/1-big.png")).setup().get();
        ImageView image = large.findViewById(R.id.large_image);
        // The image loads asynchronously; a set drawable on a visible view ends the wait.
        AppTestRunner.waitFor(() -> image.getDrawable() != null && image.getVisibility() == View.VISIBLE);
        // Tapping the picture closes the screen.
        image.performClick();
        assertTrue(large.isFinishing());
    }
}
