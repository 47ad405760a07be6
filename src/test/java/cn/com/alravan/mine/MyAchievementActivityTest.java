/*
 * Opens the achievement screen from the mine tab and checks the latest month's figures and
 * ranking. It then picks another month from the month dialog and checks that the screen reloads
 * with that month's count and only the header left in the list.
 */
package cn.com.alravan.mine;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MyAchievementActivityTest {

    @Test
    public void showsTheLatestMonthAndAnotherMonthOnRequest() throws Exception {
        StubServer.reset();
        HomeActivity home = Mine.openTab();
        // Mine.start checks that the started intent names MyAchievementActivity before it builds
        // that screen.
        MyAchievementActivity achievement = Mine.start(home, home.findViewById(R.id.achievement_layout), MyAchievementActivity.class);
        // The figures load asynchronously; the month label marks the point where they are in.
        AppTestRunner.waitFor(() -> "6月".equals(Mine.text(achievement, R.id.month)));
        assertEquals("42", Mine.text(achievement, R.id.ask_cnt));
        assertEquals("北京", Mine.text(achievement, R.id.rb1));
        ListView list = achievement.findViewById(R.id.listView);
        assertEquals("王销售", Mine.text(list.getAdapter().getView(2, null, list), R.id.name)); // header, brand, consultant

        achievement.findViewById(R.id.month_select_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 2024年5月
        AppTestRunner.waitFor(() -> "5月".equals(Mine.text(achievement, R.id.month)));
        assertEquals("30", Mine.text(achievement, R.id.ask_cnt));
        assertEquals(1, list.getAdapter().getCount()); // only the header
    }
}
