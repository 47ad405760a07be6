package cn.com.alravan.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment base class, the twin of BaseDialogFragment: it keeps the host activity from onAttach
 * and tracks whether the fragment is paused.
 */
public abstract class BaseFragment extends Fragment {

	private Activity activity;
	private boolean isPaused = false;

	public BaseFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public void onPause() {
		// Set before super.onPause and cleared only after super.onResume, so it reads paused
		// during both transitions.
		isPaused = true;

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		isPaused = false;
	}

	/**
	 * A pager host marks its current page visible here. onBaseShow runs only when the fragment is
	 * already resumed, so the hint given before the first resume does not trigger it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && isResumed()) {
			onBaseShow();
		}
	}

	/**
	 * Called when the page becomes visible to the user. Does nothing by default.
	 */
	protected void onBaseShow() {
	}

	/**
	 * Called by BaseSubPageFragmentActivity on Back. Return true when the fragment handled it;
	 * the default false lets the activity go back as usual.
	 */
	protected boolean onBaseBackPressed() {
		return false;
	}

	public boolean isPaused() {
		return isPaused;
	}

	protected Activity getBaseActivity() {
		return activity;
	}

	/**
	 * Valid only after onAttach; before that the activity field is null.
	 */
	public Context getBaseContext() {
		return activity.getApplicationContext();
	}
}
