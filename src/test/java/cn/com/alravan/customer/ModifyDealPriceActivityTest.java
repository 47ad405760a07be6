/*
 * Tests the deal price screen as started from buyer 105's detail. setUp opens the detail, taps the
 * deal row's modify link, and builds ModifyDealPriceActivity from the intent the detail started
 * for a result. The first test saves a price, returns the result to the detail by hand and checks
 * the rebuilt row. The second checks that a blank or zero price keeps the screen open and leaves
 * the stored price empty.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ModifyDealPriceActivityTest {

    private CustomerDetailActivity detail;
    private ListView timeline;
    private ShadowActivity.IntentForResult started;
    private ModifyDealPriceActivity modify;

    @Before
    public void setUp() throws Exception {
        Customers.login();
        Intent open = new Intent().putExtra("buyer_id", "105").putExtra("isShowFollowDialog", false);
        detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
        timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        Customers.waitForRows(timeline, 0);
        // Row 1 of buyer 105's timeline is the deal row carrying the modify link.
        Customers.row(timeline, 1).findViewById(R.id.modify_deal_price).performClick();
        started = shadowOf(detail).getNextStartedActivityForResult();
        modify = Robolectric.buildActivity(ModifyDealPriceActivity.class, started.intent).setup().get();
        // The form view becomes visible only after the screen has loaded its data, so tests start
        // from a filled screen.
        AppTestRunner.waitFor(() -> modify.findViewById(R.id.modify_deal_price_view).getVisibility() == View.VISIBLE);
    }

    private void save(String price) throws Exception {
        ((EditText) modify.findViewById(R.id.deal_price_edit)).setText(price);
        modify.findViewById(R.id.deal_price_confirm).performClick();
        Customers.idle();
    }

    @Test
    public void thePriceIsSavedAndShownInTheDealRow() throws Exception {
        save("11.5");
        AppTestRunner.waitFor(modify::isFinishing);
        // Feed 1006 is the deal feed behind row 1; the price is stored as the text entered.
        Map<?, ?> block = (Map<?, ?>) StubServer.store().byId("feeds", "1006").get("block");
        assertEquals("11.5", block.get("price"));
        // The result is handed to the detail by hand, as the framework would on return; only then
        // is the row rebuilt with the new price.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        View row = Customers.row(timeline, 1);
        assertEquals("提车价：11.5元", Customers.text(row, R.id.deal_price));
        assertEquals("朗逸 1.5L 自动舒适版", Customers.text(row, R.id.deal_model_name));
    }

    @Test
    public void anEmptyOrRefusedPriceKeepsTheScreenOpen() throws Exception {
        // A blank price is refused at once with a toast.
        save(" ");
        assertEquals("资料不完整，无法提交！", ShadowToast.getTextOfLatestToast());
        save("0");
        // "0" gets a different toast, which the test waits for, and the screen stays open.
        AppTestRunner.waitFor(() -> "请输入正确的提车价格".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // The stored price is still the empty string after both refusals.
        assertEquals("", ((Map<?, ?>) StubServer.store().byId("feeds", "1006").get("block")).get("price"));
    }
}
