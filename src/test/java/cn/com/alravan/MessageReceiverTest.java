package cn.com.alravan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.model.PushMessageHelper;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MessageReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final boolean[] listsRefreshed = new boolean[1];

    @Before
    public void listenForRefresh() {
        GlobalVariable.getInstance().getLbm().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listsRefreshed[0] = true;
            }
        }, new IntentFilter("jpush_message_broadcast"));
    }

    private void push(String type) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "今日待跟进")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您有3位客户今日需要跟进")
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"openid\":\"5\",\"buyer_cnt\":3}");
        new MessageReceiver().onReceive(context, intent);
        ShadowLooper.idleMainLooper();
    }

    private NotificationManager nm() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushWhileLoggedInIsPostedAndRecorded() {
        AppTestRunner.logIn("1");
        push("4");
        Notification posted = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("今日待跟进", shadowOf(posted).getContentTitle().toString());
        PushMessageHelper helper = GlobalVariable.getInstance().getPushMessageHelper();
        assertEquals(3, helper.getPushExtraBean().getBuyerCount());
        assertTrue(listsRefreshed[0]);
    }

    @Test
    public void aPushWithoutLoginIsOnlyRecorded() {
        push("4");
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
        assertTrue(listsRefreshed[0]);
    }
}
