/*
 * Tests the follow-up remark screen that the clue customer detail starts for result. openDetail
 * builds the detail and waits for its timeline. saved builds the remark screen from the detail's
 * for-result start, types the text, answers the time chooser with Customers.chooseFollowUpTime,
 * saves, and hands the remark's result back to the detail so the timeline refreshes. The tests
 * check that saving without a time is refused and that a new follow-up tops the timeline, and that
 * editing a follow-up replaces both its row and its stored feed block.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClueCustomerFollowingRemarkActivityTest {

    private ClueCustomerDetailActivity detail;
    private ListView timeline;

    @Before
    public void setUp() {
        Customers.login();
    }

    private void openDetail(String buyerId) throws Exception {
        Intent intent = new Intent().putExtra("buyer_id", buyerId).putExtra("isShowFollowDialog", false);
        detail = Robolectric.buildActivity(ClueCustomerDetailActivity.class, intent).setup().get();
        timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        Customers.waitForRows(timeline, 0);
    }

    /** Saves the remark screen the detail started and hands its result back to the detail. */
    private ClueCustomerFollowingRemarkActivity saved(ShadowActivity.IntentForResult started, String text) throws Exception {
        ClueCustomerFollowingRemarkActivity remark = Robolectric.buildActivity(ClueCustomerFollowingRemarkActivity.class, started.intent).setup().get();
        ((EditText) remark.findViewById(R.id.following_remark_edit)).setText(text);
        // Tapping the timer starts a chooser for result. Feeding its answer back gives the save a
        // follow-up time.
        remark.findViewById(R.id.rl_timer).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(remark).getNextStartedActivityForResult();
        shadowOf(remark).receiveResult(chooser.intent, Activity.RESULT_OK, Customers.chooseFollowUpTime(chooser.intent));
        remark.findViewById(R.id.tv_save).performClick();
        // Saving is asynchronous. Waiting for the screen to finish ensures its result intent has
        // been set.
        AppTestRunner.waitFor(remark::isFinishing);
        // The result goes back under the detail's original start intent so the detail can match it
        // to its request.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        return remark;
    }

    @Test
    public void aNewFollowUpNeedsATimeAndThenTopsTheTimeline() throws Exception {
        openDetail("201");
        detail.findViewById(R.id.customer_follow_btn).performClick();
        // The dialog's follow button starts the remark screen for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_follow_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        ClueCustomerFollowingRemarkActivity remark = Robolectric.buildActivity(ClueCustomerFollowingRemarkActivity.class, started.intent).setup().get();
        // Saving before a time has been chosen only shows a toast and does not finish the screen.
        remark.findViewById(R.id.tv_save).performClick();
        assertEquals("请设置跟进时间", ShadowToast.getTextOfLatestToast());

        saved(started, "客户周末看车");
        View row = Customers.row(timeline, 1);
        assertEquals("客户周末看车", Customers.text(row, R.id.defeat_reason));
        // Only the time of day from the chosen follow-up time is checked.
        assertTrue(Customers.text(row, R.id.tv_follow_time).endsWith("23:30"));
        // A new follow-up sets buyer 201's action_status to 6.
        assertEquals(6L, Customers.buyer("201").get("action_status"));
    }

    @Test
    public void anEditedFollowUpReplacesItsRow() throws Exception {
        openDetail("202");
        Customers.row(timeline, 1).findViewById(R.id.modify_btn).performClick();
        Customers.idle();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The remark screen opens prefilled with the row's existing text.
        assertEquals("周末再联系", started.intent.getStringExtra("remark_text"));
        saved(started, "改到下周联系");
        // The count staying at 2 shows that the edit replaced the row instead of adding a new one.
        assertEquals(2, timeline.getAdapter().getCount());
        assertEquals("改到下周联系", Customers.text(Customers.row(timeline, 1), R.id.defeat_reason));
        // Feed 1011 is the edited row's stored record, and its block now holds the new text.
        Map<?, ?> block = (Map<?, ?>) StubServer.store().byId("feeds", "1011").get("block");
        assertEquals("改到下周联系", block.get("defeat_reason"));
    }
}
