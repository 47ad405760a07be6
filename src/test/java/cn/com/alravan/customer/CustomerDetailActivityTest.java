/*
 * Robolectric tests that drive the customer detail screen against the stub server and check both
 * the timeline rows and the server records. Each test starts from a reset store and opens the
 * detail for one buyer id. It then waits for the timeline list to fill, taps buttons, dialogs or
 * menu items, and checks two things: the rows the adapter builds and the records left in the
 * store. The open and follow helpers share the detail and timeline fields, so follow, row reads
 * and shareToMoments only work after open or an inline build has set them. Two tests build the
 * page while holding the store's monitor, so the server's answer can only arrive after a later
 * lifecycle step or tap.
 */
package cn.com.alravan.customer;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.dialog.PacketGuideDialogFragment;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.wxapi.WXEntryActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CustomerDetailActivityTest {

    /**
     * Set by open or by a test's inline build and read by the helpers and assertions afterwards.
     */
    private CustomerDetailActivity detail;
    private ListView timeline;

    @Before
    public void setUp() {
        // Resetting before every test means buyer ids such as 101, 102 and 105, and the table
        // sizes asserted below, always start from the same seed.
        Customers.login();
    }

    /** Opens the customer as the customer list does and waits for the detail. */
    private void open(String buyerId) throws Exception {
        // Same extras a customer row sends, except isShowFollowDialog, which a row tap sends as
        // true (see HomeCustomerFragmentTest).
        Intent intent = new Intent().putExtra("buyer_id", buyerId).putExtra("isShowFollowDialog", false);
        detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        // With n = 0 this returns as soon as the adapter has at least one row, the header at
        // position 0.
        Customers.waitForRows(timeline, 0);
    }

    /** Taps the follow button and then the choice with that id in the follow dialog. */
    private Dialog follow(int choice) {
        detail.findViewById(R.id.customer_follow_btn).performClick();
        // The follow dialog opened by the click must be the latest dialog at this point; the
        // choice id decides which next dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Running the main looper lets the dialog chosen by the click be shown before it is
        // fetched as the latest one, e.g. a CalendarDialog for the reserve choice.
        Customers.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Map<String, Object> newestFeed() {
        List<Map<String, Object>> feeds = StubServer.store().table("feeds");
        // Relies on new feeds being appended to the end of the table; an empty table throws here.
        return feeds.get(feeds.size() - 1);
    }

    @Test
    public void theDetailShowsTheCustomerAndItsTimeline() throws Exception {
        open("102");
        String header = Customers.texts(Customers.row(timeline, 0));
        // texts joins visible texts with "|", so this match also checks that name and masked phone
        // are adjacent and in that order.
        assertTrue(header, header.contains("老客户  (李女士)|139****0102|"));
        assertTrue(header, header.contains("50元"));
        // Header row plus the two feed rows seeded for buyer 102.
        assertEquals(3, timeline.getAdapter().getCount());
        assertEquals("客户想看白色车", Customers.text(Customers.row(timeline, 1), R.id.defeat_reason));
        assertEquals("朗逸 1.5L 自动舒适版", Customers.text(Customers.row(timeline, 2), R.id.price_model_name));
        // Only loading the detail happened before this, so that load is what cleared the buyer's
        // unread flag on the server.
        assertFalse((Boolean) Customers.buyer("102").get("unread"));
    }

    @Test
    public void aDetailArrivingAfterTheStateIsSavedShowsTheGuideOnReturn() throws Exception {
        ActivityController<CustomerDetailActivity> page;
        // Build, pause, save and stop all run while the monitor is held, so the detail's answer
        // lands after the state has been saved.
        synchronized (StubServer.store()) {   // the server answers only after the page is left
            page = Robolectric.buildActivity(CustomerDetailActivity.class,
                    new Intent().putExtra("buyer_id", "102").putExtra("isShowFollowDialog", false)).setup();
            detail = page.pause().saveInstanceState(new Bundle()).stop().get();
        }
        timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        Customers.waitForRows(timeline, 0);
        // The answer has arrived, yet the guide has not marked the packet as known while the page
        // is stopped.
        assertFalse(GlobalVariable.getInstance().getAccountInfo().isKnownCustomerPacket());
        // Restarting and resuming, then idling, is what lets the guide fragment be shown under TAG
        // and the flag be set.
        page.start().resume();
        Customers.idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag(CustomerDetailActivity.TAG) instanceof PacketGuideDialogFragment);
        assertTrue(GlobalVariable.getInstance().getAccountInfo().isKnownCustomerPacket());
    }

    @Test
    public void anAppointmentIsSavedWithTheDayPickedInTheCalendar() throws Exception {
        open("101");
        Dialog calendar = follow(R.id.customer_follow_reserve_btn);
        assertTrue(calendar instanceof CalendarDialog);
        ViewPager months = (ViewPager) calendar.findViewById(R.id.monthViewPager);
        // The month page is the child tagged with the pager's current position; its list holds the
        // calendar rows.
        ListView month = (ListView) months.findViewWithTag(months.getCurrentItem()).findViewById(R.id.listView1);
        // Building row 2 through the adapter gives a day view with the adapter's click listener,
        // so the click below selects that day.
        TextView day = (TextView) month.getAdapter().getView(2, null, month).findViewById(R.id.textView4);
        day.performClick();
        calendar.findViewById(R.id.confirm_btn).performClick();
        // The save is asynchronous; the count of 3 means the header, the new appointment row and
        // the existing feed rows are all shown.
        AppTestRunner.waitFor(() -> timeline.getAdapter().getCount() == 3);
        String content = Customers.text(Customers.row(timeline, 1), R.id.reserve_text);
        // The day text is padded to two digits, so a day shown as "7" must match a content ending
        // in "-07".
        assertTrue(content, content.startsWith("预约到店：") && content.endsWith(String.format("-%02d", Integer.parseInt(day.getText().toString()))));
        assertEquals("SalesCustomerAction_1", newestFeed().get("type"));
        assertEquals(1L, Customers.buyer("101").get("action_status"));
    }

    @Test
    public void aDefeatIsSavedWithItsReasonAndTheReasonCanBeChanged() throws Exception {
        open("101");
        // Opens the defeat dialog, which is returned as the latest dialog after the click.
        Dialog failed = follow(R.id.customer_follow_failed_btn);
        ((EditText) failed.findViewById(R.id.failed_edit)).setText("预算不够");
        failed.findViewById(R.id.failed_confirm_btn).performClick();
        AppTestRunner.waitFor(() -> timeline.getAdapter().getCount() == 3);
        assertEquals("预算不够", Customers.text(Customers.row(timeline, 1), R.id.failed_reason));
        // The status the server stores after a defeat; 1 after an appointment, as asserted above.
        assertEquals(5L, Customers.buyer("101").get("action_status"));

        // The modify link on the defeat row opens the reason dialog again, fetched below as the
        // new latest dialog.
        Customers.row(timeline, 1).findViewById(R.id.modify_failed_reason).performClick();
        Customers.idle();
        failed = ShadowDialog.getLatestDialog();
        ((EditText) failed.findViewById(R.id.failed_edit)).setText("已买别家");
        failed.findViewById(R.id.failed_confirm_btn).performClick();
        // Waits for the row itself to change, because the row count is already 3 before the edit.
        AppTestRunner.waitFor(() -> "已买别家".equals(Customers.text(Customers.row(timeline, 1), R.id.failed_reason)));
        // Changing the reason edits the existing row and feed instead of adding a row.
        assertEquals(3, timeline.getAdapter().getCount());
        assertEquals("已买别家", ((Map<?, ?>) newestFeed().get("block")).get("defeat_reason"));
    }

    @Test
    public void aNewNoteAfterACancelledNoteEditIsAddedAndKeepsTheOldOne() throws Exception {
        open("102");
        // Opens the edit dialog for the existing note in row 1, then cancels it.
        Customers.row(timeline, 1).findViewById(R.id.modify_btn).performClick();
        Customers.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.following_cancel_btn).performClick();
        Dialog note = follow(R.id.customer_follow_btn);
        ((EditText) note.findViewById(R.id.following_edit)).setText("周末再来");
        note.findViewById(R.id.following_confirm_btn).performClick();
        AppTestRunner.waitFor(() -> "周末再来".equals(Customers.text(Customers.row(timeline, 1), R.id.defeat_reason)));
        // The new note adds one row at position 1, pushing the old note down to row 2.
        assertEquals(4, timeline.getAdapter().getCount());
        assertEquals("客户想看白色车", Customers.text(Customers.row(timeline, 2), R.id.defeat_reason));
        // Feed 1003 still holds its old reason, so the cancelled edit wrote nothing to the server.
        assertEquals("客户想看白色车", ((Map<?, ?>) StubServer.store().byId("feeds", "1003").get("block")).get("defeat_reason"));
    }

    @Test
    public void theServerRefusesAStatusChangeAfterTheCarWasTaken() throws Exception {
        open("105");
        follow(R.id.customer_follow_shop_btn);
        // The refusal only reaches the screen as a toast, so the test waits for one to appear.
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该客户已提车，不可修改状态", ShadowToast.getTextOfLatestToast());
        // The refused change leaves both the timeline rows and the stored status as they were.
        assertEquals(2, timeline.getAdapter().getCount());
        assertEquals(4L, Customers.buyer("105").get("action_status"));
    }

    @Test
    public void theRemarkIsSavedAndShownBeforeTheName() throws Exception {
        open("101");
        Customers.row(timeline, 0).findViewById(R.id.customer_remark).performClick();
        Customers.idle();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("这个备注已经超过了十五个字的长度");
        remark.findViewById(R.id.remark_confirm_btn).performClick();
        Customers.idle();
        assertEquals("备注已超过15字", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("张总");
        remark.findViewById(R.id.remark_confirm_btn).performClick();
        // The header's name text begins with the remark once the server has saved it.
        AppTestRunner.waitFor(() -> Customers.text(Customers.row(timeline, 0), R.id.customer_name).startsWith("张总"));
        assertEquals("张总", Customers.buyer("101").get("remark"));
    }

    @Test
    public void aCallIsDialledAndRecorded() throws Exception {
        open("102");
        detail.findViewById(R.id.customer_phone_btn).performClick();
        // The phone button starts an ACTION_CALL activity, captured here instead of being run.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the full one, while the header shows it masked.
        assertEquals(Uri.parse("tel:13900000102"), call.getData());
        // The call record is written asynchronously, so the test waits for the calls table to be
        // non-empty.
        AppTestRunner.waitFor(() -> !StubServer.store().table("calls").isEmpty());
        Map<String, Object> record = StubServer.store().table("calls").get(0);
        assertEquals("102", record.get("buyer_id"));
        assertEquals("1", record.get("customer_source"));
    }

    /** Shares the customer's card to WeChat moments through the share menu; WeChat answers OK. */
    private void shareToMoments() {
        // The share item uses an action view, so its view is clicked rather than the menu item
        // itself.
        shadowOf(detail).getOptionsMenu().findItem(R.id.shareItem).getActionView().performClick();
        Customers.idle();
        DialogFragment share = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("share_dialog");
        share.getView().findViewById(R.id.share_wxtimeline_image).performClick();
        Intent weixin = shadowOf(detail).getNextStartedActivity();
        // Creating the WeChat entry activity with the intent sent to WeChat delivers WeChat's
        // answer to the app; create alone is enough for that.
        Robolectric.buildActivity(WXEntryActivity.class, weixin).create();
        Customers.idle();
    }

    @Test
    public void sharingBeforeTheDetailHasLoadedDoesNothing() throws Exception {
        // The detail is built and the share tapped while the monitor is held, so the tap comes
        // before any detail data.
        synchronized (StubServer.store()) {   // the server answers only after the tap
            detail = Robolectric.buildActivity(CustomerDetailActivity.class,
                    new Intent().putExtra("buyer_id", "102").putExtra("isShowFollowDialog", false)).setup().get();
            shadowOf(detail).getOptionsMenu().findItem(R.id.shareItem).getActionView().performClick();
            Customers.idle();
        }
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("share_dialog"));
        // Waiting here drains the held-back answer so it cannot reach the next test's fresh store.
        Customers.waitForRows((ListView) detail.findViewById(R.id.customer_detail_list), 0);   // no answer is left for the next test
    }

    @Test
    public void sharingTheCardLoadsTheRedPacketOnce() throws Exception {
        open("102");
        // On a fresh login, loading buyer 102 shows the packet guide straight away.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag(CustomerDetailActivity.TAG) instanceof PacketGuideDialogFragment);
        shareToMoments();
        AppTestRunner.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("packet_dialog") != null);
        View packet = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("packet_dialog")).getView();
        assertEquals("恭喜您获得5.00元分享红包，已存入您的账户", Customers.text(packet, R.id.dialog_message_text));
        // One share created exactly one packet record.
        assertEquals(1, StubServer.store().table("packets").size());
        packet.findViewById(R.id.dialog_positive_text).performClick();
        // The dialog's positive button opens the account screen.
        assertEquals(AccountActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        shareToMoments();
        // A second share for the same customer is refused with a toast, and no second packet is
        // stored.
        AppTestRunner.waitFor(() -> "该客户的分享红包已领取过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.store().table("packets").size());
    }
}
