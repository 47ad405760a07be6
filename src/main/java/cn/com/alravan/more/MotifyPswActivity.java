/*
 * Lets the user change their password using three fields: old, new and confirm. Each field has a
 * clear button. Text watchers keep oldStr, newStr and cStr current, show a field's clear button
 * only while it has text, and enable the confirm button only when all three fields are non-empty.
 * The confirm button checks that the new and confirm texts match, then shows progress and calls
 * confirm(). confirm() posts the old and new passwords. Success shows a toast and finishes the
 * activity, and failure only dismisses the progress dialog.
 */
package cn.com.alravan.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MotifyPswActivity extends SubPageFragmentActivity {
	private EditText old_psw,new_psw,confirm_psw;
	private TextView comfirm_btn;
	private TextView del_num1,del_num2,del_num3;
	/**
	 * Hold the latest text of each field, written by the watchers. The click handler compares
	 * newStr and cStr, and confirm() sends oldStr and newStr.
	 */
	private String oldStr,newStr,cStr;
	
	
	private CustomProgressDialog progressDialog;
	private RequestQueue mQueue;
	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.modify_psw);
	    progressDialog = new CustomProgressDialog(this);
	    setTitle("修改密码");
	    
	    getActionBar().setDisplayHomeAsUpEnabled(true);// 设置左边的箭头显示
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		initViews();
	}
	
	private void initViews(){
		comfirm_btn = (TextView)findViewById(R.id.comfirm_btn);
		// Starts disabled because all three fields are empty. The watchers turn it on once every
		// field has text.
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the passwords differ, a toast is shown and no request is sent.
				// StringUtils.equals also treats two nulls as equal.
				if (!StringUtils.equals(newStr, cStr)) {
					Toast.makeText(MotifyPswActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
					return;
				}
				progressDialog.show();
				progressDialog.setTouchAble(false);
				confirm();
			}
		});	
		old_psw = (EditText)findViewById(R.id.old_psw);
		// The watchers refer to new_psw, confirm_psw and del_num1 to del_num3, which are assigned
		// further down. This works because a watcher only runs on a text change, after initViews
		// has finished.
		old_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				oldStr = old_psw.getText().toString();
				if(StringUtils.isEmpty(oldStr)){
					del_num1.setVisibility(View.GONE);
				}else{
					del_num1.setVisibility(View.VISIBLE);
				}
				// Each watcher repeats the full three-field check, so editing any one field
				// updates the button state.
				if(StringUtils.isEmpty(old_psw.getText().toString()) || StringUtils.isEmpty(new_psw.getText().toString()) || StringUtils.isEmpty(confirm_psw.getText().toString())){
					comfirm_btn.setEnabled(false);

				}else {
					comfirm_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		new_psw = (EditText)findViewById(R.id.new_psw);
		new_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				newStr = new_psw.getText().toString();
				if(StringUtils.isEmpty(newStr)){
					del_num2.setVisibility(View.GONE);
				}else{
					del_num2.setVisibility(View.VISIBLE);
				}
				if(StringUtils.isEmpty(old_psw.getText().toString()) || StringUtils.isEmpty(new_psw.getText().toString()) || StringUtils.isEmpty(confirm_psw.getText().toString())){
					comfirm_btn.setEnabled(false);

				}else {
					comfirm_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		confirm_psw = (EditText)findViewById(R.id.confirm_psw);
		confirm_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cStr = confirm_psw.getText().toString();
				if(StringUtils.isEmpty(cStr)){
					del_num3.setVisibility(View.GONE);
				}else{
					del_num3.setVisibility(View.VISIBLE);
				}
				if(StringUtils.isEmpty(old_psw.getText().toString()) || StringUtils.isEmpty(new_psw.getText().toString()) || StringUtils.isEmpty(confirm_psw.getText().toString())){
					comfirm_btn.setEnabled(false);

				}else {
					comfirm_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		del_num1 = (TextView)findViewById(R.id.del_num1);
		// setText("") fires the field's watcher, which hides this clear button and disables the
		// confirm button.
		del_num1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				old_psw.setText("");
				
			}
		});
		
		del_num2 = (TextView)findViewById(R.id.del_num2);
		del_num2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new_psw.setText("");
				
			}
		});
		
		del_num3 = (TextView)findViewById(R.id.del_num3);
		del_num3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirm_psw.setText("");
				
			}
		});
	}
	
	private void confirm(){
		String url = ((GlobalVariable)getApplication()).getModifyPswAPI();
		// Writes the request URL to the log through FileUtil.saveLog before sending.
		FileUtil.saveLog(url);
		Class<BaseJsonBean> clazz=BaseJsonBean.class;  
		Map<String,String> map = new HashMap<String, String>();  
		// Only the old and new passwords are sent. The confirmation text is checked only on the
		// device.
		map.put("old_password", oldStr);
		map.put("new_password", newStr);  
		
		// One request queue is created on the first submission and reused after that.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
	     GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(  
	    		 MotifyPswActivity.this,  
	            1, // POST
	            url,  
	            clazz,  
	            new Response.Listener<BaseJsonBean>() {
	                 @Override  
	                 public void onResponse(BaseJsonBean bean) { 	                	   
	                	 // The progress dialog is closed before finish(), so it is not left
	                	 // attached to a closing window.
	                	 if (progressDialog!=null&&progressDialog.isShowing()) {
	                		 progressDialog.dismiss();
						}
	                	 Toast.makeText(MotifyPswActivity.this, "修改成功",Toast.LENGTH_LONG).show();
	                	 finish();
	                 } 
	            },  
	            new GsonErrorListener(MotifyPswActivity.this) {  
	                @Override  
	                 public void onGsonErrorRespinse(VolleyError error) {
	                    // On error the screen stays open with its fields unchanged, so the user
	                    // can edit them and submit again.
	                    if (progressDialog!=null&&progressDialog.isShowing()) {
                   		 progressDialog.dismiss();
	                   	}
	                 }  
	            }, map);  
	     mQueue.add(gsonRequest);  
	}
	
	@Override
    protected void onDestroy() {
        // Stops the queue if one was ever created, since it only exists after a first submit. The
        // dialog is dismissed and cleared only when it is still showing.
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
}
