/*
 * Opens the consultant's transacted-order page for bargain 3 and checks the finished state, the
 * refunded deposit and the deal price it shows. It then checks that the balance text leads to the
 * account page and that the solution row leads to the deal page with the same bargain id.
 */
package cn.com.alravan.bids;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.mine.AccountActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BidBargainTransactedActivityTest {

    /** Opened as a clue customer's bargain row opens it, with the bargain id. */
    @Test
    public void theOrderShowsItsStateAndLeadsToTheBalanceAndTheDeal() throws Exception {
        Bids.login();
        BidBargainTransactedActivity page = Robolectric.buildActivity(BidBargainTransactedActivity.class,
                new Intent().putExtra("bargain_id", "3")).setup().get();
        AppTestRunner.waitFor(() -> page.findViewById(R.id.bargain_transacted_content_layout).isShown());
        assertEquals("交易完成", Pay.text(page, R.id.bargain_transacted_status_text));
        assertEquals("客户已提车，保证金99元已退还至您的账户余额", Pay.text(page, R.id.bargain_transacted_desc_text));
        assertEquals("已支付99元保证金", Pay.text(page, R.id.bargain_transacted_deposit_text));
        // The price is shown as a bare number, without the unit suffix the detail pages append.
        assertEquals("141000", Pay.text(page, R.id.bargain_transacted_transactedprice_text));

        page.findViewById(R.id.bargain_transacted_balance_text).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The deal page receives the bargain id passed on as a string extra, the same "3" the page
        // was opened with.
        page.findViewById(R.id.bargain_transacted_solution_layout).performClick();
        Intent deal = shadowOf(page).getNextStartedActivity();
        assertEquals(BargainSolutionTransactedActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals("3", deal.getStringExtra("bargain_id"));
    }
}
