/*
 * Shows the details of a complaint against the user, identified by the id extra of the launching
 * intent. onCreate binds the views, creates the handler, shows a progress dialog and posts the id
 * to the complaint detail API. The response listener stores the bean and sends INITVIEW, and the
 * error listener sends HTTP_ERROR, so every view update happens in the handler. showData fills in
 * and reveals the admin decision, fact check and reason sections separately, each only when the
 * server returned it. The reason section's buttons open the related price inquiry or a web page
 * with the quoting rules, and analytics calls are tied to pause, resume and button taps.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.askprice.AskPriceDetailActivity;
import cn.com.alravan.beans.ComplaintDetailBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.HomeWebView;

import java.util.HashMap;

/**
 * 被投诉详情
 */
public class ComplaintDetailActivity extends SubPageFragmentActivity{
	
	/**
	 * Complaint id read from the intent and sent as the only request parameter.
	 */
	private String id;
	
	private LinearLayout admin_decide_layout;
	private TextView admin_decide_time;
	private TextView admin_decide_content;
	
	private LinearLayout check_fact_layout;
	private TextView check_fact_time;
	private TextView check_fact_content;
	
	private LinearLayout reason_layout;
	private TextView reason_time;
	private TextView reason_content;
	private TextView reasonBtn;
	
	private TextView ruleBtn;
	
	/**
	 * Set from the response data; it stays null until the request succeeds.
	 */
	private ComplaintDetailBaseBean.ComplaintDetailBean complaintDetailBean;
	
	private RequestQueue mRequestQueue;
	
	private CustomProgressDialog customProgressDialog;  //进度框
	
	private Handler handler;
	/**
	 * Handler message codes: INITVIEW shows the loaded data, and HTTP_ERROR only closes the
	 * progress dialog.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	
	private static final String LOGTAG = "ComplaintDetailActivity:";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_detail);
		setTitle("被投诉详情");
		id = getIntent().getStringExtra("id");
		initViews();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case INITVIEW:
						showData();
						dismissDialog();
						break;
					case HTTP_ERROR:
						dismissDialog();
						break;
				}
			}
		};
		
		// The dialog is shown before the request so it covers the whole load; both handler
		// branches close it.
		showDialog();
		getDataFromServer();
		
	}
	
	private void initViews() {
		admin_decide_layout = (LinearLayout)findViewById(R.id.admin_decide_layout);
		admin_decide_time = (TextView)findViewById(R.id.admin_decide_time);
		admin_decide_content = (TextView)findViewById(R.id.admin_decide_content);
		
		check_fact_layout = (LinearLayout)findViewById(R.id.check_fact_layout);
		check_fact_time = (TextView)findViewById(R.id.check_fact_time);
		check_fact_content = (TextView)findViewById(R.id.check_fact_content);
		
		reason_layout = (LinearLayout)findViewById(R.id.reason_layout);
		reason_time = (TextView)findViewById(R.id.reason_time);
		reason_content = (TextView)findViewById(R.id.reason_content);
		reasonBtn = (TextView)findViewById(R.id.reasonBtn);
		reasonBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(ComplaintDetailActivity.this, "COMPLAIN_ENQUIRY");  //UMENG统计
				// Opens the inquiry this complaint refers to, passing its ask_price_id as the id
				// extra; nothing happens when the response had no reason.
				ComplaintDetailBaseBean.ReasonBean reason = complaintDetailBean.getReason();
				if(reason != null) {
					Intent it = new Intent(ComplaintDetailActivity.this, AskPriceDetailActivity.class);
					it.putExtra("id", reason.getAsk_price_id());
					startActivity(it);
				}
			}
		});
		
		ruleBtn = (TextView)findViewById(R.id.ruleBtn);
		ruleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rules page opens only when a reason exists; its URL comes from the
				// application object, and the web view gets a fixed title.
				ComplaintDetailBaseBean.ReasonBean reason = complaintDetailBean.getReason();
				if(reason != null) {
					((GlobalVariable)getApplication()).umengEvent(ComplaintDetailActivity.this, "COMPLAIN_RULE");  //UMENG统计
					Intent it = new Intent(ComplaintDetailActivity.this, HomeWebView.class);
					it.putExtra("url", ((GlobalVariable)getApplication()).getUnrealReplyPriceRuleAPI());
					it.putExtra("title", "报价规则及说明");
					startActivity(it);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(this);
	}
	
	private void getDataFromServer() {
		// The queue is created on the first request and reused after that; onDestroy stops it.
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		GsonRequest<ComplaintDetailBaseBean> gsonRequest = new GsonRequest<ComplaintDetailBaseBean>(
				this,
				Request.Method.POST, 
				((GlobalVariable)getApplication()).getComplaintDetailAPI(),
				ComplaintDetailBaseBean.class,
				new Response.Listener<ComplaintDetailBaseBean>() {
					@Override
					public void onResponse(ComplaintDetailBaseBean arg0) {
						// Only the data part of the response is kept; showData runs later through
						// the handler, which treats a null bean as nothing to show.
						complaintDetailBean = arg0.getData();
						handler.sendEmptyMessage(INITVIEW);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
					}
				},
				new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(HTTP_ERROR);
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
			}
				}, params);
		
		mRequestQueue.add(gsonRequest);
	}
	
	private void showData() {
		// Each section is made visible only when its part is present, so absent parts keep the
		// visibility they have in the layout.
		if(complaintDetailBean != null) {
			ComplaintDetailBaseBean.AdminDecideBean admin_decide = complaintDetailBean.getAdmin_decide();
			if(admin_decide != null) {
				admin_decide_time.setText(admin_decide.getCreate_time());
				admin_decide_content.setText(admin_decide.getContent());
				admin_decide_layout.setVisibility(View.VISIBLE);
			}
			
			ComplaintDetailBaseBean.CheckFactBean check_fact = complaintDetailBean.getCheck_fact();
			if(check_fact != null) {
				check_fact_time.setText(check_fact.getCreate_time());
				check_fact_content.setText(check_fact.getContent());
				check_fact_layout.setVisibility(View.VISIBLE);
			}
			
			ComplaintDetailBaseBean.ReasonBean reason = complaintDetailBean.getReason();
			if(reason != null) {
				reason_time.setText(reason.getCreate_time());
				reason_content.setText(reason.getContent());
				reason_layout.setVisibility(View.VISIBLE);
			}
		
		}
		
	}

	
	//----------------------------------------------辅助方法---------------------------------------------------
	
	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// setTouchAble is applied only when a new dialog is built, which happens on first use or
		// after dismissDialog has cleared the field.
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(ComplaintDetailActivity.this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	/**
	 * 关闭对话框
	 */
	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			// Clearing the field makes the next showDialog create a new dialog rather than reuse a
			// dismissed one.
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same dismissal as dismissDialog, so a dialog still open when the screen closes is closed
		// with it.
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		if (mRequestQueue != null) {
			// Stopping the queue halts dispatch of the pending detail request after the screen is
			// destroyed.
			mRequestQueue.stop();
		}
		
	}
	
}
