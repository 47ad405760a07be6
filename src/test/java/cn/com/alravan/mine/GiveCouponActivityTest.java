/*
 * Checks that a WeChat share from the give-coupon screen, answered with error code -2, ends in the
 * share-cancelled toast. User 1 is logged in, a coupon bean is parsed from JSON with its weixin
 * share block and passed as the "bean" extra, and the WeChat entry is tapped.
 */
package cn.com.alravan.mine;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.beans.GiftsListBean;
import cn.com.alravan.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GiveCouponActivityTest {

    @Test
    public void aCancelledWeChatShareIsTold() {
        AppTestRunner.logIn("1");
        GiftsListBean.GiftsListDataBean bean = new Gson().fromJson("{\"gift_id\":\"7\",\"title\":\"保养券\","
                + "\"weixin\":{\"title\":\"保养券\",\"description\":\"送您一张保养券\",\"url\":\"https://api.testing.example/gifts/7\"}}",
                GiftsListBean.GiftsListDataBean.class);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GiveCouponActivity.class).putExtra("bean", bean);
        GiveCouponActivity give = Robolectric.buildActivity(GiveCouponActivity.class, it).setup().get();
        give.findViewById(R.id.weichatTV).performClick();
        // The tap's started intent is reused as the reply, so WXEntryActivity gets the same extras
        // plus the error code it reads.
        Intent answer = shadowOf(give).getNextStartedActivity().putExtra("_wxapi_baseresp_errcode", -2);
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // The toast is posted through the main looper, so the looper is drained before the latest
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(give.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
    }
}
