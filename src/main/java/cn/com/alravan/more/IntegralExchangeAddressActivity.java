/*
 * Collects a recipient name, phone number and address for redeeming a prize, and posts them with
 * the "goods_id" intent extra to the exchange API through a Volley queue. The fields can be
 * prefilled from an "addressMap" intent extra. Text watchers keep each field's clear button
 * visible only while the field has text. The exchange button checks the fields, shows a progress
 * dialog and sends the request. The Volley callbacks post SEND_SUCCESS or SEND_ERROR to a Handler,
 * and on success it sets RESULT_OK and shows a dialog whose confirm button finishes the activity.
 */
package cn.com.alravan.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 派送信息
 * 
 */
public class IntegralExchangeAddressActivity extends SubPageFragmentActivity {

	private LinearLayout exchange_address_layout; // 填写收货信息 布局

	private EditText name_edit;
	private EditText phone_edit;
	private EditText address_edit;

	private TextView name_del; // 删除按钮
	private TextView phone_del;
	private TextView address_del;

	private TextView exchange_btn; // 兑换按钮

	private String name; // 姓名
	private String phone; // 号码
	private String address; // 地址
	private String goods_id;// 奖品Id
	/**
	 * Replaced in init by the "addressMap" extra, so it can become null when the extra is absent;
	 * the prefill step checks for that.
	 */
	private HashMap<String, String> addressMap = new HashMap<String, String>(); // 传过来的地址数据

