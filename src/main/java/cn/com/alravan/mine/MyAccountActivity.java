/*
 * Shows the user's account balance. On creation it shows a progress dialog and posts a balance
 * request through a Volley queue. The success callback stores the returned amount in money and
 * sends message 0 to the handler. The handler then dismisses the dialog, displays the amount and
 * sends a local broadcast with category 7. The two tappable rows open the cash-apply and record
 * screens only once money is non-empty, so taps do nothing until the balance has loaded.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BalanceBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import cn.com.alravan.widget.CustomProgressDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MyAccountActivity extends SubPageFragmentActivity {

	private CustomProgressDialog progressDialog;

	private TextView money_view;

	private LinearLayout cash_layout;

	/**
	 * Balance string from the last successful response; it stays null until one arrives, and both
	 * click handlers use that as a not-loaded check.
	 */
	private String money;

	private Handler handler;

	private LinearLayout record_layout;

	private LocalBroadcastManager lbm;

	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		lbm = ((GlobalVariable) getApplication()).getLbm();
		setTitle("我的账户");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0 :
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The raw string gets a yuan suffix, e.g. "12.50" is shown as "12.50元".
						money_view.setText(money + "元");
						// Sent through the application's shared LocalBroadcastManager, and only
						// after a successful load, so receivers listening for this action with
						// update_catg 7 can refresh.
						Intent it = new Intent(
								"update_message_count_broadcast");
						it.putExtra("update_catg", 7);
						lbm.sendBroadcast(it);
						break;
					default :
						break;
				}
			}

		};
		// init() must run after the handler is assigned, because the request it starts posts
		// message 0 to that handler.
		init();
	}

	private void init() {
		money_view = (TextView) findViewById(R.id.money);
		cash_layout = (LinearLayout) findViewById(R.id.cash_layout);
		cash_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// StringUtils.isEmpty is true for both null and "", so a tap before the balance
				// arrives is ignored.
				if (!StringUtils.isEmpty(money)) {
					((GlobalVariable) getApplication()).umengEvent(
							MyAccountActivity.this, "ACCOUNT_APPLY");
					Intent it = new Intent(MyAccountActivity.this,
							CashApplyActivity.class);
					// Hands the loaded balance string to the apply screen as its "money" extra.
					it.putExtra("money", money);
					startActivity(it);
				}
			}
		});

		record_layout = (LinearLayout) findViewById(R.id.record_layout);
		record_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(money)) {
					((GlobalVariable) getApplication()).umengEvent(
							MyAccountActivity.this, "ACCOUNT_RECORD");
					Intent it = new Intent(MyAccountActivity.this,
							CashRecordListActivity.class);
					startActivity(it);
				}
			}
		});
		progressDialog = new CustomProgressDialog(this);
		progressDialog.show();
		getData();

	}

	private void getData() {
		String url = ((GlobalVariable) getApplication()).getBalanceAPI();
		// The map is left empty, so the balance request carries no extra parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		// A new queue is created per call; it is kept in the field so onDestroy can stop it.
		mQueue = Volley.newRequestQueue(this);
		GsonRequest<BalanceBean> gsonRequest = new GsonRequest<BalanceBean>(
				this, Request.Method.POST, url, BalanceBean.class,
				new Response.Listener<BalanceBean>() {

					@Override
					public void onResponse(BalanceBean arg0) {
						// Only stores the value and signals the handler; the dialog and the text
						// view are updated in case 0.
						money = arg0.getData().getMoney();
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure only the dialog is closed; money stays null, so both rows
						// remain inactive.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers so no further queued work runs after the screen
		// is gone.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Calls the application's resume hook before the superclass; onPause calls its counterpart
	 * after the superclass.
	 */
	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}
}
