/*
 * Tests the customer list on the home screen's first customer page, set up with a fresh login and
 * a built HomeActivity. setUp waits for the first page of type 1 to load: 30 customers plus the
 * footer row, hence a count of 31. The tests then use paging via the footer, the two filter
 * popups, the star toggle, pull and broadcast reloads, and row taps that open a detail screen,
 * checking both the list rows and the stub server's buyer records.
 */
package cn.com.alravan.customer;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeCustomerFragmentTest {

    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Customers.login();
        home = Customers.home();
        list = Customers.page(home, 1);
        // The count includes the footer, so more than 30 means the full first page of 30 has
        // loaded.
        Customers.waitForRows(list, 30);
    }

    @Test
    public void theTabListsTheCustomersAndLoadsMoreAfterTheLastRow() throws Exception {
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("张先生", Customers.text(Customers.row(list, 0), R.id.customer_name));
        assertEquals("新客户，等待跟进", Customers.text(Customers.row(list, 0), R.id.customer_desc));
        assertEquals("客户130", Customers.text(Customers.row(list, 29), R.id.customer_name));
        // Tapping the footer text loads the next page; 33 customers plus the footer gives a count
        // above 33.
        list.findViewById(R.id.pull_to_refresh_text).performClick();
        Customers.waitForRows(list, 33);
        assertEquals("客户133", Customers.text(Customers.row(list, 32), R.id.customer_name));
    }

    @Test
    public void theFiltersAskTheServerForThatGroup() throws Exception {
        home.findViewById(R.id.filter_state_layout).performClick();
        ListView filters = (ListView) Customers.popup().findViewById(R.id.filter_lv);
        // Picking item 2 of the state filter makes the list reload with that group; the count of
        // 16 includes the footer.
        shadowOf(filters).performItemClick(2);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals("李女士", Customers.text(Customers.row(list, 0), R.id.customer_name));
        home.findViewById(R.id.filter_star_layout).performClick();
        shadowOf((ListView) Customers.popup().findViewById(R.id.filter_lv)).performItemClick(1);
        // A count of 2 is one customer plus the footer, matching the toast's total.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("共有1位客户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStarIsSetOnTheServerAndShownInTheRow() throws Exception {
        Customers.row(list, 0).findViewById(R.id.customer_star).performClick();
        // The star is written on the server first, and then the list's own data shows it.
        AppTestRunner.waitFor(() -> Boolean.TRUE.equals(Customers.buyer("101").get("important")));
        // The footer makes the adapter a HeaderViewListAdapter, so the CustomerMainAdapter's data
        // is reached through getWrappedAdapter.
        AppTestRunner.waitFor(() -> ((CustomerMainAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .getData().get(0).get("important").equals(true));
    }

    @Test
    public void aPullOrAChangeElsewhereReloadsTheList() throws Exception {
        // Giving buyer 133 a later update time is expected to put it first after a reload.
        Customers.buyer("133").put("last_update_time", 1900000000L);
        Customers.pull(home.findViewById(R.id.customerPullToRefreshLayout));
        AppTestRunner.waitFor(() -> "客户133".equals(Customers.text(Customers.row(list, 0), R.id.customer_name)));
        assertEquals("共有33位客户", ShadowToast.getTextOfLatestToast());
        Customers.buyer("132").put("last_update_time", 1900000001L);
        // The refresh broadcast with isNeedRefreshList reloads the list too, this time bringing
        // buyer 132 to the top.
        Customers.broadcast(true);
        AppTestRunner.waitFor(() -> "客户132".equals(Customers.text(Customers.row(list, 0), R.id.customer_name)));
    }

    @Test
    public void aRowOpensItsDetailScreen() throws Exception {
        // A row tap opens the detail for buyer 101 with isShowFollowDialog true and hides the
        // row's unread mark.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("buyer_id"));
        assertTrue(next.getBooleanExtra("isShowFollowDialog", false));
        assertEquals(View.GONE, Customers.row(list, 0).findViewById(R.id.unread_view).getVisibility());

        // On the clue page a tap opens the clue detail for buyer 201 instead, with
        // isShowFollowDialog false.
        home.findViewById(R.id.rb_clue_customer).performClick();
        ListView clues = Customers.page(home, 2);
        Customers.waitForRows(clues, 4);
        shadowOf(clues).performItemClick(0);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(ClueCustomerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("buyer_id"));
        assertFalse(next.getBooleanExtra("isShowFollowDialog", true));
    }
}
