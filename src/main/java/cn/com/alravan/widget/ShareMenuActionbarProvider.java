package cn.com.alravan.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.alravan.R;

/**
 * Action view of R.menu.share_menu: a share icon with a small "prize" badge in its top right
 * corner. The badge starts hidden; callers show or hide it. The views exist from construction, so
 * they can be fetched right after the menu is inflated.
 */
public class ShareMenuActionbarProvider extends ActionProvider {

	private final FrameLayout rootView;
	private final ImageView prizeIv;

	public ShareMenuActionbarProvider(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		rootView = new FrameLayout(context);
		int padding = (int) (12 * density);
		rootView.setPadding(padding, 0, padding, 0);

		ImageView shareIv = new ImageView(context);
		shareIv.setImageResource(R.drawable.ic_menu_share);
		rootView.addView(shareIv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		prizeIv = new ImageView(context);
		prizeIv.setImageResource(R.drawable.nf_icon);
		prizeIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		prizeIv.setVisibility(View.GONE);
		int badgeSize = (int) (14 * density);
		rootView.addView(prizeIv, new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.RIGHT));
	}

	@Override
	public View onCreateActionView() {
		return rootView;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		rootView.setOnClickListener(listener);
	}

	public ImageView getPrizeIv() {
		return prizeIv;
	}
}
