package cn.com.alravan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over the top right corner of a target view. The target is moved into a
 * FrameLayout that takes its place (and layout params) in its parent, and the badge is added on
 * top. The badge starts hidden; show() and hide() toggle it.
 */
public class BadgeView extends TextView {

	private final FrameLayout.LayoutParams badgeParams;
	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		background.setCornerRadius(8 * density);
		background.setColor(Color.RED);
		setBackground(background);
		setVisibility(View.GONE);

		badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, badgeParams);
	}

	/**
	 * @param horizontal distance from the target's right edge, px
	 * @param vertical distance from the target's top edge, px
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeParams.rightMargin = horizontal;
		badgeParams.topMargin = vertical;
		setLayoutParams(badgeParams);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
