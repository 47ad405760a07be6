/*
 * Drives the bargain chat screen for several stub bargains and checks its rows, live updates,
 * emoticon sending, red packets, navigation and the paths to a deal. open builds the screen with a
 * bargain id, keeps its controller, activity and list in fields, and waits for rows. close takes
 * the screen through pause, stop and destroy, and open calls it first, so one test can move from
 * bargain to bargain. Rows are read and clicked by asking the adapter for fresh views and
 * flattening their visible texts.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.dialog.SharedAnimationDialogFragment;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.model.EmoticonItemData;
import cn.com.alravan.widget.HomeWebView;
import stubserver.BargainChatApi;
import stubserver.SocketIo;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BargainChatListActivityTest {

    /**
     * Kept so that close can drive the open screen to destroy. It is null until the first open.
     */
    private ActivityController<BargainChatListActivity> controller;
    private BargainChatListActivity chat;
    /**
     * Set by open to the chat's list, which every row helper reads.
     */
    private ListView list;

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** Closes the open chat (it unsubscribes and stops listening) and puts the store back. */
    @After
    public void tearDown() {
        close();
        StubServer.reset();
    }

    private void close() {
        // Skips when no screen was opened, as in a test that fails before calling open.
        if (controller != null) {
            // Runs the lifecycle steps in the order Android uses for a closing screen.
            controller.pause().stop().destroy();
        }
    }

    /** Opens the bargain's chat as the bargain list does and waits for its rows. */
    private void open(String bargainId) throws Exception {
        // Closing the previous screen first means a test that opens several bargains has only one
        // screen listening at a time.
        close();
        Intent intent = new Intent().putExtra("bargain_id", bargainId);
        controller = Robolectric.buildActivity(BargainChatListActivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.chat_list_listview);
        // Rows come from an asynchronous request, so this polls until at least one is there.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() > 0);
    }

    private View row(int position) {
        // A null convert view makes the adapter build a new row for the position. Rows can then be
        // read and clicked without layout or scrolling.
        return list.getAdapter().getView(position, null, list);
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    /** The screen the last click started, checked to be of that class. */
    private Intent started(Class<?> screen) throws Exception {
        // Idles first so that work posted by the click has run. getNextStartedActivity takes the
        // intent off Robolectric's queue, so each call sees the next screen started.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // If nothing was started, the intent is null and the test fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View dialog(String tag) throws Exception {
        // Dialog fragments are committed asynchronously, so this waits for the tag before reading
        // the view.
        AppTestRunner.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first emoticon grid of the open emoticon panel (panel → packet → page). */
    private GridView emoticonGrid() {
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.chat_room_fragment_layout);
        // Takes the first child fragment at each level until it reaches an emoticon page. It stops
        // on no other fragment, so a missing panel ends the test with an exception.
        while (!(fragment instanceof BargainChatEmoticonSubFragment)) {
            fragment = fragment.getChildFragmentManager().getFragments().get(0);
        }
        return (GridView) fragment.getView().findViewById(R.id.emoticon_sub_gridview);
    }

    private void sendFirstEmoticon() throws Exception {
        GridView grid = emoticonGrid();
        // Passing the rendered view of item 0 with position 0 triggers the grid's item listener as
        // a tap would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private View lastRow() {
        // The newest row sits last, so with 3 rows this is row 2.
        return row(list.getAdapter().getCount() - 1);
    }

    /** The visible texts under the view, joined by "|". */
    static String texts(View view) {
        // A view that is INVISIBLE or GONE contributes nothing, and neither does any view beneath
        // it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView ends the descent, and its text is followed by a bar, so a name and a
            // message come out as name|message|.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain View that is neither text nor
        // group gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void theChatDrawsEachKindOfRow() throws Exception {
        open("1");
        // Bargain 1's stub history holds nine messages covering the different kinds of row.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("朗逸议价中", chat.getTitle().toString());
        assertEquals("再次提交方案", ((TextView) chat.findViewById(R.id.chat_list_positive_text)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_list_reward_image).getVisibility());
        // On opening, the screen also raises an animation dialog under its TAG.
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag(BargainChatListActivity.TAG) instanceof SharedAnimationDialogFragment);
        // Each check passes the flattened text as its message so that a failure shows what the row
        // held.
        assertTrue(texts(row(0)), texts(row(0)).contains("陈先生|查看客户购车信息》"));
        assertTrue(texts(row(1)), texts(row(1)).contains("已缴纳99元保证金"));
        assertTrue(texts(row(2)), texts(row(2)).contains("陈先生|请问有现车吗？周末能提车吗？"));
        assertTrue(texts(row(3)), texts(row(3)).contains("A0002|有现车，欢迎到店看车"));
        assertTrue(texts(row(4)), texts(row(4)).contains("王销售"));
        // The emoticon row carries no text, so its emoticon layout is checked instead.
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.bargain_chat_item_emoticon_layout).getVisibility());
        assertTrue(texts(row(6)), texts(row(6)).contains("恭喜发财，大吉大利|领取红包"));
        assertTrue(texts(row(8)), texts(row(8)).contains("客户已查看您的方案"));
    }

    @Test
    public void aChangeOnTheServerShowsUpThroughTheSocket() throws Exception {
        open("2");
        assertEquals(2, list.getAdapter().getCount());
        // Waits for the subscription to bargain 2's update channel so that the appended message is
        // pushed to a listener that is already there.
        AppTestRunner.waitFor(() -> SocketIo.subscribed("bargain_update_2"));
        BargainChatApi.append("2", 1, "", "content_type", 0L, "content", "能再便宜点吗？");
        // The pushed change adds a third row without the screen being reopened.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(2)), texts(row(2)).contains("林女士|能再便宜点吗？"));
    }

    @Test
    public void anEmoticonFromThePanelIsSentAndCached() throws Exception {
        open("2");
        chat.findViewById(R.id.chat_list_emoticon_image).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = emoticonGrid();
        // The first emoticon's id is read before sending so that the stored message and the cache
        // can be matched against it.
        String no = ((EmoticonItemData) grid.getAdapter().getItem(0)).getId();
        sendFirstEmoticon();
        // The store holds 21 chat rows across all bargains before this, so 22 means the send
        // reached the server. The hidden sending marker means the screen has its answer too.
        AppTestRunner.waitFor(() -> lastRow().findViewById(R.id.ic_send_emoticon_sending).getVisibility() != View.VISIBLE
                && StubServer.store().table("bargain_chats").size() == 22);
        // Index 21 is the row just appended.
        Map<String, Object> sent = StubServer.store().table("bargain_chats").get(21);
        assertEquals("2", sent.get("bargain_id"));
        assertEquals(no, sent.get("expression_no"));
        // sales_id 1 is the user logged in by setUp.
        assertEquals("1", sent.get("sales_id"));
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.bargain_chat_item_emoticon_layout).getVisibility());
        // After sending, the emoticon is cached under its id.
        assertTrue(chat.getEmoticonCacheHelper().hasCache(no));
    }

    @Test
    public void aMessageTheServerRefusesIsMarkedAndCanBeSentAgain() throws Exception {
        open("2");
        chat.findViewById(R.id.chat_list_emoticon_image).performClick();
        ShadowLooper.idleMainLooper();
        // Status 3 on the bargain makes the stub server refuse new messages for it.
        StubServer.store().byId("bargains", "2").put("status", 3L);
        sendFirstEmoticon();
        AppTestRunner.waitFor(() -> "议价已结束，不能再发送消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.ic_send_emoticon_failed).getVisibility());
        // Bargain 2 still has only its two original rows.
        assertEquals(2, StubServer.store().table("bargain_chats").stream().filter(c -> "2".equals(c.get("bargain_id"))).count());

        // Setting status back to 1 lets the retry go through.
        StubServer.store().byId("bargains", "2").put("status", 1L);
        // Tapping the failed message's emoticon sends it again.
        lastRow().findViewById(R.id.bargain_chat_item_emoticon_layout).performClick();
        AppTestRunner.waitFor(() -> StubServer.store().table("bargain_chats").size() == 22);
    }

    @Test
    public void theRedPacketIsGrabbedOnceAndTheBonusPaidOnceTransacted() throws Exception {
        open("1");
        click(6, R.id.bargain_chat_item_packet_layout);
        // Row 6 is the red packet. Its dialog appears only after the server has paid it.
        View grabbed = dialog("grab_packet_dialog");
        assertEquals("恭喜您抢到8.88元红包，已存入您的账户余额", text(grabbed, R.id.dialog_message_text));
        // The 8.88 is added to the stub balance, giving 1008.88, stored as a string.
        assertEquals("1008.88", StubServer.store().byId("users", "1").get("balance"));
        grabbed.findViewById(R.id.dialog_positive_text).performClick();
        // A second grab is refused with a toast.
        click(6, R.id.bargain_chat_item_packet_layout);
        AppTestRunner.waitFor(() -> "您已经抢过这个红包了".equals(ShadowToast.getTextOfLatestToast()));

        click(7, R.id.bargain_chat_item_packet_layout);
        // Row 7 is the reward packet, which is refused while the bargain has not reached a deal.
        AppTestRunner.waitFor(() -> "成交后即可领取悬赏奖金".equals(ShadowToast.getTextOfLatestToast()));
        // Status 2 is the transacted state this packet waits for.
        StubServer.store().byId("bargains", "1").put("status", 2L);
        click(7, R.id.bargain_chat_item_packet_layout);
        View bonus = dialog("packet_dialog");
        assertEquals("恭喜您获得50元抢单悬赏，已存入您的账户", text(bonus, R.id.dialog_message_text));
        // The 50 reward is added to the stub bonus of 120.00, giving 170.00.
        assertEquals("170.00", StubServer.store().byId("users", "1").get("bonus"));
        bonus.findViewById(R.id.dialog_positive_text).performClick();
        // The dialog's button leads to the account page.
        started(AccountActivity.class);
    }

    @Test
    public void theRowsAndButtonsOpenTheirPages() throws Exception {
        open("1");
        click(4, R.id.bargain_chat_item_content_layout);
        // Row 4, the consultant's own solution, opens its detail with the owner, demand and
        // solution ids.
        Intent detail = started(BargainSolutionDetailActivity.class);
        assertEquals("1", detail.getStringExtra("owner"));
        assertEquals("11", detail.getStringExtra("demand_id"));
        assertEquals("21", detail.getStringExtra("solution_id"));
        click(0, R.id.bargain_chat_item_content_layout);
        // Row 0, the buyer's card, opens the survey page in a web view.
        assertTrue(started(HomeWebView.class).getStringExtra("url").endsWith("/bargain-wenjuan/1"));
        chat.findViewById(R.id.chat_list_reward_image).performClick();
        assertEquals("抢单赢悬赏", started(HomeWebView.class).getStringExtra("title"));
        // For bargain 1, the main button resubmits a solution for the same demand.
        chat.findViewById(R.id.chat_list_positive_text).performClick();
        Intent add = started(BidSolutionAddActivity.class);
        assertEquals("1", add.getStringExtra("id"));
        assertEquals("11", add.getStringExtra("demand_id"));

        open("2");
        // Bargain 2's main button offers the deal instead.
        assertEquals("成交", ((TextView) chat.findViewById(R.id.chat_list_positive_text)).getText().toString());
        chat.findViewById(R.id.chat_list_positive_text).performClick();
        dialog("confirm_dialog").findViewById(R.id.dialog_confirm_text).performClick();
        // With verify_status left as the stub has it, confirming the deal leads to deposit payment
        // at the customer's price.
        Intent pay = started(PayDepositMoneyActivity.class);
        assertEquals("150000", pay.getStringExtra("price"));
        assertEquals("12", pay.getStringExtra("demand_id"));

        open("3");
        // Bargain 3 is transacted, and its row 2 shows the solution card with model, city, price
        // and payment.
        assertTrue(texts(row(2)), texts(row(2)).contains("周先生|朗逸 朗逸 1.4T 自动豪华版|上牌城市：北京|成交价：141000元|全款、查看详情》|王销售"));
        assertTrue(texts(row(3)), texts(row(3)).contains("成交价：141000元"));
        click(3, R.id.bargain_chat_item_content_layout);
        assertEquals("3", started(BargainSolutionTransactedActivity.class).getStringExtra("bargain_id"));
        // Opening the transacted page also finishes the chat.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theBuyerTheOtherConsultantAndOneselfHaveCards() throws Exception {
        open("1");
        click(0, R.id.bargain_chat_item_buyer_layout);
        // Robolectric only records the start, so each card's intent is handed to a new screen
        // built here.
        BargainBuyerActivity buyer = Robolectric.buildActivity(BargainBuyerActivity.class, started(BargainBuyerActivity.class)).setup().get();
        AppTestRunner.waitFor(() -> buyer.findViewById(R.id.bargain_buyer_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("陈先生", text(buyer.getWindow().getDecorView(), R.id.bargain_buyer_name_text));
        // The buyer's phone stays hidden until a deal, and the card's button is disabled.
        assertEquals("手机号（成交可见）", text(buyer.getWindow().getDecorView(), R.id.bargain_buyer_phone_text));
        assertEquals(View.VISIBLE, buyer.findViewById(R.id.bargain_buyer_survey_layout).getVisibility());
        assertFalse(buyer.findViewById(R.id.bargain_buyer_button_text).isEnabled());

        // Row 3 is another consultant's message, and its card shows that consultant's code.
        click(3, R.id.bargain_chat_item_buyer_layout);
        BargainSellerActivity other = Robolectric.buildActivity(BargainSellerActivity.class, started(BargainSellerActivity.class)).setup().get();
        AppTestRunner.waitFor(() -> other.findViewById(R.id.bargain_seller_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("销售代号：A0002", text(other.getWindow().getDecorView(), R.id.bargain_seller_code_text));

        // Row 4 is one's own message, opened from the seller layout, and shows one's own code and
        // store.
        click(4, R.id.bargain_chat_item_seller_layout);
        BargainSellerActivity own = Robolectric.buildActivity(BargainSellerActivity.class, started(BargainSellerActivity.class)).setup().get();
        AppTestRunner.waitFor(() -> own.findViewById(R.id.bargain_seller_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("我的代号：A0001", text(own.getWindow().getDecorView(), R.id.bargain_seller_code_text));
        assertEquals("北京大众东方4S店", text(own.getWindow().getDecorView(), R.id.bargain_seller_store_text));
    }

    @Test
    public void theCustomersPriceIsAcceptedAndATakenSolutionIsPaid() throws Exception {
        // Setting verify_status to 1 makes the same deal button accept the price directly instead
        // of leading to deposit payment.
        StubServer.store().find("bargain_sales", "sales_id", "1").put("verify_status", 1L);
        open("2");
        chat.findViewById(R.id.chat_list_positive_text).performClick();
        dialog("confirm_dialog").findViewById(R.id.dialog_confirm_text).performClick();
        // Accepting finishes the chat, which opens the order result page with status 2.
        AppTestRunner.waitFor(() -> chat.isFinishing());
        assertEquals(2, started(BidOrderResultActivity.class).getIntExtra("status", 0));
        assertEquals("150000", StubServer.store().byId("bargains", "2").get("transacted_price"));
        // The deal is also appended as a chat message of type 9, at index 21 after the store's 21
        // rows.
        Map<String, Object> transacted = StubServer.store().table("bargain_chats").get(21);
        assertEquals("2", transacted.get("bargain_id"));
        assertEquals(9L, transacted.get("type"));

        // Pointing bargain 1 at solution 21 changes the button's text and makes it open that
        // solution's detail.
        StubServer.store().byId("bargains", "1").put("bargain_solution_id", "21");
        open("1");
        assertEquals("客户已接受方案，去支付", ((TextView) chat.findViewById(R.id.chat_list_positive_text)).getText().toString());
        chat.findViewById(R.id.chat_list_positive_text).performClick();
        assertEquals("21", started(BargainSolutionDetailActivity.class).getStringExtra("solution_id"));
    }

    @Test
    public void aSolutionTheBuyerAcceptedIsPaidFromTheChatAndTheBargainTransacted() throws Exception {
        // Bargain 7 has a solution the buyer accepted. Each step from here on is started for a
        // result.
        open("7");
        chat.findViewById(R.id.chat_list_positive_text).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(chat).getNextStartedActivityForResult();
        BargainSolutionDetailActivity detail = Robolectric.buildActivity(BargainSolutionDetailActivity.class, toDetail.intent).setup().get();
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.solution_detail_content_layout).isShown());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.solution_detail_alert_layout).getVisibility());
        // The countdown is running rather than showing zero.
        assertFalse("00:00:00".equals(text(detail.getWindow().getDecorView(), R.id.solution_detail_prompt_chronometer)));
        detail.findViewById(R.id.solution_detail_button_simple_text).performClick();
        ShadowActivity.IntentForResult toPay = shadowOf(detail).getNextStartedActivityForResult();
        PayDepositMoneyActivity pay = Robolectric.buildActivity(PayDepositMoneyActivity.class, toPay.intent).setup().get();
        AppTestRunner.waitFor(() -> pay.findViewById(R.id.pay_deposit_content_layout).isShown());
        // The deposit equals the accepted solution's price, 113000.
        assertEquals("113000", text(pay.getWindow().getDecorView(), R.id.pay_deposit_price_text));
        pay.findViewById(R.id.pay_deposit_pay_text).performClick();
        AppTestRunner.waitFor(pay::isFinishing);

        // Screens built separately get no results from each other, so each result is passed back
        // by hand, innermost first, as a back stack would return them.
        shadowOf(detail).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), null);
        AppTestRunner.waitFor(detail::isFinishing);
        // The payment result makes the detail finish and records the price as transacted on the
        // bargain.
        assertEquals("113000", StubServer.store().byId("bargains", "7").get("transacted_price"));
        shadowOf(chat).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), null);
        // The chat finishes once the detail reports back.
        assertTrue(chat.isFinishing());
    }
}
