/*
 * Follows an order push from the receiver through to the order detail. The first test gives
 * MessageReceiver a JPush message of content type 8 with openid 42 and takes the notification it
 * posts. It then builds the list and the detail from the intents saved in that notification's
 * pending intent, so both screens open as a tap on the notification opens them. It checks the
 * second row's series, price and status, the detail's fields, and that opening the detail clears
 * order 42's unread flag. The second test opens done order 41 directly and checks where its button
 * leads.
 */
package cn.com.alravan.bids;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import cn.com.alravan.AppTestRunner;
import cn.com.alravan.MessageReceiver;
import cn.com.alravan.R;
import cn.com.alravan.mine.AccountActivity;
import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MyOrderListActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A push of type 8 about order 42 posts a notification that opens Home, the order list and the order. */
    @Test
    public void theOrderPushOpensTheListAndTheOrder() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        Context context = RuntimeEnvironment.getApplication();
        new MessageReceiver().onReceive(context, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "订单消息").putExtra(JPushInterface.EXTRA_MESSAGE, "您有一个订单待处理")
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "8").putExtra(JPushInterface.EXTRA_EXTRA, "{\"openid\":\"42\"}"));
        // Runs the work the receiver posted, so the notification exists before the test reads it.
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The saved intents form a back stack. Index 1 opens the order list and index 2 carries
        // the order's bid_id.
        Intent[] opened = shadowOf(posted.contentIntent).getSavedIntents();

        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class, opened[1]).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The stub data gives three orders. getView(1) then builds the second row against the
        // adapter without depending on layout.
        AppTestRunner.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("速腾", text(second, R.id.car_series));
        assertEquals("152000元", text(second, R.id.car_price));
        assertEquals("等待客户提车", text(second, R.id.status_desc));
        // Clicking row 1 must start the detail with the same bid_id as the push's last intent,
        // which shows the row is order 42.
        rows.performItemClick(second, 1, 1);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(opened[2].getStringExtra("bid_id"), detailIntent.getStringExtra("bid_id"));

        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, detailIntent).setup().get();
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.my_order_detail_view).getVisibility() == View.VISIBLE);
        assertEquals("等待客户提车", text(detail.findViewById(android.R.id.content), R.id.my_order_text));
        assertEquals("已支付保证金：299元", text(detail.findViewById(android.R.id.content), R.id.already_pay_money));
        assertEquals("购车方式：贷款", text(detail.findViewById(android.R.id.content), R.id.buy_way));
        assertEquals("指导价：159900元", text(detail.findViewById(android.R.id.content), R.id.model_price));
        // The flag is stored as a Boolean, so the cast lets assertFalse read it.
        assertFalse((Boolean) StubServer.store().byId("bid_orders", "42").get("unread"));
    }

    @Test
    public void aDoneOrderLeadsToTheBalance() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
                new Intent().putExtra("bid_id", "41")).setup().get();
        // The button only becomes visible after order 41 loads. For a done order it starts
        // AccountActivity.
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.my_order_btn).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.my_order_btn).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
