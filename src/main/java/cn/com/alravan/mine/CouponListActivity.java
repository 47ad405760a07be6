/*
 * Lists coupons: onCreate sets up the action bar and calls init, which binds the ListView to a
 * GiftsListAdapter over the shared data list, shows a progress dialog and sends the request. The
 * success callback appends the server items to that same list and posts message 0. The handler
 * then broadcasts a count update, hides the dialog and switches between the list and the
 * empty-state text. A failure only hides the dialog, and tapping a row opens a web page for that
 * coupon's url, passing the item itself as an extra.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.GiftsListBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.HomeWebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponListActivity extends SubPageFragmentActivity {
	private Handler handler;
	private ListView list;
	private GiftsListAdapter adapter;
	/**
	 * Created once and passed to the adapter by reference, so items added here appear after
	 * notifyDataSetChanged; nothing shown clears it, so a second response would append to the
	 * first.
	 */
	private List<GiftsListBean.GiftsListDataBean> data = new ArrayList<GiftsListBean.GiftsListDataBean>();
	private TextView noData;
	private CustomProgressDialog progressDialog;
	private LocalBroadcastManager lbm;
	private RequestQueue mQueue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		lbm=((GlobalVariable)getApplication()).getLbm();
		// init replaces this dialog with a new instance before showing it.
		progressDialog=new CustomProgressDialog(CouponListActivity.this);
		setTitle("礼券");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		init();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The broadcast is tagged with update_catg 5 and is sent for every successful
					// response, even an empty one.
					Intent it = new Intent("update_message_count_broadcast");
					it.putExtra("update_catg", 5);
					lbm.sendBroadcast(it);
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// Only the non-empty branch refreshes the adapter; the empty branch hides the
					// list instead.
					if (data.size() > 0) {
						noData.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						noData.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}

					break;
				default:
					break;
				}
			}

		};
	}

	private void init() {
		progressDialog=new CustomProgressDialog(CouponListActivity.this);
		list = (ListView) findViewById(R.id.list);
		adapter = new GiftsListAdapter(CouponListActivity.this, data);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(CouponListActivity.this,
						HomeWebView.class);
				// position maps straight into data, because the adapter draws row n from
				// data.get(n).
				it.putExtra("url", data.get(position).getUrl());
				it.putExtra("bean", (Serializable) data.get(position));
				startActivity(it);
			}

		});
		list.setAdapter(adapter);
		noData = (TextView) findViewById(R.id.noDataTV);
		progressDialog.show();
		getData();
	}

	private void getData() {
		String url = ((GlobalVariable) getApplication()).getGiftsListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The queue is kept in mQueue so that onDestroy can stop it.
		mQueue = Volley
				.newRequestQueue(CouponListActivity.this);

		GsonRequest<GiftsListBean> gsonRequest = new GsonRequest<GiftsListBean>(
				CouponListActivity.this, 1, url,
				GiftsListBean.class,
				new Response.Listener<GiftsListBean>() {
					@Override
					public void onResponse(GiftsListBean response) {
						// Items are appended rather than replaced; the message posted next updates
						// the views.
						data.addAll(response.getData());
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(CouponListActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// No message is posted on error, so the list and the empty-state text keep
						// their layout defaults.
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
		// The dialog field is nulled only when the dialog was still showing.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
}
