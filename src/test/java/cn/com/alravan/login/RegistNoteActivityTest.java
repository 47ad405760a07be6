/*
 * Checks that an apply_notice extra given to LoginActivity is carried to RegistNoteActivity
 * through the register button. The note screen shows it, and confirming opens the application form
 * and finishes the note.
 */
package cn.com.alravan.login;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RegistNoteActivityTest {

    @Test
    public void applyFromLoginShowsTheNoticeAndLeadsToTheForm() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("apply_notice", "仅限在职销售顾问申请");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(R.id.reg_btn).performClick();
        // The started intent is used unchanged to build the note screen, so the notice must travel
        // in it.
        Intent toNote = shadowOf(login).getNextStartedActivity();

        RegistNoteActivity note = Robolectric.buildActivity(RegistNoteActivity.class, toNote).setup().get();
        assertEquals("仅限在职销售顾问申请", ((TextView) note.findViewById(R.id.note_text)).getText().toString());
        note.findViewById(R.id.confirm_btn).performClick();
        assertEquals(RegistUserInfoActivity.class.getName(),
                shadowOf(note).getNextStartedActivity().getComponent().getClassName());
        assertTrue(note.isFinishing());
    }
}
