/*
 * Covers the sales-series screen: choosing series on first login, the minimum-count rules,
 * changing series from the mine tab, a locked choice and the feedback entry. Each test resets the
 * StubServer store. open then logs a seed user in and builds the screen, keeping the activity and
 * its ExpandableListView in the fields that tap and commit use. User 2, opened with no extras,
 * goes home after committing. User 1, opened with action 1, stays on the screen. sold reads the
 * user's series_ids straight from the store to show what the server kept.
 */
package cn.com.alravan.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.beans.OnSalesSeriesListBaseBean.OnSalesSeriesListBean;
import cn.com.alravan.more.FeedbackActivity;
import cn.com.alravan.widget.dialog.CustomDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OnSalesSeriesActivityTest {

    private OnSalesSeriesActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** Logs the seed user in and opens the screen with the intent its caller builds; waits for the list. */
    private void open(String userId, Intent intent) throws Exception {
        AppTestRunner.logIn(userId);
        activity = Robolectric.buildActivity(OnSalesSeriesActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.expendlist);
        // The adapter is set only once the brand list has loaded, so its presence ends the wait.
        AppTestRunner.waitFor(() -> list.getExpandableListAdapter() != null);
    }

    /** Taps a row; rows count brands and their (always expanded) series in order. */
    private void tap(int flatPosition) {
        // Brands and their series share one numbering. With two series under the first brand,
        // position 0 is that brand, 1 and 2 are its series (ids 11 and 12), 3 is the second brand,
        // and 4 is its first series (id 21).
        list.performItemClick(null, flatPosition, list.getItemIdAtPosition(flatPosition));
    }

    /** Taps the commit button and returns the text of the dialog it leads to. */
    private Dialog commit() throws Exception {
        activity.findViewById(R.id.commitBtn).performClick();
        // Both the refusal and the success paths end in a CustomDialog, so its type ends the wait.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> sold(String userId) {
        // Store rows are maps of Object, hence the unchecked cast.
        return (List<String>) StubServer.store().byId("users", userId).get("series_ids");
    }

    @Test
    public void firstLoginChoosesTheSeriesThenGoesHome() throws Exception {
        open("2", new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commitBtn).getVisibility());
        tap(0); // 大众: both of its series
        Dialog done = commit();
        // The success message comes after the request returns, so the wait needs both the text and
        // a showing dialog.
        AppTestRunner.waitFor(() -> "您所设置的销售车系已提交".equals(text(done)) && done.isShowing());
        assertEquals(Arrays.asList("11", "12"), sold("2"));
        // The flag is cleared both in the store and in the app's in-memory login data.
        assertEquals(false, StubServer.store().byId("users", "2").get("need_set_series"));
        assertFalse(GlobalVariable.getInstance().getLoginData().getUser().isNeed_set_series());
        done.findViewById(android.R.id.button1).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tooFewSeriesAreRefusedBeforeAnyRequest() throws Exception {
        open("2", new Intent());
        // With nothing ticked the commit is refused at once, and the store stays untouched.
        assertEquals("您至少要选择1个车系进行销售", text(commit()));

        // with more than three series on offer, at least three must be chosen
        Map<String, Object> series = new LinkedHashMap<>();
        series.put("id", "22");
        series.put("name", "凯美瑞");
        ((List<Map<String, Object>>) StubServer.store().table("brands").get(1).get("series")).add(series);
        // Reopening reloads the list so the added series appears.
        open("2", new Intent());
        tap(0);
        // Tapping the first brand ticks its two series, one short of three.
        assertEquals("您至少要选择3个车系进行销售", text(commit()));
        assertEquals(new ArrayList<String>(), sold("2"));
    }

    @Test
    public void fromMineAChangeIsStoredAndTheScreenStays() throws Exception {
        open("1", new Intent().putExtra("action", 1));
        tap(2); // 速腾 off, 朗逸 stays
        tap(4); // 卡罗拉 on
        Dialog done = commit();
        AppTestRunner.waitFor(() -> "您所设置的销售车系已提交".equals(text(done)));
        // Starting from 11 and 12, unticking 12 and ticking 21 leaves 11 and 21.
        assertEquals(Arrays.asList("11", "21"), sold("1"));
        done.findViewById(android.R.id.button1).performClick();
        assertFalse(activity.isFinishing());
        // No intent was started, so the screen does not move on to Home from here.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLockedChoiceCanOnlyBeViewed() throws Exception {
        // The lock is set in the store before opening, so the screen reads it on load.
        StubServer.store().byId("users", "1").put("can_set_series", false);
        open("1", new Intent().putExtra("action", 1));
        assertEquals(View.GONE, activity.findViewById(R.id.commitBtn).getVisibility());
        tap(0);
        // After the tap, the first series still has status 1, so the locked list does not change
        // the choice.
        assertEquals(1, ((OnSalesSeriesListBean) list.getExpandableListAdapter().getGroup(0)).getSeries().get(0).getStatus());
    }

    @Test
    public void feedbackFromTheListIsStored() throws Exception {
        open("2", new Intent());
        activity.findViewById(R.id.feedbackBtn).performClick();
        Intent toFeedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), toFeedback.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();
        // Confirm stays disabled until content is entered.
        assertFalse(feedback.findViewById(R.id.confirm_btn).isEnabled());
        ((EditText) feedback.findViewById(R.id.content)).setText("请增加奥迪车系");
        ((EditText) feedback.findViewById(R.id.mail)).setText("wang@example.com");
        feedback.findViewById(R.id.confirm_btn).performClick();
        // The screen finishes only after the server accepts the feedback.
        AppTestRunner.waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = StubServer.store().table("feedbacks").get(0);
        assertEquals("2", stored.get("user_id"));
        assertEquals("请增加奥迪车系", stored.get("content"));
        assertEquals("wang@example.com", stored.get("email"));
    }
}
