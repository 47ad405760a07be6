/*
 * Opens the response record list for solution 21 and checks both sides of the exchange. The first
 * row shows the consultant's nickname and the message with price, stock and gifts, and the second
 * row shows the other party's nickname.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class ResponseRecordListActivityTest {

    @Before
    public void setUp() {
        Bids.login();
    }

    @Test
    public void aSolutionsResponseRecordShowsBothSides() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResponseRecordListActivity.class).putExtra("solution_id", "21");
        ResponseRecordListActivity records = Robolectric.buildActivity(ResponseRecordListActivity.class, intent).setup().get();
        ListView list = (ListView) records.findViewById(R.id.listView);
        // The list loads asynchronously. getView then builds each row against the adapter without
        // depending on layout.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 2);
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("小王", Bids.text(mine, R.id.nickname_tv));
        assertEquals("112000元，现车，送脚垫、贴膜", Bids.text(mine, R.id.message_tv));
        assertEquals("陈先生", Bids.text(list.getAdapter().getView(1, null, list), R.id.nickname_tv));
    }
}
