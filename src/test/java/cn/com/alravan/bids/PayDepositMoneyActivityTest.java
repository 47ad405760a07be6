/*
 * Covers paying a bargain's deposit from the order detail against the stub server.
 * acceptInTheOrderDetail opens the detail for bargain 2 and confirms the deal.
 * payFromTheOrderDetail then takes the for-result start that the accept fired and builds the
 * deposit page from it. The detail, its controller and that start are kept in fields, so a test
 * can hand back a result or recreate the detail. Result code 2 sent back to the detail leads it to
 * the result page, and code 3 closes it. The tests check the balance and ledger lines a pay
 * writes, the refusal of a second pay, a result that arrives during recreation, and a balance that
 * is too low.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PayDepositMoneyActivityTest {

    /**
     * Kept so that a test can recreate the detail activity and still reach the new instance.
     */
    private ActivityController<BidOrderDetailActivity> detailPage;
    private BidOrderDetailActivity detail;
    /**
     * The detail's latest for-result start. Its intent and requestCode are what the detail expects
     * a result to come back under.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        Bids.login();
    }

    /** The order detail of bargain 2 accepts the buyer's price. */
    private void acceptInTheOrderDetail() throws Exception {
        detailPage = Robolectric.buildActivity(BidOrderDetailActivity.class, new Intent().putExtra("bargain_id", "2")).setup();
        detail = detailPage.get();
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.biddetail_content_layout).isShown());
        detail.findViewById(R.id.biddetail_transaction_text).performClick();
        Bids.dialog(detail.getSupportFragmentManager(), "confirm_dialog").findViewById(R.id.dialog_confirm_text).performClick();
    }

    /** The accept with the deposit unpaid opens the deposit page. */
    private PayDepositMoneyActivity payFromTheOrderDetail() throws Exception {
        acceptInTheOrderDetail();
        // The start is consumed here, so each payFromTheOrderDetail call reads the start of its
        // own accept.
        started = shadowOf(detail).getNextStartedActivityForResult();
        PayDepositMoneyActivity pay = Robolectric.buildActivity(PayDepositMoneyActivity.class, started.intent).setup().get();
        AppTestRunner.waitFor(() -> pay.findViewById(R.id.pay_deposit_content_layout).getVisibility() == View.VISIBLE);
        return pay;
    }

    @Test
    public void thePaidDepositLeavesTheBalanceAndTheDealGoesThrough() throws Exception {
        PayDepositMoneyActivity pay = payFromTheOrderDetail();
        assertEquals("150000", Pay.text(pay, R.id.pay_deposit_price_text));
        assertEquals("299元", Pay.text(pay, R.id.pay_deposit_money_text));
        // 1000.00 is the balance before paying; 1000.00 minus the 299 deposit gives the 701.00
        // checked afterwards.
        assertEquals("1000.00元", Pay.text(pay, R.id.pay_deposit_balance_text));
        pay.findViewById(R.id.pay_deposit_pay_text).performClick();
        AppTestRunner.waitFor(pay::isFinishing);
        // Code 2 is what a successful pay returns, and the detail reacts to that code further
        // down.
        assertEquals(2, shadowOf(pay).getResultCode());
        assertEquals("701.00", Bids.record("users", "1").get("balance"));
        List<Map<String, Object>> lines = StubServer.store().table("balance_lines");
        Map<String, Object> line = lines.get(lines.size() - 1);
        assertEquals("-299.00", line.get("money"));
        assertEquals("1", line.get("user_id"));
        assertEquals("等待客户提车", StubServer.store().find("bid_orders", "bargain_id", "2").get("status_desc"));

        // Passing code 2 to the detail makes it finish, start BidOrderResultActivity and record
        // 150000 as bargain 2's transacted price.
        shadowOf(detail).receiveResult(started.intent, 2, null);
        AppTestRunner.waitFor(detail::isFinishing);
        assertEquals(BidOrderResultActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("150000", Bids.record("bargains", "2").get("transacted_price"));
    }

    @Test
    public void aSecondPayIsNotAcceptedAndTheOrderDetailCloses() throws Exception {
        PayDepositMoneyActivity first = payFromTheOrderDetail();
        // A second call opens a second detail and a second pay page, and the fields now point at
        // that second detail.
        PayDepositMoneyActivity again = payFromTheOrderDetail();
        first.findViewById(R.id.pay_deposit_pay_text).performClick();
        // Waiting for the first pay to land means the second pay meets a deposit that is already
        // paid.
        AppTestRunner.waitFor(() -> "701.00".equals(Bids.record("users", "1").get("balance")));
        again.findViewById(R.id.pay_deposit_pay_text).performClick();
        AppTestRunner.waitFor(again::isFinishing);
        // Code 3 with the already-paid toast is the refusal, and the balance stays at 701.00.
        assertEquals(3, shadowOf(again).getResultCode());
        assertEquals("该砍价的保证金已支付，请勿重复支付", ShadowToast.getTextOfLatestToast());
        assertEquals("701.00", Bids.record("users", "1").get("balance"));

        // The second detail passes code 3 on as its own result and finishes.
        shadowOf(detail).receiveResult(started.intent, 3, null);
        assertTrue(detail.isFinishing());
        assertEquals(3, shadowOf(detail).getResultCode());

        // A fresh accept with the deposit already paid finishes the detail directly instead of
        // opening the pay page.
        acceptInTheOrderDetail();
        AppTestRunner.waitFor(detail::isFinishing);
        assertEquals("150000", Bids.record("bargains", "2").get("transacted_price"));
    }

    @Test
    public void aDepositPaidWhileTheDetailWasRecreatedStillMakesTheDeal() throws Exception {
        PayDepositMoneyActivity pay = payFromTheOrderDetail();
        pay.findViewById(R.id.pay_deposit_pay_text).performClick();
        AppTestRunner.waitFor(pay::isFinishing);
        synchronized (StubServer.store()) {   // the recreated detail is still loading when the result comes
            // recreate replaces the activity, so the field is reassigned. The result then goes
            // straight to onActivityResult with the saved requestCode, as the system would deliver
            // it.
            detail = detailPage.recreate().get();
            detail.onActivityResult(started.requestCode, 2, null);
        }
        AppTestRunner.waitFor(detail::isFinishing);
        assertEquals(BidOrderResultActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("150000", Bids.record("bargains", "2").get("transacted_price"));
    }

    @Test
    public void tooLittleBalanceIsRefusedAndThePageStays() throws Exception {
        // Sets the stored balance to 50.00, below the 299 deposit, before the pay page loads.
        Bids.record("users", "1").put("balance", "50.00");
        // The ledger size is taken before paying so the test can show that the refusal adds no
        // line.
        int lines = StubServer.store().table("balance_lines").size();
        PayDepositMoneyActivity pay = payFromTheOrderDetail();
        pay.findViewById(R.id.pay_deposit_pay_text).performClick();
        AppTestRunner.waitFor(() -> "账户余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // After the refusal the pay button is enabled again, so the user can retry once the
        // balance is topped up.
        assertTrue(pay.findViewById(R.id.pay_deposit_pay_text).isEnabled());
        assertEquals("50.00", Bids.record("users", "1").get("balance"));
        assertEquals(lines, StubServer.store().table("balance_lines").size());
    }
}
