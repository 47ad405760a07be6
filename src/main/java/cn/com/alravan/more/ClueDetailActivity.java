/*
 * Loads one clue or Trail record by the id passed in the intent and shows it as a detail screen. A
 * Handler sequences the work. Message 1000, sent at the end of onCreate, shows the loading dialog
 * and starts a Volley POST. A successful response stores the payload in mData and sends 1001,
 * which hides the dialog and binds the views. An error sends 1002, which only hides the dialog.
 * The main layout stays hidden until binding finishes, and onDestroy dismisses the dialog and
 * stops the request queue.
 */
package cn.com.alravan.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ClueDetailBaseBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.AskPriceDetailTableGridView;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ClueDetailActivity extends SubPageFragmentActivity {
	/**
	 * Feeds the buy-car demand strings to the grid. It keeps the caller's own list, so the padding
	 * done in initViewsWithData shows up here.
	 */
	public class AskPriceDetailGridViewAdapter extends BaseAdapter {
		private List<String> adapterData = new ArrayList<String>();
		private LayoutInflater mInflater;

		public AskPriceDetailGridViewAdapter(Context context,
				List<String> postData) {

			mInflater = LayoutInflater.from(context);
			adapterData = postData;
		}

		public int getCount() {

			return adapterData.size();
		}

		public Object getItem(int position) {
			return adapterData.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates a fresh item view on every call and ignores convertView, so no views are
			// recycled.
			View view = mInflater.inflate(R.layout.askpricedetail_gridview_item, null);

			TextView demand_text = (TextView) view.findViewById(R.id.tt_demand_text);
			demand_text.setText(adapterData.get(position));

			return view;
		}
	}

	private AskPriceDetailTableGridView gridView = null;
	private Handler handler;
	private CustomProgressDialog progressDialog;
	private ClueDetailBaseBean.ClueDetailBean mData;
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clue_detail_layout);
		setTitle("线索详情");
		gridView = (AskPriceDetailTableGridView) findViewById(R.id.gv_demand);
		progressDialog = new CustomProgressDialog(ClueDetailActivity.this);
		// The handler is created on the UI thread in onCreate, so its messages are handled on that
		// thread's looper, where touching views is allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					showLoadingDialog();
					getDataFromServer();
					break;
				case 1001:
					dismissLoadingDialog();
					initViewsWithData();
					break;
				case 1002:
					dismissLoadingDialog();
					break;
				default:
					break;

				}
			}
		};
		handler.sendEmptyMessage(1000);
	}

	private void initViewsWithData() {
		// A null payload skips all binding and leaves main_ll hidden, with only the dialog
		// dismissed. The chained getters below assume the user, city, model and series objects are
		// all present.
		if (mData != null) {

			final ImageView userIcon = (ImageView) findViewById(R.id.iv_userIcon);
			loadImage(mData.getUser().getAvatar(), userIcon);
			setTv(R.id.tv_userName, mData.getUser().getName());
			setTv(R.id.tv_location, mData.getUser().getCity().getName());
			setTv(R.id.tv_askPriceTime, mData.getCreate_time());
			setTv(R.id.tv_seriesName, mData.getModel().getSeries().getName());
			setTv(R.id.tv_modelName, mData.getModel().getFull_name());
			setTv(R.id.tv_carPrice, "指导价：" + mData.getModel().getPrice() + "万");
			if (mData.getBuy_car_demand() != null) {
				if (mData.getBuy_car_demand().size() > 0) {
					// Pads an odd-length list with an empty string to make the count even; for
					// example, 3 demands become 4 entries with a blank last cell. This changes
					// mData's own list.
					if (mData.getBuy_car_demand().size() % 2 > 0) {
						mData.getBuy_car_demand().add("");
					}
					AskPriceDetailGridViewAdapter gridViewAdapter = new AskPriceDetailGridViewAdapter(
							ClueDetailActivity.this, mData.getBuy_car_demand());
					gridView.setAdapter(gridViewAdapter);
					findViewById(R.id.ll_demand).setVisibility(View.VISIBLE);
				}
			}

			findViewById(R.id.main_ll).setVisibility(View.VISIBLE);
		}

	}

	private void getDataFromServer() {
		HashMap<String, String> params = new HashMap<String, String>();
		String url ;
		// StringUtils.equals is null-safe, so a missing type extra falls through to the clue API
		// with clue_pool_id. Only the exact value Trail picks the Trail detail API and trail_id.
		if(StringUtils.equals("Trail", getIntent().getStringExtra("type"))){// 试驾
			url = ((GlobalVariable) getApplication()).getTrailDetailAPI();
			params.put("trail_id", getIntent().getStringExtra("id"));
		}else{
			url = ((GlobalVariable) getApplication()).getClueDetailAPI();
			params.put("clue_pool_id", getIntent().getStringExtra("id"));
		}
		GsonRequest<ClueDetailBaseBean> gsonRequest = new GsonRequest<ClueDetailBaseBean>(
				ClueDetailActivity.this, Request.Method.POST, url,
				ClueDetailBaseBean.class,
				new Response.Listener<ClueDetailBaseBean>() {
					@Override
					public void onResponse(ClueDetailBaseBean data) {
						// The response and error callbacks only post messages; all view work
						// happens in the handler cases.
						mData = data.getData();
						handler.sendEmptyMessage(1001);
					}
				}, new GsonErrorListener(ClueDetailActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(1002);
					}
				}, params);

		// Reuses one request queue for this screen; it is stopped at destroy.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(ClueDetailActivity.this);
		}
		mQueue.add(gsonRequest);
	}

	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getApplication())
				.getAsyncImageLoader().loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								// The image view is revealed only once a drawable arrives.
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}


	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy avoids leaking the dialog window. Nulling it
		// afterwards turns any later show or dismiss call into a no-op through their null checks.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = null;
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

	private void showLoadingDialog() {
		if (null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.setTouchAble(true);
			progressDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Throws NullPointerException if the id is absent from the current layout.
	 */
	private void setTv(int vid, String content) {
		((TextView) findViewById(vid)).setText(content);
	}
}
