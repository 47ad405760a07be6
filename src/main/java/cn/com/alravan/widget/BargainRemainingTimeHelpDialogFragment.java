/*
 * Shows a one-button message dialog in one of two layouts, with a close control and a row that
 * starts a call. newInstance packs type, title, message and footer into the arguments; onCreate
 * unpacks them. onCreateView inflates the layout picked by type and wires the clicks, and
 * onViewCreated then fills in the text.
 */
package cn.com.alravan.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

import org.apache.commons.lang.StringUtils;

public class BargainRemainingTimeHelpDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = BargainRemainingTimeHelpDialogFragment.class
			.getSimpleName();
	private static final String TYPE = "type";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_FOOTER_MESSAGE = "footer";
	private static final String KEY_POSITIVE = "positive";
	public static final String KEY_TAG = "tag";
	private String message;
	private String footer;
	private String title;
	/**
	 * 1 selects the help layout with a title row; any other value selects the alert layout.
	 */
	private int type;

	private TextView content_tv;
	private TextView footer_tv;
	private LinearLayout title_layout;
	private LinearLayout call_layout;
	private TextView positive_tv;
	private TextView titleText;
	private View close_view;

	public static BargainRemainingTimeHelpDialogFragment newInstance(int type,
			String title, String message, String footer) {
		BargainRemainingTimeHelpDialogFragment dialog = new BargainRemainingTimeHelpDialogFragment();
		// A fresh fragment normally has no arguments yet, so a new Bundle is made. Values passed
		// through setArguments survive the fragment being recreated.
		Bundle bundle = dialog.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt(TYPE, type);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MESSAGE, message);
		bundle.putString(KEY_FOOTER_MESSAGE, footer);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Falls back to type 1 when the key is absent.
		type = bundle.getInt(TYPE, 1);
		title = bundle.getString(KEY_TITLE);
		message = bundle.getString(KEY_MESSAGE);
		footer = bundle.getString(KEY_FOOTER_MESSAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content;
		if (1 == type) {
			content = inflater.inflate(
					R.layout.bargain_remaining_time_help_dialog_layout,
					container, false);
			title_layout = (LinearLayout) content
					.findViewById(R.id.title_layout);
			titleText = (TextView) content.findViewById(R.id.title_tv);
		} else {
			content = inflater
					.inflate(
							R.layout.bargain_remaining_time_alert_dialog_layout,
							container, false);
		}
		// Both layouts must contain these five ids; a missing one leaves a null field and the
		// listener calls below fail.
		content_tv = (TextView) content.findViewById(R.id.content_tv);
		footer_tv = (TextView) content.findViewById(R.id.footer_tv);
		call_layout = (LinearLayout) content.findViewById(R.id.call_layout);
		positive_tv = (TextView) content.findViewById(R.id.positive_tv);
		close_view = content.findViewById(R.id.close_view);

		// init events and operations

		positive_tv.setOnClickListener(this);
		close_view.setOnClickListener(this);
		call_layout.setOnClickListener(this);

		return content;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title views are only looked up for type 1, so for the alert layout they stay null
		// and must be skipped.
		if (1 == type) {
			// A null, empty or whitespace-only title hides the whole title row rather than showing
			// an empty one.
			if (StringUtils.isNotBlank(title)) {
				titleText.setText(title);
				title_layout.setVisibility(View.VISIBLE);
			} else {
				title_layout.setVisibility(View.GONE);
			}
		}
		content_tv.setText(message);
		footer_tv.setText(footer);
	}

	@Override
	protected Bundle getResultBundle() {
		Bundle bundle = new Bundle();
		// The result holds just this fragment's tag under KEY_TAG; no choice or input is returned.
		bundle.putString(KEY_TAG, getTag());
		return bundle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_view:
		case R.id.positive_tv:
			dismiss();
			break;
		// The contact row hands the phone-number string resource to the application's callFun; the
		// dialog stays open.
		case R.id.call_layout:
			// 联系我们
			((GlobalVariable) getActivity().getApplication()).callFun(
					getActivity(), getResources().getString(R.string.topka_tel_num));
			break;

		default:
			break;
		}
	}
}
