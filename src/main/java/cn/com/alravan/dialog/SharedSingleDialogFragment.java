/*
 * Shows a one-button message dialog. newInstance stores the title, message and button text in the
 * arguments, onCreate reads them back, and onViewCreated fills the views, hiding the title bar
 * when no title was given. Tapping the button calls OnSingleDialogListener.onPositiveClick with a
 * bundle holding the fragment's tag. The dialog does not dismiss itself, so closing it is left to
 * the listener.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/**
 * 
 * 单一对话框
 * 
 */
public class SharedSingleDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public static final String TAG = SharedSingleDialogFragment.class.getSimpleName();

	/**
	 * 参数：标签
	 */
	public static final String KEY_TAG = "tag";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_POSITIVE = "positive";
	
	private View titleLayout;
	private TextView titleText, messageText, positiveText;
	private String title, message, positive;

	private OnSingleDialogListener onSingleDialogListener;

	/**
	 * onCreate reads these three values from the arguments set here; a null message or button text
	 * reaches setText unchanged.
	 */
	public static SharedSingleDialogFragment newInstance(String title, String message, String positive) {
		SharedSingleDialogFragment dialogFragment = new SharedSingleDialogFragment();
		Bundle args = dialogFragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positive);
		dialogFragment.setArguments(args);

		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		title = args.getString(KEY_TITLE);
		message = args.getString(KEY_MESSAGE);
		positive = args.getString(KEY_POSITIVE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shared_single_dialog, container, false);

		titleLayout = rootView.findViewById(R.id.dialog_title_layout);
		titleText = (TextView) rootView.findViewById(R.id.dialog_title_text);
		messageText = (TextView) rootView.findViewById(R.id.dialog_message_text);
		positiveText = (TextView) rootView.findViewById(R.id.dialog_positive_text);
		positiveText.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Only null hides the title, and GONE also removes its space; an empty string still shows
		// the title layout with empty text.
		if (title != null) {
			titleText.setText(title);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
		messageText.setText(message);
		positiveText.setText(positive);
	}
	
	@Override
	protected Bundle getResultBundle() {
		Bundle result = new Bundle();
		// Holds only the tag passed to show(), so one listener shared by several dialogs can tell
		// them apart.
		result.putString(KEY_TAG, getTag());
		return result;
	}

	public void setOnSingleDialogListener(OnSingleDialogListener onSingleDialogListener) {
		this.onSingleDialogListener = onSingleDialogListener;
	}
	
	/**
	 * 处理"确定按钮"点击
	 */
	private void onPositiveClick() {
		// With no listener set, the tap does nothing, not even close the dialog.
		if (onSingleDialogListener != null) {
			onSingleDialogListener.onPositiveClick(SharedSingleDialogFragment.this, getResultBundle());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_positive_text:
			onPositiveClick();
			break;
		}
	}
	
	/**
	 * 单一对话框回调接口
	 */
	public interface OnSingleDialogListener {
		/**
		 * 点击确定回调
		 * 
		 * @param dialog
		 * @param resultBundle
		 */
		public void onPositiveClick(final BaseDialogFragment dialog, final Bundle resultBundle);
	}
}
