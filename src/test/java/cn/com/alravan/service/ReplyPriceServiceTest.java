/*
 * Follows the reply-price path that starts at a push message. A type-18 JPush broadcast goes to
 * MessageReceiver, which posts a notification whose reply button starts ReplyPriceService.
 * tapReply plays that path and returns the service intent the click started. run then starts the
 * service on that intent and waits until the service stops itself, after which the tests read the
 * asks and ask_replies tables of StubServer.
 */
package cn.com.alravan.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.MessageReceiver;
import cn.com.alravan.R;
import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ReplyPriceServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A type-18 push for the ask, then the notification's reply button; returns the intent it starts. */
    private Intent tapReply(String askId) {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "新询价")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "客户询问朗逸的价格")
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "18")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"openid\":\"" + askId + "\"}");
        new MessageReceiver().onReceive(app, push);
        // Idling the main looper lets work the receiver posted finish before the notification is
        // read.
        ShadowLooper.idleMainLooper();
        // get(0) takes the first posted notification; this is the only push the test sends.
        Notification posted = shadowOf(nm()).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a spare FrameLayout so the reply button
        // can be clicked like a real view. The click is what starts the service read on the next
        // line.
        posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.reply_submit_text).performClick();
        return shadowOf(app).getNextStartedService();
    }

    private void run(Intent intent) throws Exception {
        ReplyPriceService service = Robolectric.buildService(ReplyPriceService.class, intent).create().get();
        // buildService().create() does not call onStartCommand, so it is called here by hand, with
        // start id 1.
        service.onStartCommand(intent, 0, 1);
        AppTestRunner.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theReplyButtonAnswersTheAskWithItsModelReply() throws Exception {
        Intent reply = tapReply("514");
        assertEquals(ReplyPriceService.class.getName(), reply.getComponent().getClassName());
        run(reply);
        // Answering the ask removes its notification.
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
        assertEquals(1L, StubServer.store().byId("asks", "514").get("status"));
        List<Map<String, Object>> replies = StubServer.store().table("ask_replies");
        // The ask's status turns to 1, and the model reply text ends up as the last ask_replies
        // row.
        assertEquals("朗逸现车充足，到店再享精品礼包", replies.get(replies.size() - 1).get("content"));
    }

    @Test
    public void anAskWithoutAModelReplyIsRefused() throws Exception {
        run(tapReply("515"));
        assertEquals("该车型尚未设置自动报价，请进入询价详情回复", ShadowToast.getTextOfLatestToast());
        // Ask 515 has no model reply, so the service only shows the toast and the status stays 0.
        assertEquals(0L, StubServer.store().byId("asks", "515").get("status"));
    }
}
