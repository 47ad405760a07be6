package cn.com.alravan.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action view of R.menu.give_coupons_menu: the text action "赠送". Callers set its text and
 * colour through getCountTv() and enable or disable getRootView(). The views exist from
 * construction, so they can be fetched right after the menu is inflated.
 */
public class GiveCouponsActionbarProvider extends ActionProvider {

	private final LinearLayout rootView;
	private final TextView countTv;

	public GiveCouponsActionbarProvider(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		rootView = new LinearLayout(context);
		rootView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * density);
		rootView.setPadding(padding, 0, padding, 0);

		countTv = new TextView(context);
		countTv.setText("赠送");
		countTv.setTextSize(16);
		countTv.setTextColor(0xFF999999);
		rootView.addView(countTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public View onCreateActionView() {
		return rootView;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		rootView.setOnClickListener(listener);
	}

	public TextView getCountTv() {
		return countTv;
	}

	public View getRootView() {
		return rootView;
	}
}
