package cn.com.alravan.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.CustomerUnreadData;
import cn.com.alravan.model.UserBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Screen listing unread new customers. Pull-to-refresh reloads the first page, and reaching the
 * footer pages on from the last loaded item's time. Tapping a star flags a customer on the server.
 */
public class NewCustomerActivity extends BaseSubPageFragmentActivity 
		implements OnRefreshListener, View.OnClickListener {
	
	public static final String TAG = NewCustomerActivity.class.getSimpleName(); 
	private static final String KEY_POSITION = "position";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_IS_FLAG = "is_flag";
	
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	private static final int MESSAGE_EXECUTE_REFRESH = 1001;
	private static final int MESSAGE_EXECUTE_LOAD = 1002;
	private static final int MESSAGE_EXECUTE_FLAG = 1003;
	
	private static final int REQUEST_TYPE_INIT = 0;
	private static final int REQUEST_TYPE_REFRESH = 1;
	private static final int REQUEST_TYPE_LOAD = 2;
	/**
	 * Request code for startActivityForResult. It is a separate namespace from the REQUEST_TYPE_*
	 * values, even though it shares the value 0.
	 */
	private static final int REQUEST_CUSTOMER_DETAIL = 0;
	
	private Handler handler;
	private CustomerUnreadData unreadData;
	/**
	 * Index of the row opened in the detail screen, or -1 when none. It is consumed and reset in
	 * backFromCustomerDetailActivity.
	 */
	private int currPosition = -1;
	/**
	 * Time of the last item on the most recent non-empty page. It is sent as the "time" parameter
	 * to fetch the next page.
	 */
	private long lastTime;
	/**
	 * When true, scrolling to the bottom loads the next page. When false, only a footer tap does.
	 */
	private boolean isAuto = true;
	private boolean isLoading = false;
	/**
	 * Cleared when a page comes back empty, which hides the footer and blocks further loads.
	 */
	private boolean hasData = false;
	
	private PullToRefreshLayout refreshLayout;
	private View footerLayout;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	private TextView nodataText;
	private ListView listView;
	private NewCustomerAdapter adapter;
	private int custom_source;
	
	@Override
	protected void onBaseCreate() {
		handler = new HandlerExt(this);
		setContentView(R.layout.new_customer_view);
		
		initData();
		initView();
	}
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		handler = new HandlerExt(this);
		setContentView(R.layout.new_customer_view);
		restoreData(savedInstanceState);
		// This overload alone reads custom_source. The other overload leaves it 0, so the standard
		// detail screen opens.
		custom_source = getIntent().getIntExtra("custom_source", 0);

		initView();
	}
	
	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}
	
	@Override
	protected void onDestroy() {
		// Pending requests and queued messages are dropped before teardown. Their callbacks touch
		// views of this activity.
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CUSTOMER_DETAIL :
			backFromCustomerDetailActivity(resultCode);
			break;
		}
	}
	
	private void initData() {
		
	}
	
	private void restoreData(Bundle savedInstanceState) {
		
	}
	
	private void saveData(Bundle outState) {
		
	}
	
	private void assignData(CustomerUnreadData unreadData) {
		this.unreadData = unreadData;
		// A null list leaves hasData and lastTime as they were. An empty list stops paging.
		List<CustomerUnreadData.CustomerUnreadBean> unreadList = unreadData.getUnreadList();
		if (unreadList != null) {
			int size = unreadList.size();
			if (size > 0) {
				hasData = true;
				CustomerUnreadData.CustomerUnreadBean unreadBean = unreadList.get(size - 1);
				lastTime = unreadBean.getTime();
			} else {
				hasData = false;
			}
		}
	}
	
	private void initView() {
		setTitle("新客户");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.newCustomerPullToRefreshLayout);
		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this)
				.allChildrenArePullable()
				.listener(this)
				.setup(refreshLayout);
		
		nodataText = (TextView) findViewById(R.id.new_customer_nodata);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		footerLayout = footerView.findViewById(R.id.footer_layout);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		footerText.setText(R.string.pull_to_refresh_footer_label);
		
		adapter = new NewCustomerAdapter(this, null);
		listView = (ListView) findViewById(R.id.new_customer_list);
		// The footer is added before setAdapter. On older platform versions, adding a footer after
		// the adapter is set throws.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new OnScrollListenerImpl());
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
		listView.setAdapter(adapter);
		
		footerLayout.setOnClickListener(this);
		
		// Started only once the views exist, because the response handlers write to them.
		executeInit();
	}
	
	private void assignView(CustomerUnreadData unreadData, int type) {
		assignListView(unreadData, type);
		assignFooterView();
	}
	
	private void assignListView(CustomerUnreadData unreadData, int type) {
		List<CustomerUnreadData.CustomerUnreadBean> data = unreadData.getUnreadList();
		switch (type) {
		case REQUEST_TYPE_INIT :
		case REQUEST_TYPE_REFRESH :
			// Init and refresh replace the whole list. A load, below, appends to it.
			if (data == null || data.isEmpty()) {
				nodataText.setVisibility(View.VISIBLE);
			} else {
				nodataText.setVisibility(View.GONE);
			}
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_TYPE_LOAD :
			if (data != null && !data.isEmpty()) {
			}
			// addData ignores null, so a load with no list leaves the rows unchanged.
			adapter.addData(data);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Also resets the footer from its loading state back to the idle label.
	 */
	private void assignFooterView() {
		if (hasData) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.pull_to_refresh_footer_label);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}
	
	private void executeInit() {
		showRequestWaitingDialog();
		
		BaseGsonParser gsonParser = new BaseGsonParser(CustomerUnreadData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getCustomerUnreadAPI());
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_INIT)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}
	
	private void initSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();
		CustomerUnreadData unreadData = (CustomerUnreadData) baseBean.getBaseData();
		assignData(unreadData);
		assignView(unreadData, REQUEST_TYPE_INIT);
	}
	
	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}
	
	private void executeRefresh() {
		refreshLayout.setRefreshing(true);
		
		BaseGsonParser gsonParser = new BaseGsonParser(CustomerUnreadData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getCustomerUnreadAPI());
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_REFRESH)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}
	
	private void refreshSuccess(BaseBean baseBean) {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}
		CustomerUnreadData unreadData = (CustomerUnreadData) baseBean.getBaseData();
		assignData(unreadData);
		assignView(unreadData, REQUEST_TYPE_REFRESH);
	}
	
	private void refreshError(VolleyError error) {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}
		AppExtUtils.showToastShort(this, error.getMessage());
	}
	
	private void executeLoad() {
		// Guards against a second page request while one is in flight. isLoading is cleared on
		// both success and error.
		if (hasData && !isLoading) {
			isLoading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			
			BaseGsonParser gsonParser = new BaseGsonParser(CustomerUnreadData.class);
			RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
			requestBuilder.setUrl(GlobalVariable.getInstance().getCustomerUnreadAPI());
			requestBuilder.addParams("time", String.valueOf(lastTime));
			requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_LOAD)));
			BaseRequest baseRequest = requestBuilder.build();
			GlobalVariable.getInstance().addRequest(baseRequest, TAG);
		}
	}
	
	private void loadSuccess(BaseBean baseBean) {
		isLoading = false;
		CustomerUnreadData unreadData = (CustomerUnreadData) baseBean.getBaseData();
		assignData(unreadData);
		assignView(unreadData, REQUEST_TYPE_LOAD);
	}
	
	private void loadError(VolleyError error) {
		isLoading = false;
		AppExtUtils.showToastShort(this, error.getMessage());
		// Restores the footer label and hides the progress bar, so the user can retry.
		assignFooterView();
	}
	
	private void executeFlag(final int position, final String userId, final boolean isFlag) {
		showRequestWaitingDialog();
		
		BaseGsonParser gsonParser = new BaseGsonParser(BaseBean.BaseData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getCustomerFlagAPI());
		requestBuilder.addParams("buyer_id", userId);
		if (isFlag == true) {
			requestBuilder.addParams("important", "1");
		} else {
			requestBuilder.addParams("important", "0");
		}
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(
				new FlagRequestHandler(position, isFlag)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}
	
	private void flagSuccess(int position, boolean isFlag, BaseBean baseBean) {
		dismissRequestWaitingDialog();
		// The local star changes only when the server reports success. Otherwise the row keeps its
		// old state.
		if (baseBean.isResult()) {
			CustomerUnreadData.CustomerUnreadBean unreadBean = (CustomerUnreadData.CustomerUnreadBean) adapter.getItem(position);
			unreadBean.setFlag(isFlag);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void flagError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}
	
	/**
	 * Called by the adapter. The flag request is posted through the handler, so it starts from the
	 * main looper's queue rather than inside the click callback.
	 */
	public void sendExecuteFlagMessage(final int position, final String userId, final boolean isFlag) {
		Message message = handler.obtainMessage();
		message.what = MESSAGE_EXECUTE_FLAG;
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_POSITION, position);
		bundle.putString(KEY_USER_ID, userId);
		bundle.putBoolean(KEY_IS_FLAG, isFlag);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	private void handlerFlagMessage(Message message) {
		Bundle bundle = message.getData();
		int position = bundle.getInt(KEY_POSITION);
		String userId = bundle.getString(KEY_USER_ID);
		boolean isFlag = bundle.getBoolean(KEY_IS_FLAG);
		
		executeFlag(position, userId, isFlag);
	}
	
	private void startCustomerDetailActivity(String userId,boolean isShowTipbar) {
		// source 2 opens the clue customer detail
		if (2 == custom_source) {
			Intent intent = new Intent(NewCustomerActivity.this, ClueCustomerDetailActivity.class);
			intent.putExtra("buyer_id", userId);
			intent.putExtra("isShowFollowDialog", isShowTipbar);
			startActivityForResult(intent, REQUEST_CUSTOMER_DETAIL);
		} else {
			Intent intent = new Intent(NewCustomerActivity.this, CustomerDetailActivity.class);
			intent.putExtra("buyer_id", userId);
			intent.putExtra("isShowFollowDialog", isShowTipbar);
			startActivityForResult(intent, REQUEST_CUSTOMER_DETAIL);
		} 
	}
	
	private void backFromCustomerDetailActivity(int resultCode) {
		switch (resultCode) {
		case RESULT_OK :
			if (currPosition >= 0) {
				// Removes the opened row from the adapter's own list. If that was the last row,
				// the screen closes.
				adapter.getData().remove(currPosition);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					nodataText.setVisibility(View.GONE);
				} else {
					nodataText.setVisibility(View.VISIBLE);
					finish();
				}
				currPosition = -1;
			}
			break;
		}
	}
	
	private void onListItemClick(int position) {
		// The footer row arrives with id -1, because the list wraps the adapter when a footer is
		// added. This check skips footer clicks.
		if (position >= 0) {
			GlobalVariable.getInstance().umengEvent(this, "CUSTOMER_NEWLIST");
			currPosition = position;
			CustomerUnreadData.CustomerUnreadBean unreadBean = (CustomerUnreadData.CustomerUnreadBean) adapter.getItem(position);
			UserBean userBean = unreadBean.getUser();
			// start customer detail activity
			startCustomerDetailActivity(userBean.getId(),unreadBean.isShowTipbar());
		}
	}
	
	private void onFooterClick() {
		if (!isAuto) {
			executeLoad();
		}
	}
	
	@Override
	public void onRefreshStarted(View view) {
		executeRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_layout :
			onFooterClick();
			break;
		}
	}
	
	private class FlagRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		private int position;
		private boolean isFlag;
		
		public FlagRequestHandler(int position, boolean isFlag) {
			this.position = position;
			this.isFlag = isFlag;
		}
		
		@Override
		public void onResponse(BaseBean response) {
			flagSuccess(position, isFlag, response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			flagError(error);
		}
	}
	
	private class LiveViewRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		private int type;
		
		public LiveViewRequestHandler(int type) {
			this.type = type;
		}

		@Override
		public void onResponse(BaseBean response) {
			switch (type) {
			case REQUEST_TYPE_INIT :
				initSuccess(response);
				break;
			case REQUEST_TYPE_REFRESH :
				refreshSuccess(response);
				break;
			case REQUEST_TYPE_LOAD :
				loadSuccess(response);
				break;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			switch (type) {
			case REQUEST_TYPE_INIT :
				initError(error);
				break;
			case REQUEST_TYPE_REFRESH :
				refreshError(error);
				break;
			case REQUEST_TYPE_LOAD :
				loadError(error);
				break;
			}
		}
	}
	
	/**
	 * Holds the activity weakly, so queued messages don't keep a destroyed activity alive.
	 * Messages arriving after collection are dropped.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<NewCustomerActivity> activityWeakReference;
		
		public HandlerExt(NewCustomerActivity fragment) {
			activityWeakReference = new WeakReference<NewCustomerActivity>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewCustomerActivity fragment = activityWeakReference.get();
			if (fragment != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT :
					fragment.executeInit();
					break;
				case MESSAGE_EXECUTE_REFRESH :
					fragment.executeRefresh();
					break;
				case MESSAGE_EXECUTE_LOAD :
					fragment.executeLoad();
					break;
				case MESSAGE_EXECUTE_FLAG :
					fragment.handlerFlagMessage(msg);
					break;
				}
			}
		}
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id is passed, not the position. The adapter's ids equal data indexes, while
			// the footer's id is -1.
			NewCustomerActivity.this.onListItemClick((int) id);
		}
	} 
	
	private class OnScrollListenerImpl implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
	    		// getCount includes the footer. This condition therefore means the footer row is
	    		// visible once scrolling stops.
	    		if (listView.getLastVisiblePosition() + 1 == listView.getCount()) {
					if (isAuto) {
						executeLoad();
					}
				}
	    	}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	
}
