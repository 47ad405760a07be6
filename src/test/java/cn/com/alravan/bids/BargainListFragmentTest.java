package cn.com.alravan.bids;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class BargainListFragmentTest {

    private HomeActivity home;
    private BargainListFragment tab;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    private void openTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 1);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        tab = (BargainListFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BargainListFragment).findFirst().get();
        list = (ListView) tab.getView().findViewById(R.id.bargain_list_listview);
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() > 2);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsTheConsultantsOpenBargains() throws Exception {
        openTab();
        assertEquals(5, list.getAdapter().getCount()); // header, 3 bargains, footer
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("郑**", text(first, R.id.bidlist_item_name_text));
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("陈**", text(second, R.id.bidlist_item_name_text));
        assertEquals("110000元", text(second, R.id.bidlist_item_offerprice_text));
    }
}
