/*
 * Loads and shows one withdrawal record chosen by the "id" Intent extra. onCreate binds the views,
 * builds the main-thread Handler, shows the progress dialog and then posts the id to the
 * withdraw-detail API. The success listener stores the parsed data and sends message 0, on which
 * the Handler fills the fields, colors the status and shows the reason row only for status codes
 * other than "0" and "1". Tapping the phone number asks to place a call when the application
 * reports a usable SIM, and otherwise shows an alert with the number to dial from another phone.
 */
package cn.com.alravan.mine;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.WithdrawsDetailBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.HashMap;

/**
 * 提现详情类
 *
 */
public class CashRecordDetilActivity extends SubPageFragmentActivity {
	private CustomProgressDialog progressDialog;

	private String id;

	private TextView account_view;

	private TextView name_view;

	private TextView money_view;

	private TextView way_view;

	private TextView phone_num;

	private TextView reason_view;

	private TextView time_view;

	private TextView status_view;

	/**
	 * Hidden for status "0" and "1" and shown with the reason text for any other status.
	 */
	private RelativeLayout reason_layout;

	private CustomDialog customDialog;

	private Handler handler;

	/**
	 * Created in getData, which onCreate calls once.
	 */
	private RequestQueue mQueue;
	
	/**
	 * Set by the success listener just before message 0 is sent, and read only while that message
	 * is handled.
	 */
	private WithdrawsDetailBean.WithdrawsDetailDataBean data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_record_detil);
		id = getIntent().getStringExtra("id");
		progressDialog = new CustomProgressDialog(this);
		setTitle("提现详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		init();

		// The Handler belongs to the main thread, so view updates in handleMessage run on the UI
		// thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
						// Each field comes straight from the response data; the money gets the
						// unit "元" appended, so "50" shows as "50元".
						way_view.setText(data.getType());
						account_view.setText(data.getAccount());
						money_view.setText(data.getMoney()+"元");
						name_view.setText(data.getAccount_name());
						time_view.setText(data.getDatetime());

						status_view.setText(data.getDesc());
						String status = data.getStatus();
						// For example, status "2" falls through to the last branch: red text,
						// reason filled in and reason row visible.
						if ("0".equals(status)) {
							status_view.setTextColor(getResources().getColor(R.color.gray_color2));
							reason_layout.setVisibility(View.GONE);
						} else {
							if ("1".equals(status)) {
								status_view.setTextColor(getResources().getColor(R.color.green_color1));
								reason_layout.setVisibility(View.GONE);
							} else {
								status_view.setTextColor(getResources().getColor(R.color.red_color));
								reason_view.setText(data.getReason());
								reason_layout.setVisibility(View.VISIBLE);
							}
						}
					// The progress dialog closes only after the fields are filled.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					break;
				default:
					break;
				}
			};
		};
		// The Handler must be assigned before getData, because the success listener sends its
		// message to it.
		progressDialog.show();
		getData();
	}

	private void init() {
		way_view = (TextView) findViewById(R.id.way);
		account_view = (TextView) findViewById(R.id.account);
		name_view = (TextView) findViewById(R.id.name);
		money_view = (TextView) findViewById(R.id.money);
		time_view = (TextView) findViewById(R.id.time);
		status_view = (TextView) findViewById(R.id.status);
		reason_view = (TextView) findViewById(R.id.reason);
		reason_layout = (RelativeLayout) findViewById(R.id.reason_layout);
		phone_num = (TextView) findViewById(R.id.phone_num);
		phone_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSimState decides between offering a call and showing the number in a plain
				// alert.
				if (((GlobalVariable) getApplication()).getSimState()) {
					CustomDialog.Builder builder = new CustomDialog.Builder(CashRecordDetilActivity.this, "", "拨打");
					builder.content("是否拨打" + phone_num.getText().toString());
					builder.contentColor(getResources().getColor(R.color.gray_color2));
					builder.negativeText("取消");
					builder.negativeColor(getResources().getColor(R.color.gray_color2));
					builder.positiveColor(getResources().getColor(R.color.red_color));
					// customDialog is replaced on each tap, so the listener below always closes
					// the dialog that was just built.
					customDialog = builder.build();
					customDialog.setClickListener(new CustomDialog.ClickListener() {
						@Override
						public void onConfirmClick() {
							customDialog.dismiss();
							((GlobalVariable) getApplication()).callFun(CashRecordDetilActivity.this, phone_num.getText().toString());
						}

						@Override
						public void onCancelClick() {
							customDialog.dismiss();
						}
					});
					customDialog.show();
				} else {
					// The alert has no buttons set here and shows the number to dial from another
					// phone.
					AlertDialog.Builder a=new AlertDialog.Builder(CashRecordDetilActivity.this).setMessage("您使用的设备不能拨打电话，请用电话拨打" + phone_num.getText().toString()+";");
					a.show();				}
			}
		});
	}

	private void getData() {
		String url = ((GlobalVariable) getApplication()).getWithdrawsDetailAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The record id from the Intent is the only parameter; if the extra is missing it is put
		// as null.
		params.put("id", id);
		mQueue = Volley.newRequestQueue(this);
		GsonRequest<WithdrawsDetailBean> gsonRequest = new GsonRequest<WithdrawsDetailBean>(CashRecordDetilActivity.this, 1, url, WithdrawsDetailBean.class,
				new Response.Listener<WithdrawsDetailBean>() {
					@Override
					public void onResponse(WithdrawsDetailBean bean) {
						data=bean.getData();
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(CashRecordDetilActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					};
				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Stopping the queue keeps a late response from updating views after the activity is
			// destroyed.
			mQueue.stop();
		}
		// The dialog is closed only if it is still showing, for example when the activity ends
		// while loading.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
