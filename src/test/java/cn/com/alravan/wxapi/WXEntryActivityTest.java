/*
 * Checks the toast WXEntryActivity shows for each answer code of a WeChat share started from
 * CustomerDetailActivity's share sheet. share opens the sheet from the share menu item and taps
 * the WeChat chat target. It then sets the answer code on the intent that tap started and builds
 * WXEntryActivity from it. It checks that the entry screen finished and returns the latest toast.
 */
package cn.com.alravan.wxapi;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.customer.CustomerDetailActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WXEntryActivityTest {

    /** Shares the customer to a WeChat chat from its share sheet; WeChat answers with that code. */
    private static String share(CustomerDetailActivity detail, int code) {
        shadowOf(detail).getOptionsMenu().findItem(R.id.shareItem).getActionView().performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("share_dialog");
        sheet.getView().findViewById(R.id.share_wxsession_image).performClick();
        // putExtra replaces the error code the started intent already carries, so one share can be
        // made to answer 0, -2 or -3.
        Intent answer = shadowOf(detail).getNextStartedActivity().putExtra("_wxapi_baseresp_errcode", code);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theShareSheetTellsEachAnswerOfWeChat() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        Intent intent = new Intent().putExtra("buyer_id", "101").putExtra("isShowFollowDialog", false);
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ListView timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        // The share item is used only once the customer's timeline has rows, that is, once the
        // detail has loaded.
        AppTestRunner.waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 0);

        assertEquals("分享成功", share(detail, 0));
        // 0 gives the success text and -2 the cancel text.
        assertEquals("分享取消", share(detail, -2));
        // -3 gives the same text as -2, so the toast is reset first. This shows that -3 produces a
        // toast of its own rather than the old one being read again.
        ShadowToast.reset();
        assertEquals("分享取消", share(detail, -3));
    }
}
