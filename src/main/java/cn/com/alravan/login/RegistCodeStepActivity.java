/*
 * Second step of password recovery: the user types the SMS code sent to the phone passed in by the
 * Intent, can resend it after a 60-second countdown, and once the server accepts the code moves on
 * to ResetPswActivity. Typing stores the text in the code field and enables the confirm button
 * only when it is non-empty; confirm calls authPhone, and the resend label calls sendCode. A
 * successful send posts message 1000 to the handler, which restarts the countdown. Both requests
 * share one lazily created Volley queue and the progress dialog, and onDestroy stops the queue and
 * dismisses the dialog.
 */
package cn.com.alravan.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.DESUtil;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 忘记密码 第二步：验证手机号
 *
 */
public class RegistCodeStepActivity extends SubPageFragmentActivity {
	
	private EditText regist_code;
	private TextView regist_code_del;
	private TextView confirm_btn;
	private Chronometer timer;
	private TextView timer_text;
	private String phone;
	private String code;
	private Handler handler;
	/**
	 * Seconds left before resending is allowed; the tick listener counts it down and sets it back
	 * to 60 when it reaches zero.
	 */
	private int time_left = 60;
	private CustomProgressDialog progressDialog = null;
	private TextView phone_code;
	private RequestQueue requestQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_code_step);
		progressDialog = new CustomProgressDialog(this);
		setTitle("忘记密码");
		// 设置返回键
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		phone = getIntent().getStringExtra("phone");
		initView();
	}
	
	private void initView(){
		regist_code = (EditText) findViewById(R.id.regist_code);
		// 配置用户编辑监听
		regist_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the latest input in the code field, which authPhone sends and later passes
				// on to ResetPswActivity.
				code = regist_code.getText().toString();
				if(StringUtils.isEmpty(code)){
					regist_code_del.setVisibility(View.GONE);
					confirm_btn.setEnabled(false);
				}else{
					regist_code_del.setVisibility(View.VISIBLE);
					confirm_btn.setEnabled(true);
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
		// 清除验证码
		regist_code_del = (TextView) findViewById(R.id.regist_code_del);
		regist_code_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regist_code.setText("");
			}
		});
		
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		// Starts disabled because the input box starts empty; the watcher enables it once at least
		// one character is typed.
		confirm_btn.setEnabled(false);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				progressDialog.setTouchAble(false);
				authPhone();
			}
		});
		
		timer = (Chronometer) findViewById(R.id.timer);
		// Chronometer ticks about once a second. Starting at 60, each tick decrements and shows,
		// for example, 59秒可重发; after 60 ticks time_left is 0, so the next tick stops the timer,
		// enables the red 重新发送 label and resets the count to 60 for the next round.
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
			@Override
			public void onChronometerTick(Chronometer arg0) {
				if(time_left == 0){
	    			timer.stop();
	    			timer_text.setText("重新发送");
	    			timer_text.setTextColor(getResources().getColor(R.color.red_color));
	    			timer_text.setEnabled(true);
	    			time_left = 60;
	    		}else{
	    			time_left--;
	    			timer_text.setTextColor(getResources().getColor(R.color.gray_color3));
	    			timer_text.setText(time_left+"秒可重发");
	    			timer_text.setEnabled(false);
	    		}
			}
		});
		
		timer_text = (TextView) findViewById(R.id.timer_text);
		timer_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				progressDialog.setTouchAble(false);
				sendCode();
			}
		});
		
		// Message 1000 comes from a successful sendCode; it disables the resend label again and
		// restarts the timer, whose count was already reset to 60 when it stopped.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					timer_text.setEnabled(false);
					timer_text.setTextColor(getResources().getColor(R.color.gray_color3));
					timer.start();
	                break;
				}
			}
		};
		// Starts the first countdown right away, since a code has already been sent; this comes
		// after timer_text is found because the tick listener writes to it.
		timer.start();
		
		phone_code = (TextView) findViewById(R.id.phone_code);
		phone_code.setText("验证码已发送至："+phone);
	}
	
	/**
	 * Created on first use and reused by both requests; onDestroy stops it and sets it back to
	 * null.
	 */
	private RequestQueue getRequestQueue(){
		if(requestQueue == null){
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}
	
	/**
	 * 验证手机号
	 */
	private void authPhone(){
		String url = ((GlobalVariable) getApplication()).getAuthPhoneAPI();
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		// POST body: client secret, phone, typed code and this device's JPush registration ID.
		map.put("client_secret", ((GlobalVariable) getApplication()) .getClient_secret());
		map.put("phone",phone);
		map.put("code", code);
		map.put("device_token",
				JPushInterface.getRegistrationID(getApplicationContext()));
		RequestQueue mQueue = getRequestQueue();
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this, Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean response) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Intent it = new Intent(RegistCodeStepActivity.this, ResetPswActivity.class);
						it.putExtra("phone", phone);
						it.putExtra("code", code);
						startActivity(it);
						// Finishes this step so Back from the reset page does not return to code
						// entry.
						finish();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 发送手机短信
	 */
	private void sendCode(){
		final String url = ((GlobalVariable) getApplication()).getSendCodeAPI();
		// 记录请求路径
		FileUtil.saveLog(url);
		// POST请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		// 电话号码
		map.put("phone", phone);
		// 生成服务器校验用短信加密串
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		// 生成校验的时间
		map.put("time", time);
		try {
			// Encrypts "phone|time"; for example phone 123 and time 1000 give the plain text
			// "123|1000".
			String sms_secret = DESUtil.encryptDES(phone+"|"+time, "CHANGEME");
			// 手机号|时间 的加密串
			map.put("sms_secret", sms_secret);
		} catch (Exception e) {
			// If encryption throws, the error is logged and the request is still sent, without
			// sms_secret.
			e.printStackTrace();
			FileUtil.saveLog(this.getClass().getSimpleName() + ":短信加密串生成失败");
		}
		RequestQueue mQueue = getRequestQueue();
		final GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
				Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean response) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The countdown restarts only after the server has answered successfully.
						handler.sendEmptyMessage(1000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		mQueue.add(gsonRequest);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
        	// Stops the queue's dispatchers so no further queued requests are processed after the
        	// activity is gone.
        	requestQueue.stop();
        	requestQueue = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
			// A dialog still showing when its activity is destroyed would leak its window, so it
			// is dismissed here.
			progressDialog.dismiss();
        	progressDialog = null;
		}
    }
	
}
