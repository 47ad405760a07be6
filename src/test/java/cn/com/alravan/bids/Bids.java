package cn.com.alravan.bids;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import cn.com.alravan.AppTestRunner;
import stubserver.StubServer;

/** What the bargain tests share: store records, texts, and the app's dialog fragments. */
final class Bids {

    private Bids() {
    }

    /** Resets the server and logs consultant 1 in. */
    static void login() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    static Map<String, Object> record(String table, String id) {
        return StubServer.store().byId(table, id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the dialog fragment shown under tag and returns its window's content. */
    static View dialog(FragmentManager fm, String tag) throws Exception {
        AppTestRunner.waitFor(() -> fm.findFragmentByTag(tag) != null
                && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }
}
