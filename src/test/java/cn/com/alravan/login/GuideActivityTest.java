/*
 * Checks where the last guide page's enter button leads: to LoginActivity when no one has logged
 * in, and to HomeActivity once a login has been saved. The second test logs in through the real
 * LoginActivity before building a fresh guide.
 */
package cn.com.alravan.login;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GuideActivityTest {

    /**
     * Builds a new guide each call and jumps straight to the last page, with smooth scrolling off
     * so the page change is immediate. It then clicks enter and returns the class name of the
     * activity that was started.
     */
    private String lastPageLeadsTo() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.comeinBtn).performClick();
        return shadowOf(guide).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutLoginTheLastPageLeadsToLogin() {
        assertEquals(LoginActivity.class.getName(), lastPageLeadsTo());
    }

    @Test
    public void aSavedLoginGoesStraightHome() throws Exception {
        // The store is reset, then a real login runs; waiting for the login screen to finish
        // ensures the login is saved before the guide reads it.
        StubServer.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.psw)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        AppTestRunner.waitFor(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), lastPageLeadsTo());
    }
}
