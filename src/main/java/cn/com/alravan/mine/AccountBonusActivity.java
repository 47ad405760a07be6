/*
 * Shows a bonus balance and a paged list of its entries, all fetched from one account bonus API. A
 * first request runs on creation behind a waiting dialog, pull-to-refresh repeats it, and reaching
 * the list footer fetches the next page by sending the create time of the last entry received.
 * Every response goes through LiveViewRequestHandler, which routes it by request type to the
 * matching success or error method. Those methods update the shared fields hasData, lastTime,
 * isLoading and refreshCount before the views are redrawn. All requests carry TAG so they can be
 * cancelled together when the activity is destroyed.
 */
package cn.com.alravan.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.AccountBonusData;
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

public class AccountBonusActivity extends BaseSubPageFragmentActivity implements OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener {

    public static final String TAG = AccountBonusActivity.class.getSimpleName();

    /**
     * Request types tell LiveViewRequestHandler which callbacks to run, and tell assignListView
     * whether to replace the rows or append to them.
     */
    private static final int REQUEST_TYPE_INIT = 0;
    private static final int REQUEST_TYPE_REFRESH = 1;
    private static final int REQUEST_TYPE_LOAD = 2;

    private PullToRefreshLayout refreshLayout;

    private View headerView;
    private TextView amountText;
    private TextView nodataText;

    private View footerView;
    private View footerLayout;
    private ProgressBar footerProgress;
    private TextView footerText;

    private ListView listView;
    private AccountBonusAdapter adapter;

    /**
     * When true, scrolling to the bottom of the list starts a load; when false, only a tap on the
     * footer does.
     */
    private boolean isAuto = true;
    /**
     * Set while a load request is outstanding so repeated scroll-idle events don't send the same
     * page twice; every load outcome clears it.
     */
    private boolean isLoading = false;
    /**
     * True when the latest response had at least one entry; it gates further loads and footer
     * visibility, so an empty page ends paging.
     */
    private boolean hasData = false;
    /**
     * Counts successful refreshes. A load response is applied only if no refresh completed after
     * its request was sent.
     */
    private int refreshCount = 0;

    /**
     * Create time of the last entry in the most recent non-empty response, sent as
     * last_create_time to ask for the page after it.
     */
    private String lastTime;

    private AccountBonusData bonusData;

    @Override
    protected void onBaseCreate() {
        setContentView(R.layout.mine_account_bonus_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_account_bonus_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels the queued requests under TAG, the tag every execute method uses, before the
        // activity goes away.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        super.onDestroy();
    }

    private void initData() {

    }

    private void restoreData(Bundle savedInstanceState) {

    }

    private void saveData(Bundle outState) {

    }

    /**
     * An empty or null item list sets hasData false but keeps lastTime, so lastTime still names
     * the last entry actually received.
     */
    private void assignData(AccountBonusData bonusData) {
        this.bonusData = bonusData;
        List<AccountBonusData.AccountBonusItemBean> itemList = bonusData.getItemList();
        if (itemList != null && !itemList.isEmpty()) {
            hasData = true;
            AccountBonusData.AccountBonusItemBean itemBean = itemList.get(itemList.size() - 1);
            lastTime = itemBean.getCreateTime();
        } else {
            hasData = false;
        }
    }

    private void initView() {
        setTitle("礼金余额");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.bonus_refresh_layout);
        ActionBarPullToRefresh.from(this) //
                .allChildrenArePullable() //
                .listener(this) //
                .setup(refreshLayout);
        // Stays hidden until the first successful response makes it visible in assignView; after a
        // failed initial request it remains hidden.
        refreshLayout.setVisibility(View.GONE);

        headerView = LayoutInflater.from(this).inflate(R.layout.mine_account_bonus_header_layout, null);
        amountText = (TextView) headerView.findViewById(R.id.bonus_amount_text);
        nodataText = (TextView) headerView.findViewById(R.id.bonus_nodata_text);

        footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        footerLayout = footerView.findViewById(R.id.footer_layout);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        footerText.setText(R.string.pull_to_refresh_footer_label);

        adapter = new AccountBonusAdapter(this, null);
        listView = (ListView) findViewById(R.id.bonus_list);
        // Both header and footer count in listView.getCount(), which the bottom check in
        // onScrollStateChanged relies on.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        footerLayout.setOnClickListener(this);

        executeInit();
    }

    /**
     * assignFooterView reads hasData, so assignData must already have run for this same response.
     */
    private void assignView(final AccountBonusData bonusData, int requestType) {
        refreshLayout.setVisibility(View.VISIBLE);
        assignHeaderView(bonusData);
        assignListView(bonusData, requestType);
        assignFooterView();
    }

