/*
 * Walks from the bid order list (type 1) into one order's solution list, and from there to a
 * solution's detail and to adding another solution, all against the stub server. Each step builds
 * the next activity from the intent the previous one started, so the checks cover the extras
 * passed between screens as well as the rows each screen shows.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BidOrderListActivityTest {

    @Before
    public void setUp() {
        Bids.login();
    }

    @Test
    public void anOrderOpensItsSolutionsWhichLeadToDetailAndAnotherSolution() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidOrderListActivity.class).putExtra("type", 1);
        BidOrderListActivity orders = Robolectric.buildActivity(BidOrderListActivity.class, intent).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // The adapter is set only once the list has loaded, so the wait checks that it is non-null
        // and holds all five orders.
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // getView builds row 1 fresh so its texts can be read; the buyer's name is shown masked.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("陈**", Bids.text(row, R.id.nickname_tv));
        assertEquals("我已提供1个报价方案", Bids.text(row, R.id.message_tv));

        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(orders).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("order_id"));
        BidSolutionListActivity solutions = Robolectric.buildActivity(BidSolutionListActivity.class, started).setup().get();
        ListView rows = (ListView) solutions.findViewById(R.id.solution_list_listview);
        AppTestRunner.waitFor(() -> solutions.findViewById(R.id.solution_list_content_layout).isShown());
        // Position 0 of the solution list is the order header, so a count of 2 means one solution
        // row, at position 1.
        View header = rows.getAdapter().getView(0, null, rows);
        assertEquals("B20251215001", Bids.text(header, R.id.solution_list_orderid_text));
        assertEquals("需要", Bids.text(header, R.id.solution_list_loan_text));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("方案1", Bids.text(rows.getAdapter().getView(1, null, rows), R.id.solution_list_item_name_text));
        assertEquals("112000", Bids.text(rows.getAdapter().getView(1, null, rows), R.id.solution_list_item_price_text));
        // The row's countdown must already have started, so its text differs from 00:00:00.
        assertNotEquals("00:00:00", Bids.text(rows.getAdapter().getView(1, null, rows), R.id.solution_list_item_chronometer));

        shadowOf(rows).performItemClick(1);
        Intent detail = shadowOf(solutions).getNextStartedActivity();
        assertEquals(BargainSolutionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Solution row 1 is solution 21 of bargain 1, and the detail is opened with both ids.
        assertEquals("21", detail.getStringExtra("solution_id"));
        assertEquals("1", detail.getStringExtra("bargain_id"));

        // The list's button starts the add page for demand 11, the same demand as the order.
        solutions.findViewById(R.id.solution_list_button_text).performClick();
        Intent add = shadowOf(solutions).getNextStartedActivity();
        assertEquals(BidSolutionAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("11", add.getStringExtra("demand_id"));
    }
}
