package cn.com.alravan;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.askprice.AskPriceTodayFragment;
import cn.com.alravan.customer.HomeCustomerMainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    @Test
    public void thePushIndexOpensItsTabAndTheTabBarSwitches() {
        AppTestRunner.logIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.getmFragmentTabPager().getViewPager();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, home.getIndex());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AskPriceTodayFragment));

        final int[] selected = {-1};
        home.setOnPageSelectedListener(index -> selected[0] = index);
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, home.getIndex());
        assertEquals(0, selected[0]);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeCustomerMainFragment));
    }
}
