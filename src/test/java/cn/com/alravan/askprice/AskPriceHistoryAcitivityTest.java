/*
 * Tests AskPriceHistoryAcitivity, the per-month list of past asks, against StubServer with user 1
 * logged in. open builds it without extras and waits for more than the footer item; rows subtracts
 * that footer. One test seeds 30 asks in the current month, so the first page is full and the rest
 * must be fetched by cursor from the footer; it then opens a row's detail. The other picks the
 * oldest month from the title's dialog and checks its count line and first row.
 */
package cn.com.alravan.askprice;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AskPriceHistoryAcitivityTest {

    private AskPriceHistoryAcitivity history;

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** As the ask tab's footer opens it (no extras), once the latest month has answered. */
    private void open() throws Exception {
        history = Robolectric.buildActivity(AskPriceHistoryAcitivity.class).setup().get();
        // More than one item means at least one ask arrived, since the footer is always in the
        // adapter.
        AppTestRunner.waitFor(() -> list().getAdapter().getCount() > 1);
    }

    private ListView list() {
        return (ListView) history.findViewById(android.R.id.list);
    }

    private int rows() {
        return list().getAdapter().getCount() - 1; // the footer
    }

    private String title(int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    @Test
    public void theMonthsAsksPageByCursorAndOpenTheirDetail() throws Exception {
        // Seconds, matching created_at. Each copy is a bit older than the one before, so ask 700
        // is the newest and comes first.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 30; i++) { // with today's, more than a page this month
            // Copies ask 519 so each seeded row has every field the list expects; only id and time
            // differ.
            Map<String, Object> ask = new LinkedHashMap<>(StubServer.store().byId("asks", "519"));
            ask.put("id", String.valueOf(700 + i));
            ask.put("created_at", now - 100 - i);
            StubServer.store().table("asks").add(ask);
        }
        open();
        // The first page holds 30 rows even though more asks exist this month.
        assertEquals(30, rows());
        String count = title(R.id.tv_askPriceCount);
        // The total is the number between the first character and 条. For 共2条询价，回复率100% that is
        // substring(1, 2), which gives 2.
        int all = Integer.parseInt(count.substring(1, count.indexOf("条")));
        // The footer text loads the next page, and waitFor polls until the list holds every ask
        // the count line announced.
        history.findViewById(R.id.pull_to_refresh_text).performClick();
        AppTestRunner.waitFor(() -> rows() == all);

        // Row 0 is the newest seeded ask, 700.
        shadowOf(list()).performItemClick(0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(AskPriceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("700", detail.getStringExtra("id"));
    }

    @Test
    public void anotherMonthIsPickedFromTheTitle() throws Exception {
        open();
        history.findViewById(R.id.rl_titleLayout).performClick();
        android.app.AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(months).clickOnItem(months.getListView().getAdapter().getCount() - 1); // the oldest, June 2024
        // Waits for both the new month title and that month's two rows, since the list reloads
        // after the pick.
        AppTestRunner.waitFor(() -> title(R.id.tv_month).equals("2024年06月") && rows() == 2);
        assertEquals("共2条询价，回复率100%", title(R.id.tv_askPriceCount));
        TextView model = (TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.tv_fullName);
        assertEquals("卡罗拉 1.2T 自动先锋版", model.getText().toString());
    }
}
