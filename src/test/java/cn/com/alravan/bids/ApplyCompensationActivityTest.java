/*
 * Fills in and submits the compensation application for order 42 against the stub server. Before
 * each test the store is reset, user 1 is logged in and the form is built again. One test checks
 * the stored application and the order's new status. The other walks the form's checks in order:
 * missing choices first, then a short reason, and last an application the server turns away
 * because the order already has one.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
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
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ApplyCompensationActivityTest {

    private ApplyCompensationActivity form;

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
        form = Robolectric.buildActivity(ApplyCompensationActivity.class, new Intent().putExtra("order_id", "42")).setup().get();
    }

    /**
     * Idles the main looper after the click so that any toast or posted work is in place before
     * the caller asserts.
     */
    private void commit(String reason) {
        ((EditText) form.findViewById(R.id.content)).setText(reason);
        form.findViewById(R.id.commitBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theApplicationIsRecordedOnTheOrder() throws Exception {
        form.findViewById(R.id.rb12).performClick();
        form.findViewById(R.id.rb21).performClick();
        commit("客户到店后改买了其他品牌的车型");
        // The server's answer arrives asynchronously, so this polls until the success dialog
        // appears.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Map<String, Object> a = StubServer.store().find("compensations", "order_id", "42");
        // The two radio choices clicked above are stored as these three fields.
        assertEquals("0", a.get("transacted"));
        assertEquals("0", a.get("contact"));
        assertEquals("1", a.get("godealer"));
        assertEquals("补偿金申请审核中", StubServer.store().byId("bid_orders", "42").get("status_desc"));
        // button1 is the dialog's positive button, and pressing it finishes the form.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void theFormChecksItsChoicesAndReasonAndTheServerTakesOneApplication() throws Exception {
        commit("客户到店后改买了其他品牌的车型");
        // No radio choice has been made yet, so the choice check fires before the reason is looked
        // at.
        assertEquals("填写完整的提车信息", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rb11).performClick();
        form.findViewById(R.id.rb22).performClick();
        commit("");
        assertEquals("请输入不少于10个汉字的原因", ShadowToast.getTextOfLatestToast());

        // Map.of gives an immutable map, so the row is copied into a HashMap the store can change
        // later. The row gives order 42 an existing application.
        StubServer.store().table("compensations").add(new java.util.HashMap<>(Map.of("id", "1", "order_id", "42")));
        commit("客户到店后改买了其他品牌的车型");
        AppTestRunner.waitFor(() -> "该订单已提交过申请，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // Still one row, so the refused application was not added.
        assertEquals(1, StubServer.store().table("compensations").size());
    }
}
