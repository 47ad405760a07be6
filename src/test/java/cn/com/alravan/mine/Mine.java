package cn.com.alravan.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.widget.CustomProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the mine tab's tests: the tab as the app shows it, texts and the app's dialogs. */
public final class Mine {

    private Mine() {
    }

    /** Logs seed user 1 in and opens Home on the mine tab; waits for the overview. */
    public static HomeActivity openTab() throws Exception {
        return tab().get();
    }

    /** openTab's Home with its controller, to take it through its lifecycle. */
    public static ActivityController<HomeActivity> tab() throws Exception {
        AppTestRunner.logIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 4);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AppTestRunner.waitFor(() -> "王销售".equals(text(home.get(), R.id.nameTv)));
        return home;
    }

    /** Clicks the entry and returns the screen it starts, built with that intent. */
    public static <T extends Activity> T start(Activity from, View entry, Class<T> screen) {
        entry.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for a showing dialog of the app's own (not the progress dialog) and returns it. */
    public static Dialog dialog() throws Exception {
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's message text. */
    public static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** Taps the dialog's positive button. */
    public static void confirm(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
    }
}
