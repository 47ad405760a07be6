/*
 * Drives TransactionConfirmationActivity in Robolectric against the StubServer backend and checks
 * both the screen and the special_orders records it changes. Each test opens the screen with a
 * scanned voucher in the "voucher" extra, through open or sweep. sweep also waits for the buyer's
 * name to appear, so the order details are loaded before the test taps anything. The buyer's side
 * is played by writing the order's state straight into the store, and the tests expect the screen
 * to pick up that change with no further action from them.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.mine.Mine;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TransactionConfirmationActivityTest {

    @Before
    public void setUp() {
        // The reset comes before the login, so user "1" is logged in against the reset server
        // state.
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** The screen as the scan starts it, for the voucher read. */
    private static TransactionConfirmationActivity open(String voucher) {
        // setup() takes the activity through create, start and resume, so any loading it starts on
        // create has already begun when this returns.
        return Robolectric.buildActivity(TransactionConfirmationActivity.class, new Intent().putExtra("voucher", voucher)).setup().get();
    }

    private static TransactionConfirmationActivity sweep(String voucher) throws Exception {
        TransactionConfirmationActivity confirm = open(voucher);
        // The buyer's name appears only once the voucher's order has loaded, so later steps can
        // rely on the car and price fields being filled.
        AppTestRunner.waitFor(() -> "张先生".equals(Mine.text(confirm, R.id.tv_userName)));
        return confirm;
    }

    private static Map<String, Object> order(String id) {
        return StubServer.store().byId("special_orders", id);
    }

    @Test
    public void theConfirmedPriceWaitsForTheBuyerAndThenSucceeds() throws Exception {
        TransactionConfirmationActivity confirm = sweep("SC20240615001");
        assertEquals("2,000.00元", Mine.text(confirm, R.id.tv_money));
        assertEquals("朗逸 1.5L 自动舒适版", Mine.text(confirm, R.id.tv_modelName));
        // Confirming the offered car asks for the deal price in a dialog, which Mine.dialog() then
        // returns.
        confirm.findViewById(R.id.tv_confirmModel).performClick();
        Dialog price = Mine.dialog();
        ((EditText) price.findViewById(R.id.et_inputPrice)).setText("30000");
        Mine.confirm(price);
        // 30000 is refused, so the dialog stays open and shows the tip inside its own window
        // rather than the activity's. That is why the text is read from the dialog's decor view.
        assertEquals("不得高于或低于该特价车标价的50%", Mine.text(price.getWindow().getDecorView(), R.id.tv_tips));
        ((EditText) price.findViewById(R.id.et_inputPrice)).setText("100000");
        Mine.confirm(price);
        // Once 100000 is accepted, order 1 moves to waiting and stores the price as a Long, so the
        // comparison below needs 100000L and not an int.
        AppTestRunner.waitFor(() -> "waiting".equals(order("1").get("state")));
        assertEquals(100000L, order("1").get("deal_price"));
        // iv_voucherWait exists only in the waiting layout, so a non-null lookup marks the switch
        // to it.
        AppTestRunner.waitFor(() -> confirm.findViewById(R.id.iv_voucherWait) != null);

        order("1").put("state", "done"); // the buyer agrees in the buyer's app
        // tv_content exists only after the screen has seen the done state, which the test wrote
        // without touching the UI.
        AppTestRunner.waitFor(() -> confirm.findViewById(R.id.tv_content) != null);
        assertEquals("2,000.00元订金将自动转账到您公司的账户", Mine.text(confirm, R.id.tv_content));
        confirm.findViewById(R.id.tv_showOrder).performClick();
        // tv_showOrder closes the confirmation screen.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void anotherCarGoesToTheBuyerWhoMayRefuseOrCancel() throws Exception {
        TransactionConfirmationActivity confirm = sweep("SC20240615001");
        confirm.findViewById(R.id.tv_chooseOtherModel).performClick();
        // Choosing another car starts ModifyOrderModelActivity for a result. The test builds that
        // activity from the very same intent, so it gets the same extras the app put there.
        IntentForResult toModify = shadowOf(confirm).getNextStartedActivityForResult();
        ModifyOrderModelActivity modify = Robolectric.buildActivity(ModifyOrderModelActivity.class, toModify.intent).setup().get();
        // The deal-price view becomes visible only after the modify screen's data has loaded, so
        // the spinner has its entries before one is selected.
        AppTestRunner.waitFor(() -> modify.findViewById(R.id.modify_deal_price_view).getVisibility() == View.VISIBLE);
        ((Spinner) modify.findViewById(R.id.deal_brand)).setSelection(1); // 丰田
        // Idling the main looper lets the spinner's selection callback run before the price is
        // typed.
        ShadowLooper.idleMainLooper();
        ((EditText) modify.findViewById(R.id.deal_price_edit)).setText("120000");
        modify.findViewById(R.id.deal_price_confirm).performClick();
        AppTestRunner.waitFor(modify::isFinishing);
        // Brand index 1 with the price 120000 leaves model 211 on order 1, and origin false.
        assertEquals("211", order("1").get("deal_model_id"));
        assertEquals(false, order("1").get("origin"));

        // The two activities were built separately, so the modify screen's result is handed to the
        // confirmation screen by hand.
        shadowOf(confirm).receiveResult(toModify.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        order("1").put("state", "refused");
        AppTestRunner.waitFor(() -> confirm.findViewById(R.id.tv_carName) != null);
        // After the refusal the screen shows the changed car. The 120000 typed earlier comes back
        // formatted as 120,000.00.
        assertEquals("卡罗拉卡罗拉 1.2T 自动先锋版", Mine.text(confirm, R.id.tv_carName));
        assertEquals("提车价：120,000.00元", Mine.text(confirm, R.id.tv_carPrice));

        order("1").put("state", "cancelled"); // and then gives up
        // tv_errorChooseModel belongs to the refusal layout and lets the seller pick a car again.
        confirm.findViewById(R.id.tv_errorChooseModel).performClick();
        IntentForResult again = shadowOf(confirm).getNextStartedActivityForResult();
        ModifyOrderModelActivity retry = Robolectric.buildActivity(ModifyOrderModelActivity.class, again.intent).setup().get();
        AppTestRunner.waitFor(() -> retry.findViewById(R.id.modify_deal_price_view).getVisibility() == View.VISIBLE);
        ((EditText) retry.findViewById(R.id.deal_price_edit)).setText("100000");
        retry.findViewById(R.id.deal_price_confirm).performClick();
        // The order was cancelled before this second change, so confirming it brings up a message
        // dialog instead of returning quietly.
        AppTestRunner.waitFor(() -> "客户已取消交易，请重新扫描支付凭证。".equals(Mine.message(Mine.dialog())));
        Mine.confirm(Mine.dialog());
        shadowOf(confirm).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(retry).getResultIntent());
        assertTrue(retry.isFinishing());
        // Confirming that dialog and delivering the result finishes both the modify screen and the
        // confirmation screen.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void anUnknownOrFinishedVoucherIsNotConfirmed() throws Exception {
        TransactionConfirmationActivity unknown = open("SC-NOT-ISSUED");
        AppTestRunner.waitFor(() -> "无效的支付凭证，请重新扫描".equals(ShadowToast.getTextOfLatestToast()));
        // For a voucher the server never issued, the toast is shown and the root layout stays
        // GONE, so no order details are offered.
        assertEquals(View.GONE, unknown.findViewById(R.id.ll_rootLayout).getVisibility());

        TransactionConfirmationActivity cancelled = open("SC20240610003");
        // A voucher whose order was cancelled still loads, but the screen shows the failure
        // reason.
        AppTestRunner.waitFor(() -> "客户已取消交易".equals(Mine.text(cancelled, R.id.tv_failedReason)));
    }
}
