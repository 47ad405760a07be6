/*
 * Finds the app's launcher activity by asking the package manager for MAIN/LAUNCHER activities in
 * the app's own package, starts it through Robolectric's full setup lifecycle, and lets queued
 * main-looper work run. It then walks the visible view tree into a text description, prints it,
 * and checks that the launcher is GuideActivity showing the first of three pager pages.
 */
package cn.com.alravan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.com.alravan.login.GuideActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity under Robolectric (the host here), with
 * the stub server running, and prints the screen it shows. Run alone it is the README's start command.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void launcherOpens() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is required, and get(0) below relies on it.
        assertEquals(1, launchers.size());
        // asSubclass throws ClassCastException if the manifest's entry is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup();
        Activity activity = controller.get();
        // Runs tasks posted to the main looper during setup before the view tree is read.
        ShadowLooper.idleMainLooper();

        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        // Starts from the decor view, so text in the window's decor is included along with the
        // content.
        describe(activity.getWindow().getDecorView(), "  ", screen);
        System.out.println(screen);

        assertEquals(GuideActivity.class, launcher);
        // Matches the line describe() writes for a pager, which numbers the current page from 1.
        assertTrue(screen.toString().contains("ViewPager: page 1 of 3"));
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not visible is skipped along with its whole subtree, so hidden or gone
        // parts add no lines.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            // Adds 1 so the first page prints as page 1; any visible pager must have a non-null
            // adapter here.
            out.append(indent).append("ViewPager: page ").append(pager.getCurrentItem() + 1).append(" of ")
                    .append(pager.getAdapter().getCount()).append('\n');
        }
        // Empty TextViews, including subclasses such as Button and EditText, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than nested.
                describe(group.getChildAt(i), indent, out);
            }
        }
    }
}
