package cn.com.alravan.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.alravan.widget.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity with a SlidingMenu behind its page. Every touch passes through the menu
 * first, so a swipe across the page can open it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Laid over the page and hidden until it opens. Added last, after setContentView, so the
		// page stays the first child of the content view.
		((ViewGroup) findViewById(android.R.id.content)).addView(slidingMenu,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean wasDragging = slidingMenu.isDragging();
		if (slidingMenu.onAboveTouchEvent(ev)) {
			if (!wasDragging) {
				// The swipe is now the menu's: the page's views get a cancel for their gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
