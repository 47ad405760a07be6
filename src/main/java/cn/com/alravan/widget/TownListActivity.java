/*
 * Lets the user pick a district within the city passed in the "city" extra. It requests that
 * city's sub-areas, appends them to the adapter's backing list, and refreshes the list through
 * handler message 0. Tapping a row returns RESULT_OK with a "result" string of the city and the
 * chosen name joined by a space, then closes the screen.
 */
package cn.com.alravan.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.TownListBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TownListActivity extends SubPageFragmentActivity {

	private ListView list;

	private TownListAdapter adapter;

	/**
	 * Shared by reference with the adapter, so appending into it and calling notifyDataSetChanged
	 * shows new rows without re-creating the adapter.
	 */
	private List<String> data = new ArrayList<String>();

	private CustomProgressDialog progressDialog;

	private Handler handler;

	private String city;

	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.town_list);
		progressDialog = new CustomProgressDialog(this);
		// Taken from the launching intent; it is used both as the request parameter and as the
		// prefix of the returned result.
		city = getIntent().getStringExtra("city");
		setTitle("选择所在区县");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		init();
		// Assigned before getData() queues the request, since only the response callback posts to
		// it.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0 :
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						adapter.notifyDataSetChanged();
						break;
					default :
						break;
				}
			}
			
		};
		progressDialog.show();
		getData();
	}

	private void init() {
		list = (ListView) findViewById(R.id.list);
		adapter = new TownListAdapter(this, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The city and the tapped name are joined with a space, e.g. city "CityA" and row
				// "TownB" give "CityA TownB".
				intent.putExtra("result", city + " " + data.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getData() {
		String url = ((GlobalVariable)getApplication()).getSubcityAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		params.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		mQueue = Volley.newRequestQueue(this);
		GsonRequest<TownListBean> gsonRequest = new GsonRequest<TownListBean>(
				this, Request.Method.POST, url, TownListBean.class,
				new Response.Listener<TownListBean>() {

					@Override
					public void onResponse(TownListBean arg0) {
						// addAll appends rather than replaces, so each load adds rows; here the
						// load runs once, from onCreate.
						data.addAll(arg0.getData());
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure the dialog closes and the list stays empty.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further requests are processed once the screen is
		// destroyed.
		if (mQueue != null) {
			mQueue.stop();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