    private void assignHeaderView(final AccountBonusData bonusData) {
        bonusData.getItemList();
        amountText.setText(FormatUtils.formatPrice(Float.valueOf(bonusData.getAmount())) + "元");
    }

    private void assignListView(final AccountBonusData bonusData, int requestType) {
        List<AccountBonusData.AccountBonusItemBean> itemList = bonusData.getItemList();
        // Init and refresh replace the rows and toggle the no-data text; a load appends, so an
        // empty page leaves the rows unchanged.
        switch (requestType) {
            case REQUEST_TYPE_INIT:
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
            default:
                break;
        }
    }

    private void assignFooterView() {
        // Takes the footer out of its loading state; with no data it is hidden, and executeLoad
        // also refuses while hasData is false.
        if (hasData) {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerText.setText(R.string.pull_to_refresh_footer_label);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    private void executeInit() {
        // Both initSuccess and initError dismiss this dialog.
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(AccountBonusData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getAccountBonusAPI());
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_INIT)));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void initSuccess(BaseBean baseBean) {
        AccountBonusData bonusData = (AccountBonusData) baseBean.getBaseData();
        assignData(bonusData);
        assignView(bonusData, REQUEST_TYPE_INIT);
        dismissRequestWaitingDialog();
    }

    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    private void executeRefresh() {
        refreshLayout.setRefreshing(true);
        BaseGsonParser gsonParser = new BaseGsonParser(AccountBonusData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getAccountBonusAPI());
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_REFRESH)));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void refreshSuccess(BaseBean baseBean) {
        // Incremented before the data is applied so that any load sent earlier is treated as stale
        // when its response reaches LiveViewRequestHandler.
        refreshCount++;
        AccountBonusData bonusData = (AccountBonusData) baseBean.getBaseData();
        assignData(bonusData);
        assignView(bonusData, REQUEST_TYPE_REFRESH);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
    }

    private void refreshError(VolleyError error) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    private void executeLoad() {
        // Sends nothing when the last page was empty or a load is already outstanding.
        if (hasData && !isLoading) {
            isLoading = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            BaseGsonParser gsonParser = new BaseGsonParser(AccountBonusData.class);
            RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
            requestBuilder.setUrl(GlobalVariable.getInstance().getAccountBonusAPI());
            // hasData being true means assignData has set lastTime from a non-empty page, so a
            // cursor is always present here.
            requestBuilder.addParams("last_create_time", lastTime);
            requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_LOAD)));
            BaseRequest baseRequest = requestBuilder.build();
            GlobalVariable.getInstance().addRequest(baseRequest, TAG);
        }
    }

    private void loadSuccess(BaseBean baseBean) {
        isLoading = false;
        AccountBonusData bonusData = (AccountBonusData) baseBean.getBaseData();
        // Replaces bonusData, hasData and lastTime with this page's values; an empty page ends
        // further loading.
        assignData(bonusData);
        assignView(bonusData, REQUEST_TYPE_LOAD);
    }

    private void loadError(VolleyError error) {
        // Clears the busy flag and restores the footer label so a later scroll or tap can retry;
        // no generation check is made on errors.
        isLoading = false;
        AppExtUtils.showToastShort(this, error.getMessage());
        assignFooterView();
    }

    private void clickFooterLayout() {
        // Footer taps start a load only when isAuto is false; otherwise loading is driven by
        // scrolling.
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
        if (scrollState == SCROLL_STATE_IDLE) {
            // Holds when the footer row is on screen. Example: header, 10 entries and footer give
            // a count of 12; last visible position 11 plus one equals 12, so a load starts.
            if (listView.getLastVisiblePosition() + 1 == listView.getCount() && isAuto) {
                executeLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * One handler is created per request; it carries the request type and dispatches the response
     * to the callbacks for that type.
     */
    private class LiveViewRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        private int type;
        /**
         * Field initialisers run when the handler is constructed, so this records refreshCount at
         * the moment the request is built.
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
                    // Example: a load sent when refreshCount is 2 keeps generation 2; if a refresh
                    // succeeds first, refreshCount becomes 3 and this page is dropped. Only
                    // isLoading is cleared, so the next load can start from the refreshed
                    // lastTime.
                    if (generation == refreshCount) {
                        loadSuccess(baseBean);
                    } else {
                        isLoading = false;
                    }
                    break;
                default:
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
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_layout:
                clickFooterLayout();
                break;
            default:
                break;
        }
    }

}
