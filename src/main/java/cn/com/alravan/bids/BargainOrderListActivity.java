/*
 * Shows a paged list of bargain orders of one type, either closed ones (type 2) or expired ones,
 * fetched from the bargain index API. On creation the type comes from the intent or from saved
 * state, and initView wires the pull-to-refresh layout, the footer and the list before firing the
 * initial request. A refresh replaces the adapter contents, while a load sends the last entry's
 * time and appends the results. Every response goes through LiveViewRequestHandler, which routes
 * it by request type. The refreshCount generation makes a load response that was issued before a
 * later successful refresh get dropped. onDestroy cancels all requests tagged with TAG.
 */
package cn.com.alravan.bids;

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
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainIndexData;
import cn.com.alravan.model.BaseBean;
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
 * 已成交或已失效竞价详情界面
 * 
 * 
 */
public class BargainOrderListActivity extends BaseSubPageFragmentActivity implements OnRefreshListener, View.OnClickListener {

	/**
	 * 请求标签，取自类名
	 */
	public static final String		TAG									= BargainOrderListActivity.class.getSimpleName();

	/**
	 * Used as both the intent extra key and the saved-state key; when it is absent, both readers
	 * fall back to 2, the closed-order list.
	 */
	public static final String		KEY_BARGAIN_TYPE					= "bargain_type";

	/**
	 * 初始化请求, 请求类型为int常量
	 */
	private static final int		REQUEST_TYPE_INIT					= 0;
	/**
	 * 刷新请求, 请求类型为int常量
	 */
	private static final int		REQUEST_TYPE_REFRESH				= 1;
	/**
	 * 加载请求, 请求类型为int常量
	 */
	private static final int		REQUEST_TYPE_LOAD					= 2;

	/**
	 * Each code maps to the matching execute method in HandlerExt.handleMessage.
	 */
	private static final int		MESSAGE_EXECUTE_INIT				= 1000;
	private static final int		MESSAGE_EXECUTE_REFRESH				= 1001;
	private static final int		MESSAGE_EXECUTE_LOAD				= 1002;

	// request
	private int						bargainType;							// 竞单类型:2表示已经成交竞单,其他表示已经失效竞单

	private Handler					handler;
	private PullToRefreshLayout		refreshLayout;
	private TextView				nodataText;
	/**
	 * Inflated separately and added as the list footer, so ListView.getCount counts it as one
	 * extra row.
	 */
	private View					footerView;					// 列表尾视图
	/**
	 * The clickable part of the footer; a click reaches onFooterClick through onClick.
	 */
	private View					footerLayout;
	private ProgressBar				footerProgress;
	private TextView				footerText;
	private ListView				listView;
	private BargainOrderListAdapter	adapter;

	/**
	 * Set to the clicked adapter position, and stays -1 until the first click.
	 */
	private int						currPosition						= -1;
	/**
	 * When true, loads start from scrolling to the bottom and footer clicks do nothing; when
	 * false, only a footer click loads.
	 */
	private boolean					isAuto								= true;								// 是否自动加载
	/**
	 * Set by executeLoad and cleared by loadSuccess, by loadError, or when a stale load response
	 * is dropped; this keeps at most one load in flight.
	 */
	private boolean					isLoading							= false;							// 是否正在加载
	/**
	 * True when the latest response held at least one entry. It gates executeLoad and footer
	 * visibility, and a null list leaves it unchanged.
	 */
	private boolean					hasData								= false;							// 是否有数据
	/**
	 * Each request handler copies this value at construction. It is bumped on every successful
	 * refresh, so older load handlers no longer match.
	 */
	private int						refreshCount						= 0;								// 成功刷新的次数, 之前发出的加载响应不再追加

	private BargainIndexData		indexData;									// 首页
	/**
	 * Sent as the "time" parameter of the next load, so paging continues from the current last
	 * row.
	 */
	private long					lastTime;									// 当前数据中竞价信息最后那一条的创建时间


