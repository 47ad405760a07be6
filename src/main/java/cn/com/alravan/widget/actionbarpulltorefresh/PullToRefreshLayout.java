package cn.com.alravan.widget.actionbarpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

/**
 * A FrameLayout whose content can be pulled down to refresh. The pull counts only while the view
 * under the finger is scrolled to its top; once it reaches half the layout's height the listener
 * is called and the layout is refreshing. While refreshing, a thin indeterminate bar shows at the
 * top, until setRefreshComplete().
 */
public class PullToRefreshLayout extends FrameLayout {

	private final ProgressBar progressBar;
	private final int touchSlop;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;

	// The current gesture
	private boolean readyForPull = false;
	private boolean pulling = false;
	private float startX;
	private float startY;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the children from XML, so it is drawn over them.
		addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Shows or hides the refreshing state. The listener is not called.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached once the pull was intercepted, or when no child took the touch.
		trackPull(ev);
		return readyForPull || pulling;
	}

	/**
	 * Returns true while the gesture is a pull, which the children then no longer receive.
	 */
	private boolean trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			pulling = false;
			readyForPull = onRefreshListener != null && !refreshing && !canScrollUp(this, ev.getX(), ev.getY());
			break;

		case MotionEvent.ACTION_MOVE: {
			float dy = ev.getY() - startY;
			if (readyForPull && !pulling && dy > touchSlop && dy > Math.abs(ev.getX() - startX)) {
				pulling = true;
			}
			if (pulling && dy >= getHeight() / 2f) {
				readyForPull = false;
				pulling = false;
				setRefreshing(true);
				onRefreshListener.onRefreshStarted(this);
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			readyForPull = false;
			pulling = false;
			break;

		default:
			break;
		}
		return pulling;
	}

	/**
	 * Whether the view at (x, y), in the given view's coordinates, or any view under it there can
	 * still scroll up.
	 */
	private static boolean canScrollUp(View view, float x, float y) {
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			float groupX = x + group.getScrollX();
			float groupY = y + group.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE
						&& groupX >= child.getLeft() && groupX < child.getRight()
						&& groupY >= child.getTop() && groupY < child.getBottom()
						&& canScrollUp(child, groupX - child.getLeft(), groupY - child.getTop())) {
					return true;
				}
			}
		}
		return false;
	}
}
