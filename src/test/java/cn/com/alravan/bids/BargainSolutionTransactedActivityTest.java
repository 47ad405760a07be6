/*
 * Checks the transacted-deal page against the stub server. It shows the deal for a transacted
 * bargain, pays the share red packet only once, and refuses a bargain that has not been
 * transacted. Each open builds the page while holding the store's monitor. The reply is therefore
 * handled only after setup has created the options menu, whose share provider holds the prize
 * icon.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.widget.ShareMenuActionbarProvider;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BargainSolutionTransactedActivityTest {

    private BargainSolutionTransactedActivity page;

    @Before
    public void setUp() {
        Bids.login();
    }

    /** Opens the page; the server answers once the page is up with its menu, as on a device. */
    private void open(String bargainId) {
        synchronized (StubServer.store()) {
            page = Robolectric.buildActivity(BargainSolutionTransactedActivity.class, new Intent().putExtra("bargain_id", bargainId)).setup().get();
        }
    }

    /**
     * Reads the prize icon from the share item's action provider in the options menu; its
     * visibility shows whether the packet is still on offer.
     */
    private View prize() {
        return ((ShareMenuActionbarProvider) shadowOf(page).getOptionsMenu().findItem(R.id.shareItem).getActionProvider()).getPrizeIv();
    }

    @Test
    public void theDealIsShownAndItsShareIsPaidOnce() throws Exception {
        open("3");
        AppTestRunner.waitFor(() -> page.findViewById(R.id.solution_transacted_content_layout).isShown());
        assertEquals("成交价：141000元（裸车）", Pay.text(page, R.id.solution_transacted_primary_text));
        assertEquals("周先生", Pay.text(page, R.id.solution_transacted_customer_text));
        assertEquals("北京", Pay.text(page, R.id.solution_transacted_license_text));
        assertEquals(View.VISIBLE, prize().getVisibility());
        page.findViewById(R.id.solution_transacted_contact_layout).performClick();
        // The contact row dials the customer, so the started intent's data is a tel: URI with the
        // buyer's phone.
        assertEquals(Uri.parse("tel:13900000503"), shadowOf(page).getNextStartedActivity().getData());

        Pay.shareToMoments(page);
        View packet = Bids.dialog(page.getSupportFragmentManager(), "packet_dialog");
        assertEquals("恭喜您获得10.00元现金红包，已存入您的账户余额", Bids.text(packet, R.id.dialog_message_text));
        // The 10.00 packet lifts user 1's balance from 1000.00 to 1010.00 in the stub store.
        assertEquals("1010.00", Bids.record("users", "1").get("balance"));

        // Opening the same bargain again after the packet has been paid hides the prize icon.
        open("3");
        AppTestRunner.waitFor(() -> page.findViewById(R.id.solution_transacted_content_layout).isShown());
        assertEquals(View.GONE, prize().getVisibility());
    }

    @Test
    public void aBargainNotTransactedIsRefused() throws Exception {
        // Bargain 1 is not transacted, so the page only shows a toast and its content layout never
        // becomes shown.
        open("1");
        AppTestRunner.waitFor(() -> "该砍价尚未成交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.solution_transacted_content_layout).isShown());
    }
}
