/*
 * Lets the user write a follow-up remark for a buyer, pick a follow-up time, and post both to the
 * customer status API. Intent extras supply the buyer, the list position, the action id and any
 * existing text and time. The time is chosen in CustomerFollowingRemarkTimerChooseActivity and
 * comes back through onActivityResult as Unix seconds. Saving needs a time on screen and sends a
 * Volley POST under a progress dialog. On success the activity returns the list position and a
 * feed map built from the response to the caller, then finishes.
 */
package cn.com.alravan.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.beans.CustomerDetailActionBaseBean;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ClueCustomerFollowingRemarkActivity extends BaseSubPageFragmentActivity {

	public final static String TAG = ClueCustomerFollowingRemarkActivity.class
			.getSimpleName();

	/**
	 * Intent extra keys for the buyer, the row position, the action id, any existing remark text
	 * and its Unix-second time stamp.
	 */
	public final static String KEY_BUYER_ID = "buyer_id";
	public final static String KEY_POSITION = "position";
	public final static String KEY_ACTION_ID = "action_id";
	public final static String KEY_REMARK_TEXT = "remark_text";
	public final static String KEY_REMARK_TIME_STAMP = "remark_time_stamp";

	public final static int TIMER_CHOOSE_REQUEST_CODE = 101;

	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog;

	private String buyer_id = "";
	private int position = 0;
	private String action_id = "";
	private String remark_text = "";
	/**
	 * Unix seconds. Zero means no time has been chosen yet, which leaves tv_timer empty and blocks
	 * saving.
	 */
	private long remark_time_stamp = 0;

	private EditText following_remark_edit;
	private RelativeLayout rl_timer;
	private TextView tv_timer;
	private View tv_save;

	private MessageDialog messageDialog = null;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.clue_customer_following_remark_layout);
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clue_customer_following_remark_layout);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onDestroy() {
		// Stops the request queue created in initView before the activity is torn down.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (TIMER_CHOOSE_REQUEST_CODE == requestCode
				&& RESULT_OK == resultCode) {
			// 返回 unix时间戳
			remark_time_stamp = data
					.getLongExtra("timestamp", 0);
			// The year is shown only when the chosen time falls in a different year from now,
			// judged by comparing both formatted as "yyyy".
			if (StringUtils.equalsIgnoreCase(
					Util.changeDate(remark_time_stamp, "yyyy"),
					Util.changeDate(Util.getCurUnixTime(), "yyyy"))) {
				tv_timer.setText(Util.changeDate(remark_time_stamp,
						"MM月dd日 HH:mm"));
			} else {
				tv_timer.setText(Util.changeDate(remark_time_stamp,
						"yyyy年MM月dd日 HH:mm"));
			}
		}
	}

	private void initView() {
		setTitle("跟进备注");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		mQueue = Volley.newRequestQueue(this);
		messageDialog = new MessageDialog(this);

		buyer_id = getIntent().getStringExtra(KEY_BUYER_ID);
		position = getIntent().getIntExtra(KEY_POSITION, 0);
		action_id = getIntent().getStringExtra(KEY_ACTION_ID);
		remark_text = getIntent().getStringExtra(KEY_REMARK_TEXT);
		remark_time_stamp = getIntent().getLongExtra(KEY_REMARK_TIME_STAMP, 0);

		following_remark_edit = (EditText) findViewById(R.id.following_remark_edit);
		// isNotBlank is false for null, so an absent remark extra leaves the field empty.
		if(StringUtils.isNotBlank(remark_text)){
			following_remark_edit.setText(remark_text);
		}
		rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
		rl_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerChooseFun();
			}
		});
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		if (remark_time_stamp > 0) {
			if (StringUtils.equalsIgnoreCase(
					Util.changeDate(remark_time_stamp, "yyyy"),
					Util.changeDate(Util.getCurUnixTime(), "yyyy"))) {
				tv_timer.setText(Util.changeDate(remark_time_stamp,
						"MM月dd日 HH:mm"));
			} else {
				tv_timer.setText(Util.changeDate(remark_time_stamp,
						"yyyy年MM月dd日 HH:mm"));
			}
		}
		tv_save = findViewById(R.id.tv_save);
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The timer label is only filled once a time stamp is known, so its text decides
				// whether saving may go ahead.
				if (StringUtils.isNotBlank(tv_timer.getText().toString()))
					saveFun();
				else
					AppExtUtils.showToastShort(
							ClueCustomerFollowingRemarkActivity.this, "请设置跟进时间");
			}
		});
	}

	private void saveFun() {
		// Neither touchable nor cancelable, so the form can't be used again while the request is
		// pending; every response path dismisses it.
		showProgressDialog(false,false);
		if(remark_time_stamp<1)
			messageDialog.showDialogMessage("请设置跟进时间");
		String url = ((GlobalVariable) getApplication()).getCustomerStatusAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("buyer_id", buyer_id);
		params.put("action_status", "6");
		params.put("customer_source", "2");
		// The typed remark is trimmed and sent under the defeat_reason key, next to the constant
		// action_status and customer_source values.
		params.put("defeat_reason", following_remark_edit.getText().toString()
				.trim());
		// action_id is only included when the caller passed a position above zero.
		if (position > 0)
			params.put("action_id", action_id);
		// The time stamp is sent as decimal Unix seconds.
		params.put("date", "" + remark_time_stamp);
		GsonRequest<CustomerDetailActionBaseBean> gsonRequest = new GsonRequest<CustomerDetailActionBaseBean>(
				ClueCustomerFollowingRemarkActivity.this,
				1, // POST
				url,
				CustomerDetailActionBaseBean.class,
				new Response.Listener<CustomerDetailActionBaseBean>() {

					@Override
					public void onResponse(
							CustomerDetailActionBaseBean baseBean) {
						// On success the response's create time and block fields go into a map
						// tagged view_type 12, which is returned under feed_map together with the
						// original position.
						if (baseBean.isResult()) {
							//提交成功后要更新列表和顶部显示
							HashMap<String, Object> feedMap = new HashMap<String, Object>();
							feedMap.put("feed_create_time", baseBean.getData().getCreate_time());
							feedMap.put("view_type", 12);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							feedMap.put("feed_defeat_reason", baseBean.getData().getBlock().getDefeat_reason());
							feedMap.put("feed_date_text", baseBean.getData().getBlock().getDate_text());
							feedMap.put("feed_date_time", baseBean.getData().getBlock().getDate_time());
							Intent it = new Intent();
							it.putExtra("position", position);
							it.putExtra("feed_map", feedMap);
							setResult(RESULT_OK,it);
							dismissProgressDialog();
							finish();
						} else {
							// On a failed result the server's errmsg is shown and the activity
							// stays open so the user can try again.
							messageDialog.showDialogMessage(baseBean.getErrmsg());
							dismissProgressDialog();
						}
					}

				}, new GsonErrorListener(
						ClueCustomerFollowingRemarkActivity.this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On a Volley error a message is shown and the dialog is dismissed,
						// leaving the typed text in place.
						messageDialog
								.showDialogMessage(2);
						dismissProgressDialog();
					}
				}, params);

		mQueue.add(gsonRequest);
	}

	private void timerChooseFun() {
		Intent intent = new Intent(this,
				CustomerFollowingRemarkTimerChooseActivity.class);
		// With no time yet, the picker starts at the next whole hour: 3600 seconds are added, and
		// the result is formatted as "yyyy-MM-dd HH" and parsed back, which drops minutes and
		// seconds, so 14:37 becomes 15:00.
		if (remark_time_stamp == 0)
			intent.putExtra(
					"timestamp",
					Util.changeDate2TimeStamp(
							Util.changeDate(Util.getCurUnixTime()+60*60,
									"yyyy-MM-dd HH"), "yyyy-MM-dd HH"));
		else
			intent.putExtra(
					"timestamp",
					remark_time_stamp);
		startActivityForResult(intent, TIMER_CHOOSE_REQUEST_CODE);
	}
	private void showProgressDialog(boolean isTouchAble,boolean isCancelAble){
		// The dialog is created on first use and reused after that.
		if(progressDialog==null){
			progressDialog = new CustomProgressDialog(this);
		}
		// Settings and show() apply only when the dialog is not already up, so a second call while
		// it shows changes nothing.
		if(!progressDialog.isShowing()) {
			progressDialog.setTouchAble(isTouchAble);
			progressDialog.setCancelable(isCancelAble);
			progressDialog.show();
		}
	}
	private void dismissProgressDialog(){
		// The null check covers the case where no dialog was ever created.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
