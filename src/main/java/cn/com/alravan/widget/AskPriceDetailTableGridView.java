/*
 * Sizes a grid so its height exactly fits every row of its adapter. onMeasure swaps the offered
 * height for row count times a fixed row height plus the gaps between rows, then passes it to
 * GridView.
 */
package cn.com.alravan.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.alravan.R;

public class AskPriceDetailTableGridView extends GridView {
	public AskPriceDetailTableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no items, the offered height is kept but forced to EXACTLY.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

		if (getAdapter() == null || getAdapter().getCount() <= 0) {
			// do nothing
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// Rows = ceil(count / columns); e.g. 7 items in 3 columns give 3 rows, so the height
			// is 3 row heights plus 2 spacings. Before Jelly Bean the spacing comes from a dimen
			// resource, since getVerticalSpacing is not available there.
			heightMeasureSpec = MeasureSpec
					.makeMeasureSpec(
							(int) (getResources().getDimensionPixelSize(
									R.dimen.ask_price_detail_demand_height)
									* Math.ceil((float) getAdapter().getCount()
											/ (getNumColumns())) + (int) (getResources()
									.getDimensionPixelSize(
											R.dimen.ask_price_detail_demand_spacing) * (Math
									.ceil((float) getAdapter().getCount()
											/ getNumColumns()) - 1))),
							MeasureSpec.EXACTLY);
		} else {
			heightMeasureSpec = MeasureSpec
					.makeMeasureSpec(
							(int) (getResources().getDimensionPixelSize(
									R.dimen.ask_price_detail_demand_height)
									* Math.ceil((float) getAdapter().getCount()
											/ (getNumColumns())) + (int) (getVerticalSpacing() * (Math
									.ceil((float) getAdapter().getCount()
											/ getNumColumns()) - 1))),
							MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
