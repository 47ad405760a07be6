/*
 * Tests the follow-up remark screen for clue buyer 201, opened in setUp as the clue list would
 * open it. The first test picks a time through the chooser screen with
 * Customers.chooseFollowUpTime. It fills in the remark and the name, saves through menu item 1,
 * and checks the result code along with the feed and buyer records in the stub server. The second
 * test checks that saving without a time is refused and writes nothing.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CustomerRemarkActivityTest {

    private CustomerRemarkActivity remark;

    @Before
    public void setUp() {
        Customers.login();
        // as the clue list opens it after a clue was taken
        remark = Robolectric.buildActivity(CustomerRemarkActivity.class, new Intent().putExtra("buyer_id", "201")).setup().get();
    }

    @Test
    public void aFollowUpIsSavedWithItsTime() throws Exception {
        remark.findViewById(R.id.rl_timer).performClick();
        // The screen starts the time chooser for a result; the test drives it from that same
        // intent and passes its result back with receiveResult.
        ShadowActivity.IntentForResult chooser = shadowOf(remark).getNextStartedActivityForResult();
        shadowOf(remark).receiveResult(chooser.intent, Activity.RESULT_OK, Customers.chooseFollowUpTime(chooser.intent));
        // 23:30 is the time chooseFollowUpTime sets on the wheels.
        assertTrue(((TextView) remark.findViewById(R.id.tv_timer)).getText().toString().endsWith("23:30"));
        ((EditText) remark.findViewById(R.id.following_ramark_et)).setText("客户下周来店");
        ((EditText) remark.findViewById(R.id.following_customer_name_et)).setText("吴总");
        shadowOf(remark).clickMenuItem(1);
        // The screen finishes only after the server has answered, so the test waits for that.
        AppTestRunner.waitFor(remark::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        List<Map<String, Object>> feeds = StubServer.store().table("feeds");
        Map<?, ?> block = (Map<?, ?>) feeds.get(feeds.size() - 1).get("block");
        assertEquals("客户下周来店", block.get("defeat_reason"));
        assertTrue(block.get("date_text").toString().endsWith("23:30"));
        assertEquals("吴总", Customers.buyer("201").get("remark"));
        // The status the server stores after this follow-up.
        assertEquals(6L, Customers.buyer("201").get("action_status"));
    }

    @Test
    public void aFollowUpWithoutATimeIsNotSent() throws Exception {
        // The size is taken before the save so the comparison below shows no feed was added.
        int feeds = StubServer.store().table("feeds").size();
        shadowOf(remark).clickMenuItem(1);
        Customers.idle();
        assertEquals("请设置跟进时间", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());
        assertEquals(feeds, StubServer.store().table("feeds").size());
    }
}
