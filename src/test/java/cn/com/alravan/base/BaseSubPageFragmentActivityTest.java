/*
 * Checks that a sub page's request-waiting dialog acts as a count of requests in flight, with the
 * account page's own load as one of them. Holding the stub store's monitor keeps that answer back.
 * This lets a second show and dismiss pair run while the first request is still open, and the
 * dialog must outlive that pair. A second test lets the answer land while the page is paused and
 * checks that the dialog goes only on resume, with the count left at zero.
 */
package cn.com.alravan.base;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.mine.Mine;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared waiting dialog, counted over the requests in flight, on the account page's own request. */
@RunWith(AppTestRunner.class)
public class BaseSubPageFragmentActivityTest {

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /**
     * Idles the main looper first so that pending fragment transactions commit. The dialog counts
     * as showing while a fragment is registered under the page's TAG.
     */
    private static boolean waiting(BaseSubPageFragmentActivity page) {
        ShadowLooper.idleMainLooper();
        return page.getSupportFragmentManager().findFragmentByTag(BaseSubPageFragmentActivity.TAG) != null;
    }

    @Test
    public void theDialogStaysUntilTheLastRequestInFlightHasAnswered() throws Exception {
        AccountActivity account;
        synchronized (StubServer.store()) {   // the account's own request waits for the server
            account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            account.showRequestWaitingDialog();   // a second request, which answers first
            account.dismissRequestWaitingDialog();
            // The count is still one here, because the account's own request cannot be answered
            // until the block is left.
            assertTrue(waiting(account));
        }
        AccountActivity page = account;
        // Polls until the released answer closes the dialog.
        AppTestRunner.waitFor(() -> !waiting(page));
    }

    @Test
    public void aRequestAnsweredWhilePausedClosesTheDialogOnceOnReturn() throws Exception {
        ActivityController<AccountActivity> page;
        synchronized (StubServer.store()) {   // the server answers only after the page is paused
            page = Robolectric.buildActivity(AccountActivity.class).setup().pause();
        }
        AccountActivity account = page.get();
        // The bonus text proves the answer was handled while the page was paused, yet the dialog
        // fragment is still there.
        AppTestRunner.waitFor(() -> "120.00元".equals(Mine.text(account, R.id.account_bonus_text)));
        assertTrue(waiting(account));
        page.resume();
        assertFalse(waiting(account));
        // A fresh show and dismiss pair ends with no dialog, so the count stood at zero after the
        // return.
        account.showRequestWaitingDialog();
        account.dismissRequestWaitingDialog();
        assertFalse(waiting(account));
    }
}
