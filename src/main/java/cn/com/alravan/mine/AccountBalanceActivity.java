/*
 * Shows the user's account balance and a paged list of balance changes, fetched from the balance
 * API in pages of MAX_ROW rows. Creating the activity builds the views and sends an init request.
 * Pull-to-refresh reloads without a page parameter, and reaching the footer asks for the next
 * page. Each request carries a LiveViewRequestHandler that routes the response by request type to
 * the matching success or error method. Those methods share hasData, isLoading and refreshCount,
 * which decide whether another page may be requested and whether a late page is still applied, and
 * every request is tagged with TAG so all can be cancelled together.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.AccountBalanceData;
import cn.com.alravan.model.BaseBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.FormatUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.List;

public class AccountBalanceActivity extends BaseSubPageFragmentActivity implements OnRefreshListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	public static final String TAG = AccountBalanceActivity.class.getSimpleName();

	/**
	 * Page size sent as the limit parameter, and used by getPage to turn the adapter's row count
	 * into a page number.
	 */
	private static final int MAX_ROW = 30;

	/**
	 * Request kinds carried by LiveViewRequestHandler; they pick which success and error methods
	 * run and how assignListView treats the rows.
	 */
	private static final int REQUEST_TYPE_INIT = 0;
	private static final int REQUEST_TYPE_REFRESH = 1;
	private static final int REQUEST_TYPE_LOAD = 2;

	private static final int MENU_ITEM_CASH_RECORD = 0;

	private PullToRefreshLayout refreshLayout;
	private ListView listView;
	private View headerView;
	private TextView amountText;
	private TextView withdrawText;
	private TextView nodataText;
	private View footerView;
	private View footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;

	/**
	 * When true, scrolling to the footer starts a load; when false, only a tap on the footer does.
	 * Nothing shown here changes it from true.
	 */
	private boolean isAuto = true;
	/**
	 * Set while a page load is in flight so executeLoad does not send a second one; every load
	 * outcome, including a dropped one, clears it.
	 */
	private boolean isLoading = false;
	/**
	 * True when the last applied response had at least one row; false hides the footer and blocks
	 * executeLoad, so an empty page ends paging until a refresh brings rows back.
	 */
	private boolean hasData = false;
	/**
	 * Counts successful refreshes. A load response is applied only if no refresh completed after
	 * its request was sent.
	 */
	private int refreshCount = 0;

	private AccountBalanceAdapter adapter;
	private AccountBalanceData balanceData;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.mine_account_balance_layout);

		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_account_balance_layout);

		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancels every request queued under TAG so no handler runs against the views of a
		// destroyed activity.
		GlobalVariable.getInstance().cancelAllRequests(TAG);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 提现记录
		menu.add(0, MENU_ITEM_CASH_RECORD, 0, "提现记录").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_CASH_RECORD:
			clickCashRecordItem();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initData() {

	}

	private void restoreData(Bundle savedInstanceState) {

	}

	private void saveData(Bundle outState) {

	}

	/**
	 * Keeps the response for startCashApplyActivity and sets hasData from its item list; a null
	 * list counts as empty.
	 */
	private void assignData(AccountBalanceData balanceData) {
		this.balanceData = balanceData;
		List<AccountBalanceData.AccountBalanceItemBean> itemList = balanceData.getItemList();
		if (itemList != null && !itemList.isEmpty()) {
			hasData = true;
		} else {
			hasData = false;
		}
	}

	private void initView() {
		setTitle("账户余额");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.balance_refresh_layout);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(refreshLayout);
		// Stays hidden until the first successful response, when assignView shows it, so a failed
		// init leaves it hidden.
		refreshLayout.setVisibility(View.GONE);

		headerView = LayoutInflater.from(this).inflate(R.layout.mine_account_balance_header_layout, null);
		amountText = (TextView) headerView.findViewById(R.id.balance_amount_text);
		withdrawText = (TextView) headerView.findViewById(R.id.balance_withdraw_text);
		nodataText = (TextView) headerView.findViewById(R.id.balance_nodata_text);

		footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		footerLayout = footerView.findViewById(R.id.footer_layout);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		footerText.setText(R.string.pull_to_refresh_footer_label);

		adapter = new AccountBalanceAdapter(this, null);
		listView = (ListView) findViewById(R.id.balance_list);
		// Header and footer are added before setAdapter, the order ListView needs on older
		// platform versions; both count in listView.getCount, which onScrollStateChanged relies
		// on.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		withdrawText.setOnClickListener(this);
		footerLayout.setOnClickListener(this);

		executeInit();
	}

	/**
	 * Every successful response runs through here: the layout is shown, then header, rows and
	 * footer are updated from the same data.
	 */
	private void assignView(AccountBalanceData balanceData, int requestType) {
		refreshLayout.setVisibility(View.VISIBLE);
		assignHeaderView(balanceData);
		assignListView(balanceData, requestType);
		assignFooterView();
	}

	private void assignHeaderView(AccountBalanceData balanceData) {
		balanceData.getItemList();

		amountText.setText(FormatUtils.formatPrice(balanceData.getAmount()) + "元");
		// Withdrawal is enabled only for a positive balance; 0 or a negative amount disables it.
		if (balanceData.getAmount() > 0f) {
			withdrawText.setEnabled(true);
		} else {
			withdrawText.setEnabled(false);
		}
	}

	private void assignListView(AccountBalanceData balanceData, int requestType) {
		List<AccountBalanceData.AccountBalanceItemBean> itemList = balanceData.getItemList();

		// INIT has no break: after broadcasting it falls into the REFRESH branch, so both replace
		// all rows and set the empty-state text, while LOAD only appends and leaves that text as
		// it was.
		switch (requestType) {
		case REQUEST_TYPE_INIT:
			LocalBroadcastManager lbm = GlobalVariable.getInstance().getLbm();
			// Local broadcast with update_catg 6, sent once per successful init, for receivers
			// elsewhere in the app.
			Intent intent = new Intent("update_message_count_broadcast");
			intent.putExtra("update_catg", 6);
			lbm.sendBroadcast(intent);
		case REQUEST_TYPE_REFRESH:
			if (itemList == null || itemList.isEmpty()) {
				nodataText.setVisibility(View.VISIBLE);
			} else {
				nodataText.setVisibility(View.GONE);
			}
			adapter.setData(itemList);
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_TYPE_LOAD:
			adapter.addData(itemList);
			adapter.notifyDataSetChanged();
			break;
		}

	}

	private void assignFooterView() {
		// Resets the footer to its idle label without progress; with no rows it is hidden instead.
		if (hasData) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.pull_to_refresh_footer_label);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	// 初始化接口
	private void executeInit() {
		// Blocking wait dialog for the first fetch; initSuccess and initError both dismiss it.
		showRequestWaitingDialog();

		BaseGsonParser parser = new BaseGsonParser(AccountBalanceData.class);
		RequestBuilder builder = new RequestBuilder(this, parser);
		builder.setUrl(GlobalVariable.getInstance().getBalanceAPI());
		// No page parameter is sent here, unlike executeLoad.
		builder.addParams("limit", String.valueOf(MAX_ROW));

		RequestListener<BaseBean> listener = new RequestListener<BaseBean>(new LiveViewRequestHandler(
				REQUEST_TYPE_INIT));
		builder.setRequestListener(listener);

		BaseRequest request = builder.build();
		GlobalVariable.getInstance().addRequest(request, TAG);
	}

	// 初始化成功
	private void initSuccess(BaseBean baseBean) {
		AccountBalanceData balanceData = (AccountBalanceData) baseBean.getBaseData();
		assignData(balanceData);
		assignView(balanceData, REQUEST_TYPE_INIT);

		dismissRequestWaitingDialog();
	}

	// 初始化失败
	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();

		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void executeRefresh() {
		// Shows the refresh indicator even when called from the pull gesture; refreshSuccess and
		// refreshError turn it off.
		refreshLayout.setRefreshing(true);

		BaseGsonParser parser = new BaseGsonParser(AccountBalanceData.class);
		RequestBuilder builder = new RequestBuilder(this, parser);
		builder.setUrl(GlobalVariable.getInstance().getBalanceAPI());
		builder.addParams("limit", String.valueOf(MAX_ROW));

		RequestListener<BaseBean> listener = new RequestListener<BaseBean>(new LiveViewRequestHandler(
				REQUEST_TYPE_REFRESH));
		builder.setRequestListener(listener);

		BaseRequest request = builder.build();
		GlobalVariable.getInstance().addRequest(request, TAG);
	}

	private void refreshSuccess(BaseBean baseBean) {
		// Bumped before applying the data so any load sent earlier sees a different generation and
		// drops its page instead of appending it to the new rows.
		refreshCount++;
		AccountBalanceData balanceData = (AccountBalanceData) baseBean.getBaseData();
		assignData(balanceData);
		assignView(balanceData, REQUEST_TYPE_REFRESH);
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}
	}

	private void refreshError(VolleyError error) {
		// A failed refresh leaves refreshCount unchanged, so a load already in flight is still
		// applied.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshComplete();
		}
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void executeLoad() {
		// Skips when the last response was empty or a load is already running.
		if (!hasData) {
			return;
		}
		if (isLoading) {
			return;
		}
		isLoading = true;

		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);

		BaseGsonParser parser = new BaseGsonParser(AccountBalanceData.class);
		RequestBuilder builder = new RequestBuilder(this, parser);
		builder.setUrl(GlobalVariable.getInstance().getBalanceAPI());
		// Next page after those already shown: 30 rows give page 1, so page 2 is requested; 45
		// rows give page 2, so page 3.
		int page = getPage() + 1;
		builder.addParams("page", String.valueOf(page));
		builder.addParams("limit", String.valueOf(MAX_ROW));

		RequestListener<BaseBean> listener = new RequestListener<BaseBean>(new LiveViewRequestHandler(
				REQUEST_TYPE_LOAD));
		builder.setRequestListener(listener);

		BaseRequest request = builder.build();
		GlobalVariable.getInstance().addRequest(request, TAG);
	}

	private void loadSuccess(BaseBean baseBean) {
		isLoading = false;

		AccountBalanceData balanceData = (AccountBalanceData) baseBean.getBaseData();
		// The appended page replaces balanceData and hasData, so an empty page hides the footer
		// and stops further loads.
		assignData(balanceData);
		assignView(balanceData, REQUEST_TYPE_LOAD);
	}

	private void loadError(VolleyError error) {
		isLoading = false;

		AppExtUtils.showToastShort(this, error.getMessage());
		// Puts the footer back to its idle label so the user can try again.
		assignFooterView();
	}

	private int getPage() {
		int count = adapter.getCount();
		// Rounds up: count / MAX_ROW, plus one when a partial page remains, and 0 rows give page
		// 0. It uses the adapter's count, which excludes header and footer.
		return count % MAX_ROW > 0 ? count / MAX_ROW + 1 : count / MAX_ROW;
	}

	private void startCashRecordListActivity() {
		Intent intent = new Intent(this, CashRecordListActivity.class);
		startActivity(intent);
	}

	private void startCashApplyActivity() {
		Intent intent = new Intent(this, CashApplyActivity.class);
		// Passes the balance from the last applied response as a string; balanceData is set only
		// once a response has been applied.
		intent.putExtra("money", String.valueOf(balanceData.getAmount()));
		startActivity(intent);
	}
	
	private void clickCashRecordItem(){
		GlobalVariable.getInstance().umengEvent(this, "ACCOUNT_RECORD");
		startCashRecordListActivity();
	}

	private void clickWithdrawText(){
		GlobalVariable.getInstance().umengEvent(this, "ACCOUNT_APPLY");
		startCashApplyActivity();
	}
	
	private void clickFooterLayout(){
		// With isAuto true this does nothing, since scrolling triggers the load instead.
		if (!isAuto) {
			executeLoad();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		executeRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Last visible position plus one equals the count, header and footer included, only
			// when the footer row is on screen: with a header, 30 rows and a footer the count is
			// 32 and the footer sits at position 31.
			if (listView.getLastVisiblePosition() + 1 == listView.getCount() && isAuto) {
				executeLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.balance_withdraw_text:
			clickWithdrawText();
			break;
		case R.id.footer_layout:
			clickFooterLayout();
			break;
		}
	}

	/**
	 * Built once per request; routes that request's response or error to the init, refresh or load
	 * methods of the activity by type.
	 */
	private class LiveViewRequestHandler implements RequestListener.RequestHandler<BaseBean> {

		private int type;
		/**
		 * Copies refreshCount when the handler is built in executeLoad, just before the request is
		 * sent; a later successful refresh makes it stale.
		 */
		private int generation = refreshCount;

		public LiveViewRequestHandler(int type) {
			this.type = type;
		}

		@Override
		public void onResponse(BaseBean baseBean) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initSuccess(baseBean);
				break;
			case REQUEST_TYPE_REFRESH:
				refreshSuccess(baseBean);
				break;
			case REQUEST_TYPE_LOAD:
				// A refresh succeeded while this page was in flight, so the page is dropped.
				// isLoading is still cleared so paging can continue from the refreshed rows.
				if (generation == refreshCount) {
					loadSuccess(baseBean);
				} else {
					isLoading = false;
				}
				break;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initError(error);
				break;
			case REQUEST_TYPE_REFRESH:
				refreshError(error);
				break;
			case REQUEST_TYPE_LOAD:
				loadError(error);
				break;
			}

		}
	}
}
