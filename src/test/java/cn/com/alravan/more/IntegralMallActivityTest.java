/*
 * Covers the points mall screen against the stub server. One test exchanges an item through the
 * address screen and checks the phone validation. It also checks the server's deducted points and
 * stock, the refreshed balance and the order list. The other test seeds 30 extra goods so the list
 * spans two pages, then loads the second page from the footer.
 */
package cn.com.alravan.more;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.mine.Mine;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class IntegralMallActivityTest {

    /**
     * Builds a fresh view for the position from the list's adapter; positions count the header and
     * footer rows too.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anExchangeTakesThePointsAndIsListed() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
        ListView list = mall.findViewById(R.id.integral_mall_list);
        // 1280 is consultant 1's seeded point balance; waiting for it means the first load has
        // finished.
        AppTestRunner.waitFor(() -> "1280".equals(Mine.text(mall, R.id.my_integral_cnt)));
        // The seeded goods, in order, are one that can be exchanged, one costing more than the
        // balance, and one whose exchange has ended.
        assertEquals("兑换", Mine.text(row(list, 1), R.id.goods_exchange_btn)); // row 0 is the header
        assertEquals("积分不足", Mine.text(row(list, 2), R.id.goods_exchange_btn));
        assertEquals("兑换结束", Mine.text(row(list, 3), R.id.goods_exchange_btn));

        row(list, 1).findViewById(R.id.goods_exchange_btn).performClick();
        // The for-result intent is kept so the address screen's result can be handed back to the
        // mall later.
        IntentForResult toAddress = shadowOf(mall).getNextStartedActivityForResult();
        IntegralExchangeAddressActivity address = Robolectric.buildActivity(IntegralExchangeAddressActivity.class,
                toAddress.intent).setup().get();
        assertEquals("北京市朝阳区建国路1号", Mine.text(address, R.id.address_edit)); // the last address used
        ((EditText) address.findViewById(R.id.phone_edit)).setText(" ");
        address.findViewById(R.id.exchange_btn).performClick();
        // Idling the main looper lets the toast be shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) address.findViewById(R.id.phone_edit)).setText("13800000001");
        address.findViewById(R.id.exchange_btn).performClick();
        AppTestRunner.waitFor(() -> "恭喜你，兑换成功，我们会尽快将奖品发送至你的手中。".equals(Mine.message(Mine.dialog())));
        // 1280 − 780 = 500 points taken for the item. The stock falls by one, to 9.
        assertEquals(780L, StubServer.store().find("sales_accounts", "user_id", "1").get("integral"));
        assertEquals(9L, StubServer.store().byId("integral_goods", "1").get("number"));
        Mine.confirm(Mine.dialog());
        assertTrue(address.isFinishing());
        // The address screen's result code is handed back by hand; the mall then reloads its
        // balance.
        shadowOf(mall).receiveResult(toAddress.intent, shadowOf(address).getResultCode(), null);
        AppTestRunner.waitFor(() -> "780".equals(Mine.text(mall, R.id.my_integral_cnt)));

        shadowOf(mall).clickMenuItem(100); // 兑换记录
        IntegralOrdersActivity orders = Robolectric.buildActivity(IntegralOrdersActivity.class,
                shadowOf(mall).getNextStartedActivity()).setup().get();
        ListView ordersList = orders.findViewById(R.id.integral_orders_list);
        // At least two orders are expected: the new exchange and a seeded one.
        AppTestRunner.waitFor(() -> ordersList.getAdapter() != null && ordersList.getAdapter().getCount() >= 2);
        // The new exchange comes first and is waiting to be shipped.
        assertEquals("车载充电器", Mine.text(row(ordersList, 0), R.id.goods_name));
        assertEquals("待发货", Mine.text(row(ordersList, 0), R.id.goods_exchange_status));
        assertEquals("汽车香水", Mine.text(row(ordersList, 1), R.id.goods_name));
    }

    @Test
    public void theFooterLoadsTheNextPageOfGoods() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        // Copies of goods 1 get ids 100 to 129 and create_time values above the seeds. 33 goods
        // then fill a page of 30 plus three more.
        for (int i = 0; i < 30; i++) { // 30 newer goods and the 3 seeded: two pages of 30
            Map<String, Object> goods = new HashMap<>(StubServer.store().byId("integral_goods", "1"));
            goods.put("id", String.valueOf(100 + i));
            goods.put("create_time", 1718000000L + i);
            StubServer.store().table("integral_goods").add(goods);
        }
        IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
        ListView list = mall.findViewById(R.id.integral_mall_list);
        // The first page gives the header and 30 goods, so at least 31 rows.
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 31);
        assertEquals(1, list.getFooterViewsCount());
        // The footer is the adapter's last position; its layout shows while more pages remain.
        View footer = row(list, list.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_layout).getVisibility());
        footer.findViewById(R.id.pull_to_refresh_text).performClick();
        // After the second page the rows are 1 header + 33 goods + 1 footer = 35. Row 33 is the
        // last seeded item, and the footer hides because nothing is left to load.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 1 + 33 + 1); // header, 33 goods, footer
        assertEquals("汽车香水", Mine.text(row(list, 33), R.id.goods_name));
        assertEquals(View.GONE, footer.findViewById(R.id.footer_layout).getVisibility());
    }
}
