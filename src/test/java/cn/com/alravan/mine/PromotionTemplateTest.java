/*
 * Drives the promotion template screens in Robolectric against the stub server and checks both the
 * views and the rows the stub store holds afterwards. The list activity is started with action 1.
 * The editor activity is built either from an intent the list started or from one made by hand.
 * setUp resets the store and logs in account "1" before every test, so the ids used here ("1",
 * "2", and "4" for the next added template) refer to the data StubServer.reset restores. The
 * editor helper types the text and presses save in one step, so each test only observes what
 * follows the save.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.beans.AskPriceDetailBean;
import stubserver.StubServer;

import static cn.com.alravan.mine.ReplyModelTest.row;
import static cn.com.alravan.mine.ReplyModelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotion templates: the managed list (action 1) and adding, changing, deleting and add-replies (action 2). */
@RunWith(AppTestRunner.class)
public class PromotionTemplateTest {

    /**
     * Set by openList and left null in tests that never open the list; rows is the list view
     * inside it.
     */
    private PromotionTemplateListActivity list;
    private ListView rows;

    /**
     * Runs before each test, so templates added or deleted by one test never carry into the next,
     * and all requests run as account "1".
     */
    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** Opens the list as MineFragment does (action 1) and waits for the rows. */
    private void openList(int count) throws Exception {
        // setup() carries the activity through onCreate to onResume, which starts the load; the
        // rows arrive later, so the count is polled rather than asserted at once.
        list = Robolectric.buildActivity(PromotionTemplateListActivity.class, new Intent().putExtra("action", 1)).setup().get();
        rows = list.findViewById(R.id.listView);
        AppTestRunner.waitFor(() -> rows.getCount() == count);
    }

    /**
     * Builds the editor from the given intent, types the content and clicks save without waiting;
     * each caller then waits on what it expects: finishing, a toast, or nothing.
     */
    private static AddOrUpdateTemplateActivity editor(Intent intent, String content) {
        AddOrUpdateTemplateActivity editor = Robolectric.buildActivity(AddOrUpdateTemplateActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.content)).setText(content);
        editor.findViewById(R.id.saveBtn).performClick();
        return editor;
    }

    /**
     * Reads the template text straight from the stub store, or null when the id is absent, so a
     * test can check a saved, changed or deleted template without the UI.
     */
    private static String content(String id) {
        Map<String, Object> t = StubServer.store().byId("templates", id);
        return t == null ? null : (String) t.get("content");
    }

    @Test
    public void aTemplateIsAddedThenChangedAndTheListReloads() throws Exception {
        openList(2);
        assertEquals("为了方便您轻松管理，最多只能添加5条优惠模板", text(list.getWindow().getDecorView(), R.id.tipTv));
        // The add button starts the editor; the captured intent is reused to build it, so the
        // editor gets exactly the extras the list sent.
        list.findViewById(R.id.addBtn).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        AddOrUpdateTemplateActivity add = editor(toAdd, "周末到店试驾即送加油卡一张。");
        // The editor finishes with RESULT_OK only after the save returns, and the new template
        // gets id "4" in the reset store.
        AppTestRunner.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("周末到店试驾即送加油卡一张。", content("4"));
        // Robolectric does not pass results between activities, so the result is handed to the
        // list by hand; the list then reloads and shows three rows.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, null);
        AppTestRunner.waitFor(() -> rows.getCount() == 3);

        // The edit button of row 0 starts the editor with action 1, and the saved text replaces
        // template "1".
        row(rows, 0).findViewById(R.id.editBtn).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(1, toEdit.getIntExtra("action", 0));
        AddOrUpdateTemplateActivity edit = editor(toEdit, "本店现车充足，购车即送全年保养。");
        AppTestRunner.waitFor(edit::isFinishing);
        assertEquals("本店现车充足，购车即送全年保养。", content("1"));
    }

    @Test
    public void anEmptyTemplateIsNotSaved() throws Exception {
        // Action 0 with empty text: the save button is disabled, no dialog appears, the editor
        // stays open and no template "4" is created.
        AddOrUpdateTemplateActivity add = editor(new Intent().putExtra("action", 0), "");
        assertFalse(add.findViewById(R.id.saveBtn).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(add.isFinishing());
        assertNull(content("4"));
    }

    @Test
    public void selectedTemplatesAreDeleted() throws Exception {
        openList(2);
        // A long press on row 0 starts the action mode; the activity keeps it in its private
        // mActionMode field, which is read by reflection.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ActionMode mode = ReflectionHelpers.getField(list, "mActionMode");
        // The mode title is checked after the click; the delete that follows removes template "1",
        // the one at row 0.
        rows.performItemClick(null, 0, 0);
        assertEquals("1", mode.getTitle().toString());
        list.onActionItemClicked(mode, new RoboMenuItem(R.id.action_delete));
        // button1 is the positive button of the confirmation dialog; after confirming, one row
        // remains and template "2" keeps its text.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppTestRunner.waitFor(() -> rows.getCount() == 1);
        assertNull(content("1"));
        assertEquals("贷款购车首付低至两成，另享置换补贴三千元。", content("2"));
    }

    @Test
    public void anAddReplyGoesToTheAskReplyAndBack() throws Exception {
        // Seeds an ask of sales id "1" with one reply, so that action 2 has a reply to attach the
        // add-reply to; its status starts at 2.
        Map<String, Object> ask = new LinkedHashMap<>();
        ask.put("id", "t12-ask");
        ask.put("sales_id", "1");
        ask.put("model_id", "111");
        ask.put("status", 2L); // the buyer has read the reply
        StubServer.store().table("asks").add(ask);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", "t12-1");
        reply.put("ask_id", "t12-ask");
        reply.put("type", "reply");
        reply.put("content", "朗逸最低价10.99万");
        StubServer.store().table("ask_replies").add(reply);

        // With action 2 and a reply_id, saving posts an add-reply to that reply's ask instead of
        // storing a template.
        AddOrUpdateTemplateActivity add = editor(new Intent().putExtra("action", 2).putExtra("reply_id", "t12-1"),
                "客户您好，本周到店再送一年保养。");
        AppTestRunner.waitFor(add::isFinishing);
        // The result intent carries the new reply as a serializable AddReply; its id is then
        // looked up in ask_replies to confirm type "add", the parent ask and the same content.
        AskPriceDetailBean.AddReply back = (AskPriceDetailBean.AddReply) shadowOf(add).getResultIntent().getSerializableExtra("add_reply");
        assertEquals("客户您好，本周到店再送一年保养。", back.getContent());
        Map<String, Object> added = StubServer.store().byId("ask_replies", back.getId());
        assertEquals("add", added.get("type"));
        assertEquals("t12-ask", added.get("ask_id"));
        assertEquals(back.getContent(), added.get("content"));
        // The test holds the same map the store keeps, so the server's change of status from 2 to
        // 3 shows here without a new lookup.
        assertEquals(3L, ask.get("status"));

        // A reply id the store lacks is refused with the 回复不存在 toast, and the editor stays open.
        AddOrUpdateTemplateActivity unknown = editor(new Intent().putExtra("action", 2).putExtra("reply_id", "t12-0"),
                "客户您好，本周到店再送一年保养。");
        AppTestRunner.waitFor(() -> "回复不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }
}
