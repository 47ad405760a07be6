package cn.com.alravan.widget.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu behind a page, opened by a horizontal left-to-right swipe across the page. The
 * activity feeds it every touch through onAboveTouchEvent. Once opened it stays open; it is shown
 * over the page (there is no sliding animation) and the OnOpenedListener is called.
 */
public class SlidingMenu extends FrameLayout {

	/** A swipe anywhere on the page opens the menu, except in ignored views. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The page cannot be swiped. */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;

	private int touchModeAbove = TOUCHMODE_NONE;
	private OnOpenedListener onOpenedListener;
	private boolean opened = false;

	// The current gesture: watched for a swipe, and taken over once it is one.
	private boolean watching = false;
	private boolean dragging = false;
	private float startX;
	private float startY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setVisibility(View.GONE);
	}

	public void setMenu(View view) {
		removeAllViews();
		addView(view);
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	/**
	 * A swipe that starts inside this view (e.g. a ViewPager) is left to the view.
	 */
	public void addIgnoredView(View view) {
		if (!ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Takes a touch event in window coordinates. Returns true while the gesture is a swipe that
	 * belongs to the menu; the page must then not receive it. A swipe longer than a third of the
	 * screen width, released, opens the menu.
	 */
	public boolean onAboveTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			dragging = false;
			watching = !opened && touchModeAbove == TOUCHMODE_FULLSCREEN && !isInIgnoredView(ev);
			return false;

		case MotionEvent.ACTION_MOVE:
			if (watching && !dragging) {
				float dx = ev.getX() - startX;
				if (dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
					dragging = true;
				}
			}
			return dragging;

		case MotionEvent.ACTION_UP:
			watching = false;
			if (dragging) {
				dragging = false;
				if (ev.getX() - startX >= getResources().getDisplayMetrics().widthPixels / 3f) {
					open();
				}
				return true;
			}
			return false;

		case MotionEvent.ACTION_CANCEL: {
			boolean wasDragging = dragging;
			watching = false;
			dragging = false;
			return wasDragging;
		}

		default:
			return dragging;
		}
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] location = new int[2];
		for (View view : ignoredViews) {
			if (view.isShown()) {
				view.getLocationInWindow(location);
				if (ev.getX() >= location[0] && ev.getX() < location[0] + view.getWidth()
						&& ev.getY() >= location[1] && ev.getY() < location[1] + view.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}

	private void open() {
		opened = true;
		setVisibility(View.VISIBLE);
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}
}
