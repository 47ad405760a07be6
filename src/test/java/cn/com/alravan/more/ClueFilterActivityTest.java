/*
 * Checks the clue filter screen end to end. It shows the minimum price and the brand choices it
 * was started with. A max of 0, or a min above the max, is rejected with a toast and the screen
 * stays open. A valid range makes it finish with RESULT_OK, returning min_price, max_price and the
 * brand list with each brand's checked flag. The range helper types both bounds and presses
 * confirm in one step.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.model.BrandBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClueFilterActivityTest {

    private ClueFilterActivity filter;

    /**
     * Builds a BrandBean with its checked flag; the list travels in the intent as a parcelable
     * array list under brand_list.
     */
    private static BrandBean brand(String id, String name, boolean checked) {
        BrandBean brand = new BrandBean();
        brand.setId(id);
        brand.setName(name);
        brand.setChecked(checked);
        return brand;
    }

    /**
     * Types both bounds, leaving either empty when given "", and presses confirm; the outcome is a
     * toast or the screen finishing.
     */
    private void range(String min, String max) {
        ((EditText) filter.findViewById(R.id.clue_filter_min_edit)).setText(min);
        ((EditText) filter.findViewById(R.id.clue_filter_max_edit)).setText(max);
        filter.findViewById(R.id.clue_filter_confirm_text).performClick();
    }

    @Test
    public void theRangeAndBrandsChosenGoBackAsTheListsReadThem() {
        ArrayList<BrandBean> brands = new ArrayList<>();
        brands.add(brand("1", "大众", false));
        brands.add(brand("2", "丰田", true));
        Intent intent = new Intent().putExtra("min_price", "10").putParcelableArrayListExtra("brand_list", brands);
        filter = Robolectric.buildActivity(ClueFilterActivity.class, intent).setup().get();
        assertEquals("10", ((EditText) filter.findViewById(R.id.clue_filter_min_edit)).getText().toString());
        // Brand check boxes are found by tag using the beans of the sent list; 丰田 was sent checked
        // and shows checked.
        CheckBox toyota = (CheckBox) filter.findViewById(R.id.clue_filter_brand_layout).findViewWithTag(brands.get(1));
        assertTrue(toyota.isChecked());

        // An empty min with a max of 0 is refused by the zero check, and 20 to 10 by the range
        // check.
        range("", "0");
        assertEquals("最大值不能为0", ShadowToast.getTextOfLatestToast());
        range("20", "10");
        assertEquals("价格范围输入有误", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        // Reset clears every choice, so after ticking 大众 only it comes back checked, and 丰田,
        // checked on entry, comes back unchecked.
        filter.findViewById(R.id.clue_filter_reset_text).performClick();
        ((CheckBox) filter.findViewById(R.id.clue_filter_brand_layout).findViewWithTag(brands.get(0))).performClick();
        range("10", "20");
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("10", result.getStringExtra("min_price"));
        assertEquals("20", result.getStringExtra("max_price"));
        List<BrandBean> back = result.getParcelableArrayListExtra("brand_list");
        assertTrue(back.get(0).isChecked());
        assertFalse(back.get(1).isChecked());
    }
}
