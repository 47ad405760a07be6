/*
 * Checks the brand picker's list and letter bar. Each row's group letter is recomputed from the
 * first character of the brand name with pinyin4j. Each group's first row alone shows its letter,
 * no letter may head two groups, and the brand passed in the intent is the one coloured red. A
 * touch on the side bar then shows the touched letter and scrolls the list to that letter's first
 * brand.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.widget.SideBar;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class BrandListActivityTest {

    @Test
    public void brandsAreIndexedByTheirPinyinInitialAndTheBarJumpsToALetter() {
        // The "brand" extra names the brand the list highlights.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class).putExtra("brand", "奔驰");
        BrandListActivity page = Robolectric.buildActivity(BrandListActivity.class, it).setup().get();
        ListView list = (ListView) page.findViewById(R.id.brand_list);

        StringBuilder letters = new StringBuilder();
        String previous = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.nameTv);
            // Takes the first pinyin reading of the name's first character and upper-cases its
            // first letter, so a name read as "ben" gives "B".
            String letter = String.valueOf(PinyinHelper.toHanyuPinyinStringArray(name.getText().charAt(0))[0].charAt(0)).toUpperCase();
            // a letter heads the first row of its group only, and each letter has one group
            boolean heads = !letter.equals(previous);
            // The brand name is the assertion message, so a failure names the row.
            assertEquals(name.getText().toString(), heads ? View.VISIBLE : View.GONE, row.findViewById(R.id.catalogLayout).getVisibility());
            assertEquals(heads ? letter : "", ((TextView) row.findViewById(R.id.catalogTv)).getText().toString());
            if (heads) {
                // A letter already seen would mean its brands are split into more than one group.
                assertEquals(-1, letters.indexOf(letter));
                letters.append(letter);
            }
            previous = letter;
            // Only the brand from the intent is red; every other name is gray.
            int color = page.getResources().getColor("奔驰".contentEquals(name.getText()) ? R.color.red_color : R.color.gray_color1);
            assertEquals(color, name.getCurrentTextColor());
        }
        // The letters must appear in exactly this order, which is also the bar's six letters.
        assertEquals("ABDFRX", letters.toString());

        // touching the bar's second letter (B) shows it and moves the list to the first B brand
        SideBar bar = (SideBar) page.findViewById(R.id.sideBar);
        long now = SystemClock.uptimeMillis();
        // 1.5/6 of the bar's height is the middle of the second of six equal cells; x = 5 falls
        // inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / 6, 0));
        // The list's move is posted to the main looper, so the looper is run before the position
        // is read.
        ShadowLooper.idleMainLooper();
        TextView sign = (TextView) page.findViewById(R.id.signText);
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("B", sign.getText().toString());
        // Position 1 is the first B brand, since a single A brand comes before it.
        assertEquals(1, list.getFirstVisiblePosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, bar.getHeight() * 1.5f / 6, 0));
        // Lifting the finger hides the letter sign again.
        assertEquals(View.GONE, sign.getVisibility());
    }
}
