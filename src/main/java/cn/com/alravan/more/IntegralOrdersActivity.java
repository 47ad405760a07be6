/*
 * Shows the user's integral exchange records in a list, fetched from the server in pages of 30. On
 * start it restores the last cached list from a private file and shows it under the
 * pull-to-refresh header; if no cache can be read it shows a progress dialog instead, and either
 * way it then requests the first page. Network callbacks never touch views: they set ordersList
 * and isDataEnd and post a message code to the handler, which updates the adapter, the footer and
 * the empty view. isRefreshFlag is shared by pull-to-refresh and the footer button so that at most
 * one load runs at a time, and each non-empty first page rewrites the cache file.
 */
package cn.com.alravan.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.IntegralOrdersBaseBean;
import cn.com.alravan.beans.IntegralOrdersDataBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegralOrdersActivity extends SubPageFragmentActivity implements OnRefreshListener {

	private PullToRefreshLayout mPullToRefreshLayout = null;
	private CustomProgressDialog progressDialog;
	private RequestQueue mQueue;
	private Handler handler;
	/**
	 * Holds only the latest server page. Each response replaces it rather than appending, and
	 * getAdapterData turns it into rows.
	 */
	private List<IntegralOrdersDataBean> ordersList = new ArrayList<IntegralOrdersDataBean>();
	/**
	 * Rows currently shown. A first-page load replaces this list and a load-more appends to it,
	 * and the last row's "time" becomes the cursor for the next page.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	private IntegralOrdersAdapter adapter;
	private ListView mListView;
	/**
	 * True while a first-page or next-page request is in flight. The handler clears it in every
	 * success and failure case.
	 */
	private boolean isRefreshFlag = false;
	private LinearLayout mFooterView;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	/**
	 * Set when a response has fewer than 30 items. It hides the footer, so no further pages can be
	 * requested.
	 */
	private boolean isDataEnd = false;
	private TextView nodataview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_orders_view);
		init();
	}

	private void init() {
		setTitle("兑换记录");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		mQueue = Volley.newRequestQueue(this);
		progressDialog = new CustomProgressDialog(this);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.integralOrdersPullToRefreshLayout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
		mListView = (ListView) findViewById(R.id.integral_orders_list);
		adapter = new IntegralOrdersAdapter(this);
		nodataview = (TextView) findViewById(R.id.integral_orders_nodata);

		// The footer is inflated with no parent, and its inner layout stays hidden until a first
		// page arrives with isDataEnd false.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		// The footer is added before any setAdapter call in this class, so it is already in place
		// when the list first gets its adapter.
		mListView.addFooterView(mFooterView);

		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRefreshFlag) {
					// 1000: load the next page
					handler.sendEmptyMessage(1000);
				}
			}
		});

		// 1000: load more, 2000/2001: first page loaded/failed, 3000/3001: more loaded/failed
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					isRefreshFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				// Replaces the rows with the new first page and re-sets the adapter so the list
				// rebuilds from the top. Rows are saved only when there are some, so an empty page
				// shows the no-data view and leaves the old cache file as it was.
				case 2000:
					// The flag is set only on the cached-start path and by a pull, so only those
					// loads end the header indicator; the dialog path is closed just below.
					if (isRefreshFlag) {
						mPullToRefreshLayout.setRefreshComplete();
						isRefreshFlag = false;
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					adapterData = getAdapterData();
					adapter.setData(adapterData);
					mListView.setAdapter(adapter);
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					if(adapterData.size() != 0){
						serializable();
						nodataview.setVisibility(View.GONE);
					}else{
						nodataview.setVisibility(View.VISIBLE);
					}
					break;
				// On failure, rows already shown, including cached ones, stay as they are; only
				// the loading indicators are cleared.
				case 2001:
					if (isRefreshFlag) {
						mPullToRefreshLayout.setRefreshComplete();
						isRefreshFlag = false;
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 3000:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isRefreshFlag = false;
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					// Appends the converted page. For example, 30 shown rows plus a 12-item page
					// give 42 rows, and since 12 < 30 the footer is hidden. notifyDataSetChanged
					// keeps the list's scroll position, where setAdapter would reset it.
					adapterData.addAll(getAdapterData());
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
					break;
				case 3001:
					// On failure the footer button is restored so the user can retry, and the rows
					// are unchanged.
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isRefreshFlag = false;
					break;
				default:
					break;
				}
			}
		};

		// unSerializable returns true only when a cache was read and already bound to the list.
		// Then the header spinner shows progress; otherwise a dialog covers the empty list.
		if (unSerializable()) {
			isRefreshFlag = true;
			mPullToRefreshLayout.setRefreshing(true);
			getDataFromServer();
		} else {
			progressDialog.setTouchAble(true);
			progressDialog.show();
			getDataFromServer();
		}
	}
	
	/**
	 * Builds one map per order from its nested integral_good plus the order's own time and status.
	 * These keys are the ones the adapter and the last_time cursor read. An empty ordersList
	 * yields an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData(){
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		for (IntegralOrdersDataBean bean : ordersList) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("id", bean.getIntegral_good().getId());
			tempMap.put("name", bean.getIntegral_good().getName());
			tempMap.put("pic", bean.getIntegral_good().getPic());
			tempMap.put("integral", bean.getIntegral_good().getIntegral());
			tempMap.put("time", bean.getTime());
			tempMap.put("status", bean.getStatus());
			tempList.add(tempMap);
		}
		return tempList;
	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getIntegralOrdersAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The page size of 30 must match the "< 30" end check in both response listeners.
		params.put("limit", "30");

		GsonRequest<IntegralOrdersBaseBean> gsonRequest = new GsonRequest<IntegralOrdersBaseBean>(this, 1, url, IntegralOrdersBaseBean.class,
				new Response.Listener<IntegralOrdersBaseBean>() {
					@Override
					public void onResponse(IntegralOrdersBaseBean baseBean) {
						// A page smaller than 30 is treated as the last one. Exactly 30 leaves
						// isDataEnd false, so a final full page costs one more request that comes
						// back short.
						ordersList = baseBean.getData();
						if(ordersList.size() < 30){
							isDataEnd = true;
						}else{
							isDataEnd = false;
						}
						handler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	private void addMoreData() {
		String url = ((GlobalVariable) getApplication()).getIntegralOrdersAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "30");
		// The time of the last row shown is sent as the paging cursor. The Long is concatenated
		// into its decimal string.
		params.put("last_time", (Long) adapterData.get(adapterData.size() - 1).get("time") + "");

		GsonRequest<IntegralOrdersBaseBean> gsonRequest = new GsonRequest<IntegralOrdersBaseBean>(this, 1, url, IntegralOrdersBaseBean.class,
				new Response.Listener<IntegralOrdersBaseBean>() {
					@Override
					public void onResponse(IntegralOrdersBaseBean baseBean) {
						ordersList = baseBean.getData();
						if(ordersList.size() < 30){
							isDataEnd = true;
						}else{
							isDataEnd = false;
						}
						// Code 3000 makes the handler append to the shown rows instead of
						// replacing them.
						handler.sendEmptyMessage(3000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	public void onRefreshStarted(View view) {
		if (isRefreshFlag) {
			// A page is still loading, so this pull is dropped.
			mPullToRefreshLayout.setRefreshComplete();
			return;
		}
		// The pull starts a fresh first-page load, and the 2000 or 2001 handler case later clears
		// both the flag and the header.
		isRefreshFlag = true;
		getDataFromServer();
	}

	/**
	 * Writes isDataEnd, then the adapter's row list, then a trailing true marker, in the order
	 * unSerializable reads them back; changing the order or the types would break restoring. Any
	 * exception returns false, and the return value is not used by its caller.
	 */
	private boolean serializable() {
		boolean isSuc = false;
		FileOutputStream fos = null;
		try {
			String filename = "integralOrders.ser";
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);

			os.writeBoolean(isDataEnd);
			os.writeObject(adapter.getData());
			os.writeBoolean(true);
			os.flush();
			os.close();
			fos.close();
			isSuc = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuc = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return isSuc;
	}

	/**
	 * Reads the cache in the same order serializable wrote it and binds the rows to the list at
	 * once, so cached records appear before the network answers. A missing file, for example on
	 * first launch, or any read error returns false.
	 */
	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		boolean isSuc = false;
		FileInputStream fis = null;
		try {
			String filename = "integralOrders.ser";
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);

			isDataEnd = oin.readBoolean();
			adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
			// The marker is read and discarded, but a file cut short before it throws here, so
			// that cache is reported as unusable.
			oin.readBoolean();
			oin.close();
			fis.close();

			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			isSuc = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuc = false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return isSuc;
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	/**
	 * The dialog is dismissed so it is not left on a finishing window, and the request queue this
	 * activity created is stopped.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		mQueue.stop();
		super.onDestroy();
	}
}
