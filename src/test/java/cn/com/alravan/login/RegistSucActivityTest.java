/*
 * Checks the share results on RegistSucActivity: a QQ share ends in the success toast, and a
 * WeChat share answered with an error code ends in the error toast. For WeChat, the test plays the
 * reply by starting WXEntryActivity with the intent the share launched.
 */
package cn.com.alravan.login;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RegistSucActivityTest {

    @Test
    public void sharingToQqTellsTheOutcome() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RegistSucActivity.class);
        RegistSucActivity suc = Robolectric.buildActivity(RegistSucActivity.class, it).setup().get();
        suc.findViewById(R.id.qqTV).performClick();
        // The QQ result arrives later, so the test waits for a toast rather than reading it right
        // away.
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(suc.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedWeChatShareIsTold() {
        RegistSucActivity suc = Robolectric.buildActivity(RegistSucActivity.class).setup().get();
        suc.findViewById(R.id.weichat_friend_TV).performClick();
        // Reuses the intent the WeChat share started and adds the reply's error code, -4, which
        // the entry activity reads.
        Intent answer = shadowOf(suc).getNextStartedActivity().putExtra("_wxapi_baseresp_errcode", -4);
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // The entry activity is only created, not fully set up; idling the main looper runs the
        // posted work that shows the toast.
        ShadowLooper.idleMainLooper();
        assertEquals(suc.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }
}
