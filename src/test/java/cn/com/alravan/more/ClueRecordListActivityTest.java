/*
 * Checks the list of clues a consultant has taken, shown one month at a time. With consultant 1's
 * seeded data, it shows the month label and one row. Picking another month in the picker dialog
 * reloads the rows, and clicking a row opens the clue customer by buyer id. Consultant 2 has no
 * taken clues, so the empty view shows and the month picker is hidden. The stub server is reset
 * before each test.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.customer.ClueCustomerDetailActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClueRecordListActivityTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTakenCluesShowByMonthAndOpenTheirClueCustomer() throws Exception {
        AppTestRunner.logIn("1");
        // The activity loads on its own once built; the wait holds until the single row of the
        // starting month is there.
        ClueRecordListActivity records = Robolectric.buildActivity(ClueRecordListActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.list);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2024年06月", text(records.findViewById(R.id.select_month_rl), R.id.month_tv));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("速腾 1.4T 自动时尚版", text(row, R.id.fullname_tv));
        // The remark line joins the form of address, the city and the masked phone, with two
        // spaces between each.
        assertEquals("无称呼  北京  139****0201", text(row, R.id.remark_tv));
        assertTrue(text(row, R.id.taken_time_tv).startsWith("领取时间：2024-06-10"));
        assertEquals("新线索，等待跟进", text(row, R.id.status_tv));

        records.findViewById(R.id.select_month_rl).performClick();
        // Item 1 of the month picker is the other month; clicking it reloads the list for that
        // month.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestRunner.waitFor(() -> "2024年05月".equals(text(records.findViewById(R.id.select_month_rl), R.id.month_tv)));
        assertEquals("无称呼  上海  139****0202", text(list.getAdapter().getView(0, null, list), R.id.remark_tv));
        // Row 0 of the new month belongs to buyer 202, whose id is passed on as the "buyer_id"
        // extra.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(ClueCustomerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("buyer_id"));
    }

    @Test
    public void withNoTakenCluesTheEmptyViewShows() throws Exception {
        // Consultant 2 has no taken clues in the seed, so the empty layout is expected instead of
        // rows.
        AppTestRunner.logIn("2");
        ClueRecordListActivity records = Robolectric.buildActivity(ClueRecordListActivity.class).setup().get();
        AppTestRunner.waitFor(() -> records.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, records.findViewById(R.id.select_month_rl).getVisibility());
    }
}
