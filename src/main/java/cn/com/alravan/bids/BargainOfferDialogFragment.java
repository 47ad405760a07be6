/*
 * Bottom dialog that shows the current price and lets the user type an offer price and a remark,
 * then reports the result to a registered listener. newInstance stores the current price in the
 * arguments, onCreate reads it back and sets the style, onCreateView finds the views, and
 * onViewCreated fills in the price and wires both buttons to onClick. Send and cancel each hand
 * the listener a bundle holding the fragment tag, the current price and the raw text of both
 * fields.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

public class BargainOfferDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {

	public static final String TAG = BargainOfferDialogFragment.class
			.getSimpleName();
	/**
	 * Keys shared by the arguments bundle and the result bundle from getResultBundle; listeners
	 * read the results with them.
	 */
	public static final String KEY_CURR_PRICE = "curr_price";
	public static final String KEY_OFFER_PRICE = "offer_price";
	public static final String KEY_REMARK = "remark";
	public static final String KEY_TAG = "tag";
	private OnBargainOfferDialogListener onBargainOfferDialogListener;
	private TextView currPriceText;
	private EditText offerPriceEdit;
	private EditText remarkEdit;
	private String currPrice;
	private String offerPrice;
	private String remark;
	private TextView cancelText;
	private TextView sendText;

	public BargainOfferDialogFragment() {
		super(true, false);
	}

	public static BargainOfferDialogFragment newInstance(String currPrice) {
		// 创建
		BargainOfferDialogFragment dialogFragment = new BargainOfferDialogFragment();
		// A freshly constructed fragment has no arguments yet, so a new bundle is made here.
		Bundle bundle = dialogFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// 设置当前价格
		bundle.putString(KEY_CURR_PRICE, currPrice);
		// 设置
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs the arguments set by newInstance; a fragment built with the bare constructor has
		// none, and reading the price would then fail.
		super.onCreate(savedInstanceState);
		// 初始化参数
		currPrice = getArguments().getString(KEY_CURR_PRICE);
		// 初始化主题样式
		setStyle(STYLE_NO_FRAME, R.style.SharedBottomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View currView = inflater.inflate(
				R.layout.bid_bargain_offerprice_dialog, container, false);
		currPriceText = (TextView) currView
				.findViewById(R.id.dialog_currprice_text);
		offerPriceEdit = (EditText) currView
				.findViewById(R.id.dialog_offerprice_edit);
		remarkEdit = (EditText) currView.findViewById(R.id.dialog_remark_edit);
		cancelText = (TextView) currView.findViewById(R.id.dialog_cancel_text);
		sendText = (TextView) currView.findViewById(R.id.dialog_send_text);
		return currView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currPriceText.setText(currPrice + "元");
		cancelText.setOnClickListener(this);
		sendText.setOnClickListener(this);
	}

	/**
	 * Reads the edit texts directly, so it works only after onCreateView; the offer and remark are
	 * passed exactly as typed, possibly empty.
	 */
	@Override
	protected Bundle getResultBundle() {
		Bundle bundle = new Bundle();
		// Tag
		bundle.putString(KEY_TAG, getTag());
		// 当前价格
		bundle.putString(KEY_CURR_PRICE, currPrice);
		// 我的出价
		bundle.putString(KEY_OFFER_PRICE, offerPriceEdit.getText().toString());
		// 留言
		bundle.putString(KEY_REMARK, remarkEdit.getText().toString());
		return bundle;
	}

	public void setOnBargainOfferDialogListener(
			OnBargainOfferDialogListener onBargainOfferDialogListener) {
		this.onBargainOfferDialogListener = onBargainOfferDialogListener;
	}

	/**
	 * With no listener the click does nothing; the dialog is not dismissed here, and the listener
	 * gets the fragment itself to act on.
	 */
	private void onSendClick() {
		if (onBargainOfferDialogListener != null) {
			onBargainOfferDialogListener.onSendClick(this, getResultBundle());
		}
	}

	private void onCancelClick() {
		if (onBargainOfferDialogListener != null) {
			onBargainOfferDialogListener.onCancelClick(this, getResultBundle());
		}
	}

	public interface OnBargainOfferDialogListener {

		/**
		 * 发送
		 * 
		 * @param dialogFragment
		 * @param bundle
		 */
		public void onSendClick(BaseDialogFragment dialogFragment, Bundle bundle);

		/**
		 * 取消
		 * 
		 * @param dialogFragment
		 * @param bundle
		 */
		public void onCancelClick(BaseDialogFragment dialogFragment,
				Bundle bundle);
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id, since this fragment is the shared click listener for both
		// buttons.
		switch (view.getId()) {
		case R.id.dialog_cancel_text:
			onCancelClick();
			break;
		case R.id.dialog_send_text:
			onSendClick();
			break;
		}
	}
}
