/*
 * Implements the first step of password recovery: the user enters a phone number and the activity
 * asks the server to send a verification SMS. The confirm button is enabled only while the phone
 * box has text; tapping it shows a progress dialog and calls sendCode. The request carries the
 * phone, a seconds timestamp and a DES-encrypted phone|time string. A reply code of "1" opens a
 * dialog offering to go to the registration notes; any other code opens RegistCodeStepActivity
 * with the phone.
 */
package cn.com.alravan.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.SendCodeBean;
import cn.com.alravan.util.DESUtil;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RegistCodeActivity extends SubPageFragmentActivity{
	
	private EditText phone_input;
	private TextView phone_del;
	
	private TextView confirm_btn;
	
	private CustomProgressDialog progressDialog;
	
	private CustomDialog customDialog;
	
	/**
	 * Kept in sync by the TextWatcher and sent both in the request and as the phone extra for the
	 * next step.
	 */
	private String phone;
	
	/**
	 * Created on first send and reused for later taps.
	 */
	private RequestQueue mQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_code);
		
		progressDialog = new CustomProgressDialog(this);
		
		setTitle("忘记密码");
		// Shows the Up arrow without the app icon.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		initView();
	}
	
	private void initView(){
		phone_input = (EditText) findViewById(R.id.phone);
		phone_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Refers to phone_del and confirm_btn, which are assigned later in initView; this
				// works because the watcher only fires on later edits.
				phone = phone_input.getText().toString();
				if(StringUtils.isEmpty(phone)){
					phone_del.setVisibility(View.GONE);
					// Keeps the button disabled for empty input, so sendCode is never reached with
					// an empty phone from the UI.
					confirm_btn.setEnabled(false);
				} else {
					phone_del.setVisibility(View.VISIBLE);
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
		
		phone_del = (TextView) findViewById(R.id.phone_del);
		phone_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone_input.setText("");
			}
		});
		
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		//初始化 默认禁用
		confirm_btn.setEnabled(false);
		// Stays disabled until the watcher sees a non-empty phone.
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both callbacks of sendCode dismiss this dialog.
				progressDialog.show();
				progressDialog.setTouchAble(false);
				//获取验证短信
				sendCode();
			}
		});
	}
	
	/**
	 * 获取验证短信
	 */
	private void sendCode(){
		//获取Api
		String url = ((GlobalVariable)getApplication()).getSendCodeAPI();
		FileUtil.saveLog(url);
		//参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_secret", ((GlobalVariable)getApplication()).getClient_secret());
		map.put("phone", phone);
		// Unix time in whole seconds; for example, 12345678 ms becomes "12345".
		String time = String.valueOf((System.currentTimeMillis())/1000);
		map.put("time", time);
		//短信加密
		try {
			// The signed text is phone and time joined by a bar, e.g. "13800000000|12345", so it
			// matches the phone and time parameters sent with it.
			String str = DESUtil.encryptDES(phone + "|" + time, "DES_KEY_PLACEHOLDER");
			map.put("sms_secret", str);
		} catch (Exception e) {
			// If encryption throws, the failure is logged and the request still goes out without
			// sms_secret.
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName() + ":短信加密串生成失败");
		}
		
		// A single queue is shared by all sends from this activity.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// 1: POST
		GsonRequest<SendCodeBean> gsonRequest = new GsonRequest<SendCodeBean>(this, 1, url, 
				SendCodeBean.class, new Response.Listener<SendCodeBean>() {
					@Override
					public void onResponse(SendCodeBean response) {
						// The code is read from the reply's data; "1" leads to the confirm dialog,
						// anything else, including null, goes to the next step.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						//判断code
						if("1".equals(response.getData().getCode())){
							// Confirming opens RegistNoteActivity and finishes this screen;
							// cancelling only closes the dialog and leaves the user here.
							CustomDialog.Builder mDialog = new CustomDialog.Builder(RegistCodeActivity.this, "", "申请");
							mDialog.content(response.getData().getTip());
							mDialog.contentColor(getResources().getColor(R.color.gray_color2));
							mDialog.negativeText("取消");
							mDialog.negativeColor(getResources().getColor(R.color.gray_color2));
							mDialog.positiveColor(getResources().getColor(R.color.red_color));
							customDialog = mDialog.build();
							customDialog.setClickListener(new CustomDialog.ClickListener() {
								
								@Override
								public void onConfirmClick() {
									customDialog.dismiss();
									//跳转到申请页面
									Intent it = new Intent(RegistCodeActivity.this, RegistNoteActivity.class);
									startActivity(it);
									finish();
								}
								
								@Override
								public void onCancelClick() {
									customDialog.dismiss();
								}
							});
							customDialog.show();
						} else {
							//跳转到下一步
							Intent it = new Intent(RegistCodeActivity.this, RegistCodeStepActivity.class);
							// The phone is passed on to the next step; this activity is not
							// finished, so Back returns here.
							it.putExtra("phone", phone);
							startActivity(it);
						}
					}
				}, 
				new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				},
				map);
		// Queued asynchronously; results come back through the listeners above.
		mQueue.add(gsonRequest);
		
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops dispatch of any pending send, and closes a still-visible progress dialog so it
		// does not outlive the activity.
		if (mQueue != null) {
			mQueue.stop();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
