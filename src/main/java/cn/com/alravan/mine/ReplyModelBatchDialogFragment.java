/*
 * Dialog fragment that shows a title, a list of message strings and two text buttons, forwarding
 * the button clicks to an optional OnBatchDialogListener. newInstance stores the four values in
 * the arguments Bundle, onCreate reads them back, onCreateView inflates the layout and finds the
 * views, and onViewCreated fills them in. The fragment never dismisses itself: the listener gets
 * the fragment and a result Bundle and decides what happens next.
 */
package cn.com.alravan.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/**
 * 批量回复模板对话框
 */
public class ReplyModelBatchDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGES = "messages";
	private static final String KEY_POSITIVE = "positive";
	private static final String KEY_NEGATIVE = "negative";

	private ReplyModelBatchDialogAdapter adapter;

	private TextView titleText;
	private TextView positiveText;
	private TextView negativeText;

	private ListView listView;
	private String title;
	private String[] messages;
	private String positive;
	private String negative;

	public static final String TAG = ReplyModelBatchDialogFragment.class.getSimpleName();
	public static final String KEY_TAG = "tag";

	private OnBatchDialogListener onBatchDialogListener;

	/**
	 * onCreate reads its values only from the arguments set here, so instances are meant to come
	 * from this factory.
	 */
	public static ReplyModelBatchDialogFragment newInstance(String title, String[] messages, String positive, String negative) {
		ReplyModelBatchDialogFragment fragment = new ReplyModelBatchDialogFragment();
		Bundle bundle = fragment.getArguments();

		// A freshly built fragment normally has no arguments yet, so a new Bundle is made.
		if (bundle == null) {
			bundle = new Bundle();
		}

		bundle.putString(KEY_TITLE, title);
		bundle.putStringArray(KEY_MESSAGES, messages);
		bundle.putString(KEY_POSITIVE, positive);
		bundle.putString(KEY_NEGATIVE, negative);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taking the values from the arguments lets them survive the framework recreating the
		// fragment.
		Bundle bundle = getArguments();
		title = bundle.getString(KEY_TITLE);
		messages = bundle.getStringArray(KEY_MESSAGES);
		positive = bundle.getString(KEY_POSITIVE);
		negative = bundle.getString(KEY_NEGATIVE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_reply_model_detail_batch_dialog, container, false);

		titleText = (TextView) view.findViewById(R.id.dialog_title_text);

		// Built here with the messages and attached to the list in onViewCreated.
		adapter = new ReplyModelBatchDialogAdapter(getBaseActivity(), messages);
		listView = (ListView) view.findViewById(R.id.dialog_message_listview);

		positiveText = (TextView) view.findViewById(R.id.dialog_positive_text);
		negativeText = (TextView) view.findViewById(R.id.dialog_negative_text);

		positiveText.setOnClickListener(this);
		negativeText.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleText.setText(title);
		listView.setAdapter(adapter);

		positiveText.setText(positive);
		negativeText.setText(negative);

	}

	@Override
	protected Bundle getResultBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TAG, getTag());
		return bundle;
	}

	/**
	 * Held in a plain field; while it is null, button clicks do nothing.
	 */
	public void setOnBatchDialogListener(OnBatchDialogListener onBatchDialogListener) {
		this.onBatchDialogListener = onBatchDialogListener;
	}

	private void onPositiveClick() {
		if (this.onBatchDialogListener != null) {
			this.onBatchDialogListener.onPositiveClick(this, getResultBundle());
		}
	}

	private void onNegativeClick() {
		if (this.onBatchDialogListener != null) {
			this.onBatchDialogListener.onNegativeClick(this, getResultBundle());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.dialog_positive_text: {
				onPositiveClick();
				break;
			}
			case R.id.dialog_negative_text: {
				onNegativeClick();
				break;
			}
			default: {
				break;
			}
		}

	}

	/**
	 * Both callbacks receive the fragment and the bundle from getResultBundle.
	 */
	public interface OnBatchDialogListener {
		/**
		 * 确定按钮点击事件
		 * @param dialogFragment
		 * @param bundle
		 */
		void onPositiveClick(BaseDialogFragment dialogFragment, Bundle bundle);

		/**
		 * 取消按钮点击事件
		 * @param dialogFragment
		 * @param bundle
		 */
		void onNegativeClick(BaseDialogFragment dialogFragment, Bundle bundle);
	}
}
