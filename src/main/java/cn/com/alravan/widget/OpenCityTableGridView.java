/*
 * A GridView that sets its own height to fit every row, for use inside a scrolling parent. The
 * height is rows × item height + (rows − 1) × spacing, where rows = ceil(count / columns). For
 * example, 7 items in 3 columns give 3 rows and two gaps. Below API 16 the spacing comes from a
 * dimension resource; from API 16 on it comes from getVerticalSpacing.
 */
package cn.com.alravan.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.com.alravan.R;

public class OpenCityTableGridView extends GridView{

    public OpenCityTableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without items, the parent's height is used as an exact height.
        int tempHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int tempHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        if(getAdapter() != null && getAdapter().getCount() > 0) {
            // A column count of zero or less is not yet known, so the grid is measured once first
            // to work it out before dividing by it.
            if(getNumColumns() <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            if(Build.VERSION.SDK_INT < 16) {
                tempHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.opencity_table_item_height) * Math.ceil(getAdapter().getCount() / (float) getNumColumns())
                        + (int) (getResources().getDimensionPixelSize(R.dimen.opencity_table_item_spacing) * (Math.ceil(getAdapter().getCount() / (float) getNumColumns()) - 1))), View.MeasureSpec.EXACTLY);
            } else {
                tempHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(getResources().getDimensionPixelSize(R.dimen.opencity_table_item_height) * Math.ceil(getAdapter().getCount() / (float) getNumColumns())
                        + (int) (getVerticalSpacing() * (Math.ceil(getAdapter().getCount() / (float) getNumColumns()) - 1))), View.MeasureSpec.EXACTLY);
            }

        }

        super.onMeasure(widthMeasureSpec, tempHeightMeasureSpec);
    }

}
