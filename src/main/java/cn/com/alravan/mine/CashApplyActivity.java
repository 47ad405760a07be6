/*
 * Lets the user request a cash withdrawal of an account balance passed in as the "money" extra.
 * Requesting an SMS code sends the phone number with a timestamp and a DES-encrypted signature,
 * and success starts a 60-second countdown that keeps the resend button disabled. Submitting
 * checks the fields in a fixed order, then POSTs the withdrawal, and success shows a dialog
 * leading back to AccountActivity. Both requests share one lazily created Volley queue, one
 * progress dialog and one Handler whose message 0 means code sent and 1 means withdrawal
 * submitted.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.DESUtil;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CashApplyActivity extends SubPageFragmentActivity {
	
	private EditText phone_view;
	private TextView code_btn;
	private EditText code_view;
	private EditText account_view;
	private EditText name_view;
	private EditText cash_view;
	private EditText password_view;
	private TextView confirm_btn;
	private TextView money_tip_tv;
	
	/**
	 * Balance text from the launching intent; the tip span, the upper-limit check and the initial
	 * button state all read it.
	 */
	private String sMoney;
	private String code;
	private String account;
	private String name;
	private String phone;
	private String cash;
	private String password;
	
	private CustomProgressDialog progressDialog;
	
	private final static double CASH_MINI_LIMIT = 10.00d;	// 提现限制金额
	private final static int DECIMAL_DIGITS = 2;
	
	private Handler handler;
	
	private RequestQueue mQueue;
	
	private CustomDialog customDialog;
	
	private Chronometer timer;
	/**
	 * Countdown state shared by the chronometer ticks; it is reset to 60 whenever the countdown
	 * finishes.
	 */
	private int time_left = 60;//秒
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_cash);
		setTitle("提现申请");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		progressDialog = new CustomProgressDialog(this);
		phone = ((GlobalVariable)getApplication()).getLoginData().getUser().getPhone();
		sMoney = getIntent().getStringExtra("money");
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:	// 发送验证码成功
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The countdown starts only after the server accepts the code request; on
						// failure the error listener just hides the progress dialog, so the button
						// stays usable.
						timer.start();
						break;
					case 1:	// 提交成功
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						showTipDialog();
						break;
					default:
						break;
				}
			}
		};
		
		init();
	}
	
	private void init(){
		code_view = (EditText) findViewById(R.id.code);
		
		code_btn = (TextView) findViewById(R.id.code_btn);
		code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				sendCode();
			}
		});
		
		phone_view = (EditText) findViewById(R.id.phone);	// （手机号输入）
		phone_view.setText(phone);
		
		money_tip_tv = (TextView) findViewById(R.id.money_tip_tv);
		SpannableStringBuilder builder = new SpannableStringBuilder("账户余额 "+ sMoney +" 元，最低提现金额为 10.00 元");
		//设置第一行要改变文字颜色的范围
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_color)), 5, 5+sMoney.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		money_tip_tv.setText(builder);
		
		account_view = (EditText) findViewById(R.id.account);
		name_view = (EditText) findViewById(R.id.name);
		cash_view = (EditText) findViewById(R.id.cash);
		
		InputFilter lengthfilter = new InputFilter() {
			 
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Rebuilds the text the field would hold after this edit by replacing dest[dstart,
				// dend) with the incoming source.
				String dTemp= dest.toString();
				String destBefore = StringUtils.substring(dTemp, 0, dstart);
		    	String destAfter = StringUtils.substring(dTemp, dend);
		    	String sInput = destBefore+source+destAfter;
		    	FileUtil.saveLog("输入的提现金额:"+sInput);
		    	// Accepts digits with an optional point and at most two decimals: with "12.3"
		    	// typing "4" gives "12.34", which passes, but a further "5" gives "12.345", which
		    	// fails. The empty string and ".5" also match.
		    	Pattern pattern = Pattern.compile("\\d*(\\.\\d{0,2})?");
		    	Matcher m = pattern.matcher(sInput);
		    	if (!m.matches()) {
		    		FileUtil.saveLog("提现金额校验失败.");
		    		// Returning "" drops the incoming edit, while null keeps it unchanged.
		    		return "";
		    	}
		    	FileUtil.saveLog("提现金额校验成功.");
			   return null;
			}
		};
		// setFilters replaces the whole filter array, so this is the only input filter on the
		// amount field.
		cash_view.setFilters(new InputFilter[]{lengthfilter});
		
		password_view = (EditText) findViewById(R.id.password);
		
		confirm_btn = (TextView) findViewById(R.id.commit_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order: account, name, amount, minimum, balance, code,
				// password. The first failure shows a toast and stops the submit.
				account = account_view.getText().toString();
				if (StringUtils.isBlank(account)) {
					Toast.makeText(CashApplyActivity.this, "请输入支付宝账户", Toast.LENGTH_LONG).show();
					return;
				}
				name = name_view.getText().toString();
				if (StringUtils.isBlank(name)) {
					Toast.makeText(CashApplyActivity.this, "请输入账户真实姓名", Toast.LENGTH_LONG).show();
					return;
				}
				cash = cash_view.getText().toString();
				if (StringUtils.isBlank(cash)) {
					Toast.makeText(CashApplyActivity.this, "请输入提现金额", Toast.LENGTH_LONG).show();
					return;
				}
				
				// 验证是否 低于最低提现金额
				if(Util.doubleCompare(cash, CASH_MINI_LIMIT)<0){
					Toast.makeText(CashApplyActivity.this, "最低提现金额为 10.00 元，请重新输入", Toast.LENGTH_LONG).show();
					return;
				}
				// 验证是否 高于账户余额
				if(Util.doubleCompare(cash, sMoney)>0){
					Toast.makeText(CashApplyActivity.this, "您输入的提取金额大于账户余额，请重新输入", Toast.LENGTH_LONG).show();
					return;
				}
				
				code = code_view.getText().toString();
				if (StringUtils.isBlank(code)) {
					Toast.makeText(CashApplyActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					return;
				}
				password = password_view.getText().toString();
				if (StringUtils.isBlank(password)) {
					Toast.makeText(CashApplyActivity.this, "请输入登录密码", Toast.LENGTH_LONG).show();
					return;
				}
				progressDialog.show();
				confirm();
				
				((GlobalVariable)getApplication()).umengEvent(CashApplyActivity.this, "BALANCE_AFFIRM");
			}
		});
		
		timer = (Chronometer) findViewById(R.id.timer);
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Each tick first decrements and shows the remaining seconds, e.g. "59s后重发" on the
				// first tick. The tick that finds zero stops the timer, restores the "重新发送" label
				// and re-enables the button.
				if(time_left == 0){
					timer.stop();
					code_btn.setText("重新发送");
					code_btn.setEnabled(true);
					time_left = 60;
				}else{
					time_left --;
					code_btn.setText(time_left + "s后重发");
					code_btn.setEnabled(false);
				}
			}
		});
		
		// With a balance under the minimum, both the code and submit buttons start disabled, so no
		// request can be made from this screen.
		if(Util.doubleCompare(sMoney, CASH_MINI_LIMIT)<0){
			code_btn.setEnabled(false);
			confirm_btn.setEnabled(false);
		}else{
			code_btn.setEnabled(true);
			confirm_btn.setEnabled(true);
		}
	}
	
	
	/**
	 * 发送验证码
	 */
	private void sendCode() {
		String url = ((GlobalVariable)getApplication()).getSendCodeUseApplyWithdrawAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// Server time parameter in whole Unix seconds; the same value is inside the encrypted
		// signature, so both describe one request.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("time", time);
		try {
			// The signature encrypts "phone|time"; if encryption throws, the failure is logged and
			// the request is still sent without sms_secret.
			params.put("sms_secret", DESUtil.encryptDES(phone + "|" + time, "CHANGEME"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName()+":短信加密串生成失败");
		}
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(CashApplyActivity.this);
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(CashApplyActivity.this, Request.Method.POST, url, BaseJsonBean.class,
				       new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean arg0) {
						handler.sendEmptyMessage(0);	// 成功
					}
				}, new GsonErrorListener(CashApplyActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}, params);
		
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 申请提现
	 */
	private void confirm(){
		String url = ((GlobalVariable)getApplication()).getApplyWithdrawAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// Type "1" is the Alipay withdrawal type according to the inline comment.
		params.put("type", "1"); // 支付宝
		params.put("account", account);
		params.put("account_name", name);
		
		BigDecimal bd = new BigDecimal(cash);
		bd.setScale(2, BigDecimal.ROUND_DOWN);
		// The amount is sent in BigDecimal string form, so an input such as "012.50" is posted as
		// "12.50".
		String cashTmp = bd.toString();
		
		params.put("money", cashTmp);
		params.put("phone", phone);
		params.put("code", code);
		params.put("password",password);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(CashApplyActivity.this);
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(CashApplyActivity.this, Request.Method.POST, url, BaseJsonBean.class,
				       new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean arg0) {
						handler.sendEmptyMessage(1);	// 成功
					}
				}, new GsonErrorListener(CashApplyActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 提示提现申请成功
	 */
	private void showTipDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(CashApplyActivity.this, "提现申请成功", "返回我的账户");
		builder.content("7个工作日内转账到您的支付宝账户");
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
				Intent it = new Intent(CashApplyActivity.this, AccountActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP makes an AccountActivity already in the back stack come
				// to the front and finishes the activities above it, including this one.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
			@Override
			public void onCancelClick() {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		// The progress dialog is dismissed and released only if it is still showing; otherwise the
		// reference is kept.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable) this.getApplication()).umengOnResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) this.getApplication()).umengOnPause(this);
	}
}
