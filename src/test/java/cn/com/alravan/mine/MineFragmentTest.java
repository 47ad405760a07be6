/*
 * Drives the mine tab of HomeActivity against the StubServer store. One test checks the overview
 * texts and the count bubbles, and how opening each list, a pause and resume, and a push broadcast
 * change them. The other test checks which screen each entry starts. setUp resets the store, then
 * Mine.tab logs user 1 in and opens the tab. setUp keeps the controller so later steps can take
 * Home through its lifecycle.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.more.CreditActivity;
import cn.com.alravan.more.QRCaptureActivity;
import cn.com.alravan.widget.HomeWebView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineFragmentTest {

    private ActivityController<HomeActivity> tab;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so the tab's first load reads the seed data, not rows an earlier
        // test added.
        StubServer.reset();
        tab = Mine.tab();
        home = tab.get();
    }

    /**
     * Returns the View visibility constant of the view with this id, which is how the bubbles are
     * checked.
     */
    private int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void theOverviewShowsTheAccountAndTheBubblesFollowTheListsAndPushes() throws Exception {
        assertEquals("积分1280 去兑换", Mine.text(home, R.id.integral));
        assertEquals("在线", Mine.text(home, R.id.onlineTv));
        assertEquals("6月客户线索", Mine.text(home, R.id.date));
        assertEquals("2", Mine.text(home, R.id.complaint_msg_count_tv)); // user 1's complaints
        assertEquals("1", Mine.text(home, R.id.special_order_msg_count_tv)); // the unread special-car order
        assertEquals(View.VISIBLE, shown(R.id.activies_msg_count_layout));
        assertEquals(View.VISIBLE, shown(R.id.notification_msg_count_layout));
        assertEquals(View.VISIBLE, shown(R.id.balance_msg_count_layout));
        assertEquals(View.GONE, shown(R.id.ticket_msg_count_layout));
        // The push helper holds the same complaint count as the bubble (2), and its mine state is
        // STATE_BUBBLE.
        PushMessageHelper push = GlobalVariable.getInstance().getPushMessageHelper();
        assertEquals(2, push.getPushExtraBean().getComplaintCount());
        assertEquals(PushMessageHelper.STATE_BUBBLE, push.getMineState());

        // each list, once loaded, sends its category: the bubble goes and the push state follows
        Mine.start(home, home.findViewById(R.id.complaint_btn), ComplaintListActivity.class);
        // The list loads asynchronously, and the bubble goes only after its category broadcast
        // reaches the tab, so this step polls.
        AppTestRunner.waitFor(() -> shown(R.id.complaint_msg_count_layout) == View.GONE);
        PushExtraBean counts = push.getPushExtraBean();
        assertEquals(0, counts.getComplaintCount());
        // Only the complaint count is cleared; the special-car count stays at 1 because its list
        // was not opened.
        assertEquals(1, counts.getSpecialCount());
        Mine.start(home, home.findViewById(R.id.activies_btn), ActiveListActivity.class);
        Mine.start(home, home.findViewById(R.id.notification_btn), NotificationListActivity.class);
        // The two lists are started back to back and load in any order, so both bubbles are
        // awaited together.
        AppTestRunner.waitFor(() -> shown(R.id.activies_msg_count_layout) == View.GONE
                && shown(R.id.notification_msg_count_layout) == View.GONE);

        // the server has kept what was listed, so the bubbles stay hidden when the tab reloads
        tab.pause().resume();
        // Waiting for the loading view to go makes sure the reload has finished before the bubbles
        // are checked.
        AppTestRunner.waitFor(() -> shown(R.id.pb_loading_view) == View.GONE);
        assertEquals(View.GONE, shown(R.id.complaint_msg_count_layout));
        assertEquals(View.GONE, shown(R.id.activies_msg_count_layout));
        assertEquals(View.GONE, shown(R.id.notification_msg_count_layout));

        // a push makes the tab ask the server again: a new complaint shows
        Map<String, Object> complaint = new LinkedHashMap<>(StubServer.store().byId("complaints", "2"));
        // A copy of complaint 2 under id 4, with no read_by, counts as unread. The earlier two
        // were read by listing, so the count goes 2, then 0, then 1.
        complaint.put("id", "4");
        complaint.remove("read_by");
        StubServer.store().table("complaints").add(complaint);
        // The broadcast goes through getLbm(), where the tab listens for this action.
        GlobalVariable.getInstance().getLbm().sendBroadcast(new Intent("jpush_message_broadcast"));
        AppTestRunner.waitFor(() -> "1".equals(Mine.text(home, R.id.complaint_msg_count_tv)));
    }

    @Test
    public void eachEntryStartsItsScreen() {
        // Each row pairs an entry view id with the activity class its click must start.
        Object[][] entries = {
                {R.id.achievement_layout, MyAchievementActivity.class}, {R.id.integral_layout, CreditActivity.class},
                {R.id.how_btn, HomeWebView.class}, {R.id.activies_btn, ActiveListActivity.class},
                {R.id.schools_btn, SchoolsListActivity.class}, {R.id.complaint_btn, ComplaintListActivity.class},
                {R.id.notification_btn, NotificationListActivity.class}, {R.id.sale_car_series_btn, OnSalesSeriesActivity.class},
                {R.id.promotion_btn, PromotionTemplateListActivity.class}, {R.id.ticket_btn, CouponListActivity.class},
                {R.id.balance_btn, AccountActivity.class}, {R.id.special_car_order_btn, SpecialCarOrderListActivity.class},
                {R.id.scan_btn, QRCaptureActivity.class}, {R.id.reply_btn, ReplySeriesListActivity.class}};
        for (Object[] entry : entries) {
            // getNextStartedActivity pops the intent, so each pass reads the one its own click
            // started.
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The avatar starts its screen for a result, so that intent is read from the for-result
        // queue instead.
        home.findViewById(R.id.avatar).performClick();
        assertEquals(PersonalInfoActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
