/*
 * Shows the user's order list with pull-to-refresh and paged loading at the bottom. onResume and a
 * pull gesture call getDataFromServer(0), which replaces dataList. Reaching the end of the list or
 * tapping the footer posts LOAD_MORE, which goes through addMoreData to getDataFromServer(1) and
 * appends the page after lasttime. Network callbacks only update dataList, isDataEnd and lasttime
 * and then post a message, and the Handler makes every view change and clears the busy flags.
 * isConnectingFlag marks a request in flight and isMoreingFlag marks a footer load, so no second
 * load starts while one is pending.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.MyOrderListBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOrderListActivity extends SubPageFragmentActivity implements
		OnRefreshListener {
	private static final String LOGTAG = "MyOrderListActivity:";

	/**
	 * Built at the end of onCreate; the list listeners post to it, and every message code below is
	 * handled there on the main thread.
	 */
	private Handler handler; // 处理页面显示的Handler
	private static final int INITVIEW = 1002; // 初始化数据
	private static final int HTTP_ERROR = 1003; // 数据加载失败
	private static final int LOAD_MORE = 1004; // 上拉加载更多
	private static final int LOAD_MORE_SUCCESS = 1005; // 加载更多数据成功
	private static final int LOAD_MORE_ERROR = 1006; // 加载更多数据失败

	private LocalBroadcastManager lbm;
	private LayoutInflater inflater; // 用于生成列表项的inflater
	private RequestQueue mRequestQueue;
	private CustomProgressDialog customProgressDialog; // 自定义progress dialog

	/**
	 * Sent as last_record_time on page loads. It is updated from the last row of dataList after
	 * each successful response, so the next page starts after that row.
	 */
	private String lasttime = ""; // 列表中加载的最后一条记录的时间
	/**
	 * Page size used to detect the end of the data: a response of 12 rows sets isDataEnd, while
	 * exactly 30 rows leaves more pages possible.
	 */
	private int pageCount = 30; // 列表中每页显示的记录数
	private ListView listView; // 列表
	private MyOrderListAdapter adapter; // 列表的adapter
	private TextView noDataView; // 无数据时的提示
	private TextView mFooterViewText; // 列表底部的文字
	private ProgressBar mFooterViewProgress;
	private RelativeLayout mFooterViewLayout = null;
	/**
	 * True from the start of any request until the Handler processes that request's result
	 * message; LOAD_MORE and addMoreData do nothing while it is set.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * True while a footer load runs; it keeps the footer click and the scroll trigger from posting
	 * another LOAD_MORE.
	 */
	private boolean isMoreingFlag = false;
	/**
	 * Set when the last response held fewer than pageCount rows, or none at all; it hides the
	 * footer and stops scroll-triggered loads.
	 */
	private boolean isDataEnd = false;
	/**
	 * A refresh response replaces this list and a page response appends to it; the adapter reads
	 * it directly.
	 */
	private List<MyOrderListBaseBean.MyOrderListBean> dataList;

	/** 下拉刷新控件 **/
	private PullToRefreshLayout mPullToRefreshLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_list);
		lbm = ((GlobalVariable) getApplication()).getLbm();
		setTitle("我的订单");

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		// Any child of the layout can start a pull, which calls onRefreshStarted on this activity.
		ActionBarPullToRefresh.from(this).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);

		inflater = LayoutInflater.from(this);
		noDataView = (TextView) findViewById(R.id.noDataView);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyOrderListAdapter();
		dataList = new ArrayList<MyOrderListBaseBean.MyOrderListBean>();

		// Add Footer to ListView
		LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// Hidden until the first scroll callback sets its visibility from isDataEnd.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mFooterViewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMoreingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});
		// The footer is added before INITVIEW calls setAdapter, so the ListView wraps the adapter
		// and counts the footer as one extra row.
		listView.addFooterView(mFooterView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible. For
				// example, 30 orders plus the footer make 31 rows, and firstVisibleItem 25 with 6
				// visible also gives 31, so the two counts match.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isDataEnd && lastItemCount == totalItemCount
						&& !isMoreingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row reports id -1 through the ListView's wrapping adapter, so tapping
				// it opens nothing; for order rows, position indexes dataList directly.
				if (id != -1 && dataList != null && dataList.size() > 0) {
					MyOrderListBaseBean.MyOrderListBean bean = dataList
							.get(position);
					Intent it = new Intent(MyOrderListActivity.this,
							MyOrderDetailActivity.class);
					it.putExtra("bid_id", bean.getId());
					startActivity(it);
				}
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Ends a full refresh. Setting the adapter again redraws the list from the new
				// dataList, and the empty-state text shows when no orders came back.
				case INITVIEW: { // 初始化view
					listView.setAdapter(adapter);
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}

					dismissDialog();
					isConnectingFlag = false;
					mPullToRefreshLayout.setRefreshComplete();
					break;
				}
				// A failed refresh keeps the old list and only stops the dialog and the pull
				// indicator.
				case HTTP_ERROR: {
					dismissDialog();
					isConnectingFlag = false;
					mPullToRefreshLayout.setRefreshComplete();
					break;
				}
				case LOAD_MORE: { // 加载更多数据
					// Skipped while another request is pending; addMoreData's guard checks the same flag.
					if (isConnectingFlag) {
						break;
					}
					// The footer shows a spinner and stays disabled until LOAD_MORE_SUCCESS or
					// LOAD_MORE_ERROR resets it.
					isMoreingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				}
				case LOAD_MORE_SUCCESS: {
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					isConnectingFlag = false;
					// With isDataEnd set, the footer is hidden and scroll loads stop until a
					// refresh clears the flag.
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				// dataList and lasttime are left unchanged, so the next attempt asks for the same
				// page.
				case LOAD_MORE_ERROR: {
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText
							.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					isConnectingFlag = false;
					break;
				}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取最新数据
		showDialog();
		// Reloads from the first page every time the activity comes to the front, for example on
		// return from the detail screen.
		getDataFromServer(0);
	}

	/**
	 * 从服务端获取数据
	 * 
	 */
	private void getDataFromServer(final int action_type) {
		// action_type 0 is a full refresh that replaces dataList; any other value fetches the page
		// after lasttime and appends it. The queue is built on first use and then reused.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		// Cleared only by the Handler cases that report this request's result.
		isConnectingFlag = true;
		HashMap<String, String> params = new HashMap<String, String>();
		if (lasttime != null && !"".equals(lasttime)) {
			params.put("last_record_time", lasttime);
		}
		//下拉刷新时不需要传递last_record_time
		if(action_type == 0){
			// A refresh sends no parameters, so the server is not given lasttime and answers with
			// the first page.
			params = null;
		}
		GsonRequest<MyOrderListBaseBean> gsonRequest = new GsonRequest<MyOrderListBaseBean>(
				MyOrderListActivity.this,
				Request.Method.POST,
				((GlobalVariable) getApplication()).getOrderListAPI(),
				MyOrderListBaseBean.class,
				new Response.Listener<MyOrderListBaseBean>() {
					@Override
					public void onResponse(MyOrderListBaseBean baseBean) {
						// 刷新
						if(action_type == 0){
							// Refresh: the response list becomes dataList and isDataEnd is
							// recomputed, so a response of 30 rows leaves it false.
							dataList = baseBean.getData();
							if (dataList.size() < pageCount) {
								isDataEnd = true;
							} else {
								isDataEnd = false;
							}
						}else{
							List<MyOrderListBaseBean.MyOrderListBean> result = baseBean.getData();
							// Page load: an empty or missing result ends paging without touching
							// dataList; otherwise the rows are appended and the size is checked
							// against pageCount.
							if (result == null || result.isEmpty()) {
								isDataEnd = true;
							}else{
								dataList.addAll(baseBean.getData());
								if (result.size() < pageCount) {
									isDataEnd = true;
								} else {
									isDataEnd = false;
								}
							}
						}
						
						// The message is only queued, so the Handler runs after lasttime below has
						// been set from the new last row.
						if(action_type == 0){
							handler.sendEmptyMessage(INITVIEW);
						}else{
							handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						}
						if (dataList != null && dataList.size() > 0) {
							lasttime = dataList.get(dataList.size() - 1)
									.getLast_update_time();
						}
					}
				}, new GsonErrorListener(MyOrderListActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The error is routed to the message that matches the request type, so the
						// right busy indicator is reset.
						handler.sendEmptyMessage(action_type == 0 ? HTTP_ERROR
								: LOAD_MORE_ERROR);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|"
								+ "onGsonErrorRespinse");
					}
				}, params);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * Called from the LOAD_MORE case, which has already checked isConnectingFlag; this check
	 * repeats that guard before the page request starts.
	 */
	private void addMoreData() {
		if (!isConnectingFlag) {
			isMoreingFlag = true;
			mFooterViewLayout.setVisibility(View.VISIBLE);
			getDataFromServer(1);
		}
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog() {
		// Created lazily because dismissDialog drops the instance, so each show after a dismiss
		// builds a new dialog.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// The filter accepts every request, so all queued requests are cancelled before the
			// queue is stopped.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mRequestQueue.stop();
		}
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		  // A pull refresh runs without the progress dialog; INITVIEW or HTTP_ERROR ends the pull
		  // indicator.
		  getDataFromServer(0);
	}

	class MyOrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so order rows never report the footer's -1.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyOrderListBaseBean.MyOrderListBean bean = dataList.get(position);
			// A new row view is inflated on each call, and convertView is ignored.
			View view = inflater.inflate(R.layout.myorder_list_item, null);
			// Unread orders get a different background from read ones.
			if(bean.isUnread()){
				view.setBackgroundResource(R.drawable.layout_default_bg_selector);
			}else{
				view.setBackgroundResource(R.drawable.white_bg_selector);
			}
			
			TextView car_series = (TextView) view
					.findViewById(R.id.car_series);
			car_series.setText(bean.getModel().getSeries().getName());
			
			TextView car_model = (TextView) view.findViewById(R.id.car_model);
			car_model.setText(bean.getModel().getFull_name());
			
			TextView car_price = (TextView) view.findViewById(R.id.car_price);
			car_price.setText(bean.getPrice()+"元");
			
			TextView status_desc = (TextView) view.findViewById(R.id.status_desc);
			status_desc.setText(bean.getStatus_desc());
			
			return view;
		}
	}

}
