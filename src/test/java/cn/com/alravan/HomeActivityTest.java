/*
 * Drives HomeActivity under AppTestRunner, logged in as seed user 1 against the stub server. The
 * first test starts on the tab given by the index extra and then switches tabs through the tab
 * bar. The second checks that the settings menu item shows only on the fifth tab, and that result
 * code 9 from the started screen finishes home. The third makes the session's token no longer the
 * latest and expects exactly one CustomDialog, whose confirm starts login in a fresh task and ends
 * the session.
 */
package cn.com.alravan;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

import cn.com.alravan.askprice.AskPriceTodayFragment;
import cn.com.alravan.customer.HomeCustomerMainFragment;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.more.SetupActivity;
import cn.com.alravan.util.http.GsonRequest;
import cn.com.alravan.widget.dialog.CustomDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    @Test
    public void thePushIndexOpensItsTabAndTheTabBarSwitches() {
        // Logs in before the activity is built, so setup runs as a signed-in user.
        AppTestRunner.logIn("1");
        // Index 3 selects the fourth tab, which the assertions expect to hold
        // AskPriceTodayFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.getmFragmentTabPager().getViewPager();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, home.getIndex());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AskPriceTodayFragment));

        // A one-element array lets the lambda record the index it receives; -1 shows it was never
        // called.
        final int[] selected = {-1};
        home.setOnPageSelectedListener(index -> selected[0] = index);
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, home.getIndex());
        assertEquals(0, selected[0]);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeCustomerMainFragment));
    }

    @Test
    public void theMineTabsMenuOpensSettingsAndAForcedUpdatesExitClosesHome() {
        AppTestRunner.logIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The settings item starts hidden and becomes visible only after the fifth child, tab 4,
        // is clicked.
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.setupItem).isVisible());
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(4).performClick(); // 第一次进入“我的”
        ShadowLooper.idleMainLooper();
        MenuItem setup = shadowOf(home).getOptionsMenu().findItem(R.id.setupItem);
        assertTrue(setup.isVisible());
        shadowOf(home).clickMenuItem(R.id.setupItem);
        // Kept so that receiveResult below answers this exact request.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());

        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Switching to tab 1 hides the item again.
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.setupItem).isVisible());

        // Result code 9 with no data must finish home.
        shadowOf(home).receiveResult(started, 9, null); // 强制升级时选了退出
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLoginOnAnotherPhoneEndsThisSessionWithOneDialog() throws Exception {
        AppTestRunner.logIn("1");
        // The newer token makes the one set by logIn no longer the latest, before home sends any
        // request.
        String newest = StubServer.store().issueToken("1"); // the same account signs in on another phone
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // waitFor idles the main looper, so responses posted back from Volley's threads get
        // handled.
        AppTestRunner.waitFor(() -> !customDialogs().isEmpty());
        // Keeps idling for 1.5 s so that every request failing the same way has answered before
        // the dialogs are counted.
        long end = System.currentTimeMillis() + 1500; // let the tab's other requests fail too
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<CustomDialog> dialogs = customDialogs();
        // Only one dialog may appear, even though several requests fail.
        assertEquals(1, dialogs.size());
        assertEquals("您的帐号在其他手机登录，如非本人操作请重新登录并修改密码",
                ((TextView) dialogs.get(0).findViewById(android.R.id.message)).getText().toString());

        // button1 is the id of the positive button.
        dialogs.get(0).findViewById(android.R.id.button1).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so login starts in a fresh task
        // without the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(GlobalVariable.getInstance().isLogin());
        // The other phone's token stays valid; only this session ends.
        assertTrue(StubServer.store().isLatestToken(newest));
        // Cleared by hand because no login follows in this test; left set, this static flag would
        // carry into later tests in the same JVM.
        GsonRequest.isShowingSSOAlert = false; // as the next login does
    }

    private static List<CustomDialog> customDialogs() {
        // Keeps only CustomDialog instances from Robolectric's record of shown dialogs, so other
        // dialogs don't change the count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog)
                .map(d -> (CustomDialog) d).collect(Collectors.toList());
    }
}
