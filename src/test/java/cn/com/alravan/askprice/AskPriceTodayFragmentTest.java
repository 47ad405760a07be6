/*
 * Tests AskPriceTodayFragment inside HomeActivity. open starts Home on a tab index and polls the
 * fragment manager until the ask fragment exists and shows rows. As a side effect of that wait it
 * sets the tab field that every later helper uses. Filters are worked through the popup windows
 * that the filter bars open, the expiry dialog through child-fragment tags, and rows through
 * adapter views. Two tests check that the expiry dialog stays away when Home opens on another tab
 * or a guide covers it. Another drives the lifecycle while an extension request is pending.
 */
package cn.com.alravan.askprice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.dialog.SharedGuideDialogFragment;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AskPriceTodayFragmentTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private AskPriceTodayFragment tab;

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** Home opened on a tab, as a push opens it; waits for the ask tab's first answer. */
    private void open(int index) throws Exception {
        open(index, false);
    }

    /**
     * With guide set, Home opens on tab 0 and the guide is attached synchronously by
     * executePendingTransactions. Only after that is the ask tab's button clicked, so the guide is
     * already showing when the tab starts.
     */
    private void open(int index, boolean guide) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", guide ? 0 : index);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        if (guide) { // a guide another tab shows over Home, before the ask tab is opened
            SharedGuideDialogFragment.newInstance(R.drawable.ic_launcher).show(home.getSupportFragmentManager(), "guide");
            home.getSupportFragmentManager().executePendingTransactions();
            ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(index).performClick();
        }
        // Scans all fragments on each poll, because the ask fragment is added after setup returns.
        AppTestRunner.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof AskPriceTodayFragment) {
                    tab = (AskPriceTodayFragment) f;
                }
            }
            return tab != null && !rows().isEmpty();
        });
    }

    private ListView list() {
        return (ListView) tab.getView().findViewById(android.R.id.list);
    }

    /** The model names of the rows on screen. */
    private List<String> rows() {
        // Only AskBean items count, so headers and footers in the adapter are skipped.
        List<String> names = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof cn.com.alravan.model.AskBean) {
                TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_fullName);
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private void pick(int filterLayout, int position) {
        tab.getView().findViewById(filterLayout).performClick();
        // The popup just opened by the filter bar is the latest one the application shadow
        // recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(R.id.filter_lv);
        shadowOf(options).performItemClick(position);
    }

    private AskAutoReplyDialogFragment autoReplyDialog() {
        return (AskAutoReplyDialogFragment) tab.getChildFragmentManager().findFragmentByTag("autoreply_dialog");
    }

    @Test
    public void todaysAsksAreFilteredByStatusCityAndSeries() throws Exception {
        open(3);
        // Six pending asks nationwide before any filter is applied.
        assertEquals(6, rows().size());
        pick(R.id.filter_localtion_layout, 1); // 本市
        AppTestRunner.waitFor(() -> rows().size() == 3);
        assertEquals("朗逸 1.5L 自动舒适版", rows().get(0));
        pick(R.id.filter_state_layout, 1); // 已回复
        AppTestRunner.waitFor(() -> rows().size() == 1 && rows().get(0).startsWith("速腾"));
        assertEquals("已回复", ((TextView) tab.getView().findViewById(R.id.filter_state_cb)).getText().toString());

        pick(R.id.filter_localtion_layout, 0); // 全国
        pick(R.id.filter_state_layout, 0); // 待回复
        AppTestRunner.waitFor(() -> rows().size() == 6);
        // The series filter is a multi-select popup: clear all, tick one, then confirm to apply.
        tab.getView().findViewById(R.id.filter_car_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.allchoose_cb).performClick(); // none chosen
        ListView series = (ListView) popup.getContentView().findViewById(R.id.filter_lv);
        shadowOf(series).performItemClick(1); // 速腾
        popup.getContentView().findViewById(R.id.confirm_tv).performClick();
        AppTestRunner.waitFor(() -> rows().size() == 1);
        assertEquals("速腾 1.4T 自动时尚版", rows().get(0));
    }

    @Test
    public void expiredPlansAreExtendedFromTheDialog() throws Exception {
        open(3);
        // Expired auto-reply plans make the fragment show autoreply_dialog on its own. Its
        // positive button extends them, which changes reply model 2's expiry on the stub and shows
        // a success result_dialog.
        AppTestRunner.waitFor(() -> autoReplyDialog() != null);
        autoReplyDialog().getView().findViewById(R.id.ask_autoreply_positive_text).performClick();
        AppTestRunner.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("result_dialog") != null);
        SharedSingleDialogFragment result = (SharedSingleDialogFragment) tab.getChildFragmentManager().findFragmentByTag("result_dialog");
        assertEquals("操作成功", ((TextView) result.getView().findViewById(R.id.dialog_title_text)).getText().toString());
        assertFalse("2020-01-01".equals(StubServer.store().byId("reply_models", "2").get("expired_at")));
    }

    @Test
    public void anExtensionAnsweredWhileAwayShowsItsResultOnReturn() throws Exception {
        open(3);
        AppTestRunner.waitFor(() -> autoReplyDialog() != null);
        autoReplyDialog().getView().findViewById(R.id.ask_autoreply_positive_text).performClick();
        // The state is saved while the extension request is still running.
        controller.pause().stop().saveInstanceState(new Bundle());
        // Waits until the stub expiry has changed and no fragment under AskPriceTodayFragment.TAG
        // remains.
        AppTestRunner.waitFor(() -> !"2020-01-01".equals(StubServer.store().byId("reply_models", "2").get("expired_at"))
                && tab.getChildFragmentManager().findFragmentByTag(AskPriceTodayFragment.TAG) == null); // before the mend the result dialog was shown here and threw
        // After restart and resume, the result_dialog must appear.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        SharedSingleDialogFragment result = (SharedSingleDialogFragment) tab.getChildFragmentManager().findFragmentByTag("result_dialog");
        assertEquals("操作成功", ((TextView) result.getView().findViewById(R.id.dialog_title_text)).getText().toString());
    }

    @Test
    public void theExpiryDialogWaitsForTheAskTab() throws Exception {
        // Home opens on tab 2, so the ask fragment's expiry dialog must not appear until its own
        // tab is shown.
        open(2);
        ShadowLooper.idleMainLooper();
        assertNull(autoReplyDialog());
    }

    @Test
    public void theExpiryDialogStaysBehindAGuide() throws Exception {
        open(3, true);
        ShadowLooper.idleMainLooper();
        assertNull(autoReplyDialog());
    }

    @Test
    public void aRowOpensItsDetailAndARepliedResultUpdatesIt() throws Exception {
        open(3);
        shadowOf(list()).performItemClick(1); // the header is row 0
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AskPriceDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("511", detail.intent.getStringExtra("id"));
        // RESULT_OK with no data is enough for the fragment to mark row 511 as replied, shown as
        // 等待客户查看.
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        TextView time = (TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.ch_time);
        assertEquals("等待客户查看", time.getText().toString());
    }

    @Test
    public void theRefreshBroadcastReloadsTheList() throws Exception {
        open(3);
        // Ask 511 is marked answered on the stub, so after the broadcast's reload the pending list
        // drops from six rows to five.
        StubServer.store().byId("asks", "511").put("status", 1L);
        Intent refresh = new Intent("AskPriceTodayFragment_broadcast").putExtra("isNeedRefreshList", true);
        GlobalVariable.getInstance().getLbm().sendBroadcast(refresh);
        AppTestRunner.waitFor(() -> rows().size() == 5);
    }

    @Test
    public void theFooterOpensTheHistory() throws Exception {
        open(3);
        // The footer's history row starts AskPriceHistoryAcitivity with a plain startActivity.
        tab.getView().findViewById(R.id.ll_askPriceHistory).performClick();
        assertEquals(AskPriceHistoryAcitivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
