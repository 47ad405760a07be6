/*
 * Submits the deposit application for order 42. Once the price area appears, the confirm button is
 * first pressed with nothing filled in to trigger the check. Then a model is picked in the spinner
 * and a price typed, and the test checks the record the stub server stores and the order's new
 * status.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.widget.dialog.CustomDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class ApplyDepositActivityTest {

    @Test
    public void theTakenCarIsSentWithThePickedModelAndPrice() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        ApplyDepositActivity form = Robolectric.buildActivity(ApplyDepositActivity.class, new Intent().putExtra("order_id", "42")).setup().get();
        // The price area shows only after the screen's own data has arrived, so the test waits for
        // it before touching it.
        AppTestRunner.waitFor(() -> form.findViewById(R.id.modify_deal_price_view).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.deal_price_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("填写完整的提车信息", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.deal_model)).setSelection(1);
        // Idles so that the spinner's selection callback runs before the price is typed and sent.
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.deal_price_edit)).setText("13.8");
        form.findViewById(R.id.deal_price_confirm).performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Map<String, Object> a = StubServer.store().find("compensations", "order_id", "42");
        assertEquals("1", a.get("transacted"));
        // In the stub data, spinner position 1 maps to model 112.
        assertEquals("112", a.get("model_id"));
        // The price is stored exactly as typed, as the string 13.8.
        assertEquals("13.8", a.get("price"));
        assertEquals("定金申请审核中", StubServer.store().byId("bid_orders", "42").get("status_desc"));
    }
}
