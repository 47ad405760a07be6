package cn.com.alravan.customer;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import stubserver.StubServer;

/** What the customer tests share: a logged-in consultant, the home screen, list rows. */
final class Customers {

    private Customers() {
    }

    /** Resets the server and logs consultant 1 in, as the login answer would. */
    static void login() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The list of the page of the tab with that type (1 customers, 2 clue customers). */
    static ListView page(HomeActivity home, int type) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeCustomerMainFragment) {
                for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
                    if (fragment.getArguments().getInt("type") == type) {
                        return (ListView) fragment.getView().findViewById(R.id.customer_main_list);
                    }
                }
            }
        }
        throw new AssertionError("no page of type " + type);
    }

    /** Waits until the list shows more than n rows (with a footer, n counts it). */
    static void waitForRows(ListView list, int n) throws Exception {
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > n);
    }

    /** The row at position as the list's adapter builds it (with its click listeners). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** All visible texts under the view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (View each : visible(view, new ArrayList<View>())) {
            if (each instanceof TextView) {
                out.append(((TextView) each).getText()).append('|');
            }
        }
        return out.toString();
    }

    /** The view and its visible descendants, in layout order. */
    private static List<View> visible(View view, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    visible(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /**
     * In the timer chooser started with that intent: turns to next month, picks a day in its third
     * week and 23:30, taps 完成 and answers the chooser's result.
     */
    static Intent chooseFollowUpTime(Intent chooserIntent) {
        CustomerFollowingRemarkTimerChooseActivity chooser = Robolectric
                .buildActivity(CustomerFollowingRemarkTimerChooseActivity.class, chooserIntent).setup().get();
        ViewPager months = (ViewPager) chooser.findViewById(R.id.monthViewPager);
        months.setCurrentItem(months.getAdapter().getCount() / 2 + 1);
        idle();
        ListView month = (ListView) months.findViewWithTag(months.getCurrentItem()).findViewById(R.id.listView1);
        month.getAdapter().getView(2, null, month).findViewById(R.id.textView4).performClick();
        chooser.findViewById(R.id.rl_timer).performClick();
        List<View> views = visible(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<View>());
        List<NumberPicker> wheels = new ArrayList<>();
        for (View view : views) {
            if (view instanceof NumberPicker) {
                wheels.add((NumberPicker) view);
            }
        }
        wheels.get(0).setValue(23);
        wheels.get(1).setValue(30);
        for (View view : views) {
            if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
        Shadows.shadowOf(chooser).clickMenuItem(1);
        return Shadows.shadowOf(chooser).getResultIntent();
    }

    /** A downward drag over the pull-to-refresh layout, as a finger pulls the list. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, layout.getHeight(), 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, layout.getHeight(), 0));
    }

    /** Sends the app's refresh broadcast (as a push or a closing detail screen does) and delivers it. */
    static void broadcast(boolean isNeedRefreshList) {
        Intent intent = new Intent("jpush_message_broadcast");
        if (isNeedRefreshList) {
            intent.putExtra("isNeedRefreshList", true);
        }
        GlobalVariable.getInstance().getLbm().sendBroadcast(intent);
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The content of the pop-up window shown last. */
    static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static Map<String, Object> buyer(String id) {
        return StubServer.store().byId("buyers", id);
    }
}
