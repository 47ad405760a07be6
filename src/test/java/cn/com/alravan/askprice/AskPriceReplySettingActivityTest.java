/*
 * Tests the two screens reached after a reply, each built directly with Robolectric after
 * StubServer is reset and user 1 is logged in. The setting screen's no-prompt choice must be saved
 * on the stub before the screen finishes, and its auto-reply choice opens the series list. The
 * success screen shows the title and content it is given and also leads to the series list.
 */
package cn.com.alravan.askprice;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.mine.ReplySeriesListActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the detail leads to after a reply: the reply setting and the setting's success. */
@RunWith(AppTestRunner.class)
public class AskPriceReplySettingActivityTest {

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    @Test
    public void noPromptIsSavedAndClosesTheScreen() throws Exception {
        AskPriceReplySettingActivity setting = Robolectric.buildActivity(AskPriceReplySettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_noprompt_text).performClick();
        // Finishing comes only after the server call, so waiting for it guarantees the stub user
        // row is already updated.
        AppTestRunner.waitFor(setting::isFinishing);
        assertEquals(1, StubServer.store().byId("users", "1").get("reply_no_prompt"));
    }

    @Test
    public void autoReplyOpensTheSeriesList() {
        AskPriceReplySettingActivity setting = Robolectric.buildActivity(AskPriceReplySettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_autoreply_text).performClick();
        assertEquals(ReplySeriesListActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSuccessScreenShowsTheSavedReplyAndLeadsOn() {
        // With isAutoReply false the screen shows the auto-quote title, echoes the given content
        // and still shows the setting layout.
        Intent intent = new Intent().putExtra("isAutoReply", false).putExtra("content", "已为朗逸 1.5L 自动舒适版设置自动报价");
        AskPriceReplySettingSuccessActivity success = Robolectric.buildActivity(AskPriceReplySettingSuccessActivity.class, intent).setup().get();
        assertEquals("自动报价设置成功", ((TextView) success.findViewById(R.id.setting_success_title_text)).getText().toString());
        assertEquals("已为朗逸 1.5L 自动舒适版设置自动报价", ((TextView) success.findViewById(R.id.setting_success_content_text)).getText().toString());
        assertEquals(View.VISIBLE, success.findViewById(R.id.setting_success_setting_layout).getVisibility());
        // The setting button closes the success screen and opens ReplySeriesListActivity.
        success.findViewById(R.id.setting_success_setting_text).performClick();
        assertTrue(success.isFinishing());
        assertEquals(ReplySeriesListActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }
}
