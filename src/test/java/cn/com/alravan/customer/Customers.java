package cn.com.alravan.customer;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.beans.LoginBean;
import stubserver.StubServer;

/** What the customer tests share: a logged-in consultant, the home screen, list rows. */
final class Customers {

    private Customers() {
    }

    /** Resets the server and logs consultant 1 in, as the login answer would. */
    static void login() {
        StubServer.reset();
        String token = StubServer.store().issueToken("1");
        GlobalVariable.getInstance().setLoginData(new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"user\":{\"id\":\"1\",\"phone\":\"13800000001\"}}",
                LoginBean.LoginDataBean.class));
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The list of the page of the tab with that type (1 customers, 2 clue customers). */
    static ListView page(HomeActivity home, int type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeCustomerFragment && fragment.getArguments().getInt("type") == type) {
                return (ListView) fragment.getView().findViewById(R.id.customer_main_list);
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
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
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
        ShadowLooper.idleMainLooper();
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
