/*
 * Shows a small dialog with a message, an optional remark and a positive button, and reports
 * whether the positive button or the close area was tapped. newInstance packs the id, message,
 * remark and button text into the fragment arguments. onCreate reads them back into fields,
 * onCreateView inflates the layout and wires both clicks to this fragment, and onViewCreated fills
 * the views. Each click builds a result bundle holding the fragment's tag and the id, and passes
 * it to the registered listener if there is one.
 */
package cn.com.alravan.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

import org.apache.commons.lang.StringUtils;

public class ClueSimpleDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public static final String TAG = ClueSimpleDialogFragment.class.getSimpleName();

	private static final String KEY_MESSAGE = "message";
	private static final String KEY_REMARK = "remark";
	private static final String KEY_POSITIVE = "positive";

	/**
	 * Public so a listener can read the id out of the result bundle, which uses the same key as
	 * the arguments.
	 */
	public static final String KEY_ID = "id";

	/**
	 * Key under which getResultBundle stores the tag this dialog was shown with.
	 */
	public static final String KEY_TAG = "tag";

	private String id;
	private String message;
	private String remark;
	private String positive;

	private TextView messageText;
	private TextView remarkText;
	private TextView positiveText;
	private View closeLayout;

	/**
	 * Kept only in this field and not in the arguments, so after the fragment is recreated it is
	 * null until setOnSimpleDialogListener is called again, and clicks are ignored until then.
	 */
	private OnSimpleDialogListener onSimpleDialogListener;

	public ClueSimpleDialogFragment() {
	}

	public static ClueSimpleDialogFragment newInstance(String id, String message,
													   String remark, String positive) {
		ClueSimpleDialogFragment dialogFragment = new ClueSimpleDialogFragment();

		// A freshly constructed fragment has no arguments yet, so this normally creates a new
		// Bundle.
		Bundle arguments = dialogFragment.getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		arguments.putString(KEY_ID, id);
		arguments.putString(KEY_MESSAGE, message);
		arguments.putString(KEY_REMARK, remark);
		arguments.putString(KEY_POSITIVE, positive);

		dialogFragment.setArguments(arguments);

		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Values are read from the arguments so they come back when the system recreates the
		// fragment from its saved arguments.
		Bundle arguments = getArguments();
		this.id = arguments.getString(KEY_ID);
		this.message = arguments.getString(KEY_MESSAGE);
		this.remark = arguments.getString(KEY_REMARK);
		this.positive = arguments.getString(KEY_POSITIVE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.clue_simple_dialog, container, false);

		messageText = (TextView) rootView.findViewById(R.id.clue_dialog_message_text);
		remarkText = (TextView) rootView.findViewById(R.id.clue_dialog_remark_text);
		positiveText = (TextView) rootView.findViewById(R.id.clue_dialog_positive_text);
		closeLayout = rootView.findViewById(R.id.clue_dialog_close_layout);

		positiveText.setOnClickListener(this);
		closeLayout.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		messageText.setText(message);

		// isNotBlank treats null, empty and whitespace-only text alike, so a remark of "  " hides
		// the remark view entirely.
		if (StringUtils.isNotBlank(remark)) {
			remarkText.setText(remark);
			remarkText.setVisibility(View.VISIBLE);
		} else {
			remarkText.setVisibility(View.GONE);
		}

		positiveText.setText(positive);
	}

	@Override
	protected Bundle getResultBundle() {
		Bundle resultBundle = new Bundle();

		resultBundle.putString(KEY_TAG, getTag());

		// The id is left out when it is null, so a listener reading KEY_ID gets null in that case.
		if (id != null) {
			resultBundle.putString(KEY_ID, id);
		}

		return resultBundle;
	}

	public void setOnSimpleDialogListener(OnSimpleDialogListener onSimpleDialogListener) {
		this.onSimpleDialogListener = onSimpleDialogListener;
	}

	//处理确认事件
	private void onPositiveClick() {
		if (onSimpleDialogListener != null) {
			onSimpleDialogListener.onPositiveClick(this, getResultBundle());
		}
	}

	//处理取消事件
	private void onCloseClick() {
		if (onSimpleDialogListener != null) {
			onSimpleDialogListener.onCloseClick(this, getResultBundle());
		}
	}

	@Override
	public void onClick(View v) {
		// The positive text and the close layout share this listener; any other view id matches no
		// case and does nothing.
		switch (v.getId()) {

			case R.id.clue_dialog_positive_text:
				onPositiveClick();
				break;
			case R.id.clue_dialog_close_layout:
				onCloseClick();
				break;
		}
	}

	public interface OnSimpleDialogListener {

		void onPositiveClick(BaseDialogFragment dialogFragment, Bundle bundle);

		void onCloseClick(BaseDialogFragment dialogFragment, Bundle bundle);
	}

}
