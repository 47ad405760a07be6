/*
 * Exercises the clue customer detail against the stub server, opened the way the clue customers
 * page opens it. open builds the detail for one buyer and waits for its timeline, and tap clicks a
 * view in one timeline row and returns the activity that the click started. The tests check where
 * the clue, ask-price and bargain rows lead, that an ordered car can be delayed only once, that a
 * customer who took the car can be called but not changed, and that sharing before the detail has
 * loaded shows no share dialog.
 */
package cn.com.alravan.customer;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.askprice.AskPriceDetailActivity;
import cn.com.alravan.bids.BidBargainTransactedActivity;
import cn.com.alravan.more.ClueDetailActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClueCustomerDetailActivityTest {

    private ClueCustomerDetailActivity detail;
    /**
     * The timeline list of the detail that open built most recently.
     */
    private ListView timeline;

    @Before
    public void setUp() {
        Customers.login();
    }

    /** Opens the clue customer as the clue customers page does and waits for the detail. */
    private void open(String buyerId) throws Exception {
        // Passing false keeps the follow dialog from opening on load, so the tests open it
        // themselves with the follow button.
        Intent intent = new Intent().putExtra("buyer_id", buyerId).putExtra("isShowFollowDialog", false);
        detail = Robolectric.buildActivity(ClueCustomerDetailActivity.class, intent).setup().get();
        timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        Customers.waitForRows(timeline, 0);
    }

    private Intent tap(int row, int id) {
        Customers.row(timeline, row).findViewById(id).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void theTimelineLinksToTheClueTheAskPriceAndTheBargain() throws Exception {
        open("201");
        Intent clue = tap(1, R.id.clue_model_layout);
        assertEquals(ClueDetailActivity.class.getName(), clue.getComponent().getClassName());
        assertEquals("701", clue.getStringExtra("id"));
        // The clue row opens the clue detail with its id and the CluePool type.
        assertEquals("CluePool", clue.getStringExtra("type"));
        Intent ask = tap(2, R.id.price_model_layout);
        assertEquals(AskPriceDetailActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("502", ask.getStringExtra("id"));
        Intent bargain = tap(3, R.id.bid_model_layout);
        assertEquals(BidBargainTransactedActivity.class.getName(), bargain.getComponent().getClassName());
        assertEquals("601", bargain.getStringExtra("bargain_id"));
        BidBargainTransactedActivity page = Robolectric.buildActivity(BidBargainTransactedActivity.class, bargain).setup().get();
        // The bargain page must show 142000, which shows that bargain 601's id reached that page's
        // own data load.
        AppTestRunner.waitFor(() -> "142000".equals(Customers.text(page.getWindow().getDecorView(), R.id.bargain_transacted_transactedprice_text)));
    }

    @Test
    public void anOrderedCarCanBeDelayedOnce() throws Exception {
        open("201");
        detail.findViewById(R.id.customer_follow_btn).performClick();
        // Choosing "ordered" in the follow dialog adds a timeline row, bringing the count to 5,
        // and sets buyer 201's action_status to 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_follow_order_btn).performClick();
        AppTestRunner.waitFor(() -> timeline.getAdapter().getCount() == 5);
        assertEquals("客户已订车", Customers.text(Customers.row(timeline, 1), R.id.order_content));
        assertEquals(7L, Customers.buyer("201").get("action_status"));

        Customers.row(timeline, 1).findViewById(R.id.delay_btn).performClick();
        Customers.idle();
        Dialog delay = ShadowDialog.getLatestDialog();
        ((CheckBox) delay.findViewById(R.id.cb_order_delay_two)).setChecked(true);
        delay.findViewById(R.id.order_delay_confirm_btn).performClick();
        AppTestRunner.waitFor(() -> "已延期15天".equals(Customers.text(Customers.row(timeline, 1), R.id.order_reason)));
        // After one delay the row hides its delay button, so the row offers no second delay.
        assertEquals(View.GONE, Customers.row(timeline, 1).findViewById(R.id.delay_btn).getVisibility());
        Map<?, ?> order = (Map<?, ?>) StubServer.store().table("feeds").get(StubServer.store().table("feeds").size() - 1).get("block");
        // The stored number may be an Integer or a Long, so it is read through Number before
        // comparing.
        assertEquals(1L, ((Number) order.get("is_delayed")).longValue());
    }

    @Test
    public void aClueCustomerWhoTookTheCarCanBeCalledButNotChanged() throws Exception {
        open("204");
        detail.findViewById(R.id.customer_follow_btn).performClick();
        // For buyer 204 the follow button shows a refusal message instead of the status choices.
        assertEquals("该线索客户已提车，不可修改状态！", Customers.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        detail.findViewById(R.id.customer_phone_btn).performClick();
        AppTestRunner.waitFor(() -> !StubServer.store().table("calls").isEmpty());
        // The call is logged with customer_source "2".
        assertEquals("2", StubServer.store().table("calls").get(0).get("customer_source"));
    }

    @Test
    public void sharingBeforeTheDetailLoadedShowsNothing() throws Exception {
        // Buyer 999 is not in the store, so the load fails with a toast and the detail never gets
        // data.
        detail = Robolectric.buildActivity(ClueCustomerDetailActivity.class, new Intent().putExtra("buyer_id", "999")).setup().get();
        AppTestRunner.waitFor(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(detail).getOptionsMenu().findItem(R.id.shareItem).getActionView().performClick();
        Customers.idle();
        // Without loaded details, the share menu opens no share dialog.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("share_dialog"));
    }
}
