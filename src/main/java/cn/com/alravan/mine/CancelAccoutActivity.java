/*
 * Lets the user apply to deactivate their account by typing a reason whose counted length must sit
 * within doubled limits, with the count shown live. A text watcher updates the counter and toggles
 * the submit button. A click either shows a too-short tip or shows a progress dialog and POSTs the
 * trimmed reason. The shared Handler carries the network outcome back to the UI: success shows a
 * dialog that returns RESULT_OK and finishes the activity, and failure only dismisses the progress
 * dialog.
 */
package cn.com.alravan.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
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

import java.util.HashMap;

public class CancelAccoutActivity extends SubPageFragmentActivity {

	private static final String LOGTAG = "CancelAccoutActivity:";
	private TextView countTextView;
	private EditText contentEditText;
	/**
	 * Both limits are compared against twice their value because the counter from
	 * Util.strCharacterCount is halved for display, so they are in units of two counted
	 * characters.
	 */
	private int max_count = 200;
	private int min_count = 10;
	private TextView cancelBtn;
	private CustomDialog customDialog;
	
	/**
	 * Message codes posted by the request callbacks and handled by the Handler created in
	 * onCreate.
	 */
	private final static int HTTP_SUCCESS = 1001;
	private final static int HTTP_ERROR = 1002;
	
	//数据载入View
    private CustomProgressDialog customProgressDialog;
	/**
	 * Created in onCreate without an explicit Looper, so it binds to the thread running onCreate
	 * and runs its messages there.
	 */
	private Handler handler = null;
	private RequestQueue mRequestQueue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_account);
		setTitle("停用帐号");
		countTextView=(TextView)findViewById(R.id.count);
		contentEditText=(EditText)findViewById(R.id.content);
		// The watcher reads the cancelBtn field when it fires, so it relies on that field having
		// been assigned further down in onCreate first.
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int strCount=Util.strCharacterCount(contentEditText.getText().toString().trim());
				// For example, a trimmed text counted as 401 shows "200/200"; since 401 > 400 the
				// counter turns red and the button is disabled below.
				countTextView.setText(strCount/2+"/"+max_count);
				
				if(strCount>max_count*2){
					countTextView.setTextColor(getResources().getColor(R.color.red_color));
				}else{
					countTextView.setTextColor(getResources().getColor(R.color.gray_color2));
				}
				
				if(strCount<=max_count*2){
					cancelBtn.setEnabled(true);
				}else{
					cancelBtn.setEnabled(false);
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
		cancelBtn=(TextView)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recounts from the current text rather than trusting the button state: under 20
				// shows the tip, 20 to 400 inclusive submits, and anything above 400 does nothing.
				int strCount=Util.strCharacterCount(contentEditText.getText().toString().trim());
				if(strCount<(min_count*2)){
					showTipDialog();
				}else if(strCount>=min_count*2&&strCount<=max_count*2){
					// The progress dialog is shown before the request so it covers the whole round
					// trip; the Handler dismisses it on either outcome.
					showDialog();
					cancelAccout();
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HTTP_SUCCESS:
					// The success dialog is shown first and the progress dialog is then dismissed,
					// so the screen never appears without one of them.
					showSuccessDialog();
					dismissDialog();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				default:
					break;
				}
			}

		};
	}
	//停用帐号 - 网络
	private void cancelAccout(){
		// The queue is created lazily on first submit and reused for later submits until onDestroy
		// stops it.
		if(mRequestQueue==null){
			mRequestQueue = Volley.newRequestQueue(this);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The same trimmed text that was counted is sent as the "content" form field.
		params.put("content", contentEditText.getText().toString().trim());
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST,
				((GlobalVariable)getApplication()).getCancelAccountAPI(), BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean arg0) {
						handler.sendEmptyMessage(HTTP_SUCCESS);	// 成功
						FileUtil.saveLog(LOGTAG+"cancelAccout|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);	// 失败
						FileUtil.saveLog(LOGTAG+"cancelAccout|onGsonErrorRespinse");
					}
				},
				params
		);
		mRequestQueue.add(gsonRequest);
	}
	//停用帐号 - 成功
	private void showSuccessDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, "", "确定");
		builder.content("我们已收到您的停用帐号申请，稍后会有工作人员联系您进行核实。");
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		customDialog.setCanceledOnTouchOutside(false);
		// Neither an outside touch nor the back key closes this dialog, so the user must confirm
		// to leave the screen.
		customDialog.setCancelable(false);
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
				// The caller receives RESULT_OK along with the original intent carrying "result" =
				// true.
				setResult(RESULT_OK, getIntent().putExtra("result", true) );
				finish();
			}

			@Override
			public void onCancelClick() {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	//停用帐号 - 字数不足
	private void showTipDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this, "", "确定");
		builder.content("请输入不少于10个汉字的停用理由");
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
			}
			@Override
			public void onCancelClick() {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	
	//数据载入View
	private void showDialog(){
		if(customProgressDialog==null){
			customProgressDialog=new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(false);
			customProgressDialog.setCancelable(false);
			customProgressDialog.setCanceledOnTouchOutside(false);
		}
		customProgressDialog.show();
	}
	private void dismissDialog(){
		// The field is nulled after dismissal, so the next showDialog builds a fresh progress
		// dialog with the same non-cancelable settings.
		if(customProgressDialog!=null){	
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog=null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(customProgressDialog!=null){	
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog=null;
		}
		// The queue is stopped and released here; a later submit on this instance would create a
		// new one.
		if(mRequestQueue!=null){
			mRequestQueue.stop();
			mRequestQueue=null;
		}
	}
}
