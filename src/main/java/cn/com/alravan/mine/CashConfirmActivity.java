/*
 * Shows the withdrawal account, holder name and amount passed in by the calling Intent and, when
 * the confirm button is tapped, sends them with the phone, code and password extras to the
 * withdraw-apply API. A successful Volley response is turned into message 0 on the Handler, which
 * closes the progress dialog and opens a success dialog that leads back to AccountActivity. An
 * error response only closes the progress dialog, so the user stays on this screen. onDestroy
 * stops the request queue, and onResume/onPause call the application's umeng hooks.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 确认应用类
 */
public class CashConfirmActivity extends SubPageFragmentActivity
{
	/**
	 * Shown when confirm is tapped and closed either by Handler message 0 or by the error
	 * listener.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * This and the next five strings are copied from Intent extras of the same names in onCreate;
	 * a missing extra leaves the field null, and the value is sent that way.
	 */
	private String account;

	private String name;

	private String money;

	private String phone;

	private String code;

	private String password;

	private TextView account_view;

	private TextView name_view;

	private TextView money_view;

	private TextView commit_btn;

	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread where dialogs
	 * may be shown.
	 */
	private Handler handler;

	private CustomDialog customDialog;

	/**
	 * Null until the first confirm; onDestroy stops it and sets it back to null.
	 */
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_confirm);
		// The name extra is later sent under the key account_name, not name.
		Intent it = getIntent();
		account = it.getStringExtra("account");
		name = it.getStringExtra("name");
		money = it.getStringExtra("money");
		phone = it.getStringExtra("phone");
		code = it.getStringExtra("code");
		password = it.getStringExtra("password");
		progressDialog = new CustomProgressDialog(this);
		setTitle("提现申请");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		// init only registers the click listener, so the Handler assigned below exists before any
		// request can finish.
		init();

		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Message 0 means the apply request succeeded.
					case 0:
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						showTipDialog();

						break;
					default:
						break;
				}
			}
		};
	}

	private void init()
	{
		account_view = (TextView) findViewById(R.id.account);
		account_view.setText(account);
		name_view = (TextView) findViewById(R.id.name);
		name_view.setText(name);
		money_view = (TextView) findViewById(R.id.money);
		money_view.setText(money);

		commit_btn = (TextView) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is opened before the request starts and closes on either outcome.
				progressDialog.show();
				((GlobalVariable) getApplication()).umengEvent(CashConfirmActivity.this, "BALANCE_AFFIRM");	
				confirm();
			}
		});
	}

	/**
	 * Sends the withdrawal with the values passed in from the previous screen. All calls share
	 * one request queue.
	 */
	private void confirm()
	{
		String url = ((GlobalVariable) getApplication()).getApplyWithdrawAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The type is always sent as "1" from this screen.
		params.put("type", "1");
		params.put("account", account);
		params.put("account_name", name);
		params.put("money", money);
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		// Lazy creation lets repeated taps reuse the same queue.
		if (mQueue == null)
		{
			mQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(CashConfirmActivity.this, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>()
				{
					@Override
					public void onResponse(BaseJsonBean bean)
					{
						// The body is not read here; any parsed response leads to the success
						// dialog.
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(CashConfirmActivity.this)
		{
			@Override
			public void onGsonErrorRespinse(VolleyError error)
			{
				// Only the progress dialog is closed, leaving the form ready for another tap.
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			};
		}, params);
		mQueue.add(gsonRequest);
	}

	private void showTipDialog()
	{

		CustomDialog.Builder builder = new CustomDialog.Builder(this, "", "返回我的账户");
		builder.content("提现申请成功，15个工作日内转账到您的支付宝。");
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		// With both outside touch and back disabled, the dialog button is the only way out.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		customDialog.setClickListener(new CustomDialog.ClickListener()
		{

			@Override
			public void onConfirmClick()
			{
				customDialog.dismiss();
				Intent it = new Intent(CashConfirmActivity.this, AccountActivity.class);
				// With CLEAR_TOP, if AccountActivity is already in the task, the activities above
				// it, including this one, are finished.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}

			@Override
			public void onCancelClick()
			{
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stopping the queue keeps callbacks from reaching this activity after it is destroyed.
		if (mQueue != null)
		{
			mQueue.stop();
			mQueue = null;
		}
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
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
