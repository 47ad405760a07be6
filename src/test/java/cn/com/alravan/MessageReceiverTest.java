package cn.com.alravan;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.com.alravan.askprice.AskPriceDetailActivity;
import cn.com.alravan.bids.BargainChatListActivity;
import cn.com.alravan.bids.MyOrderDetailActivity;
import cn.com.alravan.bids.MyOrderListActivity;
import cn.com.alravan.customer.ClueCustomerDetailActivity;
import cn.com.alravan.customer.CustomerDetailActivity;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.mine.ActiveListActivity;
import cn.com.alravan.mine.ComplaintListActivity;
import cn.com.alravan.mine.MyAchievementActivity;
import cn.com.alravan.mine.NotificationListActivity;
import cn.com.alravan.mine.ReplySeriesListActivity;
import cn.com.alravan.mine.SpecialCarOrderListActivity;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.service.ReplyPriceService;
import cn.com.alravan.widget.BadgeView;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"openid\":\"5\",\"buyer_cnt\":3,\"contact_cnt\":2}");
        new MessageReceiver().onReceive(context, intent);
        ShadowLooper.idleMainLooper();
    }

    private NotificationManager nm() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification the push of that type posts (the tray is emptied for the next one). */
    private Notification posted(String type) {
        push(type);
        List<Notification> all = shadowOf(nm()).getAllNotifications();
        assertEquals(1, all.size());
        nm().cancelAll();
        return all.get(0);
    }

    /**
     * Taps the notification of a push of that type: Home restarts its task at the index and the pages
     * open on top of it in that order. Returns the started intents, Home first (they are read back last first).
     */
    private List<Intent> tap(String type, int index, Class<?>... pages) throws Exception {
        posted(type).contentIntent.send();
        ShadowLooper.idleMainLooper();
        List<Intent> started = new ArrayList<>();
        for (Intent it; (it = shadowOf((Application) context).getNextStartedActivity()) != null; ) {
            started.add(0, it);
        }
        assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(index, started.get(0).getIntExtra("index", -1));
        assertTrue((started.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(pages.length + 1, started.size());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i].getName(), started.get(i + 1).getComponent().getClassName());
        }
        return started;
    }

    /** The intent of the page on top after tapping. */
    private Intent top(String type, int index, Class<?>... pages) throws Exception {
        List<Intent> started = tap(type, index, pages);
        return started.get(started.size() - 1);
    }

    @Test
    public void customerPushesOpenTheCustomersTab() throws Exception {
        AppTestRunner.logIn("1");
        for (String type : new String[]{"2", "16", "17"}) {
            tap(type, 0);
        }
        Intent detail = top("3", 0, CustomerDetailActivity.class);
        assertEquals("5", detail.getStringExtra("buyer_id"));
        assertFalse(detail.getBooleanExtra("isShowFollowDialog", true));
        assertTrue(top("4", 0, CustomerDetailActivity.class).getBooleanExtra("isShowFollowDialog", false));
        List<Intent> clue = tap("21", 0, ClueCustomerDetailActivity.class);
        assertEquals(1, clue.get(0).getIntExtra("home_customer_index", 0));
        assertEquals("5", clue.get(1).getStringExtra("buyer_id"));
    }

    @Test
    public void bargainAndCluePushesOpenTheirTabs() throws Exception {
        AppTestRunner.logIn("1");
        for (String type : new String[]{"7", "12", "13"}) {
            tap(type, 1);
        }
        assertEquals("5", top("19", 1, BargainChatListActivity.class).getStringExtra("bargain_id"));
        tap("20", 2);
    }

    @Test
    public void askPushesOpenTheAskAndOfferAQuickReply() throws Exception {
        AppTestRunner.logIn("1");
        assertEquals("5", top("1", 3, AskPriceDetailActivity.class).getStringExtra("id"));
        assertEquals("5", top("18", 3, AskPriceDetailActivity.class).getStringExtra("id"));

        View reply = posted("18").contentView.apply(context, null);
        assertEquals("今日待跟进", ((TextView) reply.findViewById(R.id.reply_title_text)).getText().toString());
        reply.findViewById(R.id.reply_submit_text).performClick();
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(ReplyPriceService.class.getName(), service.getComponent().getClassName());
        assertEquals("5", service.getStringExtra("ask_id"));
    }

    @Test
    public void minePushesOpenTheirPagesOverTheMineTab() throws Exception {
        AppTestRunner.logIn("1");
        tap("5", 4, ComplaintListActivity.class);
        tap("6", 4, ActiveListActivity.class);
        assertEquals("5", top("8", 4, MyOrderListActivity.class, MyOrderDetailActivity.class).getStringExtra("bid_id"));
        tap("9", 4, AccountActivity.class);
        tap("10", 4, SpecialCarOrderListActivity.class);
        tap("11", 4, MyAchievementActivity.class);
        tap("14", 4, NotificationListActivity.class);
        tap("15", 4, ReplySeriesListActivity.class);
    }

    @Test
    public void aCustomerPushBadgesTheCustomersTab() {
        AppTestRunner.logIn("1");
        Intent intent = new Intent(context, HomeActivity.class).putExtra("index", 0).putExtra("home_customer_index", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        push("17");
        ViewGroup tab = (ViewGroup) home.findViewById(R.id.v_customer).getParent();
        BadgeView badge = (BadgeView) tab.getChildAt(1);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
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
