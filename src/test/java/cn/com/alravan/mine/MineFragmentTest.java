package cn.com.alravan.mine;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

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

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        home = Mine.openTab();
    }

    private int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theOverviewShowsTheAccountAndTheBubblesFollowTheListsAndPushes() throws Exception {
        assertEquals("积分1280 去兑换", Mine.text(home, R.id.integral));
        assertEquals("在线", Mine.text(home, R.id.onlineTv));
        assertEquals("6月客户线索", Mine.text(home, R.id.date));
        assertEquals("3", Mine.text(home, R.id.complaint_msg_count_tv));
        assertEquals("1", Mine.text(home, R.id.special_order_msg_count_tv)); // the unread special-car order
        assertEquals(View.VISIBLE, shown(R.id.balance_msg_count_layout));
        assertEquals(View.GONE, shown(R.id.ticket_msg_count_layout));
        PushMessageHelper push = GlobalVariable.getInstance().getPushMessageHelper();
        assertEquals(3, push.getPushExtraBean().getComplaintCount());
        assertEquals(PushMessageHelper.STATE_BUBBLE, push.getMineState());

        // the complaint list, once read, sends its category: the bubble goes and the push state follows
        GlobalVariable.getInstance().getLbm().sendBroadcast(new Intent("update_message_count_broadcast").putExtra("update_catg", 3));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, shown(R.id.complaint_msg_count_layout));
        PushExtraBean counts = push.getPushExtraBean();
        assertEquals(0, counts.getComplaintCount());
        assertEquals(1, counts.getSpecialCount());

        // a push makes the tab ask the server again
        Map<String, Object> account = StubServer.store().find("sales_accounts", "user_id", "1");
        ((Map<String, Object>) account.get("bubble")).put("complaint_cnt", 12);
        GlobalVariable.getInstance().getLbm().sendBroadcast(new Intent("jpush_message_broadcast"));
        AppTestRunner.waitFor(() -> "12".equals(Mine.text(home, R.id.complaint_msg_count_tv)));
    }

    @Test
    public void eachEntryStartsItsScreen() {
        Object[][] entries = {
                {R.id.achievement_layout, MyAchievementActivity.class}, {R.id.integral_layout, CreditActivity.class},
                {R.id.how_btn, HomeWebView.class}, {R.id.activies_btn, ActiveListActivity.class},
                {R.id.schools_btn, SchoolsListActivity.class}, {R.id.complaint_btn, ComplaintListActivity.class},
                {R.id.notification_btn, NotificationListActivity.class}, {R.id.sale_car_series_btn, OnSalesSeriesActivity.class},
                {R.id.promotion_btn, PromotionTemplateListActivity.class}, {R.id.ticket_btn, CouponListActivity.class},
                {R.id.balance_btn, AccountActivity.class}, {R.id.special_car_order_btn, SpecialCarOrderListActivity.class},
                {R.id.scan_btn, QRCaptureActivity.class}, {R.id.reply_btn, ReplySeriesListActivity.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.avatar).performClick();
        assertEquals(PersonalInfoActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
