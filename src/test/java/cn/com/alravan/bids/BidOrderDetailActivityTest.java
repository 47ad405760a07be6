/*
 * Drives the bid order detail page as reached from the home web page's order link, against the
 * stub server. Each open builds a HomeWebView, feeds its WebViewClient the custom-scheme order
 * URL, and opens the detail with the intent that URL starts, so link handling is part of every
 * path. The tests check the shown demand and its linked pages, a reply arriving after the state is
 * saved, and three outcomes of accepting the price: paying the deposit first, transacting when the
 * deposit is verified, and a server refusal. Stub store rows are edited before opening to set up
 * each case.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.SharedWebViewActivity;
import cn.com.alravan.widget.HomeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BidOrderDetailActivityTest {

    /**
     * Page under test; open and the saved-state test each assign a fresh instance to it.
     */
    private BidOrderDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        Bids.login();
    }

    /** Taps the home web page's order link for the bargain and returns the intent it starts. */
    private Intent link(String bargainId) {
        // The web page needs a url extra to load; the order link is then passed straight to
        // shouldOverrideUrlLoading, as if the page had followed it.
        HomeWebView page = Robolectric.buildActivity(HomeWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeWebView.class).putExtra("url", "https://api.testing.example/topsales/gifts/1"))
                .setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The bargain id follows an encoded slash (%2F) in the custom-scheme URL; the detail tests
        // rely on the started intent carrying that bargain.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tk-topsales://reverse_bid_order_detail.topsales%2F" + bargainId);
        return shadowOf(page).getNextStartedActivity();
    }

    /** Opens the bargain as the home web page's order link does and waits for its detail. */
    private void open(String bargainId) throws Exception {
        detail = Robolectric.buildActivity(BidOrderDetailActivity.class, link(bargainId)).setup().get();
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.biddetail_content_layout).isShown());
    }

    /** Taps 成交 and confirms in the bargain confirm dialog. */
    private void acceptThePrice() throws Exception {
        // Accepting needs both the tap and the confirm in confirm_dialog; what happens next
        // depends on the deposit state held in the stub store.
        detail.findViewById(R.id.biddetail_transaction_text).performClick();
        Bids.dialog(detail.getSupportFragmentManager(), "confirm_dialog").findViewById(R.id.dialog_confirm_text).performClick();
    }

    @Test
    public void theLinkShowsTheBuyersDemandAndItsPages() throws Exception {
        open("1");
        // Texts are read through the decor view, so any view in the window can be found by its id.
        assertEquals("陈先生", Bids.text(detail.getWindow().getDecorView(), R.id.biddetail_username_text));
        assertEquals("110000", Bids.text(detail.getWindow().getDecorView(), R.id.biddetail_offerprice_text));
        assertEquals("-4900元", Bids.text(detail.getWindow().getDecorView(), R.id.biddetail_diffprice_text));
        assertEquals("珍珠白", Bids.text(detail.getWindow().getDecorView(), R.id.biddetail_outercolor_text));
        assertEquals("成交后7天内", Bids.text(detail.getWindow().getDecorView(), R.id.biddetail_deadlinedays_text));
        assertEquals("希望周末提车", Bids.text(detail.getWindow().getDecorView(), R.id.biddetail_remark_text));

        // The agreement link opens the shared web view with the protocol URL; the abate-price link
        // opens the add-solution page with the bargain id as "id" and demand id "11".
        detail.findViewById(R.id.biddetail_agreement_text).performClick();
        Intent protocol = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharedWebViewActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("http://api.carsales.example/app/bargain/protocol", protocol.getStringExtra("url"));

        detail.findViewById(R.id.biddetail_abateprice_text).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(BidSolutionAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("id"));
        assertEquals("11", add.getStringExtra("demand_id"));
    }

    @Test
    public void aDetailArrivingAfterTheStateIsSavedShowsTheGuideOnReturn() throws Exception {
        ActivityController<BidOrderDetailActivity> page;
        // Holding the store's monitor keeps the stub server's reply back until pause,
        // saveInstanceState and stop have run, so the guide cannot be shown before the page
        // resumes.
        synchronized (stubserver.StubServer.store()) {   // the server answers only after the page is left
            page = Robolectric.buildActivity(BidOrderDetailActivity.class, link("1")).setup();
            detail = page.pause().saveInstanceState(new Bundle()).stop().get();
        }
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.biddetail_content_layout).getVisibility() == View.VISIBLE);
        assertFalse(GlobalVariable.getInstance().getAccountInfo().isKnownSolutionDetail());
        // After restart and resume, the guide shows under TAG and the account marks it as known.
        page.start().resume();
        Bids.dialog(detail.getSupportFragmentManager(), BidOrderDetailActivity.TAG);
        assertTrue(GlobalVariable.getInstance().getAccountInfo().isKnownSolutionDetail());
    }

    @Test
    public void acceptingWithTheDepositUnpaidGoesToPayIt() throws Exception {
        // With verify_status unset for sales id "1", accepting starts the deposit page with the
        // offer price 110000, and the bargain stays at status 1.
        open("1");
        acceptThePrice();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayDepositMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("bargain_id"));
        assertEquals("110000", pay.getStringExtra("price"));
        assertEquals("11", pay.getStringExtra("demand_id"));
        assertEquals(1L, ((Number) Bids.record("bargains", "1").get("status")).longValue());
    }

    @Test
    public void acceptingWithTheDepositPaidTransactsTheBargain() throws Exception {
        // verify_status 1 marks the deposit as verified, so accepting transacts directly. The
        // bargain gets status 2 and the offer as transacted_price, and the page finishes with
        // result code 2 after starting the result page.
        stubserver.StubServer.store().find("bargain_sales", "sales_id", "1").put("verify_status", 1);
        open("1");
        acceptThePrice();
        AppTestRunner.waitFor(() -> detail.isFinishing());
        assertEquals("110000", Bids.record("bargains", "1").get("transacted_price"));
        assertEquals(2L, ((Number) Bids.record("bargains", "1").get("status")).longValue());
        Intent result = shadowOf(detail).getNextStartedActivity();
        assertEquals(BidOrderResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("status", 0));
        assertEquals("110000", result.getStringExtra("transacted_price"));
        assertEquals(2, shadowOf(detail).getResultCode());
    }

    @Test
    public void aPriceWithCentsAboveAMillionIsAcceptedAsOffered() throws Exception {
        stubserver.StubServer.store().find("bargain_sales", "sales_id", "1").put("verify_status", 1);
        // A demand price of 1234567.89, with cents and over a million, must still be accepted as
        // offered; status 2 shows the server took it.
        Bids.record("bargain_demands", "11").put("price", "1234567.89");
        open("1");
        acceptThePrice();
        AppTestRunner.waitFor(() -> detail.isFinishing());
        assertEquals(2L, ((Number) Bids.record("bargains", "1").get("status")).longValue());
    }

    @Test
    public void anAcceptTheServerRefusesIsShownAndChangesNothing() throws Exception {
        stubserver.StubServer.store().find("bargain_sales", "sales_id", "1").put("verify_status", 1);
        open("1");
        // The bargain is canceled only after the page has loaded, so the accept button is still
        // offered and the refusal comes from the server.
        Bids.record("bargains", "1").put("canceled", 1);
        acceptThePrice();
        AppTestRunner.waitFor(() -> "该砍价已结束，不能成交".equals(ShadowToast.getTextOfLatestToast()));
        // transacted_price stays empty and no page is started, so the refusal leaves both the
        // store and the navigation unchanged.
        assertEquals("", Bids.record("bargains", "1").get("transacted_price"));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
