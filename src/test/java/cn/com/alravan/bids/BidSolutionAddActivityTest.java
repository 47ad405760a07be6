/*
 * Drives the bid solution form through Robolectric against the stub server. setUp logs consultant
 * 1 in, opens the form for bargain 2 and demand 12, and waits for the form's content before any
 * test touches it. The pick helper runs the extras and gifts pickers from start to end: it builds
 * each picker from the intent the form fired and feeds the picker's result back to the form under
 * that same intent. Tests check what a send writes to the bargain_solutions and solution_responses
 * tables, the 140-character limits, the refusal of an empty price and the reject path.
 */
package cn.com.alravan.bids;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BidSolutionAddActivityTest {

    /**
     * The form under test, built again by setUp before each test, so typed text and picks never
     * carry from one test to the next.
     */
    private BidSolutionAddActivity add;

    /** Opens the form for bargain 2's demand, with the extras BidOrderDetailActivity passes. */
    @Before
    public void setUp() throws Exception {
        Bids.login();
        // These extras come back as bargain_id 2 and demand_id 12 in the record that the first
        // test reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidSolutionAddActivity.class)
                .putExtra("id", "2").putExtra("demand_id", "12");
        add = Robolectric.buildActivity(BidSolutionAddActivity.class, intent).setup().get();
        // The form loads its data asynchronously. Once the content layout is shown, the price
        // field already holds the loaded value of 150000.
        AppTestRunner.waitFor(() -> add.findViewById(R.id.solution_add_content_layout).isShown());
    }

    private EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Opens the picker the layout starts, taps its first title, types fees if given, confirms, and hands the result back. */
    private void pick(int layoutId, Class<? extends Activity> picker, int itemsId, int feesId, String fees) throws Exception {
        add.findViewById(layoutId).performClick();
        // getNextStartedActivity consumes the form's pending start, so each layout click needs its
        // own pick call. The same intent is passed to receiveResult so the form can match the
        // result to its request.
        Intent started = shadowOf(add).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(picker, started).setup().get();
        ViewGroup items = (ViewGroup) page.findViewById(itemsId);
        // The stub data gives three item rows; a tap made before they arrive would find no child
        // to click.
        AppTestRunner.waitFor(() -> items.getChildCount() == 3);
        items.getChildAt(0).performClick();
        // With null fees the fees field is never looked up, which is why the gifts pick can pass 0
        // as feesId.
        if (fees != null) {
            edit(page, feesId).setText(fees);
        }
        // The first options menu item is the confirm action, and it sets the picker's result code
        // and intent.
        page.onOptionsItemSelected(shadowOf(page).getOptionsMenu().getItem(0));
        shadowOf(add).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void aSolutionWithExtrasAndGiftsIsSentWithEveryField() throws Exception {
        // 150000 is the price loaded for the demand; the test raises it to 152000 and checks that
        // the new value is the one sent.
        assertEquals("150000", edit(add, R.id.solution_add_price_edit).getText().toString());
        edit(add, R.id.solution_add_price_edit).setText("152000");
        edit(add, R.id.solution_add_remark_edit).setText("本周可提车");
        pick(R.id.solution_add_additional_layout, BidSolutionAdditionalActivity.class, R.id.additional_items_layout,
                R.id.additional_fees_edit, "2000");
        // Each picked title is followed by "、", so one pick shows a single title with a trailing
        // separator.
        assertEquals("延保服务、", Bids.text(add.getWindow().getDecorView(), R.id.solution_add_additional_text));
        pick(R.id.solution_add_free_layout, BidSolutionFreeActivity.class, R.id.free_items_layout, 0, null);
        assertEquals("脚垫、", Bids.text(add.getWindow().getDecorView(), R.id.solution_add_free_text));

        // Sending goes through a confirm dialog and then a success dialog. The form finishes with
        // RESULT_OK only after the success dialog's positive button is pressed.
        add.findViewById(R.id.solution_add_send_text).performClick();
        Bids.dialog(add.getSupportFragmentManager(), "confirm_dialog").findViewById(R.id.dialog_confirm_text).performClick();
        Bids.dialog(add.getSupportFragmentManager(), "success_dialog").findViewById(R.id.dialog_positive_text).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // 26 is the id the stub store gives the new solution. The colours (2), loan (0), register
        // (0) and deadline (15 days) are never set by the test, so they come from the form's
        // defaults.
        Map<String, Object> sent = Bids.record("bargain_solutions", "26");
        assertEquals("2", sent.get("bargain_id"));
        assertEquals("12", sent.get("demand_id"));
        assertEquals("152000", sent.get("price"));
        assertEquals("2", sent.get("outer_color"));
        assertEquals("2", sent.get("inner_color"));
        assertEquals("0", sent.get("loan"));
        assertEquals("0", sent.get("register"));
        assertEquals("15", sent.get("deadline_days"));
        assertEquals("2000", sent.get("additional_products_fees"));
        assertEquals("延保服务、", sent.get("additional_products"));
        assertEquals("脚垫、", sent.get("free_products"));
        assertEquals("本周可提车", sent.get("remark"));
        // The response message is the sent price followed by 元, so 152000 becomes 152000元.
        assertEquals("152000元", StubServer.store().find("solution_responses", "solution_id", "26").get("message"));
    }

    @Test
    public void aRemarkSetPastTheLimitIsCutAtItsEnd() throws Exception {
        // Builds 150 copies of one character, which is 10 over the 140 limit.
        String remark = new String(new char[150]).replace('\0', '车');
        edit(add, R.id.solution_add_remark_edit).setText(remark);   // setText leaves the cursor at 0
        // The first 140 characters are kept and the last 10 are dropped, even though the cursor
        // sits at the start.
        assertEquals(remark.substring(0, 140), edit(add, R.id.solution_add_remark_edit).getText().toString());
        assertEquals("方案说明最多140个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGiftTappedPastTheLimitIsCutAtTheEndOfItsTitle() throws Exception {
        // 139 characters is one under the limit, so any tapped title makes the text overflow.
        String typed = new String(new char[139]).replace('\0', '赠');
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidSolutionFreeActivity.class)
                .putExtra(BidSolutionFreeActivity.KEY_FREE_PRODUCTS, typed); // reopened with earlier details
        BidSolutionFreeActivity page = Robolectric.buildActivity(BidSolutionFreeActivity.class, intent).setup().get();
        ViewGroup items = (ViewGroup) page.findViewById(R.id.free_items_layout);
        AppTestRunner.waitFor(() -> items.getChildCount() == 3);
        EditText products = edit(page, R.id.free_products_edit);
        assertFalse(products.hasFocus()); // the title goes at the end
        assertEquals(0, products.getSelectionEnd()); // where setText leaves the cursor
        items.getChildAt(0).performClick(); // "脚垫、" makes 142 characters: the old cut deleted from -2
        // The limit is 140, so the text keeps the 139 typed characters plus the first character of
        // the title. The rest of "脚垫、" is dropped, so the cut falls on the title's end and not on
        // the typed text.
        assertEquals(typed + "脚", products.getText().toString());
        assertEquals("赠品明细最多140个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSolutionWithoutAPriceIsNotSent() throws Exception {
        // With an empty price, the send stops at the validate dialog instead of the confirm
        // dialog.
        edit(add, R.id.solution_add_price_edit).setText("");
        add.findViewById(R.id.solution_add_send_text).performClick();
        assertEquals("请输入您的报价。", Bids.text(Bids.dialog(add.getSupportFragmentManager(), "validate_dialog"),
                R.id.dialog_message_text));
        // 4 is the number of seeded solution rows. The count staying at 4 shows that nothing was
        // written.
        assertEquals(4, StubServer.store().table("bargain_solutions").size());
    }

    @Test
    public void replyingThePriceIsTooLowRejectsTheDemand() throws Exception {
        // In the reject dialog, the negative button gives the price-too-low reply. That reply
        // marks demand 12 rejected and finishes the form with RESULT_OK; the test waits because
        // the request is asynchronous.
        add.findViewById(R.id.solution_add_reject_text).performClick();
        Bids.dialog(add.getSupportFragmentManager(), "reject_dialog").findViewById(R.id.dialog_negative_text).performClick();
        AppTestRunner.waitFor(() -> add.isFinishing());
        assertEquals(true, Bids.record("bargain_demands", "12").get("rejected"));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
