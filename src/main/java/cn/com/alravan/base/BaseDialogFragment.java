/*
 * Base dialog fragment that keeps its two flags in its arguments, so the choices survive
 * recreation. One flag says whether the dialog can be cancelled, the other whether an outside
 * touch closes it. onCreate reads the flags back and applies the shared no-title style, and
 * onViewCreated applies the outside-touch rule. Cancel and dismiss are forwarded to an optional
 * listener together with whatever getResultBundle returns, which subclasses override to pass
 * results.
 */
package cn.com.alravan.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import cn.com.alravan.R;

public abstract class BaseDialogFragment extends DialogFragment {
	private static final String KEY_CANCELABLE = "cancelable";
	private static final String KEY_TOUCHABLE = "touchable";
	/**
	 * Both flags default to false, so the no-argument constructor builds a dialog that neither the
	 * back key nor an outside touch closes.
	 */
	private static final boolean DEFAULT_CANCELABLE = false;
	private static final boolean DEFAULT_TOUCHABLE = false;

	public static final String TAG = BaseDialogFragment.class.getSimpleName();

	private Activity activity;
	private boolean cancelable;
	private boolean touchable;
	private boolean isPaused = false;

	private OnBaseDialogListener onBaseDialogListener;

	public interface OnBaseDialogListener {
		void onCancel(BaseDialogFragment dialogFragment, Bundle data);

		void onDismiss(BaseDialogFragment dialogFragment, Bundle data);
	}

	public BaseDialogFragment() {
		this(DEFAULT_CANCELABLE, DEFAULT_TOUCHABLE);
	}

	/**
	 * The flags go into the arguments Bundle rather than fields, because the fragment manager
	 * saves and restores arguments with the fragment.
	 */
	public BaseDialogFragment(boolean cancelable, boolean touchable) {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putBoolean(KEY_CANCELABLE, cancelable);
		args.putBoolean(KEY_TOUCHABLE, touchable);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		cancelable = args.getBoolean(KEY_CANCELABLE);
		touchable = args.getBoolean(KEY_TOUCHABLE);

		setStyle(STYLE_NO_TITLE, R.style.SharedDialog);
		setCancelable(cancelable);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 设置是否响应触摸外部区域
		getDialog().setCanceledOnTouchOutside(touchable);
	}

	@Override
	public void onPause() {
		// The flag is set before super.onPause and cleared only after super.onResume, so it stays
		// true for the whole paused window.
		isPaused = true;

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		isPaused = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener runs before the superclass handler. It receives null unless a subclass
		// overrides getResultBundle.
		if (onBaseDialogListener != null) {
			onBaseDialogListener.onCancel(this, getResultBundle());
		}

		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onBaseDialogListener != null) {
			onBaseDialogListener.onDismiss(this, getResultBundle());
		}

		super.onDismiss(dialog);
	}

	protected Bundle getResultBundle() {
		return null;
	}

	public boolean isPaused() {
		return isPaused;
	}

	protected Activity getBaseActivity() {
		return activity;
	}

	protected Context getBaseContext() {
		// Valid only after onAttach, because activity is null until then.
		return activity.getApplicationContext();
	}

	public void setOnBaseDialogListener(OnBaseDialogListener listener) {
		onBaseDialogListener = listener;
	}
}
