/*
 * Opens a clue detail by id with type CluePool against the reset stub server, logged in as account
 * "1". For clue "701" it waits for the main layout to turn visible, then checks the buyer,
 * location, series, model, guide price and demand grid. For clue "801" it waits for the 线索不存在
 * toast and checks that the main layout stays GONE.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class ClueDetailActivityTest {

    /**
     * Set by open; each test opens its own clue.
     */
    private ClueDetailActivity detail;

    @Before
    public void setUp() {
        StubServer.reset();
        AppTestRunner.logIn("1");
    }

    /** Opens the clue as the clue customer's timeline does (its CluePool entry). */
    private void open(String id) {
        Intent intent = new Intent().putExtra("id", id).putExtra("type", "CluePool");
        detail = Robolectric.buildActivity(ClueDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads from the detail field, so open must have run first.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void theClueShowsTheBuyerTheCarAndTheDemands() throws Exception {
        open("701");
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        assertEquals("吴先生", text(R.id.tv_userName));
        assertEquals("北京", text(R.id.tv_location));
        assertEquals("速腾", text(R.id.tv_seriesName));
        assertEquals("速腾 1.4T 自动时尚版", text(R.id.tv_modelName));
        assertEquals("指导价：15.99万", text(R.id.tv_carPrice));
        GridView demands = (GridView) detail.findViewById(R.id.gv_demand);
        // Four demand entries; getItem returns the label string itself, the second being 置换旧车.
        assertEquals(4, demands.getAdapter().getCount());
        assertEquals("置换旧车", demands.getAdapter().getItem(1));
    }

    @Test
    public void aClueOfAnotherConsultantIsRefused() throws Exception {
        open("801");
        // The refusal arrives after the load, so the test polls the toast text rather than the
        // layout.
        AppTestRunner.waitFor(() -> "线索不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.main_ll).getVisibility());
    }
}
