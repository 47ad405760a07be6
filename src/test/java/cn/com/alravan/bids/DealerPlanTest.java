/*
 * Opens the dealer plan screen and checks that it loads the fixed dealer-plan page into its web
 * view and sets its title to the dealer introduction text; the test needs no login or stub data.
 */
package cn.com.alravan.bids;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DealerPlanTest {

    @Test
    public void showsTheDealerPlanPage() {
        DealerPlan plan = Robolectric.buildActivity(DealerPlan.class).setup().get();
        assertEquals("http://api.carsales.example/topsales/reverse-bid/dealer-plan",
                shadowOf((WebView) plan.findViewById(R.id.wv_veiw)).getLastLoadedUrl());
        assertEquals("认证商家介绍", plan.getTitle().toString());
    }
}