	/*********************************************************
	 * 生命周期
	 *********************************************************/

	@Override
	protected void onBaseCreate() {
		this.handler = new HandlerExt(this);

		this.setContentView(R.layout.bargain_list_layout);

		// 初始化数据
		this.initData();
		// 初始化视图
		this.initView();
	}

	/**
	 * On recreation, restoreData takes the place of initData, and initView still fires a fresh
	 * init request, so the list is reloaded from the network rather than restored.
	 */
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		this.handler = new HandlerExt(this);

		this.setContentView(R.layout.bargain_list_layout);

		// 恢复数据
		this.restoreData(savedInstanceState);
		// 视图恢复和数据恢复同时进行
		this.initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		// 保存数据
		this.saveData(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancelling by TAG stops responses from reaching destroyed views, and removing all
		// messages stops HandlerExt from starting new requests.
		GlobalVariable.getInstance().cancelAllRequests(TAG);

		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/*********************************************************
	 * 数据处理
	 *********************************************************/

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// The default of 2 selects the closed-order title, empty text, name and price label.
		bargainType = intent.getIntExtra(KEY_BARGAIN_TYPE, 2);
	}

	/**
	 * 恢复数据
	 */
	private void restoreData(Bundle savedInstanceState) {
		bargainType = savedInstanceState.getInt(KEY_BARGAIN_TYPE, 2);
	}

	/**
	 * 保存数据
	 */
	private void saveData(Bundle outState) {
		outState.putInt(KEY_BARGAIN_TYPE, bargainType);
	}

