/*
 * Shows the counter-offer history for one solution, whose id arrives as the solution_id intent
 * extra. onCreate posts INITVIEW, and that Handler case sets the adapter, shows the progress
 * dialog and starts the POST request. The response callback stores the result in data and posts
 * LOAD_SUCCESS; a failed request posts LOAD_ERROR, which only dismisses the dialog. The adapter
 * reads rows straight from data and lays out each entry on the right or the left, with the
 * seller's or the buyer's avatar and nickname, depending on is_own.
 */
package cn.com.alravan.bids;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ResponseRecordBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CircularImageView;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ResponseRecordListActivity extends SubPageFragmentActivity {
	private static final String LOGTAG = "ResponseRecordListActivity:";
	private Handler handler;
	// 常量
	private static final int INITVIEW = 1002;
	/**
	 * Result codes posted by the request callbacks; INITVIEW is posted only once, from onCreate.
	 */
	private static final int LOAD_SUCCESS = 1003;
	private static final int LOAD_ERROR = 1004;

	private RequestQueue mRequestQueue;
	private CustomProgressDialog customProgressDialog; // 等待对话框

	private String solutionId = "";
	private ListView listView;
	private TextView noDataTV;
	private ResponseRecordAdapter adapter;
	/**
	 * The adapter counts zero rows whenever data or any level below it is null, so the list stays
	 * empty until a full response arrives.
	 */
	private ResponseRecordBean data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.response_record_list_layout);
		setTitle("还价记录");
		// getStringExtra returns null when the extra is missing, and the value is sent unchanged
		// as the solution_id parameter.
		solutionId = this.getIntent().getStringExtra("solution_id");

		noDataTV = (TextView) this.findViewById(R.id.noDataTV);
		listView = (ListView) this.findViewById(R.id.listView);
		data = new ResponseRecordBean();
		adapter = new ResponseRecordAdapter();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sets the adapter, shows the dialog and starts the single request for this
				// screen.
				case INITVIEW:
					listView.setAdapter(adapter);
					showDialog();
					getDataFromServer(solutionId);
					break;
				case LOAD_SUCCESS:
					// An incomplete response leaves the list unchanged; only the dialog is
					// dismissed below.
					if (data == null || data.getData() == null
							|| data.getData().getResponses() == null) {
						// TODO:错误处理
					} else {
						// The list is redrawn only when rows exist; with zero rows the empty-state
						// text is shown instead.
						if (data.getData().getResponses().size() > 0) {
							noDataTV.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							noDataTV.setVisibility(View.VISIBLE);
						}
					}
					dismissDialog();
					break;
				case LOAD_ERROR:
					dismissDialog();
					break;
				}
			}
		};
		// Posting instead of calling directly defers the adapter setup and the first request until
		// after onCreate returns.
		handler.sendEmptyMessage(INITVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed first and then the request queue is stopped.
		dismissDialog();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * 从服务端获取数据
	 * 
	 */
	private void getDataFromServer(String solution_id) {
		// Each call adds one POST carrying only solution_id; the queue is built on first use.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("solution_id", solution_id);
		GsonRequest<ResponseRecordBean> gsonRequest = new GsonRequest<ResponseRecordBean>(
				ResponseRecordListActivity.this,
				Request.Method.POST,
				((GlobalVariable) getApplication()).getResponseRecordAPI(),
				ResponseRecordBean.class,
				new Response.Listener<ResponseRecordBean>() {
					@Override
					public void onResponse(ResponseRecordBean baseBean) {
						// Volley delivers this on the main thread, and the Handler reads the new
						// data when it processes LOAD_SUCCESS.
						data = baseBean;
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}
				}, new GsonErrorListener(ResponseRecordListActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getDataFromServer|"
								+ "onGsonErrorRespinse");
						handler.sendEmptyMessage(LOAD_ERROR);
					}
				}, params);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}

	/**
	 * 结束Dialog
	 */
	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	class ResponseRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data != null && data.getData() != null
					&& data.getData().getResponses() != null ? data.getData()
					.getResponses().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null && data.getData() != null
					&& data.getData().getResponses() != null ? data.getData()
					.getResponses().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads data without null checks; this relies on getCount returning 0 whenever any
			// level is missing.
			ResponseRecordBean.Response response = data.getData().getResponses().get(position);
			
			View view = null;
			// is_own 0 uses the right-hand layout with the seller's avatar and nickname; any other
			// value uses the left-hand layout with the buyer's.
			if(response.getIs_own()==0){
				
				view = LayoutInflater.from(ResponseRecordListActivity.this).inflate(
						R.layout.response_record_list_right_item, null);
				CircularImageView avatar_iv = (CircularImageView) view.findViewById(R.id.avatar_iv);
				loadImage(data.getData().getSales().getAvatar(), avatar_iv);
				TextView nickname_tv = (TextView)view.findViewById(R.id.nickname_tv);
				nickname_tv.setText(data.getData().getSales().getNickname());
			}else{
				view = LayoutInflater.from(ResponseRecordListActivity.this).inflate(
						R.layout.response_record_list_left_item, null);
				CircularImageView avatar_iv = (CircularImageView) view.findViewById(R.id.avatar_iv);
				loadImage(data.getData().getBuyer().getAvatar(), avatar_iv);
				TextView nickname_tv = (TextView)view.findViewById(R.id.nickname_tv);
				nickname_tv.setText(data.getData().getBuyer().getNickname());
			}
			
			TextView description_tv = (TextView) view
					.findViewById(R.id.description_tv);
			description_tv.setText(response.getDescription());
			
			TextView message_tv = (TextView)view.findViewById(R.id.message_tv);
			// A null or empty message hides the view, so the row shows no blank text line.
			if(StringUtils.isNotEmpty(response.getMessage())){
				message_tv.setText(response.getMessage());
				message_tv.setVisibility(View.VISIBLE);
			}else{
				message_tv.setVisibility(View.GONE);
			}
			
			TextView created_at_tv = (TextView) view
					.findViewById(R.id.created_at_tv);
			created_at_tv.setText(response.getCreated_at());

			return view;
		}
	}
	
	/**
	 * Loads the image asynchronously; the callback sets the drawable on the view that was passed
	 * in when the row was built.
	 */
	private void loadImage(String url, final CircularImageView imageView) {
		// 异步加载图片
		((GlobalVariable) getApplication()).getAsyncImageLoader().loadDrawable(
				url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
}
