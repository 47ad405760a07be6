/*
 * Shows a paged list of special-price car orders fetched from a server with Volley, with
 * pull-to-refresh and a load-more footer. onCreate first restores the cached first page from a
 * private file, then requests page zero. getDataFromServer posts results to a Handler, whose
 * message codes update the list, footer and progress dialog. Paging uses the updated time of the
 * last loaded order as a cursor, and three flags keep refreshes and load-more requests from
 * overlapping. At most pageCount orders are cached to disk after each response, and tapping an
 * unread order marks it read in memory and in that file.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.SpecialCarOrderListBaseBean;
import cn.com.alravan.beans.SpecialCarOrderListBaseBean.SpecialCarOrderBean;
import cn.com.alravan.beans.SpecialCarOrderListBaseBean.SpecialCarOrderListBean;
import cn.com.alravan.beans.SpecialCarOrderListBaseBean.UserBean;
import cn.com.alravan.customer.CustomerDetailActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialCarOrderListActivity extends SubPageFragmentActivity implements OnRefreshListener{
	private static final String LOGTAG = "SpecialCarOrderListActivity:";
	/**
	 * Message codes handled by the Handler built in onCreate: INITVIEW and HTTP_ERROR end a
	 * refresh or the first load, and the LOAD_MORE codes drive the footer.
	 */
	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;

	private static final int LOAD_MORE = 1004;
	private static final int LOAD_MORE_SUCCESS = 1005;
	private static final int LOAD_MORE_ERROR = 1006;
	
	private CustomProgressDialog customProgressDialog;

	private ListView listView = null;
	private SpecialCarListAdapter adapter = null;
	/**
	 * Holds every loaded order and is read directly by the adapter. A refresh or the cache file
	 * replaces it whole, and load-more appends to it in place.
	 */
	private List<SpecialCarOrderListBean> dataList = null;
	
	private TextView noDataView = null;
	
	private LinearLayout  mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	
	/**
	 * isConnectingFlag is set while any request runs and isMoreingFlag while a load-more runs.
	 * isDataEnd is set once a response returns fewer than pageCount orders, which hides the footer
	 * and stops scroll-triggered loading.
	 */
	private boolean isConnectingFlag = false;
	private boolean isMoreingFlag = false;
	private boolean isDataEnd = false;
	
	private Handler handler = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Paging cursor: the updated time of the last order in dataList, sent as last_time. While it
	 * is null or empty, LOAD_MORE is ignored.
	 */
	private String lasttime = "";
	/**
	 * Sent as limit, and also used as the end-of-data threshold and as the number of orders
	 * written to the cache.
	 */
	private int pageCount = 30;
	private String filename = "specialCarOrderList.ser";
	
	private PullToRefreshLayout mPullToRefreshLayout = null;
	
	private RequestQueue mQueue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_car_order_list);
		setTitle("特价车订单");
		
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		// allChildrenArePullable lets a pull on any child view start onRefreshStarted.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
		
		noDataView = (TextView) findViewById(R.id.noDataView);
		
		inflater = LayoutInflater.from(this);
		
		listView = (ListView) findViewById(R.id.orderListView);
		dataList = new ArrayList<SpecialCarOrderListBean>();
		adapter = new SpecialCarListAdapter();
		
		// The footer starts hidden; onScroll and LOAD_MORE_SUCCESS later show it or hide it
		// depending on isDataEnd.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		
		// A tap on the footer text requests a load-more unless one is already running; the Handler
		// re-checks the remaining conditions.
		mFooterViewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isMoreingFlag){
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});
		
		listView.addFooterView(mFooterView);
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// Scroll state 0 is idle, so loading starts only when scrolling stops on the last
				// row. totalItemCount includes the footer: with 30 orders plus the footer there
				// are 31 items, and rows 21 to 30 visible gives 21 + 10 == 31.
				if (scrollState == 0 && !isDataEnd && lastItemCount == totalItemCount
				        && !isMoreingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
			// Written by onScroll and read by onScrollStateChanged. this.totalItemCount is needed
			// because the onScroll parameter has the same name.
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					
					// The adapter is set again because a refresh replaces dataList; noDataView is
					// shown only when the new list is empty.
					listView.setAdapter(adapter);
					
					if(dataList != null && dataList.size() > 0){
						noDataView.setVisibility(View.GONE);
					}else{
						noDataView.setVisibility(View.VISIBLE);
					}
					
					dismissDialog();
					isConnectingFlag = false;
					
					// Ends the pull indicator for both a pull-to-refresh and the initial load from
					// onCreate.
					mPullToRefreshLayout.setRefreshComplete();
					
					break;
				case HTTP_ERROR:
					
					dismissDialog();
					isConnectingFlag = false;
					
					mPullToRefreshLayout.setRefreshComplete();
					
					break;
				case LOAD_MORE:
					// Load-more is skipped while any request runs, or before a cursor exists, that
					// is, before any order has been loaded.
					if(isConnectingFlag || lasttime == null || "".equals(lasttime)){
						break;
					}
					isMoreingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
				    mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				    
				    addMoreData();
					break;
				// The footer is reset and the adapter notified, because orders were appended to
				// dataList in place.
				case LOAD_MORE_SUCCESS:
					mFooterViewProgress.setVisibility(View.GONE);
				    mFooterViewText.setEnabled(true);
				    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
				    isMoreingFlag = false;
					isConnectingFlag = false;
					
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					
					adapter.notifyDataSetChanged();
					break;
				// On failure the list and cursor are unchanged, so the next load-more asks for the
				// same page again.
				case LOAD_MORE_ERROR:
					mFooterViewProgress.setVisibility(View.GONE);
				    mFooterViewText.setEnabled(true);
				    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
				    isMoreingFlag = false;
					isConnectingFlag = false;
					break;
				}
			}
		};
		
		// Cached orders are shown before the network call; the dialog stays up until INITVIEW or
		// HTTP_ERROR dismisses it.
		unSerializable();
		
		showDialog();
		getDataFromServer(0);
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

	//action_type : 0 = pull_to_refresh,1 = load_more
	private void getDataFromServer(final int action_type) {
		// Set before sending and cleared only when the Handler processes the reply, so load-more
		// stays blocked until then.
		isConnectingFlag = true;

		String url = ((GlobalVariable) getApplication()).getSpecialCarOrderAPI();
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(lasttime != null && !"".equals(lasttime)){
			params.put("last_time", lasttime);
		}
		// For a refresh the map is replaced, so only limit is sent and the server returns the
		// first page whatever lasttime holds.
		if(action_type == 0){
			params = new HashMap<String, String>();
		}
		
		params.put("limit", String.valueOf(pageCount));
		
		// The queue is created once and reused; onDestroy stops it.
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(this);
		}
        GsonRequest<SpecialCarOrderListBaseBean> gosnRequest = new GsonRequest<SpecialCarOrderListBaseBean>(this, Method.POST, url, SpecialCarOrderListBaseBean.class,            
        		new Listener<SpecialCarOrderListBaseBean>() {
        			@Override
        			public void onResponse(SpecialCarOrderListBaseBean baseBean) {
        				
        				// A refresh replaces dataList, and a short page marks the end: 12 orders
        				// with pageCount 30 sets isDataEnd.
        				if(action_type == 0){
        					dataList = baseBean.getData();
        					if(dataList == null){
        						dataList = new ArrayList<SpecialCarOrderListBean>();
        					}
        					if(dataList.size() < pageCount){
        						isDataEnd = true;
        					}else{
        						isDataEnd = false;
        					}
        				}else{
        					// A load-more appends the page; a null or empty page ends the data and
        					// leaves the list unchanged.
        					List<SpecialCarOrderListBean> result = baseBean.getData();
        					if(result == null || result.isEmpty()){
        						isDataEnd = true;
        					}else{
        						dataList.addAll(baseBean.getData());
        						if(result.size() < pageCount){
        	        				isDataEnd = true;
        	        			}else{
        	        				isDataEnd = false;
        	        			}
        					}
        				}
        				
        				// Volley delivers responses on the main thread, so these messages run only
        				// after this method returns. By then lasttime and the cache below are
        				// already updated.
        				if(action_type == 0){
        					handler.sendEmptyMessage(INITVIEW);
        				}else{
        					handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
        				}
        				
        				// Only the first pageCount orders are cached: with 75 loaded, orders 0 to
        				// 29 are written, so the file never holds more than one page.
        				if(dataList != null && dataList.size() > 0){
        					lasttime = String.valueOf(dataList.get(dataList.size()-1).getSpecial_model_orders().getUpdated_time());
        					
        					if(dataList.size() <= pageCount){
        						serializable(dataList);
        					}else{
        						List<SpecialCarOrderListBean> tempList = new ArrayList<SpecialCarOrderListBean>();
        						for(int i=0;i<pageCount;i++){
        							tempList.add(dataList.get(i));
        						}
        						serializable(tempList);
        					}
        				}
					}
        		}, new GsonErrorListener(this){
        			@Override
        			public void onGsonErrorRespinse(VolleyError error) {
        				// The error goes to the message that matches the action, so the right
        				// indicator is reset.
        				if(action_type == 0){
        					handler.sendEmptyMessage(HTTP_ERROR);
        				}else{
        					handler.sendEmptyMessage(LOAD_MORE_ERROR);
        				}
        				FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
					}
        		}, 
        		params);
        mQueue.add(gosnRequest);
	}
	
	/**
	 * Returns early while a request is in flight; otherwise it shows the footer and asks for the
	 * next page with action 1.
	 */
	private void addMoreData(){
		if(isConnectingFlag){
			return;
		}
		isMoreingFlag = true;
		mFooterViewLayout.setVisibility(View.VISIBLE);
		
		getDataFromServer(1);
	}
	
	/**
	 * Groups thousands with no decimals, using the default locale's symbols: 128500 becomes
	 * 128,500 in a locale whose grouping separator is a comma.
	 */
	private String formatPrice(int price) {
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(price);
	}
	
	/**
	 * Writes the list as one serialized object to the app-private file, replacing earlier
	 * contents. It returns true only when writing and closing succeed; failures are printed and
	 * give false, and the finally block closes fos again in every case.
	 */
	private boolean serializable(List<SpecialCarOrderListBean> dataList) {
		boolean z = false;
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(filename, Activity.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(dataList);
			os.flush();
			os.close();
			fos.close();
			
			z = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return z;
	}
	
	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		boolean z = false;
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			dataList = (ArrayList<SpecialCarOrderListBean>) oin.readObject();
			oin.close();
			fis.close();
			
			listView.setAdapter(adapter);
			
			z = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return z;
	}
	
	/**
	 * Marks as read the first cached order whose model id equals id, and rewrites the file only
	 * when a match was found. The input is closed before serializable reopens the same file for
	 * writing.
	 */
	private void updateSerializable(String id) {
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			ArrayList<SpecialCarOrderListBean> dList = (ArrayList<SpecialCarOrderListBean>) oin.readObject();
			
			boolean needUpdate = false;
			if(dList != null && !dList.isEmpty()){
				if(id != null){
					for(SpecialCarOrderListBean bean : dList){
						if(id.equals(bean.getSpecial_model_orders().getModel().getId())){
							bean.getSpecial_model_orders().setRead(true);
							needUpdate = true;
							break;
						}
					}
				}
			}
			
			oin.close();
			fis.close();
			
			if(needUpdate){
				serializable(dList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The dialog is created on demand; dismissDialog drops the reference, so the next call builds
	 * a new one.
	 */
	private void showDialog(){
		if(customProgressDialog == null){
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	private void dismissDialog(){
		if(customProgressDialog != null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue's dispatchers when the activity is destroyed.
		if(mQueue != null){
			mQueue.stop();
		}
		if(customProgressDialog != null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		getDataFromServer(0);
	}

	/**
	 * Shows the activity's dataList directly; positions are both list indexes and item ids, and an
	 * empty list shows no rows.
	 */
	class SpecialCarListAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position, so no view state carries from one row to
			// another.
			SpecialCarOrderListBean bean = dataList.get(position);
			final UserBean userBean = bean.getUser();
			final SpecialCarOrderBean orderBean = bean.getSpecial_model_orders();
			
			View view = inflater.inflate(R.layout.special_car_order_list_item, null);

			View readIv = view.findViewById(R.id.readIv);
			// The unread marker stays visible until the order's read flag is set.
			if(orderBean.isRead()){
				readIv.setVisibility(View.GONE);
			}else{
				readIv.setVisibility(View.VISIBLE);
			}
			
			TextView userNameTv = (TextView) view.findViewById(R.id.userNameTv);
			userNameTv.setText(userBean.getNickname());
			
			TextView timeTv = (TextView) view.findViewById(R.id.timeTv);
			timeTv.setText(Util.changeDate(orderBean.getUpdated_time(), "yyyy-MM-dd HH:mm"));
			
			RelativeLayout detail_btn = (RelativeLayout) view.findViewById(R.id.detail_btn);
			// Opens the customer detail screen with the buyer id. The first tap on an unread order
			// sets its read flag in dataList, redraws the list and writes the flag to the cache
			// file, where the order is matched by its model id.
			detail_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					((GlobalVariable)getApplication()).umengEvent(SpecialCarOrderListActivity.this, "SALE_ORDER");
					
					Intent intent = new Intent(SpecialCarOrderListActivity.this, CustomerDetailActivity.class);
					intent.putExtra("buyer_id", userBean.getId());
					startActivity(intent);
					
					if(!dataList.get(position).getSpecial_model_orders().isRead()){
						dataList.get(position).getSpecial_model_orders().setRead(true);
						adapter.notifyDataSetChanged();
						updateSerializable(orderBean.getModel().getId());
					}
				}
			});
			
			TextView carNameTv = (TextView) view.findViewById(R.id.carNameTv);
			TextView vinTv = (TextView) view.findViewById(R.id.vinTv);
			TextView priceTv = (TextView) view.findViewById(R.id.priceTv);
			
			// isOrigin selects which set of labels is shown and whether the VIN row appears; both
			// prices go through formatPrice.
			if(orderBean.isOrigin()){
				carNameTv.setText("特价车："+orderBean.getSeries().getName()+" "+orderBean.getModel().getFull_name());
				vinTv.setText("车架号："+orderBean.getVin());
				priceTv.setText("特    价：" + formatPrice(orderBean.getPrice()) + "元");
			}else{
				carNameTv.setText("成交车型："+orderBean.getSeries().getName()+" "+orderBean.getModel().getFull_name());
				vinTv.setVisibility(View.GONE);
				priceTv.setText("提车价：" + formatPrice(orderBean.getPrice()) + "元");	
			}
			
			TextView statusDetialTv = (TextView) view.findViewById(R.id.statusDetialTv);
			statusDetialTv.setText(orderBean.getStatusDetial());
			// Status 1 is shown in green and every other status in red.
			if(orderBean.getStatus() == 1){
				statusDetialTv.setTextColor(getResources().getColor(R.color.green_color));
			}else{
				statusDetialTv.setTextColor(getResources().getColor(R.color.red_color));
			}
			return view;
		}

	}

}
