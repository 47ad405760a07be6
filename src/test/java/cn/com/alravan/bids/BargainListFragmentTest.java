/*
 * Opens Home on the bargains tab, finds the list fragment among Home's fragments, and reads its
 * rows through the adapter, with row 0 as the header and the last row as the footer. The tests
 * cover paging, pull-to-refresh, a row opening the chat and the list reacting to its result, and
 * rows still counting down. They also cover the entry for transacted bargains and the agreement
 * dialog, including one that arrives while Home is stopped. Bargains added for paging are copies
 * of bargain 2 with their own id, time and buyer name.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.dialog.SharedGuideDialogFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BargainListFragmentTest {

    /**
     * Set by openTab.
     */
    private HomeActivity home;
    /**
     * Set by findTab, which both openTab and the stopped-Home test call.
     */
    private BargainListFragment tab;
    private ListView list;

    @Before
    public void setUp() {
        Bids.login();
    }

    /** Opens Home on the bargains tab and waits for more than n list rows (header and footer count). */
    private void openTab(int n) throws Exception {
        // Extra index 1 opens Home on this tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 1);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idles so that Home's fragments are attached before they are searched.
        ShadowLooper.idleMainLooper();
        findTab(home);
        list = (ListView) tab.getView().findViewById(R.id.bargain_list_listview);
        // Rows load asynchronously. With header and footer counted, n = 2 waits for at least one
        // real row.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() > n);
    }

    private void findTab(HomeActivity home) {
        // Keeps the last BargainListFragment found. If none is found, tab keeps its previous
        // value.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BargainListFragment) {
                tab = (BargainListFragment) f;
            }
        }
    }

    private String name(int position) {
        // Builds a fresh row for the position and reads its name text.
        return Bids.text(list.getAdapter().getView(position, null, list), R.id.bidlist_item_name_text);
    }

    /** An open bargain of consultant 1 on bargain 2's demand, changed at time. */
    private static void addBargain(String id, long time) {
        // Copies bargain 2 so the new row shares its other fields while the original stays
        // unchanged. LinkedHashMap keeps the key order.
        Map<String, Object> b = new LinkedHashMap<>(Bids.record("bargains", "2"));
        b.put("id", id);
        // Time is in seconds, and the list orders by it, newest first.
        b.put("time", time);
        b.put("buyer", java.util.Collections.singletonMap("new_nickname", "客户" + id));
        StubServer.store().table("bargains").add(b);
    }

    @Test
    public void theTabListsOpenBargainsLoadsOlderOnesAndRefreshesOnAPull() throws Exception {
        // Adds ids 100 to 108, each one second older than the last, so they list in id order after
        // any newer stub bargains.
        for (int i = 0; i < 9; i++) {
            addBargain(String.valueOf(100 + i), 1765700000L - i);
        }
        openTab(11);
        assertEquals(12, list.getAdapter().getCount()); // header, a page of 10, footer
        assertEquals("郑**", name(1));
        assertEquals("陈**", name(2));
        assertEquals("110000元", Bids.text(list.getAdapter().getView(2, null, list), R.id.bidlist_item_offerprice_text));
        // Row 10 is 客户106, so the next page starts at 客户107.
        assertEquals("客户106", name(10));

        // Robolectric does not scroll, so the test selects the last row and then reports the
        // scroll as idle by hand, which makes the tab load the next page.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds three rows, taking the count from 12 to 15.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("客户107", name(11));

        // This bargain is newer than anything else in the store, so after the refresh it becomes
        // row 1.
        addBargain("200", 1765800000L);
        // Calls the pull-to-refresh callback directly. The list goes back to a single page, 12
        // rows in all.
        tab.onRefreshStarted(list);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 12 && "客户200".equals(name(1)));
        // The expected time is built from the same seconds, times 1000, in the default time zone
        // rather than written as a fixed string.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1765800000L * 1000)), Bids.text(list.getAdapter().getView(1, null, list), R.id.bidlist_item_time_text));
    }

    @Test
    public void aRowOpensTheChatAndADealThereShowsTheGuideAndRefreshes() throws Exception {
        openTab(2);
        // Row 2 is bargain 1, and the chat is opened for a result.
        shadowOf(list).performItemClick(2);
        ShadowActivity.IntentForResult chat = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BargainChatListActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals("1", chat.intent.getStringExtra("bargain_id"));

        // Status 2 marks bargain 1 transacted before the chat returns.
        Bids.record("bargains", "1").put("status", 2);
        // Result code 2 from the chat makes the tab reload. Bargain 1 leaves the open list and 林**
        // moves up to row 2.
        shadowOf(home).receiveResult(chat.intent, 2, null);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("林**", name(2));
        // The tab then shows its guide dialog under its TAG.
        AppTestRunner.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag(BargainListFragment.TAG) instanceof SharedGuideDialogFragment);
    }

    @Test
    public void aCountingDownRowShowsWhyItCannotOpenYet() throws Exception {
        openTab(2);
        // Row 1 is a bargain still counting down, so it shows the timeout layout.
        View counting = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, counting.findViewById(R.id.timeout_layout).getVisibility());
        shadowOf(list).performItemClick(1);
        View alert = Bids.dialog(tab.getChildFragmentManager(), "BargainRemainingTimeHelpDialog");
        assertEquals("该砍价还在倒计时中，倒计时结束后才能查看。", Bids.text(alert, R.id.content_tv));
        // Nothing was started, because the row only explains why it cannot open.
        assertNull(shadowOf(home).getNextStartedActivity());
        alert.findViewById(R.id.close_view).performClick();
        // Idles so the dismissed dialog is gone before the same tag is looked up again.
        ShadowLooper.idleMainLooper();

        counting.findViewById(R.id.timeout_help).performClick();
        View help = Bids.dialog(tab.getChildFragmentManager(), "BargainRemainingTimeHelpDialog");
        assertEquals("剩余时间说明", Bids.text(help, R.id.title_tv));
    }

    @Test
    public void theDealtEntryListsTransactedBargainsAndMarksThemRead() throws Exception {
        openTab(2);
        // Row 0 is the header. A ListView's header adapter hands back the header view itself, so
        // dot is the live view and its later state can be awaited.
        View dot = list.getAdapter().getView(0, null, list).findViewById(R.id.bargain_list_transaction_point_image);
        assertTrue(dot.isShown());
        list.getAdapter().getView(0, null, list).findViewById(R.id.bargain_list_transaction_layout).performClick();
        ShadowActivity.IntentForResult entry = shadowOf(home).getNextStartedActivityForResult();
        // bargain_type 2 is the value this entry passes to the order list.
        assertEquals(2, entry.intent.getIntExtra("bargain_type", 0));

        BargainOrderListActivity orders = Robolectric.buildActivity(BargainOrderListActivity.class, entry.intent).setup().get();
        ListView rows = (ListView) orders.findViewById(R.id.bargain_list_listview);
        AppTestRunner.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("周先生", Bids.text(row, R.id.bargain_list_item_name_text));
        // Loading the order list marks bargain 3 read on the server.
        assertEquals(1L, ((Number) Bids.record("bargains", "3").get("sales_read")).longValue());

        // Once the entry returns, the tab refreshes and the dot disappears.
        shadowOf(home).receiveResult(entry.intent, 0, null);
        AppTestRunner.waitFor(() -> !dot.isShown());
    }

    @Test
    public void agreeingToBargainIsRecordedAndClosesTheAgreement() throws Exception {
        // Setting agree_bid to false makes the tab show the agreement dialog.
        StubServer.store().find("bargain_sales", "sales_id", "1").put("agree_bid", false);
        openTab(2);
        AppTestRunner.waitFor(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BargainAgreeDialogFragment));
        tab.getView().findViewById(R.id.bargain_agree_text).performClick();
        AppTestRunner.waitFor(() -> tab.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BargainAgreeDialogFragment));
        // The tap stored the agreement on the server.
        assertEquals(true, StubServer.store().find("bargain_sales", "sales_id", "1").get("agree_bid"));
    }

    @Test
    public void theAgreementArrivingAfterHomeIsLeftIsThereOnReturn() throws Exception {
        StubServer.store().find("bargain_sales", "sales_id", "1").put("agree_bid", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 1);
        ActivityController<HomeActivity> page;
        // Saving state before stop leaves Home in the state a late answer would meet after the
        // user has left it.
        synchronized (StubServer.store()) {   // the server answers only after Home is left
            page = Robolectric.buildActivity(HomeActivity.class, intent).setup();
            ShadowLooper.idleMainLooper();
            page.pause().saveInstanceState(new Bundle()).stop();
        }
        // Fragments are still attached after stop, so the tab can be found on the stopped Home.
        findTab(page.get());
        // The dialog fragment is added while Home is stopped.
        AppTestRunner.waitFor(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BargainAgreeDialogFragment));
        page.start().resume();
        // After start and resume, the agreement is on screen.
        assertTrue(tab.getView().findViewById(R.id.bargain_agree_text).isShown());
    }
}
