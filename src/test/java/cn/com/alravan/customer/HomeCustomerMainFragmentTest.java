/*
 * Tests the home screen's customer section, which holds a customer page and a clue page. The first
 * test opens the home screen with the intent a type-21 push builds and checks that the clue page
 * is shown. The second pulls the clue list to refresh the unread count and checks that the
 * customer tab's badge shows it only while the clue page is current. The third checks that the
 * customer page's list is shown again after the outer pager moves away and back.
 */
package cn.com.alravan.customer;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HomeCustomerMainFragmentTest {

    @Before
    public void setUp() {
        Customers.login();
    }

    @Test
    public void aClueCustomerPushOpensTheCluePage() throws Exception {
        // MessageReceiver's intent for a type-21 push
        Intent push = Intent.makeRestartActivityTask(new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class))
                .putExtra("index", 0).putExtra("home_customer_index", 1);
        // Extra index 0 picks the outer tab, and home_customer_index 1 selects item 1 of the vp
        // pager, the clue page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.rb_clue_customer)).isChecked());
        ListView clues = Customers.page(home, 2);
        Customers.waitForRows(clues, 4);
        assertEquals("吴先生", Customers.text(Customers.row(clues, 0), R.id.customer_name));
    }

    @Test
    public void onTheCluePageTheCustomerTabCountsTheUnreadCustomers() throws Exception {
        HomeActivity home = Customers.home();
        Customers.waitForRows(Customers.page(home, 1), 30);
        home.findViewById(R.id.rb_clue_customer).performClick();
        ListView clues = Customers.page(home, 2);
        Customers.waitForRows(clues, 4);
        // The clue list's parent is the pull-to-refresh layout, so the drag goes there.
        Customers.pull((View) clues.getParent());
        // The refresh updates the unread customer count held by the push helper, which should
        // become 2.
        AppTestRunner.waitFor(() -> GlobalVariable.getInstance().getPushMessageHelper().getCustomerNum() == 2);
        // A broadcast without isNeedRefreshList is what makes the badge read the new count here.
        Customers.broadcast(false);
        TextView badge = badge(home);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // Once the customer page is current, the same broadcast hides the badge.
        home.findViewById(R.id.rb_customer).performClick();
        Customers.broadcast(false);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void theCustomerPagesComeBackAfterAnotherTab() throws Exception {
        HomeActivity home = Customers.home();
        Customers.waitForRows(Customers.page(home, 1), 30);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.home_pager);
        // Jumps the outer pager to item 3 and back to 0 without animation, idling after each move
        // so the fragments settle.
        tabs.setCurrentItem(3, false);
        Customers.idle();
        tabs.setCurrentItem(0, false);
        Customers.idle();
        // The list is looked up again because the page's view may have been rebuilt on return.
        ListView customers = Customers.page(home, 1);
        assertTrue(customers.isShown());
        assertEquals("张先生", Customers.text(Customers.row(customers, 0), R.id.customer_name));
    }

    /** The badge sits beside v_customer in the frame BadgeView wraps it in. */
    private static TextView badge(HomeActivity home) {
        // Index 1 is the badge; index 0 is v_customer itself.
        return (TextView) ((ViewGroup) home.findViewById(R.id.v_customer).getParent()).getChildAt(1);
    }
}
