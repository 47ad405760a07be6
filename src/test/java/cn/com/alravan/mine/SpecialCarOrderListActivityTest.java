/*
 * Opens the special-car order list from the Mine tab of the home screen against the reset stub
 * server and checks how the first and third orders render. It then clicks the first order's detail
 * button and checks that it starts the customer detail for buyer "101" and hides that row's unread
 * marker.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.customer.CustomerDetailActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SpecialCarOrderListActivityTest {

    @Test
    public void listsTheOrdersAndARowOpensItsCustomer() throws Exception {
        StubServer.reset();
        HomeActivity home = Mine.openTab();
        SpecialCarOrderListActivity orders = Mine.start(home, home.findViewById(R.id.special_car_order_btn), SpecialCarOrderListActivity.class);
        ListView list = orders.findViewById(R.id.orderListView);
        // The adapter is only set after loading, so the null check keeps the poll from failing
        // before then.
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // three orders and the footer
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("张先生", Mine.text(first, R.id.userNameTv));
        assertEquals("特价车：朗逸 朗逸 1.5L 自动舒适版", Mine.text(first, R.id.carNameTv));
        // The special price is shown with a thousands separator and the 元 unit.
        assertEquals("特    价：105,000元", Mine.text(first, R.id.priceTv));
        assertEquals(View.VISIBLE, first.findViewById(R.id.readIv).getVisibility());
        assertEquals("交易成功", Mine.text(list.getAdapter().getView(2, null, list), R.id.statusDetialTv));

        first.findViewById(R.id.detail_btn).performClick();
        Intent customer = shadowOf(orders).getNextStartedActivity();
        assertEquals(CustomerDetailActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals("101", customer.getStringExtra("buyer_id"));
        // The row is rebuilt after the click so it reads the adapter's updated data; opening the
        // customer marks the order as read.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.readIv).getVisibility());
    }
}
