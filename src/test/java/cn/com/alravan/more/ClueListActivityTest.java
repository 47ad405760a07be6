/*
 * Runs the clue list as account "1" against the reset stub server. It waits for three rows, reads
 * the masked phone of row 1 and accepts that clue through its confirmation dialog. It then checks
 * the two activities started, in order: a dial of the full number, then the remark screen for the
 * buyer. Options item 0 opens the clue record list.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.customer.CustomerRemarkActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClueListActivityTest {

    @Test
    public void theOtherVersionListAcceptsAClueAndOpensTheHistory() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
        ClueListActivity clues = Robolectric.buildActivity(ClueListActivity.class).setup().get();
        ListView list = (ListView) clues.findViewById(R.id.clue_listview);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 3);
        // The list shows the phone masked; the full number appears only in the dial intent once
        // the clue is accepted.
        assertEquals("139****0802", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.clue_item_phone_text)).getText());

        list.getAdapter().getView(1, null, list).findViewById(R.id.clue_item_obtain_text).performClick();
        // Idling the main looper runs the dialog's fragment transaction, so findFragmentByTag can
        // return it.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) clues.getSupportFragmentManager().findFragmentByTag(ClueListActivity.TAG_NORMAL_DIALOG);
        dialog.getDialog().findViewById(R.id.clue_dialog_positive_text).performClick();
        // Accepting is asynchronous, so the poll waits for the first started activity before
        // reading the queue.
        AppTestRunner.waitFor(() -> shadowOf(clues).peekNextStartedActivity() != null);
        // Started activities are queued in order: first the tel: dial, then the remark screen,
        // whose buyer_id is 周女士 in the store.
        assertEquals("tel:13900000802", shadowOf(clues).getNextStartedActivity().getDataString());
        Intent remark = shadowOf(clues).getNextStartedActivity();
        assertEquals(CustomerRemarkActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals("周女士", StubServer.store().byId("buyers", remark.getStringExtra("buyer_id")).get("name"));

        shadowOf(clues).clickMenuItem(0);
        assertEquals(ClueRecordListActivity.class.getName(), shadowOf(clues).getNextStartedActivity().getComponent().getClassName());
    }
}
