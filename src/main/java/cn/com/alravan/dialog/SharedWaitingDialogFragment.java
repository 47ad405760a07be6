/*
 * Displays a waiting dialog from the shared_waitting_dialog layout, with no arguments or views to
 * fill; SharedShareDialogFragment shows and dismisses it in its child fragment manager while a
 * share is in progress.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/**
 * 
 * 等待对话框
 * 
 */
public class SharedWaitingDialogFragment extends BaseDialogFragment {
	public static final String TAG = SharedWaitingDialogFragment.class
			.getSimpleName();

	private static final boolean DEFAULT_TOUCHABLE = false;
	private static final boolean DEFAULT_CANCELABLE = true;

	public static SharedWaitingDialogFragment newInstance() {
		SharedWaitingDialogFragment dialogFragment = new SharedWaitingDialogFragment();
		Bundle args = dialogFragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		dialogFragment.setArguments(args);

		return dialogFragment;
	}

	public SharedWaitingDialogFragment() {
		super(DEFAULT_CANCELABLE, DEFAULT_TOUCHABLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();

		// setStyle runs in onCreate, before the dialog window is built, so the SharedDialog theme
		// and the missing title bar take effect.
		setStyle(STYLE_NO_TITLE, R.style.SharedDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shared_waitting_dialog,
				container, false);

		return rootView;
	}
}
