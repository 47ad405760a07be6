/*
 * Lists unread customers in NewCustomerActivity, stars the first one and opens it, all against the
 * data Customers.login sets up. The activity is built without extras, and setUp waits on its list
 * before the test reads rows.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Nothing in the app starts this screen any more; it is built the way its old callers did. */
@RunWith(AppTestRunner.class)
public class NewCustomerActivityTest {

    private NewCustomerActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Customers.login();
        screen = Robolectric.buildActivity(NewCustomerActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.new_customer_list);
        Customers.waitForRows(list, 1);
    }

    @Test
    public void theUnreadCustomersAreListedStarredAndOpened() throws Exception {
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("张先生", Customers.text(Customers.row(list, 0), R.id.customer_name));
        assertEquals("李女士", Customers.text(Customers.row(list, 1), R.id.customer_name));

        // Starring row 0 is checked through the store, where buyer 101 must become important; row
        // 0 is buyer 101, as the detail intent below confirms.
        Customers.row(list, 0).findViewById(R.id.customer_star).performClick();
        AppTestRunner.waitFor(() -> Boolean.TRUE.equals(Customers.buyer("101").get("important")));

        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("101", detail.intent.getStringExtra("buyer_id"));
        // An OK result with no data intent is enough to refresh the list. Afterwards the opened
        // customer is gone and the former row 1 moves up to row 0.
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertEquals("李女士", Customers.text(Customers.row(list, 0), R.id.customer_name));
    }
}
