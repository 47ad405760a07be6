/*
 * Collects a username and password, posts them to the login API with Volley, and routes the user
 * according to the flags in the reply. TextWatchers copy each field into the username and psw
 * fields and toggle its clear button; the login button checks those copies before calling login.
 * On success the reply is saved in the application object and the first needed setup step opens,
 * the same order GuideActivity uses. Other views lead to password reset, registration, an
 * agreement page, or a phone call. onDestroy stops the request queue and closes the progress
 * dialog.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.mine.OnSalesSeriesActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.HomeWebView;
import cn.com.alravan.widget.dialog.CustomDialog;
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends Activity{
	
	private RelativeLayout all_layout;
	private EditText username_edit;
	private TextView username_del;
	private EditText psw_edit;
	private TextView psw_del;
	private TextView login_btn;
	private TextView reset_psw;
	private TextView reg_btn;
	private TextView tx2;
	private TextView tx4;
	
	private CustomDialog customDialog;
	
	/**
	 * Updated only by the TextWatchers, so they mirror the edit boxes. They stay null until the
	 * text first changes.
	 */
	private String username;
	private String psw;
	
	/**
	 * Login payload from the last successful response, also stored in the application object.
	 */
	private LoginBean.LoginDataBean data;
	
	/**
	 * Read from the launching intent and forwarded to RegistNoteActivity.
	 */
	private String apply_notice;
	
	private CustomProgressDialog progressDialog;
	
	/**
	 * Created lazily in login, so no queue exists until the first attempt.
	 */
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must be called before this, because the window feature cannot
		// change once content is set.
		setContentView(R.layout.login);
		
		apply_notice = getIntent().getStringExtra("apply_notice");
		
		progressDialog = new CustomProgressDialog(this);
		
		initView();
	}
	
	private void initView(){
		// 最外层布局.点击编辑框以外区域隐藏软键盘
		all_layout = (RelativeLayout) findViewById(R.id.all_layout);
		all_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard using username_edit's window token; it belongs to the whole
				// window, so this also works while the password box has focus.
				boolean isOpen = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).isActive();
				if(isOpen){
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(username_edit.getApplicationWindowToken(), 0);
				}
			}
		});
		
		username_del = (TextView) findViewById(R.id.username_del);
		username_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username_edit.setText("");
			}
		});
		
		username_edit = (EditText) findViewById(R.id.username);
		// Also fires for the setText of the saved account below, so username is filled in and the
		// clear button shown without typing.
		username_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				username = username_edit.getText().toString();
				if(StringUtils.isEmpty(username)){
					username_del.setVisibility(View.GONE);
				} else {
					username_del.setVisibility(View.VISIBLE);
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
		//获取用户名
		String account = ((GlobalVariable)getApplication()).getAccount();
		// A blank or whitespace-only saved account is not pre-filled.
		if(StringUtils.isNotBlank(account)){
			username_edit.setText(account);
		}
		
		psw_del = (TextView) findViewById(R.id.psw_del);
		psw_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				psw_edit.setText("");
			}
		});
		
		psw_edit = (EditText) findViewById(R.id.psw);
		psw_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				psw = psw_edit.getText().toString();
				if(StringUtils.isEmpty(psw)){
					psw_del.setVisibility(View.GONE);
				} else {
					psw_del.setVisibility(View.VISIBLE);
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
		
		login_btn = (TextView) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isBlank rejects null, "" and whitespace such as "  ", so a field that was never
				// touched also shows the toast.
				if(StringUtils.isBlank(username)){
					//用户名不能为空
					Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
				} else if(StringUtils.isBlank(psw)){
					//密码不能为空
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				} else {
					// The dialog is shown and made untouchable before the request starts; both the
					// success and error callbacks dismiss it.
					progressDialog.show();
					progressDialog.setTouchAble(false);
					login();	//登陆
				}
			}
		});
		
		reset_psw = (TextView) findViewById(R.id.reset_psw);
		reset_psw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginActivity.this, RegistCodeActivity.class);
				startActivity(it);
			}
		});
		
		reg_btn = (TextView) findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(LoginActivity.this, "LOGIN_APPLY");
				Intent it = new Intent(LoginActivity.this, RegistNoteActivity.class);
				it.putExtra("apply_notice", apply_notice);
				startActivity(it);
			}
		});
		
		tx2 = (TextView) findViewById(R.id.tx2);
		tx2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginActivity.this, HomeWebView.class);
				// Opens the agreement page in the in-app web view by passing its address as the
				// url extra.
				it.putExtra("url", "http://api.portal.example/sales/agreement");
				startActivity(it);
			}
		});
		
		tx4 = (TextView) findViewById(R.id.tx4);
		tx4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phoneNum = tx4.getText().toString();
				// With a usable SIM, a confirm dialog is shown. Without one, only a message with
				// the number is shown. The dialog text uses tx4's displayed number, but the call
				// dials the number from the string resource.
				if(((GlobalVariable)getApplication()).getSimState()){
					CustomDialog.Builder mDialog = new CustomDialog.Builder(LoginActivity.this, "", "拨打");
					mDialog.content("是否拨打" + phoneNum);
					mDialog.contentColor(getResources().getColor(R.color.gray_color2));
					mDialog.negativeText("取消");
					mDialog.negativeColor(getResources().getColor(R.color.gray_color2));
					mDialog.positiveColor(getResources().getColor(R.color.red_color));
					customDialog = mDialog.build();
					customDialog.setClickListener(new CustomDialog.ClickListener() {
						
						@Override
						public void onConfirmClick() {
							customDialog.dismiss();
							// 拨打公司电话
							((GlobalVariable)getApplication()).umengEvent(LoginActivity.this, "LOGIN_SERVICEPHONE");
							// ACTION_CALL dials directly rather than opening the dialer, which
							// needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + getResources().getString(R.string.topka_tel_num)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						
						@Override
						public void onCancelClick() {
							customDialog.dismiss();
						}
					});
					customDialog.show();
				} else {
					new AlertDialog.Builder(LoginActivity.this)
					.setMessage("您使用的设备不能拨打电话，请用电话拨打" + phoneNum + ";").show();
				}
			}
		});
	}
	
	/**
	 * 登陆接口
	 */
	private void login(){
		//获取Api
		String url = ((GlobalVariable)getApplication()).getLoginAPI();
		// The API address is written to the log before each attempt.
		FileUtil.saveLog(url);
		//参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", psw);
		params.put("client_secret", ((GlobalVariable)getApplication()).getClient_secret());
		// Sends the push registration ID from JPush along with the credentials.
		params.put("device_token", JPushInterface.getRegistrationID(getApplicationContext()));
		
		// Reuses one queue across repeated taps instead of creating one per attempt.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// 1: POST
		GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, 1, url, 
				LoginBean.class, new Response.Listener<LoginBean>() {
					@Override
					public void onResponse(LoginBean response) {
						// On success the dialog closes, then the reply's data and the entered
						// username are saved to the application object before routing. The checks
						// run in order, and each branch finishes this activity so Back does not
						// return to the login form.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// 保存到全局
						data = response.getData();
						((GlobalVariable)getApplication()).setLoginData(data);
						((GlobalVariable)getApplication()).setAccount(username);
						// 取出User数据
						if(data.getUser().isNeed_change_password()){
							//要求更改密码
							Intent it = new Intent(LoginActivity.this, SetPswActivity.class);
							startActivity(it);
							
							//关闭自己
							finish();
						} else if(StringUtils.isEmpty(data.getUser().getAvatar())){
							Intent it = new Intent(LoginActivity.this, UploadAvatorActivity.class);
							startActivity(it);
							
							//关闭自己
							finish();
						}else if(data.getUser().isNeed_set_series()){
							//进入设置在售车系页面
							Intent intent=new Intent(LoginActivity.this, OnSalesSeriesActivity.class);
							startActivity(intent);
							
							//关闭自己
							finish();
						}else {
							Intent intent=new Intent(LoginActivity.this, HomeActivity.class);
							startActivity(intent);
							
							// Only the home branch resets this static flag on GsonRequest.
							GsonRequest.isShowingSSOAlert = false;
							//关闭自己
							finish();
						}
					}
				}, 
				new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Only the dialog is closed here; any message for the failure is left to
						// GsonErrorListener.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				},
				params);
		// The request runs asynchronously; its callbacks run later on the main thread.
		mQueue.add(gsonRequest);
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stopping the queue keeps pending requests from being dispatched after the activity is
		// gone.
		if (mQueue != null) {
			mQueue.stop();
		}
		// Closing a dialog that is still showing avoids leaking its window past the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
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
