/*
 * Shows a confirm dialog with a message, a positive button and an optional negative button.
 * newInstance stores the three strings in the arguments, and onCreate reads them back, which lets
 * them survive recreation. onCreateView inflates the layout and wires both buttons to this
 * fragment, and onViewCreated fills in the texts and hides the negative button when its text is
 * blank. Clicks are forwarded to the registered listener with a bundle holding this fragment's tag
 * under KEY_TAG.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

import org.apache.commons.lang.StringUtils;

/**
 * 带确定和取消按钮的提示对话框
 * 
 * 
 */
public class BargainPacketDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public static final String		TAG			= BargainPacketDialogFragment.class.getSimpleName();
	public static final String		KEY_TAG		= "tag";
	private static final String		KEY_MESSAGE	= "message";
	private static final String		KEY_POSITIVE	= "positive";
	private static final String		KEY_NEGATIVE	= "negative";

	private TextView				messageText;
	private TextView				positiveText;
	private TextView				negativeText;
	private String					message;
	private String					positive;
	private String					negative;
	private OnBargainPacketDialogListener	onBargainPacketDialogListener;

	public static BargainPacketDialogFragment newInstance(String message, String positive, String negative) {
		BargainPacketDialogFragment PacketDialogFragment = new BargainPacketDialogFragment();

		// A fresh instance has no arguments yet, so a new Bundle is created.
		Bundle args = PacketDialogFragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positive);
		args.putString(KEY_NEGATIVE, negative);
		PacketDialogFragment.setArguments(args);

		return PacketDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle is the one set in newInstance, so all three strings may be null if null was
		// passed.
		Bundle bundle = getArguments();
		message = bundle.getString(KEY_MESSAGE);
		positive = bundle.getString(KEY_POSITIVE);
		negative = bundle.getString(KEY_NEGATIVE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bargain_packet_dialog, container, false);

		messageText = (TextView) view.findViewById(R.id.dialog_message_text);
		positiveText = (TextView) view.findViewById(R.id.dialog_positive_text);
		negativeText = (TextView) view.findViewById(R.id.dialog_negative_text);

		positiveText.setOnClickListener(this);
		negativeText.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		messageText.setText(message);
		positiveText.setText(positive);
		// StringUtils.isNotBlank is false for null, empty or whitespace-only text, which gives a
		// one-button dialog.
		if (StringUtils.isNotBlank(negative)) {
			negativeText.setVisibility(View.VISIBLE);
			negativeText.setText(negative);
		} else {
			negativeText.setVisibility(View.GONE);
		}
	}

	@Override
	protected Bundle getResultBundle() {
		Bundle args = new Bundle();
		// The tag is the one given when the fragment was shown, which lets one listener tell apart
		// several dialogs.
		args.putString(KEY_TAG, getTag());

		return args;
	}

	/**
	 * Held only in a field and not in the arguments, so after recreation it is null until it is
	 * set again; clicks with no listener do nothing.
	 */
	public void setOnBargainPacketDialogListener(OnBargainPacketDialogListener onBargainPacketDialogListener) {
		this.onBargainPacketDialogListener = onBargainPacketDialogListener;
	}

	/*********************************************************
	 * Dialog监听器
	 *********************************************************/

	public interface OnBargainPacketDialogListener {

		public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle bundle);

		public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle bundle);
	}

	/*********************************************************
	 * 点击事件
	 *********************************************************/

	private void onPositiveClick() {
		if (onBargainPacketDialogListener != null) {
			onBargainPacketDialogListener.onPositiveClick(this, getResultBundle());
		}
	}

	private void onNegativeClick() {
		if (onBargainPacketDialogListener != null) {
			onBargainPacketDialogListener.onNegativeClick(this, getResultBundle());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.dialog_positive_text:
			onPositiveClick();
			break;
		case R.id.dialog_negative_text:
			onNegativeClick();
			break;
		}
	}

}
