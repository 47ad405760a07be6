/*
 * Walks the auto-reply screens against the stub server: the series list, the model list of one
 * series, the single-model detail and the batch detail. Each test checks the views and also the
 * reply_models rows the store holds afterwards. Each test resets the store and logs in account
 * "1". Opened screens are polled until their content layout turns VISIBLE, which the tests take as
 * the first load having finished. The static helpers open, dialog, text and row are
 * package-visible, and PromotionTemplateTest imports text and row. Expiry dates are compared with
 * lastDate, today plus 30 days, which is the default expiry on the single detail and the date
 * extended replies move to.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.SharedWebViewActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auto-reply chain: series list → model list → single and batch model replies. */
@RunWith(AppTestRunner.class)
public class ReplyModelTest {

    /**
     * The reset restores the expired reply of model 112 and drops replies saved by an earlier
     * test, so model 121 starts without one.
     */
    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /**
     * Builds the activity through setup() and returns it only after the view with contentId
     * becomes VISIBLE.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent, int contentId) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        View content = activity.findViewById(contentId);
        AppTestRunner.waitFor(() -> content.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Waits for the dialog fragment shown under the tag and returns its view. */
    static View dialog(FragmentActivity activity, String tag) throws Exception {
        // Both checks are needed: the fragment is found by tag as soon as it is added, but its
        // view exists only once the fragment manager has created it, and callers read and click
        // inside that view.
        AppTestRunner.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view the list shows at the position (headers included). */
    static View row(ListView list, int position) {
        // getView is passed no convertView, so each call inflates a fresh row bound to the
        // adapter's current data; a row taken before a reload shows old values, which is why tests
        // fetch it again after waiting.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the reply_models row for the model, or null when it has none, as the price-less test
     * relies on.
     */
    private static Map<String, Object> reply(String modelId) {
        return StubServer.store().find("reply_models", "model_id", modelId);
    }

    /**
     * ISO text such as yyyy-MM-dd, the form in which the store keeps expired_at and the screens
     * display it; it is computed at each call.
     */
    private static String lastDate() {
        return LocalDate.now().plusDays(30).toString();
    }

    @Test
    public void seriesListShowsTheSoldSeriesAndOpensTheirModels() throws Exception {
        // The returned list gets one entry per broadcast: the first, which must equal 7, comes
        // from the initial load, and a second from the reload further down.
        List<Integer> catgs = MineListsTest.countBroadcasts();
        ReplySeriesListActivity activity = open(ReplySeriesListActivity.class, new Intent(), R.id.reply_serieslist_content_layout);
        ListView list = activity.findViewById(R.id.reply_serieslist_listview);
        assertEquals(4, list.getCount()); // header, 大众, 朗逸, 速腾; 丰田 is not sold
        ReplySeriesListAdapter.ElementListItem langyi = (ReplySeriesListAdapter.ElementListItem) list.getItemAtPosition(2);
        assertEquals("朗逸", langyi.getName());
        // 1/2 before the extension and 2/2 after it, so the expired reply of 112 is not counted
        // until it is extended.
        assertEquals("1/2", langyi.getReplyCount() + "/" + langyi.getSaleCount());
        assertEquals(Integer.valueOf(7), catgs.get(0));
        // the reply of 朗逸 1.4T has expired: the prompt extends every plan, and the list reloads
        View prompt = dialog(activity, "autoreply_dialog");
        assertEquals("自动报价已过期", text(prompt, R.id.ask_autoreply_title_text));
        prompt.findViewById(R.id.ask_autoreply_positive_text).performClick();
        View done = dialog(activity, "success_dialog");
        // The message gives the number of plans extended, one here, and the new expiry date.
        assertEquals("已将1个报价方案延长至" + lastDate(), text(done, R.id.dialog_message_text));
        assertEquals(lastDate(), reply("112").get("expired_at"));
        done.findViewById(R.id.dialog_positive_text).performClick();
        // Closing the success dialog reloads the list; waiting for the second broadcast lets that
        // reload finish before row 2 is rebuilt and read.
        AppTestRunner.waitFor(() -> catgs.size() == 2);
        assertEquals("2/2", text(row(list, 2), R.id.reply_serieslist_element_count_text));

        // Position 3 is 速腾, and its series id "12" is passed on to the model list.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        Intent models = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyModelListActivity.class.getName(), models.getComponent().getClassName());
        assertEquals("12", models.getStringExtra("series_id"));

        // Options item 0 opens the explanation page in the shared web view, passing the address in
        // the "url" extra.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(0));
        Intent explain = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedWebViewActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals("http://api.autoquote.example/reply-demand/explanation", explain.getStringExtra("url"));

        // Collects the isNeedRefreshList flag of each AskPriceTodayFragment_broadcast sent through
        // the app's LocalBroadcastManager; pressing back must send one, carrying true.
        List<Boolean> refresh = new java.util.ArrayList<>();
        GlobalVariable.getInstance().getLbm().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.add(intent.getBooleanExtra("isNeedRefreshList", false));
            }
        }, new IntentFilter("AskPriceTodayFragment_broadcast"));
        activity.onBackPressed();
        AppTestRunner.waitFor(() -> !refresh.isEmpty());
        assertEquals(java.util.Collections.singletonList(true), refresh);
    }

    @Test
    public void aSingleReplyIsSavedWithATemplateAndShowsInTheList() throws Exception {
        ReplyModelListActivity list = open(ReplyModelListActivity.class,
                new Intent().putExtra("series_id", "12").putExtra("from_clue", false), R.id.reply_modellist_content_layout);
        ListView rows = list.findViewById(R.id.reply_modellist_listview);
        // Row 1 is model 121, which has no reply in the reset store, so its price reads 未设置.
        assertEquals("未设置", text(row(rows, 1), R.id.reply_modellist_price_text));
        rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
        Intent toSingle = shadowOf(list).getNextStartedActivity();
        assertEquals("121", toSingle.getStringExtra("model_id"));

        // The detail of model 121 shows its guide price and an expiry of today plus 30 days.
        ReplyModelDetailSingleActivity single = open(ReplyModelDetailSingleActivity.class, toSingle, R.id.reply_modeldetail_content_layout);
        assertEquals("指导价：15.99万", text(single.getWindow().getDecorView(), R.id.reply_modeldetail_price_text));
        assertEquals(lastDate(), text(single.getWindow().getDecorView(), R.id.reply_modeldetail_expiry_text));
        // the template comes from the template list, picked there
        single.findViewById(R.id.reply_modeldetail_template_layout).performClick();
        // The template picker is the template list opened with action 0; clicking position 1 picks
        // the second template and the list returns it as its result.
        Intent toTemplates = shadowOf(single).getNextStartedActivity();
        assertEquals(0, toTemplates.getIntExtra("action", -1));
        PromotionTemplateListActivity templates = Robolectric.buildActivity(PromotionTemplateListActivity.class, toTemplates).setup().get();
        ListView templateRows = templates.findViewById(R.id.listView);
        AppTestRunner.waitFor(() -> templateRows.getCount() == 2);
        templateRows.performItemClick(null, 1, 1);
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the detail by hand, and the chosen text fills the content box.
        shadowOf(single).receiveResult(toTemplates, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        assertEquals("贷款购车首付低至两成，另享置换补贴三千元。", text(single.getWindow().getDecorView(), R.id.reply_modeldetail_content_edit));

        ((EditText) single.findViewById(R.id.reply_modeldetail_replyprice_edit)).setText("13.5");
        single.findViewById(R.id.reply_modeldetail_loan_check).performClick();
        single.findViewById(R.id.reply_modeldetail_submit_text).performClick();
        // The result code is checked after the positive button of the success dialog has been
        // pressed.
        dialog(single, "success").findViewById(R.id.dialog_positive_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        Map<String, Object> saved = reply("121");
        assertEquals("13.5", saved.get("price"));
        assertEquals(lastDate(), saved.get("expired_at"));
        assertEquals(1L, saved.get("loan"));
        assertEquals("12", saved.get("series_id"));

        // Handing RESULT_OK back makes the model list reload; row 1 is rebuilt on each poll until
        // it reads 13.5万, and the list then reports RESULT_OK to its own caller.
        shadowOf(list).receiveResult(toSingle, Activity.RESULT_OK, null);
        AppTestRunner.waitFor(() -> "13.5万".equals(text(row(rows, 1), R.id.reply_modellist_price_text)));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void aSingleReplyWithoutAPriceIsNotSent() throws Exception {
        // Only the content is filled in; submitting with an empty price stops at the validate
        // dialog and model 121 still has no reply.
        ReplyModelDetailSingleActivity single = open(ReplyModelDetailSingleActivity.class,
                new Intent().putExtra("model_id", "121"), R.id.reply_modeldetail_content_layout);
        ((EditText) single.findViewById(R.id.reply_modeldetail_content_edit)).setText("到店即送全年保养和脚垫贴膜。");
        single.findViewById(R.id.reply_modeldetail_submit_text).performClick();
        assertEquals("请输入您的报价", text(dialog(single, "validate"), R.id.dialog_message_text));
        assertNull(reply("121"));
    }

    @Test
    public void anExpiredReplyIsExtendedAndAPickedDateMakesItANewOne() throws Exception {
        ReplyModelDetailSingleActivity single = open(ReplyModelDetailSingleActivity.class,
                new Intent().putExtra("model_id", "112"), R.id.reply_modeldetail_content_layout);
        TextView submit = single.findViewById(R.id.reply_modeldetail_submit_text);
        // For an expired reply the submit button offers to extend it; one click moves the expiry
        // to today plus 30 days and keeps the old price of 13.66.
        assertTrue(submit.getText().toString().startsWith("自动回复时间延长至"));
        submit.performClick();
        dialog(single, "success");
        assertEquals(lastDate(), reply("112").get("expired_at"));
        assertEquals("13.66", reply("112").get("price"));

        // The stored map is changed in place to expire the reply again, and a fresh detail is
        // opened so that it loads this state.
        reply("112").put("expired_at", "2020-01-01");
        single = open(ReplyModelDetailSingleActivity.class, new Intent().putExtra("model_id", "112"), R.id.reply_modeldetail_content_layout);
        single.findViewById(R.id.reply_modeldetail_expiry_layout).performClick();
        // Picking expiry choice 0 turns the button into a plain 保存, and the save stores today plus
        // 7 days rather than extending to today plus 30.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("保存", ((TextView) single.findViewById(R.id.reply_modeldetail_submit_text)).getText().toString());
        single.findViewById(R.id.reply_modeldetail_submit_text).performClick();
        dialog(single, "success");
        assertEquals(LocalDate.now().plusDays(7).toString(), reply("112").get("expired_at"));
    }

    @Test
    public void aBatchReplySetsEveryCheckedModel() throws Exception {
        // Series 11 holds models 111 and 112, both checked, and the header content starts from the
        // demand of 112's reply.
        ReplyModelDetailBatchActivity batch = open(ReplyModelDetailBatchActivity.class,
                new Intent().putExtra("series_id", "11").putExtra("from_clue", false), R.id.reply_modeldetail_content_layout);
        View root = batch.getWindow().getDecorView();
        // the header starts from the demand of the model that has a reply
        assertEquals("朗逸现车充足，到店再享精品礼包", text(root, R.id.reply_modeldetail_content_edit));
        // Child 2 of the list view is the row of model 112, as the refusal message naming 朗逸 1.4T
        // shows.
        View rowOf112 = ((android.view.ViewGroup) batch.findViewById(R.id.reply_modeldetail_listview)).getChildAt(2);
        ((EditText) rowOf112.findViewById(R.id.reply_modeldetail_reply_edit)).setText("");
        // Options item 0 submits; with a checked model lacking a price it stops at the validate
        // dialog.
        batch.onOptionsItemSelected(shadowOf(batch).getOptionsMenu().findItem(0));
        assertEquals("请输入已选车型的报价", text(dialog(batch, "validate"), R.id.dialog_message_text));

        ((EditText) rowOf112.findViewById(R.id.reply_modeldetail_reply_edit)).setText("15.20");
        batch.onOptionsItemSelected(shadowOf(batch).getOptionsMenu().findItem(0));
        // The confirmation dialog lists both checked models before the request is sent.
        View confirm = dialog(batch, "batch");
        assertEquals(2, ((ListView) confirm.findViewById(R.id.dialog_message_listview)).getCount());
        confirm.findViewById(R.id.dialog_positive_text).performClick();
        // above the guide price of 14.39: the server refuses and nothing is saved
        assertEquals("朗逸 1.4T 自动豪华版的报价不能高于指导价14.39万", text(dialog(batch, "failure"), R.id.dialog_message_text));
        assertEquals("13.66", reply("112").get("price"));

        ((EditText) rowOf112.findViewById(R.id.reply_modeldetail_reply_edit)).setText("13.20");
        batch.onOptionsItemSelected(shadowOf(batch).getOptionsMenu().findItem(0));
        dialog(batch, "batch").findViewById(R.id.dialog_positive_text).performClick();
        dialog(batch, "success").findViewById(R.id.dialog_positive_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
        assertEquals("13.20", reply("112").get("price"));
        assertEquals(lastDate(), reply("112").get("expired_at"));
        assertEquals("10.88", reply("111").get("price"));
        assertEquals("朗逸现车充足，到店再享精品礼包", reply("112").get("content"));
    }
}
