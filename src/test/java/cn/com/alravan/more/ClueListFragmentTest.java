/*
 * Drives the clue tab of Home against the stub server. Each test resets the server, logs
 * consultant 1 in, opens Home on the clue tab and waits until the list shows the three seeded open
 * clues. Tests then click the sort and filter controls, pull the list, or take a clue through its
 * confirm dialog. They check the rows, toasts, started activities and the stub server's tables.
 * Results arrive after the click, so every check that follows an action goes through
 * AppTestRunner.waitFor.
 */
package cn.com.alravan.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.customer.ClueCustomerDetailActivity;
import cn.com.alravan.customer.CustomerRemarkActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClueListFragmentTest {

    /**
     * Both fields are set again by setUp before every test, so each test gets a fresh Home and its
     * clue list.
     */
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Resetting before the login keeps a change one test makes to trails or clue pools from
        // reaching the next test.
        StubServer.reset();
        AppTestRunner.logIn("1");
        // The "index" extra picks the tab Home opens on; 2 is the clue tab, while Mine uses 4 for
        // the mine tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 2);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        list = (ListView) home.findViewById(R.id.clue_listview);
        // Three is the seeded count of open clues for consultant 1; the tests rely on rows 0 to 2
        // existing.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /** The model line of each row, top to bottom. */
    private String rows() {
        // Each row's model text is followed by '|', so two rows give "A|B|" and an empty list
        // gives "". The tests compare against this form with startsWith or equals.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a new row view on each call, so the text read is
            // the adapter's current data.
            out.append(text(list.getAdapter().getView(i, null, list), R.id.clue_item_model_text)).append('|');
        }
        return out.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps 领取 on the row, then the dialog's positive button. */
    private DialogFragment obtain(int row) {
        // The click goes to a row view freshly built by the adapter. Idling the main looper lets
        // the dialog fragment commit before it is looked up by tag.
        list.getAdapter().getView(row, null, list).findViewById(R.id.clue_item_obtain_text).performClick();
        ShadowLooper.idleMainLooper();
        // If no dialog is shown under this tag, the next line fails with a NullPointerException
        // rather than an assertion.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(ClueListFragment.TAG_NORMAL_DIALOG);
        dialog.getDialog().findViewById(R.id.clue_dialog_positive_text).performClick();
        return dialog;
    }

    @Test
    public void theTabListsTheOpenCluesInTheOrderAndFilterChosen() throws Exception {
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("朗逸 朗逸 1.4T 自动豪华版", text(first, R.id.clue_item_model_text));
        assertEquals("购车城市：广州", text(first, R.id.clue_item_score_city));
        assertEquals("139****0803", text(first, R.id.clue_item_phone_text));
        assertEquals("20元", text(list.getAdapter().getView(2, null, list), R.id.bonus_txt));

        // The first tap on the price control puts the 1.4T row first. A second tap reverses the
        // order, putting the 1.5L row first; the waits only check the leading rows.
        home.findViewById(R.id.clue_price_layout).performClick();
        AppTestRunner.waitFor(() -> rows().startsWith("朗逸 朗逸 1.4T 自动豪华版|卡罗拉"));
        home.findViewById(R.id.clue_price_layout).performClick();
        AppTestRunner.waitFor(() -> rows().startsWith("朗逸 朗逸 1.5L 自动舒适版|卡罗拉"));

        // Choosing brand tag "2" and confirming narrows the list to the single 卡罗拉 row.
        home.findViewById(R.id.clue_filter_layout).performClick();
        home.findViewById(R.id.filter_brand_flowlayout).findViewWithTag("2").performClick();
        home.findViewById(R.id.filter_confirm_btn).performClick();
        AppTestRunner.waitFor(() -> rows().equals("卡罗拉 卡罗拉 1.2T 自动先锋版|"));

        // Tapping tag "2" again and picking the first series hides that tag. After confirming, the
        // list holds just the two 朗逸 rows.
        home.findViewById(R.id.filter_brand_flowlayout).findViewWithTag("2").performClick();
        ListView series = (ListView) home.findViewById(R.id.filter_series_listview);
        shadowOf(series).performItemClick(0);
        assertEquals(View.GONE, home.findViewById(R.id.filter_brand_flowlayout).findViewWithTag("2").getVisibility());
        home.findViewById(R.id.filter_confirm_btn).performClick();
        AppTestRunner.waitFor(() -> rows().equals("朗逸 朗逸 1.5L 自动舒适版|朗逸 朗逸 1.4T 自动豪华版|"));
    }

    @Test
    public void aPullReloadsTheList() throws Exception {
        // Moving trail 803 to consultant 2 on the server takes it out of consultant 1's open
        // clues. The drop from three rows to two proves the pull fetched the list again.
        StubServer.store().byId("trails", "803").put("sales_id", "2");
        FrameLayout layout = (FrameLayout) home.findViewById(R.id.clue_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A synthetic down near the top, a move to the layout's full height and an up form the
        // pull gesture; the events are stamped 0, 50 and 60 ms after t.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, layout.getHeight(), 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, layout.getHeight(), 0));
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void anAcceptedClueBecomesAClueCustomerWithTheRemarkAndACallToFollow() throws Exception {
        // Collects local broadcasts on this action, so the test can check that taking a clue asks
        // for a list refresh.
        List<Intent> broadcasts = new ArrayList<>();
        GlobalVariable.getInstance().getLbm().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("jpush_message_broadcast"));
        // Row 2 is the seeded clue whose phone ends in 0801, which matches trail 801 checked
        // below.
        DialogFragment dialog = obtain(2);
        assertEquals("139****0801", text(dialog.getView(), R.id.clue_dialog_phone_text));
        assertEquals("4.5分", text(dialog.getView(), R.id.clue_dialog_score_text));

        // Taking the clue starts two activities: a dial to the unmasked number, then
        // CustomerRemarkActivity. getNextStartedActivity pops them one at a time, so the two reads
        // below must stay in this order.
        AppTestRunner.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("tel:13900000801", shadowOf(home).getNextStartedActivity().getDataString());
        Intent remark = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerRemarkActivity.class.getName(), remark.getComponent().getClassName());
        String buyerId = remark.getStringExtra("buyer_id");
        // The new buyer record carries the clue's name, source 2 (stored as a Long) and consultant
        // 1. Trail 801 now belongs to consultant 1 as well.
        Map<String, Object> buyer = StubServer.store().byId("buyers", buyerId);
        assertEquals("刘先生", buyer.get("name"));
        assertEquals(2L, buyer.get("source"));
        assertEquals("1", buyer.get("sales_id"));
        assertEquals("1", StubServer.store().byId("trails", "801").get("sales_id"));
        // Idles the looper for one second so a delayed broadcast is delivered before the first one
        // is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(true, broadcasts.get(0).getBooleanExtra("isNeedRefreshList", false));

        // The clue customer's timeline starts with the clue, which opens its detail.
        Intent intent = new Intent().putExtra("buyer_id", buyerId);
        // Opens the clue customer's detail directly, using the buyer id taken from the remark
        // intent.
        ClueCustomerDetailActivity customer = Robolectric.buildActivity(ClueCustomerDetailActivity.class, intent).setup().get();
        ListView timeline = (ListView) customer.findViewById(R.id.customer_detail_list);
        AppTestRunner.waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 1);
        // The clue entry sits at position 1 of the timeline; clicking its model layout starts
        // ClueDetailActivity.
        timeline.getAdapter().getView(1, null, timeline).findViewById(R.id.clue_model_layout).performClick();
        ClueDetailActivity detail = Robolectric.buildActivity(ClueDetailActivity.class, shadowOf(customer).getNextStartedActivity())
                .setup().get();
        // main_ll becomes visible once the clue detail has loaded.
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        assertEquals("刘先生", text(detail.findViewById(android.R.id.content), R.id.tv_userName));
        assertEquals("指导价：11.49万", text(detail.findViewById(android.R.id.content), R.id.tv_carPrice));
    }

    @Test
    public void aClueTakenMeanwhileIsRefusedAndLeavesTheList() throws Exception {
        // Trail 801 is given to consultant 2 before it is taken, so the server refuses. The tab
        // then shows the toast and drops the row. It starts no activity, and no buyer with id 302
        // is stored.
        StubServer.store().byId("trails", "801").put("sales_id", "2");
        obtain(2);
        AppTestRunner.waitFor(() -> "该线索已被其他顾问领取".equals(ShadowToast.getTextOfLatestToast()));
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(StubServer.store().byId("buyers", "302"));
    }

    @Test
    public void aClosedCluePoolRefusesTheClueAndAsksToOpenIt() throws Exception {
        // Switching consultant 1's clue pool off (switch_status 0 as a Long) makes the take fail.
        // The list empties, and the empty view shows its text with the phone row visible.
        StubServer.store().find("clue_pools", "sales_id", "1").put("switch_status", 0L);
        obtain(0);
        AppTestRunner.waitFor(() -> "您还没有开通线索池".equals(ShadowToast.getTextOfLatestToast()));
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("线索池将为您提供精准购车线索，联系我们开通线索池吧！", text(home.findViewById(R.id.nodata_layout), R.id.nodata_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_phone).getVisibility());
    }
}
