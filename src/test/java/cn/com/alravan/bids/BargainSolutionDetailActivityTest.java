/*
 * Drives the bargain solution detail page through Robolectric against the stub server. Each test
 * logs in, opens the page with owner, bargain, demand and solution ids as intent extras, and waits
 * for the content layout before asserting. The cases are: the buyer's offer taken through the
 * deposit page into the order result page; a reply that arrives while the page is stopped; a
 * consultant's own solution reached from the solution list and updated; and an ended bargain.
 * Assertions read both the views and the stub store's records, so server-side effects are checked
 * as well as the screen.
 */
package cn.com.alravan.bids;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.SharedWebViewActivity;
import cn.com.alravan.dialog.SharedGuideDialogFragment;
import cn.com.alravan.model.ShareParamBean;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BargainSolutionDetailActivityTest {

    /**
     * Page under test; open and the saved-state test each assign a fresh instance to it.
     */
    private BargainSolutionDetailActivity detail;

    @Before
    public void setUp() {
        // Logs in before every test; the balance and sales_id checks below read user "1" in the
        // stub store.
        Bids.login();
    }

    /** Opens a chat row's solution as the chat does (owner "1" for the consultant's own row). */
    private void open(String owner, String bargainId, String demandId, String solutionId) throws Exception {
        open(new Intent().putExtra("owner", owner).putExtra("bargain_id", bargainId)
                .putExtra("demand_id", demandId).putExtra("solution_id", solutionId));
    }

    /**
     * setup() runs create through resume, but the page loads its data asynchronously, so waitFor
     * blocks until the content layout is shown before any view is read.
     */
    private void open(Intent intent) throws Exception {
        detail = Robolectric.buildActivity(BargainSolutionDetailActivity.class, intent).setup().get();
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.solution_detail_content_layout).isShown());
    }

    @Test
    public void theBuyersOfferIsTakenAfterTheDepositIsPaid() throws Exception {
        // Owner "0" opens the buyer's offer rather than the consultant's own row, so the primary
        // text carries the customer's price and the share guide dialog is found under TAG.
        open("0", "1", "11", "0");
        assertEquals("朗逸 1.5L 自动舒适版", Pay.text(detail, R.id.solution_detail_model_text));
        assertEquals("客户出价：110000元（裸车）", Pay.text(detail, R.id.solution_detail_primary_text));
        assertEquals("珍珠白", Pay.text(detail, R.id.solution_detail_buyer_outer_text));
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag(BargainSolutionDetailActivity.TAG) instanceof SharedGuideDialogFragment);
        detail.findViewById(R.id.solution_detail_prompt_simple_text2).performClick();
        Intent protocol = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharedWebViewActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("http://api.carsales.example/bargain/protocol", protocol.getStringExtra("url"));

        // Taking the deal needs the tap and then a confirm in confirm_dialog; with the deposit
        // unpaid, the page starts the deposit page for a result under REQUEST_PAY_DEPOSIT.
        detail.findViewById(R.id.solution_detail_button_transaction_text).performClick();
        Bids.dialog(detail.getSupportFragmentManager(), "confirm_dialog").findViewById(R.id.dialog_confirm_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(BargainSolutionDetailActivity.REQUEST_PAY_DEPOSIT, started.requestCode);
        // The deposit page is built from the very intent the detail started, so it pays for the
        // same bargain; a successful payment finishes it.
        PayDepositMoneyActivity pay = Robolectric.buildActivity(PayDepositMoneyActivity.class, started.intent).setup().get();
        AppTestRunner.waitFor(() -> pay.findViewById(R.id.pay_deposit_content_layout).isShown());
        pay.findViewById(R.id.pay_deposit_pay_text).performClick();
        AppTestRunner.waitFor(pay::isFinishing);
        // 901.00 is the 1000.00 starting balance, implied by the packet tests reaching 1010.00
        // after a 10.00 credit, less a 99 deposit.
        assertEquals("901.00", Bids.record("users", "1").get("balance"));

        // Hands the deposit page's result code back to the detail, as the framework would on
        // return; the detail then transacts and finishes.
        shadowOf(detail).receiveResult(started.intent, shadowOf(pay).getResultCode(), null);
        AppTestRunner.waitFor(detail::isFinishing);
        Intent result = shadowOf(detail).getNextStartedActivity();
        assertEquals(BidOrderResultActivity.class.getName(), result.getComponent().getClassName());
        // The result page gets status 2, verify 0 and packet_status 1. The detail's own result
        // code is also 2. The store marks bargain 1 transacted and files the buyer under sales id
        // "1".
        assertEquals(2, result.getIntExtra("status", 0));
        assertEquals(0, result.getIntExtra("verify", 1));
        assertEquals(1, result.getIntExtra("packet_status", 0));
        assertEquals("我刚刚成交了一位客户", ((ShareParamBean) result.getParcelableExtra("share_param")).getTitle());
        assertEquals(2, shadowOf(detail).getResultCode());
        assertEquals(1L, ((Number) Bids.record("bargains", "1").get("transacted")).longValue());
        assertEquals("1", StubServer.store().find("buyers", "phone", "13900000501").get("sales_id"));
    }

    @Test
    public void aSolutionArrivingAfterTheStateIsSavedShowsTheGuideOnReturn() throws Exception {
        ActivityController<BargainSolutionDetailActivity> page;
        // Holding the store's monitor holds back the stub server's reply until pause,
        // saveInstanceState and stop have all run, so the data lands after the state is saved.
        synchronized (StubServer.store()) {   // the server answers only after the page is left
            page = Robolectric.buildActivity(BargainSolutionDetailActivity.class, new Intent().putExtra("owner", "0")
                    .putExtra("bargain_id", "1").putExtra("demand_id", "11").putExtra("solution_id", "0")).setup();
            detail = page.pause().saveInstanceState(new Bundle()).stop().get();
        }
        // The content turns VISIBLE even while the page is stopped, yet the guide flag stays
        // false, because the guide is held back until the page returns.
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.solution_detail_content_layout).getVisibility() == View.VISIBLE);
        assertFalse(GlobalVariable.getInstance().getAccountInfo().isKnownSolutionDetail());
        // Restarting and resuming lets the held guide show under TAG, and showing it marks the
        // guide as known in the account info.
        page.start().resume();
        Bids.dialog(detail.getSupportFragmentManager(), BargainSolutionDetailActivity.TAG);
        assertTrue(GlobalVariable.getInstance().getAccountInfo().isKnownSolutionDetail());
    }

    @Test
    public void theConsultantsWaitingSolutionFromTheSolutionListCanBeUpdated() throws Exception {
        // Opened the way the order list opens it, with is_bargaining set; row 0 of this list is
        // the order header, so item 1 is the first solution.
        BidSolutionListActivity solutions = Robolectric.buildActivity(BidSolutionListActivity.class,
                new Intent().putExtra("order_id", "1").putExtra("is_bargaining", true)).setup().get();
        ListView rows = (ListView) solutions.findViewById(R.id.solution_list_listview);
        AppTestRunner.waitFor(() -> solutions.findViewById(R.id.solution_list_content_layout).isShown());
        shadowOf(rows).performItemClick(1);
        // The detail is opened with the intent the list started, so its extras come from the list
        // rather than from open(owner, ...).
        open(shadowOf(solutions).getNextStartedActivity());
        assertEquals("您的报价：112000元（裸车）", Pay.text(detail, R.id.solution_detail_primary_text));
        // This is the consultant's own waiting solution, so the simple button offers an update and
        // starts the add page for a result with the same demand id.
        assertEquals("更新方案", Pay.text(detail, R.id.solution_detail_button_simple_text));
        detail.findViewById(R.id.solution_detail_button_simple_text).performClick();
        ShadowActivity.IntentForResult add = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(BidSolutionAddActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("11", add.intent.getStringExtra("demand_id"));
        // A RESULT_OK from the add page finishes the detail at once, so no wait is needed before
        // the check.
        shadowOf(detail).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anEndedBargainsSolutionCannotBeActedOn() throws Exception {
        // Owner "1" on ended bargain 4: the simple button shows the ended label and is disabled,
        // so no action can start from it.
        open("1", "4", "14", "24");
        assertEquals("砍价已结束", Pay.text(detail, R.id.solution_detail_button_simple_text));
        assertFalse(detail.findViewById(R.id.solution_detail_button_simple_text).isEnabled());
    }
}
