/*
 * Lists the districts of the city named in the "city" extra and returns the tapped one to the
 * caller. onCreate reads the city, binds the adapter to the shared data list, creates a handler,
 * shows a progress dialog and calls getData. getData sends a POST request, and on success it
 * appends the towns to the list and sends message 0, so the handler closes the dialog and
 * refreshes the list. A tap sets RESULT_OK with a "result" extra and finishes.
 */
package cn.com.alravan.more;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TownListActivity extends SubPageFragmentActivity {

	public static final String KEY_CITY = "city";

	private ListView list;
	/**
	 * The adapter and the response callback share this list and fill it in place, so the adapter
	 * never needs to be replaced.
	 */
	private List<String> data = new ArrayList<String>();
	private TownListAdapter adapter;
	private String city;
	private Handler handler;
	private CustomProgressDialog progressDialog;
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.town_list);
		progressDialog = new CustomProgressDialog(this);
		city = getIntent().getStringExtra(KEY_CITY);
		setTitle("选择所在区县");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		init();

		// Created before getData runs, because the response callback calls it through
		// sendEmptyMessage. Message 0 means the towns have been added to data.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					adapter.notifyDataSetChanged();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The city and the town are joined by one space: city "A" and town "B" give "A B".
				intent.putExtra("result", city + " " + data.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getData() {
		String url = ((GlobalVariable) this.getApplication()).getSubcityAPI();
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", city);
		map.put("client_secret", ((GlobalVariable) this.getApplication()).getClient_secret());
		// A new queue is made for each call and kept in mQueue so that onDestroy can stop it.
		mQueue = Volley.newRequestQueue(this);
		// method 1 is POST
		GsonRequest<TownListBean> gsonRequest = new GsonRequest<TownListBean>(this, 1, url, TownListBean.class,
				new Response.Listener<TownListBean>() {
					@Override
					public void onResponse(TownListBean response) {
						// Appends without clearing, so each successful response adds to what is
						// already listed.
						data.addAll(response.getData());
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On error only the dialog is closed; the list keeps whatever it held
						// before.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		// Add the request to the RequestQueue.
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its processing once the activity is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