	/**
	 * 数据赋值
	 * 
	 * @param data
	 *            BargainIndexData对象
	 */
	private void assignData(BargainIndexData data) {
		// The local indexData from each success handler is stored here. For a list of 3 beans,
		// lastTime becomes the third bean's time and hasData becomes true; an empty list sets
		// hasData false, and a null list changes neither field.
		indexData = data;

		List<BargainBean> list = data.getBargainList();
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				hasData = true;
				// 获取最后一条数据的创建时间
				BargainBean bean = list.get(size - 1);
				lastTime = bean.getTime();
			} else {
				hasData = false;
			}
		}
	}

	/**
	 * 视图相关处理
	 */
	private void initView() {
		// actionbar
		if (bargainType == 2) {
			setTitle("已成交");
		} else {
			setTitle("已失效");
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// 下拉刷新控件
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.bargain_list_refresh_layout);
		// Every child of the layout can start a pull, and the pull ends in onRefreshStarted and
		// then executeRefresh.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(refreshLayout);
		// 提示无数据文本
		nodataText = (TextView) findViewById(R.id.bargain_list_nodata_text);
		// 列表项尾补充的布局文件
		footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		footerLayout = footerView.findViewById(R.id.footer_layout);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		// Resets the footer to its idle label; executeLoad switches it to the refreshing label.
		footerText.setText(R.string.pull_to_refresh_footer_label);
		// 竞单列表适配器
		adapter = new BargainOrderListAdapter(this, null);
		// 列表
		listView = (ListView) findViewById(R.id.bargain_list_listview);
		// 设置列表项尾
		listView.addFooterView(footerView);
		// 滚动事件监听器
		listView.setOnScrollListener(new OnScrollListenerImpl());
		// 列表项选择事件监听器
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
		// 设置列表项适配器
		listView.setAdapter(adapter);
		// 列表项尾按钮点击事件监听器
		footerLayout.setOnClickListener(this);
		// 开始执行初始化事件
		this.executeInit();
	}

	/**
	 * 视图赋值
	 * 
	 * @param data
	 *            BargainIndexData对象
	 * @param requestType
	 *            请求类型, 值为REQUEST_TYPE_INIT, REQUEST_TYPE_REFRESH或者REQUEST_TYPE_LOAD
	 */
	private void assignView(BargainIndexData data, int requestType) {
		// 列表赋值
		assignListView(data, requestType);
		// 设置footer状态
		assignFooterView();
	}

	/**
	 * ListView视图赋值
	 * 
	 * @param data
	 *            BargainIndexData对象
	 * @param requestType
	 *            请求类型, 值为REQUEST_TYPE_INIT, REQUEST_TYPE_REFRESH或者REQUEST_TYPE_LOAD
	 */
	private void assignListView(BargainIndexData data, int requestType) {
		// Init and refresh replace the adapter contents and toggle the empty-state text, while
		// load only appends; the switch's default case leaves the list untouched.
		List<BargainBean> list = data.getBargainList();
		switch (requestType) {
		default:
			break;
		// 初始化或刷新
		case REQUEST_TYPE_INIT:
		case REQUEST_TYPE_REFRESH: {
			if (list == null || list.isEmpty()) {
				if (bargainType == 2) {
					nodataText.setText("还没有成交订单，快去抢单吧！");
				} else {
					nodataText.setText("暂无订单");
				}
				nodataText.setVisibility(View.VISIBLE);
			} else {
				nodataText.setVisibility(View.GONE);
			}
			// setData clears before adding, so a null or empty response empties the list.
			adapter.setData(list);
			adapter.notifyDataSetChanged();
			break;
		}
		// 加载
		case REQUEST_TYPE_LOAD: {
			if (list == null || list.isEmpty()) {

			} else {

			}
			// addData ignores null, so an empty or null page appends nothing; assignFooterView
			// then hides the footer if hasData became false.
			adapter.addData(list);
			adapter.notifyDataSetChanged();
			break;
		}
		}
	}

	/**
	 * 列表尾的视图赋值
	 */
	private void assignFooterView() {
		// Showing the footer again also hides the progress bar and restores the label that
		// executeLoad changed.
		if (hasData) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.pull_to_refresh_footer_label);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Read by the adapter to choose the name getter and the price label for each row.
	 */
	public int getBargainType() {
		return bargainType;
	}

	/*********************************************************
	 * 网络请求处理
	 *********************************************************/

	/**
	 * 初始化请求
	 */
	private void executeInit() {
		// 显示等待对话框
		showRequestWaitingDialog();
		// 创建解析器
		BaseGsonParser parser = new BaseGsonParser(BargainIndexData.class);
		// 创建请求建造器
		RequestBuilder builder = new RequestBuilder(this, parser);
		builder.setUrl(GlobalVariable.getInstance().getBargainIndexAPI()); // 设置地址
		builder.addParams("type", String.valueOf(bargainType)); // 增加参数竞单类型
		// The handler is built here, so its generation is the refreshCount at the moment the
		// request is created.
		builder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_INIT)));
		// 创建请求
		BaseRequest request = builder.build();
		// 增加请求
		GlobalVariable.getInstance().addRequest(request, TAG);

	}

	/**
	 * 初始化请求成功
	 * 
	 * @param bean
	 *            BaseBean对象, <BargainIndexData>
	 */
	private void initSuccess(BaseBean bean) {
		// 解除等待对话框
		dismissRequestWaitingDialog();
		// 数据赋值
		BargainIndexData indexData = (BargainIndexData) bean.getBaseData();
		// The local variable shadows the field; assignData is what stores it into the field.
		assignData(indexData);
		// 视图赋值
		assignView(indexData, REQUEST_TYPE_INIT);
	}

	/**
	 * 初始化请求失败
	 * 
	 * @param error
	 *            VolleyError对象
	 */
	private void initError(VolleyError error) {
		// 解除等待对话框
		dismissRequestWaitingDialog();

		// 错误提示
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	/**
	 * 刷新请求
	 */
	private void executeRefresh() {
		// 滚动下拉控件
		refreshLayout.setRefreshing(true);

		// 创建解析器
		BaseGsonParser parser = new BaseGsonParser(BargainIndexData.class);
		// 创建请求建造器
		RequestBuilder builder = new RequestBuilder(this, parser);
		builder.setUrl(GlobalVariable.getInstance().getBargainIndexAPI()); // 设置地址
		builder.addParams("type", String.valueOf(bargainType)); // 增加参数竞单类型
		builder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_REFRESH)));
		// 创建请求
		BaseRequest request = builder.build();
		// 增加请求
		GlobalVariable.getInstance().addRequest(request, TAG);
	}

	/**
	 * 刷新请求成功
	 * 
	 * @param bean
	 *            BaseBean对象, <BargainIndexData>
	 */
	private void refreshSuccess(BaseBean bean) {
		// Incremented first so that any pending load built under the old count fails its
		// generation check. Example: a load is sent at count 0, then a refresh succeeds and the
		// count becomes 1; the load's reply then compares 0 with 1 and is dropped. A refresh error
		// does not bump the count.
		refreshCount++;
		// 取消刷新
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}

		// 数据赋值
		BargainIndexData indexData = (BargainIndexData) bean.getBaseData();
		assignData(indexData);
		// 视图赋值
		assignView(indexData, REQUEST_TYPE_REFRESH);
	}

	/**
	 * 刷新请求失败
	 * 
	 * @param error
	 *            VolleyError对象
	 */
	private void refreshError(VolleyError error) {
		// 取消刷新
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}

		// 错误提示
		AppExtUtils.showToastShort(this, error.getMessage());

	}

	/**
	 * 加载请求
	 */
	private void executeLoad() {
		// No load starts while one is in flight or after a page came back empty.
		if (hasData && !isLoading) {
			isLoading = true;

			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);

			// 创建解析器
			BaseGsonParser parser = new BaseGsonParser(BargainIndexData.class);
			// 创建请求建造器
			RequestBuilder builder = new RequestBuilder(this, parser);
			builder.setUrl(GlobalVariable.getInstance().getBargainIndexAPI()); // 设置地址
			builder.addParams("type", String.valueOf(bargainType)); // 增加参数竞单类型
			// The creation time of the current last row acts as the paging cursor; init and
			// refresh omit it.
			builder.addParams("time", String.valueOf(lastTime)); // 当前列表最后一条数据的时间
			builder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_LOAD)));

			// 创建请求
			BaseRequest request = builder.build();
			// 增加请求
			GlobalVariable.getInstance().addRequest(request, TAG);
		}
	}

	/**
	 * 加载请求成功
	 * 
	 * @param bean
	 *            BaseBean对象, <BargainIndexData>
	 */
	private void loadSuccess(BaseBean bean) {
		isLoading = false;

		// 数据赋值
		BargainIndexData indexData = (BargainIndexData) bean.getBaseData();
		assignData(indexData);
		// 视图赋值
		assignView(indexData, REQUEST_TYPE_LOAD);
	}

	/**
	 * 加载请求失败
	 * 
	 * @param error
	 *            VolleyError对象
	 */
	private void loadError(VolleyError error) {
		// Cleared before anything else so that the next scroll or footer click can retry;
		// assignFooterView then hides the progress bar again.
		isLoading = false;

		// 错误提示
		AppExtUtils.showToastShort(this, error.getMessage());

		// 列表项尾视图
		assignFooterView();

	}

	/**
	 * 启动竞价列表界面
	 * 
	 * @param bargainId
	 *            竞价ID
	 */
	public void startBargainChatListActivity(int bargainId) {
		Intent intent = new Intent(this, BargainChatListActivity.class);
		// The id travels as a String extra under "bargain_id".
		intent.putExtra("bargain_id", String.valueOf(bargainId));
		startActivity(intent);
	}

	/*********************************************************
	 * 点击事件
	 *********************************************************/

	/**
	 * 列表项选择事件
	 * 
	 * @param id
	 *            选项ID（即列表项的位置）
	 */
	private void onListItemClick(int id) {
		// The adapter's getItemId returns the position, so id is an adapter position; a negative
		// id, such as the wrapping adapter gives the footer row, is skipped.
		if (id >= 0) {
			// 当前列表项的位置
			currPosition = id;
			BargainBean bargainBean = (BargainBean) adapter.getItem(id);
			// 设置当前点击的列表项为已读状态
			bargainBean.setReadStatus(1);

			// Redraws the rows so that the unread dot disappears now that the read status is 1.
			adapter.notifyDataSetChanged();

			// 跳转到竞价列表界面
			startBargainChatListActivity(bargainBean.getId());
		}
	}

	/**
	 * 列表项尾点击事件
	 */
	private void onFooterClick() {
		if (!isAuto) {
			this.executeLoad();
		}
	}

	/**
	 * 滚动下拉事件
	 */
	@Override
	public void onRefreshStarted(View view) {
		this.executeRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_layout:
			this.onFooterClick();
			break;
		default:
			break;
		}
	}

	/*********************************************************
	 * 子类、内部接口和匿名类
	 *********************************************************/

	/**
	 * 滚动加载事件处理
	 * 
	 * 
	 */
	private class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// View的状态若变成停止时，则需判断是否已经滚动到底底部
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes the footer, so this holds only when the footer row is visible.
				// Example: with 10 items plus the footer, getCount is 11, and the footer sits at
				// position 10, and 10 + 1 == 11.
				if (listView.getLastVisiblePosition() + 1 == listView.getCount()) {
					if (isAuto) {
						executeLoad();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 列表项点击事件处理
	 * 
	 * 
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id equals the adapter position because of BargainOrderListAdapter.getItemId.
			onListItemClick((int) id);
		}

	};

	/**
	 * 请求响应处理
	 */
	private class LiveViewRequestHandler implements RequestListener.RequestHandler<BaseBean> {

		private int	type;
		/**
		 * The field initializer runs when the handler is constructed, which fixes the generation
		 * of the request being built.
		 */
		private int	generation	= refreshCount;

		public LiveViewRequestHandler(int type) {
			this.type = type;
		}

		@Override
		public void onResponse(BaseBean bean) {
			switch (this.type) {
			default:
				break;
			case REQUEST_TYPE_INIT: {
				initSuccess(bean);
				break;
			}
			case REQUEST_TYPE_REFRESH: {
				refreshSuccess(bean);
				break;
			}
			case REQUEST_TYPE_LOAD:
				// A load whose generation predates a later successful refresh would append rows to
				// the replaced list, so it is dropped and only the loading flag is reset.
				if (generation == refreshCount) {
					loadSuccess(bean);
				} else {
					isLoading = false;
				}
				break;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			switch (this.type) {
			default:
				break;
			case REQUEST_TYPE_INIT: {
				initError(error);
				break;
			}
			case REQUEST_TYPE_REFRESH: {
				refreshError(error);
				break;
			}
			case REQUEST_TYPE_LOAD:
				// Load errors are not checked by generation, so a stale load's error still shows a
				// toast and resets the footer.
				loadError(error);
				break;
			}

		}

	}

	/**
	 * 处理Message
	 */
	private static class HandlerExt extends Handler {

		/**
		 * A weak reference, so that queued messages do not keep a finished activity alive;
		 * handleMessage does nothing once it is cleared.
		 */
		private WeakReference<BargainOrderListActivity>	activityWeakReference;

		public HandlerExt(BargainOrderListActivity activity) {
			activityWeakReference = new WeakReference<BargainOrderListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BargainOrderListActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				default:
					break;
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				case MESSAGE_EXECUTE_REFRESH:
					activity.executeRefresh();
					break;
				case MESSAGE_EXECUTE_LOAD:
					activity.executeLoad();
					break;
				}
			}
		}

	}

}