	private Handler handler;
	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog;
	private CustomDialog successDialog; // 兑换成功 对话框
	/**
	 * These two codes are the only messages the handler acts on; any other code falls to the
	 * default branch and does nothing.
	 */
	private static final int SEND_SUCCESS = 2000; // 发送成功
	private static final int SEND_ERROR = 2001; // 发送失败

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_exchange_address_view);
		init();
	}

	public void init() {
		setTitle("收货信息");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		mQueue = Volley.newRequestQueue(this);
		progressDialog = new CustomProgressDialog(this);

		// 填写收货信息 布局
		exchange_address_layout = (LinearLayout) findViewById(R.id.exchange_address_layout);
		// Tapping the blank part of the form hides the soft keyboard; "input_method" is the value
		// of Context.INPUT_METHOD_SERVICE, and the null check covers the case where no view has
		// focus.
		exchange_address_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService("input_method"))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
				}
			}
		});

		// 姓名
		name_edit = (EditText) findViewById(R.id.name_edit);
		name_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refreshes the name field from the edit text; this refers to name_del, which is
				// only assigned further down, so the prefill that fires these watchers must stay
				// after all three buttons are looked up.
				name = name_edit.getText().toString();
				if (StringUtils.isEmpty(name)) {
					name_del.setVisibility(View.GONE);
				} else {
					name_del.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		name_del = (TextView) findViewById(R.id.name_del);
		name_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which sets name to "" and hides this button
				// again.
				name_edit.setText("");
			}
		});

		// 手机号码
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phone = phone_edit.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					phone_del.setVisibility(View.GONE);
				} else {
					phone_del.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		phone_del = (TextView) findViewById(R.id.phone_del);
		phone_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone_edit.setText("");
			}
		});

		// 详细地址
		address_edit = (EditText) findViewById(R.id.address_edit);
		address_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				address = address_edit.getText().toString();
				if (StringUtils.isEmpty(address)) {
					address_del.setVisibility(View.GONE);
				} else {
					address_del.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		address_del = (TextView) findViewById(R.id.address_del);
		address_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				address_edit.setText("");
			}
		});

		// 兑换按钮
		exchange_btn = (TextView) findViewById(R.id.exchange_btn);
		exchange_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(
						IntegralExchangeAddressActivity.this,
						"ADDRESS_EXCHANGE");
				// 将数据赋值给变量
				name = name_edit.getText().toString();
				phone = phone_edit.getText().toString();
				address = address_edit.getText().toString();

				// Uses isNotBlank, so whitespace-only input is rejected here even though the
				// watchers (using isEmpty) still show a clear button for it; only the first
				// failing field, in the order name, phone, address, gets a message, e.g. a blank
				// name and blank phone shows only "请输入姓名".
				if (StringUtils.isNotBlank(name)) {
					if (StringUtils.isNotBlank(phone)) {
						if (StringUtils.isNotBlank(address)) {
							// The progress dialog can't be touched away, which keeps the user from
							// sending again while the request is pending; only the handler
							// dismisses it.
							progressDialog.setTouchAble(false);
							progressDialog.show();
							sendExchangeToServer();
						} else {
							messageDialog.showDialogMessage("请输入收货地址");
						}
					} else {
						messageDialog.showDialogMessage("请输入手机号码");
					}
				} else {
					messageDialog.showDialogMessage("请输入姓名");
				}
			}
		});

		// 获取intent的数据
		addressMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"addressMap");
		goods_id = getIntent().getStringExtra("goods_id");
		// Prefills only when the map has entries; an empty or absent map leaves the fields empty.
		if (addressMap != null && addressMap.size() > 0) {
			// 给变量赋值
			name = addressMap.get("name");
			phone = addressMap.get("phone");
			address = addressMap.get("address");

			// append fires each TextWatcher, so the clear buttons become visible for prefilled
			// values.
			name_edit.append(name);
			phone_edit.append(phone);
			address_edit.append(address);
		}

		// A Handler made with no Looper is bound to the thread that creates it, here the main
		// thread in onCreate, so handleMessage can touch the dialogs and views.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SEND_SUCCESS:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The result is set before the success dialog so that the caller receives
					// RESULT_OK when the confirm button later calls finish.
					setResult(RESULT_OK);
					// The null check matters because onDestroy sets successDialog to null.
					if (successDialog != null && !successDialog.isShowing()) {
						successDialog.show();
					}

					break;
				// On failure only the progress dialog is closed; no result is set and the form
				// stays filled so the user can try again.
				case SEND_ERROR:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			};
		};
		successDialog = new CustomDialog.Builder(this, "兑换成功", "确定")
				.positiveColorRes(R.color.red_color)
				.content("恭喜你，兑换成功，我们会尽快将奖品发送至你的手中。")
				.contentColorRes(R.color.gray_color2)
				.titleColorRes(R.color.gray_color1).build();
		successDialog.setClickListener(new CustomDialog.ClickListener() {

			@Override
			public void onConfirmClick() {
				successDialog.dismiss();
				finish(); // 结束本 Activity
			}

			@Override
			public void onCancelClick() {
			}
		});
		// Together with setCancelable(false), this leaves the confirm button as the only way to
		// close the dialog, so finish always follows.
		successDialog.setCanceledOnTouchOutside(false);
		successDialog.setCancelable(false);
	}

	/**
	 * 发送兑换请求到服务器
	 */
	private void sendExchangeToServer() {
		// The values sent are those read from the edit texts when the button was clicked.
		String url = ((GlobalVariable) getApplication()).getIntegralExchangeAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);
		params.put("name", name);
		params.put("phone", phone);
		params.put("address", address);

		// 1 = POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
				1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// Any parsed response counts as success; the bean's contents are not
						// checked here.
						handler.sendEmptyMessage(SEND_SUCCESS);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(SEND_ERROR);
					}
				}, params);
		// Adding to the queue sends the request asynchronously; the result arrives later through
		// the listeners above.
		mQueue.add(gsonRequest);
	}

	/**
	 * The analytics pause is reported before the superclass call, mirroring the resume hook below.
	 */
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-showing dialog before the activity goes, then drops the reference so
		// the handler's null checks skip it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (successDialog != null && successDialog.isShowing()) {
			successDialog.dismiss();
		}
		successDialog = null;
		// Stops the queue created in init, halting its dispatcher threads.
		mQueue.stop();
		super.onDestroy();
	}
}
