/*
 * Opens the four mine lists directly, after resetting the StubServer store and logging user 1 in.
 * Each test checks the list's rows, its paging or read markers, the intent a row starts, and the
 * category the list broadcasts once loaded. countBroadcasts registers its receiver before the list
 * is opened, so the first load's broadcast is caught. openList waits until the adapter holds
 * exactly the expected number of rows. click taps a position and returns the intent the hosting
 * activity started. The complaint tests go on to the detail screen and the ask-price screen it
 * opens. They also check that opening complaint 3 gives an error toast and leaves its reason
 * hidden.
 */
package cn.com.alravan.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.askprice.AskPriceDetailActivity;
import cn.com.alravan.widget.HomeWebView;
import stubserver.StubServer;

import static cn.com.alravan.mine.ReplyModelTest.row;
import static cn.com.alravan.mine.ReplyModelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities, schools, notifications and complaints: each list, its paging, the page a row opens, the bubble broadcast. */
@RunWith(AppTestRunner.class)
public class MineListsTest {

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** The update_catg of each update_message_count_broadcast sent from now on (the one MineFragment clears its bubbles by). */
    static List<Integer> countBroadcasts() {
        // Entries are appended as broadcasts arrive. The receiver stays registered for the rest of
        // the test, so every later load adds another entry.
        List<Integer> catgs = new ArrayList<>();
        GlobalVariable.getInstance().getLbm().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without update_catg is recorded as -1.
                catgs.add(intent.getIntExtra("update_catg", -1));
            }
        }, new IntentFilter("update_message_count_broadcast"));
        return catgs;
    }

    private static ListView openList(Class<? extends android.app.Activity> type, int listId, int rows) throws Exception {
        // Built with an empty intent, so the activity sees no extras.
        ListView list = Robolectric.buildActivity(type, new Intent()).setup().get().findViewById(listId);
        // The count includes any footer row. An exact match also fails the wait if extra rows
        // appear.
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static Intent click(ListView list, int position) {
        // No row view is passed; the id comes from the adapter for that position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // The list's context is the activity hosting it, whose shadow holds the started intent.
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void activitiesRunningFirstAndARowOpensItsPage() throws Exception {
        List<Integer> catgs = countBroadcasts();
        ListView list = openList(ActiveListActivity.class, R.id.activeListView, 3);
        // Activities broadcast category 1; schools, complaints and notifications use 2, 3 and 4
        // below.
        assertEquals(Integer.valueOf(1), catgs.get(0));
        assertEquals("双十二购车节，报价赢大奖", text(row(list, 0), R.id.activeDesTv));
        // Row 0 carries the new marker. Row 1's old marker is hidden and row 2's is shown, so
        // running activities come first.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.newActiveIv).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.old_active).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.old_active).getVisibility());
        // The row's detail button opens the page, not a click on the row itself.
        row(list, 1).findViewById(R.id.activeDetailBtn).performClick();
        Intent page = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.testing.example/topsales/actives/2", page.getStringExtra("url"));
        // Activity pages are opened with action 1; school pages use action 2, as asserted below.
        assertEquals(1, page.getIntExtra("action", 0));
    }

    @Test
    public void schoolsArePagedByTheLastRecordTime() throws Exception {
        List<Integer> catgs = countBroadcasts();
        ListView list = openList(SchoolsListActivity.class, R.id.schoolsListView, 31); // 30 and the footer
        assertEquals(Integer.valueOf(2), catgs.get(0));
        assertEquals("第32课：置换业务入门", text(row(list, 0), R.id.titleTv));
        // Tapping the footer text asks for the next page.
        list.findViewById(R.id.pull_to_refresh_text).performClick();
        // 30 rows plus the footer made 31. Two more lessons give 33, and row 31, the last lesson
        // row, is lesson 1.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 33);
        assertEquals("第1课：如何快速回复询价", text(row(list, 31), R.id.titleTv));

        // Rows run newest first, so position 1 (after lesson 32 at row 0) is lesson 31.
        Intent page = click(list, 1);
        assertEquals("https://api.testing.example/topsales/schools/31", page.getStringExtra("url"));
        assertEquals(2, page.getIntExtra("action", 0));
        // The share text is the lesson's description, cut short and ending in "...".
        assertEquals("销售大学堂第31课，讲解金融方案讲解，帮...", page.getStringExtra("shareContent"));
    }

    @Test
    public void notificationsAreReadOnceListed() throws Exception {
        List<Integer> catgs = countBroadcasts();
        ListView list = openList(NotificationListActivity.class, R.id.notificationListView, 3);
        assertEquals(Integer.valueOf(4), catgs.get(0));
        assertEquals("您的账户已开通自动报价", text(row(list, 0), R.id.titleTv));
        // The read marker is shown before the tap and hidden after it, in the same list.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.readIv).getVisibility());
        Intent page = click(list, 0);
        assertEquals(HomeWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.testing.example/topsales/notices/2", page.getStringExtra("url"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.readIv).getVisibility());

        ListView again = openList(NotificationListActivity.class, R.id.notificationListView, 3);
        // The second open's broadcast is the second entry in catgs, so the wait ends once that
        // reload has finished.
        AppTestRunner.waitFor(() -> catgs.size() == 2);
        assertEquals(View.GONE, row(again, 1).findViewById(R.id.readIv).getVisibility());
        assertTrue(((List<?>) StubServer.store().byId("notices", "3").get("read_by")).isEmpty());
    }

    @Test
    public void complaintsOpenTheirDetailWithTheRuleAndTheAsk() throws Exception {
        List<Integer> catgs = countBroadcasts();
        ListView list = openList(ComplaintListActivity.class, R.id.complaintListView, 2);
        // Complaints broadcast category 3.
        assertEquals(Integer.valueOf(3), catgs.get(0));
        assertEquals("服务态度投诉", text(row(list, 0), R.id.title));
        Intent toDetail = click(list, 1);
        assertEquals(ComplaintDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        // The detail screen is built from the intent the row tap started, with whatever extras the
        // list put in it.
        ComplaintDetailActivity detail = Robolectric.buildActivity(ComplaintDetailActivity.class, toDetail).setup().get();
        View root = detail.getWindow().getDecorView();
        // The admin decision block shows once the detail has loaded, so it marks the point to read
        // the texts.
        AppTestRunner.waitFor(() -> root.findViewById(R.id.admin_decide_layout).getVisibility() == View.VISIBLE);
        assertEquals("经核实，到店价格比报价高0.8万元。", text(root, R.id.check_fact_content));
        assertEquals("到店后销售说报价的优惠已经没有了。", text(root, R.id.reason_content));
        detail.findViewById(R.id.reasonBtn).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(AskPriceDetailActivity.class.getName(), ask.getComponent().getClassName());
        // The reason button passes the ask's id as a string extra.
        assertEquals("9001", ask.getStringExtra("id"));
        AskPriceDetailActivity asked = Robolectric.buildActivity(AskPriceDetailActivity.class, ask).setup().get();
        // The title layout shows once the ask has loaded.
        AppTestRunner.waitFor(() -> asked.findViewById(R.id.rl_titleLayout).getVisibility() == View.VISIBLE);
        assertEquals("韩先生", text(asked.getWindow().getDecorView(), R.id.tv_userName));
        assertEquals("朗逸 1.5L 自动舒适版", text(asked.getWindow().getDecorView(), R.id.tv_modelName));
        detail.findViewById(R.id.ruleBtn).performClick();
        Intent rule = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://api.testing.example/topsales/unreal-reply-price/rule", rule.getStringExtra("url"));
        assertEquals("报价规则及说明", rule.getStringExtra("title"));
    }

    @Test
    public void anotherConsultantsComplaintIsRefused() throws Exception {
        // Opened directly with complaint id 3, which the test name describes as another
        // consultant's complaint.
        ComplaintDetailActivity detail = Robolectric.buildActivity(ComplaintDetailActivity.class,
                new Intent().putExtra("id", "3")).setup().get();
        // Any toast ends the wait; its text is checked on the next line.
        AppTestRunner.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("投诉记录不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.reason_layout).getVisibility());
    }
}
