/*
 * Drives AskPriceDetailActivity against StubServer. Each test resets the stub data, logs user 1 in
 * and opens the detail for a seeded ask id. open waits until the title layout turns visible, then
 * the test works the form or the bottom button. A submitted reply is checked in the stub's
 * ask_replies table and in the ask's status. The outcome is read from the activity's result code
 * and from the intents its shadow recorded. One test pauses and stops the activity while a reply
 * request is running, to check that the follow-up dialog still appears once the activity is
 * restarted and resumed.
 */
package cn.com.alravan.askprice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.beans.AskPriceDetailBean;
import cn.com.alravan.beans.PromotionTemplateListBaseBean;
import cn.com.alravan.dialog.SharedDoubleDialogFragment;
import cn.com.alravan.mine.AddOrUpdateTemplateActivity;
import cn.com.alravan.mine.PromotionTemplateListActivity;
import cn.com.alravan.mine.ReplyModelDetailSingleActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AskPriceDetailActivityTest {

    /**
     * Kept so tests can drive the lifecycle (pause, stop, restart) of the same activity instance.
     */
    private ActivityController<AskPriceDetailActivity> controller;
    private AskPriceDetailActivity detail;

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** The detail as the today list, the history and a push open it, once its answer is shown. */
    private void open(String id) throws Exception {
        controller = Robolectric.buildActivity(AskPriceDetailActivity.class, new Intent().putExtra("id", id)).setup();
        detail = controller.get();
        // waitFor polls until the title layout is visible, which happens only after the ask's data
        // has been shown.
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.rl_titleLayout).getVisibility() == android.view.View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void fill(String price, String content) {
        ((EditText) detail.findViewById(R.id.et_myPrice)).setText(price);
        ((EditText) detail.findViewById(R.id.et_Preferential)).setText(content);
    }

    /**
     * The live stub table, so comparing its size before and after a submit shows whether a row was
     * added.
     */
    private List<Map<String, Object>> replies() {
        return StubServer.store().table("ask_replies");
    }

    @Test
    public void theAskShowsWithTheModelReplyFilledIn() throws Exception {
        // Ask 511 has a model reply, so its price 10.88 and the have-car box come filled in, and
        // the auto-reply layout shows.
        open("511");
        assertEquals("刘先生", text(R.id.tv_userName));
        assertEquals("北京", text(R.id.tv_location));
        assertEquals("朗逸 1.5L 自动舒适版", text(R.id.tv_modelName));
        assertEquals("10.88", text(R.id.et_myPrice));
        assertTrue(((CheckBox) detail.findViewById(R.id.cb_haveCar)).isChecked());
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.askprice_autoreply_layout).getVisibility());
        assertEquals("立即回复", text(R.id.submit_reply));
    }

    @Test
    public void aReplyIsSavedAndLeadsToTheReplySetting() throws Exception {
        open("512");
        fill("14.80", "本周到店购车再送原厂脚垫和一年保养");
        detail.findViewById(R.id.rl_expireTimeLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // today
        // Checking insurance opens a discount dialog. Confirming 8.5 there changes the checkbox
        // label to the discounted text.
        detail.findViewById(R.id.cb_loan).performClick();
        detail.findViewById(R.id.cb_insurance).performClick();
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.et_insurance)).setText("8.5");
        discount.findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals("保险8.5折", text(R.id.cb_insurance));
        detail.findViewById(R.id.submit_reply).performClick();
        // The reply_dialog tag appears only after the server has answered the submit.
        AppTestRunner.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("reply_dialog") != null);

        // The newest row is last, since the stub appends replies.
        Map<String, Object> reply = replies().get(replies().size() - 1);
        assertEquals("512", reply.get("ask_id"));
        assertEquals("14.80", reply.get("price"));
        // The two checked boxes, loan and insurance, are stored as sales_terms 2 and 3.
        assertEquals(Arrays.asList(2L, 3L), reply.get("sales_terms"));
        assertEquals("8.5", reply.get("discount"));
        // Picking today stores the start of today in the device's time zone as epoch seconds. If
        // today begins at local midnight T, price_expire_time must equal T.
        assertEquals(java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(), reply.get("price_expire_time"));
        // Status 1 marks ask 512 as answered on the stub, and the detail reports RESULT_OK to its
        // caller.
        assertEquals(1L, StubServer.store().byId("asks", "512").get("status"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        SharedDoubleDialogFragment dialog = (SharedDoubleDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("reply_dialog");
        assertEquals("立即设置", ((TextView) dialog.getView().findViewById(R.id.dialog_positive_text)).getText().toString());
        // The negative button both finishes the detail and starts AskPriceReplySettingActivity.
        dialog.getView().findViewById(R.id.dialog_negative_text).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(AskPriceReplySettingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplyAnsweredWhileAwayShowsItsDialogOnReturn() throws Exception {
        open("512");
        fill("14.80", "本周到店购车再送原厂脚垫和一年保养");
        detail.findViewById(R.id.rl_expireTimeLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        detail.findViewById(R.id.submit_reply).performClick();
        // The state is saved while the submit is still in flight, so the server's answer arrives
        // while the activity is stopped. The result code turning OK shows that the answer was
        // handled in that state.
        controller.pause().stop().saveInstanceState(new Bundle());
        AppTestRunner.waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK); // before the mend the dialog was shown here and threw
        // Restarting, resuming and idling the looper must bring up the pending reply_dialog.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        SharedDoubleDialogFragment dialog = (SharedDoubleDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("reply_dialog");
        assertEquals("立即设置", ((TextView) dialog.getView().findViewById(R.id.dialog_positive_text)).getText().toString());
    }

    @Test
    public void theFormsChecksKeepAReplyBack() throws Exception {
        // Ask 513 is still unanswered, so each invalid form stays local and adds no reply.
        open("513");
        int before = replies().size();
        // Each case is price, offer text and expected toast: empty price, zero price, empty offer,
        // and an offer under ten characters. 送脚垫 has three.
        String[][] cases = {{"", "本周到店购车再送原厂脚垫", "请输入您的报价"}, {"0", "本周到店购车再送原厂脚垫", "请正确输入您的报价"},
                {"13.20", "", "请填写其他优惠/报价说明"}, {"13.20", "送脚垫", "其他优惠/报价说明字数不能小于10个字"}};
        for (String[] c : cases) {
            fill(c[0], c[1]);
            detail.findViewById(R.id.submit_reply).performClick();
            // Idling lets the toast post before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, replies().size());
    }

    @Test
    public void aReplyTheServerRefusesIsShown() throws Exception {
        open("513");
        // With the ask already at status 1, the server refuses the reply. The detail shows the
        // refusal as a toast, stores nothing and stays open.
        StubServer.store().byId("asks", "513").put("status", 1L); // answered from the notification meanwhile
        int before = replies().size();
        fill("13.20", "本周到店购车再送原厂脚垫和一年保养");
        detail.findViewById(R.id.submit_reply).performClick();
        AppTestRunner.waitFor(() -> "该询价已回复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, replies().size());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aTemplatePickedFillsTheOffer() throws Exception {
        open("513");
        // The add-offer row opens the template list for a result with action 0.
        detail.findViewById(R.id.ll_addPreferential).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PromotionTemplateListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0, pick.intent.getIntExtra("action", -1));
        Object template = new Gson().fromJson("{\"id\":\"9\",\"content\":\"到店试驾送精美礼品一份\"}",
                PromotionTemplateListBaseBean.PromotionTemplateBean.class);
        // A template bean parsed with Gson comes back as the serializable result extra, and its
        // content replaces the offer text.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", (java.io.Serializable) template));
        assertEquals("到店试驾送精美礼品一份", text(R.id.et_Preferential));
    }

    @Test
    public void anAddedOfferComesBackFromTheTemplateScreen() throws Exception {
        // Ask 517 is already answered, so the button offers an additional offer instead of a
        // reply.
        open("517");
        assertEquals("追加优惠", text(R.id.ask_detail_button_text));
        detail.findViewById(R.id.ask_detail_button_text).performClick();
        ShadowActivity.IntentForResult add = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(AddOrUpdateTemplateActivity.class.getName(), add.intent.getComponent().getClassName());
        // Action 2 and reply_id 1 tell the template screen to add to the existing reply.
        assertEquals(2, add.intent.getIntExtra("action", -1));
        assertEquals("1", add.intent.getStringExtra("reply_id"));
        Object added = new Gson().fromJson("{\"id\":\"6\",\"content\":\"再送一次免费保养\",\"create_time\":\"2026-12-16 10:00\"}",
                AskPriceDetailBean.AddReply.class);
        // The returned add_reply is shown in the additional-offer text, and the detail sets
        // RESULT_OK so the change reaches its caller.
        shadowOf(detail).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("add_reply", (java.io.Serializable) added));
        assertEquals("再送一次免费保养", text(R.id.tv_superadditionContent));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aMissedAskLeadsToTheModelReply() throws Exception {
        // Ask 518 was missed, so the button leads to the auto-reply setup for its model, 121.
        open("518");
        assertEquals("设置自动回复，不再错过客户", text(R.id.ask_detail_button_text));
        detail.findViewById(R.id.ask_detail_button_text).performClick();
        Intent single = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyModelDetailSingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("121", single.getStringExtra("model_id"));
    }
}
