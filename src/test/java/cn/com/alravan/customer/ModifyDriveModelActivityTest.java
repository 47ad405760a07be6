/*
 * Drives the customer-detail timeline into the screen that records a test-drive model, then checks
 * the stub server's feed record and the timeline row. Each test opens CustomerDetailActivity for
 * buyer 104 and clicks the button on timeline row 1. It builds ModifyDriveModelActivity from the
 * intent the detail screen started. It confirms there and reads feed 1005 in StubServer's store.
 * The first test also hands the result back to the detail screen and re-reads row 1, so the row is
 * checked after onActivityResult has run.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ModifyDriveModelActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so both tests start from the state the Customers.login helper
        // leaves behind.
        Customers.login();
    }

    @Test
    public void theChosenModelIsSavedAndShownInTheDriveRow() throws Exception {
        Intent open = new Intent().putExtra("buyer_id", "104").putExtra("isShowFollowDialog", false);
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
        ListView timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        // Waits on the timeline before any row is read; row 1 is the row that carries the
        // modify_drive_model button.
        Customers.waitForRows(timeline, 0);
        assertEquals("记录试驾车型", Customers.text(Customers.row(timeline, 1), R.id.modify_drive_model));
        Customers.row(timeline, 1).findViewById(R.id.modify_drive_model).performClick();
        // This captured intent is used twice: to build the modify screen and, later, to deliver
        // its result back as the answer to this same request.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();

        ModifyDriveModelActivity modify = Robolectric.buildActivity(ModifyDriveModelActivity.class, started.intent).setup().get();
        // The form is not touched until its view is visible, so the spinners are read only after
        // the screen has shown them.
        AppTestRunner.waitFor(() -> modify.findViewById(R.id.modify_drive_model_view).getVisibility() == View.VISIBLE);
        ((Spinner) modify.findViewById(R.id.drive_brand)).setSelection(1);
        // Lets work queued by the brand change run before confirming; without it, confirm could
        // act on the spinners as they were before the change.
        Customers.idle();
        modify.findViewById(R.id.drive_model_confirm).performClick();
        AppTestRunner.waitFor(modify::isFinishing);
        // Reads the store directly, which checks what the confirm actually sent rather than what
        // the screen displays.
        Map<?, ?> block = (Map<?, ?>) StubServer.store().byId("feeds", "1005").get("block");
        assertEquals("211", block.get("model_id"));

        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        View row = Customers.row(timeline, 1);
        assertEquals("卡罗拉", Customers.text(row, R.id.drive_series_name));
        assertEquals("卡罗拉 1.2T 自动先锋版", Customers.text(row, R.id.drive_model_name));
        // This test never sets drive_date in the store, so the row is expected to show today's
        // date, formatted yyyy-MM-dd.
        assertEquals("试驾日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Customers.text(row, R.id.drive_date));
        assertEquals("修改试驾车型", Customers.text(row, R.id.modify_drive_model));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reopeningShowsAndKeepsTheRecordedModel() throws Exception {
        // The store is changed before the detail screen opens, so the timeline and the modify
        // screen load a record already carrying model 121 and a date.
        Map<String, Object> block = (Map<String, Object>) StubServer.store().byId("feeds", "1005").get("block");
        block.put("model_id", "121");
        block.put("drive_date", "2024-06-12");
        Intent open = new Intent().putExtra("buyer_id", "104").putExtra("isShowFollowDialog", false);
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
        ListView timeline = (ListView) detail.findViewById(R.id.customer_detail_list);
        Customers.waitForRows(timeline, 0);
        Customers.row(timeline, 1).findViewById(R.id.modify_drive_model).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        ModifyDriveModelActivity modify = Robolectric.buildActivity(ModifyDriveModelActivity.class, started.intent).setup().get();
        AppTestRunner.waitFor(() -> modify.findViewById(R.id.modify_drive_model_view).getVisibility() == View.VISIBLE);
        Customers.idle();
        // The model spinner opens preselected on the recorded model, not on its first entry.
        assertEquals("速腾 1.4T 自动时尚版", ((Spinner) modify.findViewById(R.id.drive_model)).getSelectedItem());
        modify.findViewById(R.id.drive_model_confirm).performClick();
        AppTestRunner.waitFor(modify::isFinishing);
        // Confirming without changing anything leaves the stored model_id as it was.
        assertEquals("121", block.get("model_id"));
    }
}
