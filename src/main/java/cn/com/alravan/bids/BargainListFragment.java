/*
 * Shows a pull-to-refresh list of bargains from the bargain index API. A header holds two
 * order-list entries with unread dots, and a footer pages in older entries. Initial load, pull
 * refresh and footer paging build the same kind of request and share one isLoading flag, so only
 * one index request runs at a time. LiveViewRequestHandler routes each response to the matching
 * success or error method, which run assignData and then assignView. A weakly referenced Handler
 * carries the guide and nav-banner show/close messages, and returning from the order list, or from
 * the chat list with result 2, triggers a refresh.
 */
package cn.com.alravan.bids;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.dialog.SharedGuideDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainIndexData;
import cn.com.alravan.model.BargainTypeStateBean;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.util.Util;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.ScreenExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.BargainRemainingTimeHelpDialogFragment;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BargainListFragment extends Fragment implements OnRefreshListener, View.OnClickListener {

    public static final String TAG = BargainListFragment.class.getSimpleName();

    /**
     * What codes for HandlerExt; the close code is also sent with an 8000 ms delay by
     * nav_messageShow and removed by nav_messageClose.
     */
    private static final int MESSAGE_SHOW_TRANSACTION_GUIDE = 1000;
    private static final int MESSAGE_NAV_MESSAGE_SHOW = 1001;
    private static final int MESSAGE_NAV_MESSAGE_CLOSE = 1002;

    /**
     * Each request type picks the success/error branch in LiveViewRequestHandler and whether
     * assignListView replaces or appends rows.
     */
    private static final int REQUEST_TYPE_INIT = 0;
    private static final int REQUEST_TYPE_REFRESH = 1;
    private static final int REQUEST_TYPE_LOAD = 2;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CHAT_LIST = 0;
    private static final int REQUEST_ORDER_LIST = 1;

    private Activity activity;
    private Handler handler;
    private PullToRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private ListView listView;
    private BargainListFragmentAdapter adapter;
    /**
     * With isAuto true, paging starts when scrolling stops at the end of the list; onFooterClick
     * loads only when it is false.
     */
    private boolean isAuto = true;
    /**
     * Set when any of the three requests starts and cleared on every success and error path; while
     * set, new init, refresh and load calls are ignored.
     */
    private boolean isLoading = false;
    /**
     * True when the last response held at least one bargain; gates executeLoad and footer
     * visibility. A null list leaves it unchanged.
     */
    private boolean hasData = false;
    /**
     * Time of the last element of the most recent non-empty list, sent as the "time" parameter
     * when paging.
     */
    private long lastTime;
    private View headerView;
    private View transactionLayout;
    private View nodealLayout;
    private LinearLayout nodate_layout;
    private ImageView transactionImage;
    private ImageView nodealImage;
    private View footerView;
    private View footerLayout;
    private ProgressBar footerProgress;
    private TextView footerText;
    private SharedGuideDialogFragment guideDialogFragment;
    private String nav_message;
    private RelativeLayout nav_message_layout;
    private View nav_message_close_view;
    private TextView nav_message_content_tv;
    private View headerDividerView;
    /**
     * Both messages come from the last index response and stay null until one arrives, so the help
     * and alert dialogs need a prior response.
     */
    private BargainIndexData.AlertMessage remaining_alert_message;
    private BargainIndexData.RemainingMessage remaining_time_message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; setUserVisibleHint posts to it only once isVisible() is
        // true, which requires the view to be attached.
        handler = new HandlerExt(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bid_bargain_list_layout, container, false);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.bargain_list_refresh_layout);
        // A pull on any child of the layout ends in onRefreshStarted, which runs executeRefresh.
        ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(this).setup(refreshLayout);
        headerView = LayoutInflater.from(activity).inflate(R.layout.bid_bargain_list_header_layout, null);
        transactionLayout = headerView.findViewById(R.id.bargain_list_transaction_layout);
        nodealLayout = headerView.findViewById(R.id.bargain_list_nodeal_layout);
        transactionImage = (ImageView) headerView.findViewById(R.id.bargain_list_transaction_point_image);
        nodealImage = (ImageView) headerView.findViewById(R.id.bargain_list_nodeal_point_image);
        nodate_layout = (LinearLayout) headerView.findViewById(R.id.nodate_layout);
        headerDividerView = headerView.findViewById(R.id.divider_view);
        footerView = LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer, null);
        footerLayout = footerView.findViewById(R.id.footer_layout);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        footerText.setText(R.string.pull_to_refresh_footer_label);
        // The adapter starts with no data; the first init response fills it through setData.
        adapter = new BargainListFragmentAdapter(this, null);
        listView = (ListView) view.findViewById(R.id.bargain_list_listview);
        // The header takes list position 0, so clicks on bargain rows use the item id, not the
        // position, to find the bean.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new OnScrollListenerImpl());
        listView.setOnItemClickListener(new OnItemClickListenerImpl());
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.bargain_list_progress);
        nav_message_layout = (RelativeLayout) view.findViewById(R.id.nav_message_layout);
        nav_message_content_tv = (TextView) view.findViewById(R.id.nav_message_content_tv);
        nav_message_close_view = view.findViewById(R.id.nav_message_close_view);
        transactionLayout.setOnClickListener(this);
        nodealLayout.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        nav_message_close_view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first index request is sent once the host activity exists, since the request builder
        // and progress bar need it.
        executeInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view is attached, so a hint arriving early in a pager
        // does nothing here.
        if (isVisible()) {
            if (isVisibleToUser) {
                PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                // A pending push refresh is consumed with configRefresh("default") and then run,
                // the same steps onResume takes.
                if (pushMessageHelper.isBargainRefresh()) {
                    pushMessageHelper.configRefresh("default");
                    executeRefresh();
                }
                handler.sendEmptyMessage(MESSAGE_NAV_MESSAGE_SHOW);
            } else {
                // Hiding the page closes the nav banner; its text is cleared, so it does not
                // reappear on return until a new response sets it.
                handler.sendEmptyMessage(MESSAGE_NAV_MESSAGE_CLOSE);
            }
        }
    }

    @Override
    public void onPause() {
        // Analytics page end is reported before super.onPause, pairing with the page start in
        // onResume.
        GlobalVariable.getInstance().umengOnPageEnd("BidListFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVariable.getInstance().umengOnPageStart("BidListFragment");
        // Covers returning to the foreground while already visible, when setUserVisibleHint is not
        // called again.
        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
        if (pushMessageHelper.isBargainRefresh()) {
            pushMessageHelper.configRefresh("default");
            executeRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CHAT_LIST:
                backFromBargainChatListActivity(resultCode);
                break;
            case REQUEST_ORDER_LIST:
                backFromBargainOrderListActivity(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending index requests and queued messages, including the delayed 8-second close,
        // so none reach a destroyed fragment.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Copies the dialog messages and paging state out of a response. For a list whose last bean
     * has time T, hasData becomes true and lastTime T. An empty list sets hasData false, and a
     * null list keeps both previous values.
     */
    private void assignData(BargainIndexData indexData) {
        remaining_time_message = indexData.getRemaining_time_message();
        remaining_alert_message = indexData.getAlert_message();
        List<BargainBean> bargainList = indexData.getBargainList();
        if (bargainList != null) {
            int size = bargainList.size();
            if (size > 0) {
                hasData = true;
                BargainBean bargainBean = bargainList.get(size - 1);
                lastTime = bargainBean.getTime();
            } else {
                hasData = false;
            }
        }
    }

    /**
     * Runs after assignData, because assignFooterView reads the hasData that assignData has just
     * set.
     */
    private void assignView(BargainIndexData indexData, int requestType) {
        assignHeaderView(indexData);
        assignListView(indexData, requestType);
        assignFooterView();
    }

    /**
     * A readStatus of 0 shows the unread dot on that entry; any other value hides it. Both state
     * beans are read without null checks.
     */
    private void assignHeaderView(BargainIndexData indexData) {
        BargainTypeStateBean transactionStateBean = indexData.getTransactionStateBean();
        BargainTypeStateBean nodealStateBean = indexData.getNodealStateBean();
        if (transactionStateBean.getReadStatus() == 0) {
            transactionImage.setVisibility(View.VISIBLE);
        } else {
            transactionImage.setVisibility(View.GONE);
        }
        if (nodealStateBean.getReadStatus() == 0) {
            nodealImage.setVisibility(View.VISIBLE);
        } else {
            nodealImage.setVisibility(View.GONE);
        }
    }

    private void assignListView(BargainIndexData indexData, int requestType) {
        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
        PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();
        // The badge count is the sum of the three readStatus values, e.g. 1 + 0 + 1 = 2. It is
        // published with the show_new flag under "bargain" on every response type.
        pushExtraBean.setBargainCount(indexData.getBargainingStateBean().getReadStatus() + indexData.getTransactionStateBean().getReadStatus() + indexData.getNodealStateBean().getReadStatus());
        pushExtraBean.setBargainNew(indexData.isShow_new());
        GlobalVariable.getInstance().configPushMessageHelper("bargain", pushExtraBean);
        List<BargainBean> bargainList = indexData.getBargainList();
        // Init and refresh replace the rows and show the empty layout for a null or empty list;
        // load appends rows and leaves the empty layout as it was.
        switch (requestType) {
            case REQUEST_TYPE_INIT:
            case REQUEST_TYPE_REFRESH:
                if ((bargainList != null) && (!bargainList.isEmpty())) {
                    nodate_layout.setVisibility(View.GONE);
                } else {
                    nodate_layout.setVisibility(View.VISIBLE);
                }
                adapter.setData(bargainList);
                adapter.notifyDataSetChanged();
                break;
            case REQUEST_TYPE_LOAD:
                if ((bargainList != null) && (!bargainList.isEmpty())) {

                }
                adapter.addData(bargainList);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows the footer in its idle state, with the spinner hidden and the default label, only
     * while the last response had bargains; otherwise it is hidden, which ends paging.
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

    /**
     * Sends the first index request with the full-screen progress bar. Tagging it with TAG lets
     * onDestroy cancel it.
     */
    private void executeInit() {
        if (!isLoading) {
            isLoading = true;
            showProgressBar();
            BaseGsonParser gsonParser = new BaseGsonParser(BargainIndexData.class);
            RequestBuilder requestBuilder = new RequestBuilder(activity, gsonParser);
            requestBuilder.setUrl(GlobalVariable.getInstance().getBargainIndexAPI());
            // last_request_time is the global time of the last successful index response; it is
            // sent only when positive, so the very first request omits it.
            if (0 < GlobalVariable.getInstance().getBargainListRefreshTime()) {
                requestBuilder.addParams("last_request_time", "" + GlobalVariable.getInstance().getBargainListRefreshTime());
            }
            requestBuilder.setRequestListener(new RequestListener(new LiveViewRequestHandler(REQUEST_TYPE_INIT)));
            BaseRequest baseRequest = requestBuilder.build();
            GlobalVariable.getInstance().addRequest(baseRequest, TAG);
        }
    }

    /**
     * Clears the loading state, fills data and views, and asks for the agreement screen when the
     * user has not agreed. It then stores the nav message, which may show the banner.
     */
    private void initSuccess(BaseBean baseBean) {
        isLoading = false;
        hideProgressBar();
        // The cast relies on the parser built for BargainIndexData in executeRefresh-style
        // requests.
        BargainIndexData indexData = (BargainIndexData) baseBean.getBaseData();
        assignData(indexData);
        assignView(indexData, REQUEST_TYPE_INIT);
        if (!indexData.isAgreeBargain()) {
            showAgreeFragment();
        }
        setNav_message(indexData.getNav_message());
    }

    private void initError(VolleyError error) {
        isLoading = false;
        hideProgressBar();
        AppExtUtils.showToastShort(activity, error.getMessage());
    }

    /**
     * When a request is already running, the spinner a pull gesture started is stopped so it does
     * not hang. Otherwise the spinner is set here too, because refreshes from onResume, push flags
     * or returning activities start without a gesture.
     */
    private void executeRefresh() {
        if (isLoading) {
            refreshLayout.setRefreshing(false);
        } else {
            isLoading = true;
            refreshLayout.setRefreshing(true);
            BaseGsonParser gsonParser = new BaseGsonParser(BargainIndexData.class);
            RequestBuilder requestBuilder = new RequestBuilder(activity, gsonParser);
            requestBuilder.setUrl(GlobalVariable.getInstance().getBargainIndexAPI());
            if (0 < GlobalVariable.getInstance().getBargainListRefreshTime()) {
                requestBuilder.addParams("last_request_time", "" + GlobalVariable.getInstance().getBargainListRefreshTime());
            }
            requestBuilder.setRequestListener(new RequestListener(new LiveViewRequestHandler(REQUEST_TYPE_REFRESH)));
            BaseRequest baseRequest = requestBuilder.build();
            GlobalVariable.getInstance().addRequest(baseRequest, TAG);
        }
    }

    /**
     * Stops the pull spinner only if it is still shown, then replaces the list as init does,
     * without the agreement check.
     */
    private void refreshSuccess(BaseBean baseBean) {
        isLoading = false;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
        BargainIndexData indexData = (BargainIndexData) baseBean.getBaseData();
        assignData(indexData);
        assignView(indexData, REQUEST_TYPE_REFRESH);
        setNav_message(indexData.getNav_message());
    }

    /**
     * Errors leave the list and hasData as they were and only stop the spinner and show the
     * message.
     */
    private void refreshError(VolleyError error) {
        isLoading = false;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
        AppExtUtils.showToastShort(activity, error.getMessage());
    }

    /**
     * Pages only after a non-empty response, sending lastTime as "time". The footer switches to
     * its spinner and loading label until loadSuccess or loadError calls assignFooterView.
     */
    private void executeLoad() {
        if (hasData && !isLoading) {
            isLoading = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            BaseGsonParser gsonParser = new BaseGsonParser(BargainIndexData.class);
            RequestBuilder requestBuilder = new RequestBuilder(activity, gsonParser);
            requestBuilder.setUrl(GlobalVariable.getInstance().getBargainIndexAPI());
            requestBuilder.addParams("time", String.valueOf(lastTime));
            if (0 < GlobalVariable.getInstance().getBargainListRefreshTime()) {
                requestBuilder.addParams("last_request_time", "" + GlobalVariable.getInstance().getBargainListRefreshTime());
            }
            requestBuilder.setRequestListener(new RequestListener(new LiveViewRequestHandler(REQUEST_TYPE_LOAD)));
            BaseRequest baseRequest = requestBuilder.build();
            GlobalVariable.getInstance().addRequest(baseRequest, TAG);
        }
    }

    /**
     * A load response that is empty sets hasData false, which hides the footer and stops further
     * paging.
     */
    private void loadSuccess(BaseBean baseBean) {
        isLoading = false;
        BargainIndexData indexData = (BargainIndexData) baseBean.getBaseData();
        assignData(indexData);
        assignView(indexData, REQUEST_TYPE_LOAD);
        setNav_message(indexData.getNav_message());
    }

    /**
     * hasData is untouched, so the footer returns to its idle state and a later scroll to the end
     * retries.
     */
    private void loadError(VolleyError error) {
        isLoading = false;
        AppExtUtils.showToastShort(activity, error.getMessage());
        assignFooterView();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The agreement screen goes into bargain_list_content_layout through the child manager and
     * onto the back stack, so Back removes it.
     */
    private void showAgreeFragment() {
        BargainAgreeDialogFragment bidAgreeDialogFragment = BargainAgreeDialogFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.bargain_list_content_layout, bidAgreeDialogFragment);
        fragmentTransaction.addToBackStack(BargainAgreeDialogFragment.class.getSimpleName());
        // The index may answer after Home has saved its state; the agreement is added all the same,
        // and a restored Home asks for the index, and so for the agreement, again.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the transaction guide once per account. The known flag is set and saved before the
     * dialog opens, so a failure while showing does not repeat it. The 88 dp top margin becomes
     * 176 px at density 2.
     */
    private void showTransactionGuideDialog() {
        AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
        if (!accountInfo.isKnownTransaction()) {
            accountInfo.setKnownTransaction(true);
            GlobalVariable.getInstance().saveAccountInfo();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            layoutParams.topMargin = ScreenExtUtils.dpToPxInt(activity, 88.0f);
            showGuideDialog(R.drawable.bargain_list_transaction_guide, layoutParams);
        }
    }

    /**
     * The list always ends with stackFromBottom false. Any guide still open is dismissed first, so
     * at most one guide fragment is tracked.
     */
    private void showGuideDialog(int drawableResId, FrameLayout.LayoutParams layoutParams) {
        if (!listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        listView.setStackFromBottom(false);
        if (guideDialogFragment != null) {
            guideDialogFragment.dismiss();
            guideDialogFragment = null;
        }
        guideDialogFragment = SharedGuideDialogFragment.newInstance(drawableResId);
        guideDialogFragment.setGuideImageLayoutParams(layoutParams);
        guideDialogFragment.show(getChildFragmentManager(), TAG);
    }

    private void dismissGuideDialog() {
        if (guideDialogFragment != null) {
            guideDialogFragment.dismiss();
        }
    }

    /**
     * Public, unlike the order-list starter; the bargain id travels as a String extra named
     * "bargain_id".
     */
    public void startBargainChatListActivity(int bargainId) {
        Intent intent = new Intent(activity, BargainChatListActivity.class);
        intent.putExtra("bargain_id", String.valueOf(bargainId));
        startActivityForResult(intent, REQUEST_CHAT_LIST);
    }

    /**
     * Only result code 2 queues the transaction guide and refreshes; any other code leaves the
     * list as it is.
     */
    private void backFromBargainChatListActivity(int resultCode) {
        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
        switch (resultCode) {
            case 2:
                handler.sendEmptyMessage(MESSAGE_SHOW_TRANSACTION_GUIDE);
                pushMessageHelper.configRefresh("default");
                executeRefresh();
                break;
            default:
                break;
        }
    }

    private void startBargainOrderListActivity(int bargainType) {
        Intent intent = new Intent(activity, BargainOrderListActivity.class);
        intent.putExtra("bargain_type", bargainType);
        startActivityForResult(intent, REQUEST_ORDER_LIST);
    }

    /**
     * Refreshes whatever result code the order list returns, including a plain Back.
     */
    private void backFromBargainOrderListActivity(int resultCode) {
        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
        pushMessageHelper.configRefresh("default");
        executeRefresh();
    }

    private void onTransactionClick() {
        GlobalVariable.getInstance().umengEvent(this.getActivity(), "ORDER_DEAL");
        // The bargain type sent in the intent is 2 here and 3 in onNodealClick.
        startBargainOrderListActivity(2);
    }

    private void onNodealClick() {
        GlobalVariable.getInstance().umengEvent(this.getActivity(), "ORDER_FAILURE");
        startBargainOrderListActivity(3);
    }

    private void onFooterClick() {
        // Footer clicks page only in manual mode; in auto mode the scroll listener does it.
        if (!isAuto) {
            executeLoad();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        executeRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bargain_list_transaction_layout:
                onTransactionClick();
                break;
            case R.id.bargain_list_nodeal_layout:
                onNodealClick();
                break;
            case R.id.nav_message_close_view:
                nav_messageClose();
                break;
            case R.id.footer_layout:
                onFooterClick();
                break;
        }
    }

    /**
     * Does nothing for a null or blank message. A second show before the close adds another
     * delayed close; the earliest one closes the banner and removeMessages drops the rest.
     */
    private void nav_messageShow() {
        if (StringUtils.isNotBlank(nav_message)) {
            headerDividerView.setVisibility(View.GONE);
            nav_message_content_tv.setText(nav_message);
            nav_message_layout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MESSAGE_NAV_MESSAGE_CLOSE, 8000);
        }
    }

    /**
     * Acts only while the banner is visible. It clears nav_message so a later show message does
     * nothing until a response stores a new one.
     */
    private void nav_messageClose() {
        if (nav_message_layout.getVisibility() == View.VISIBLE) {
            headerDividerView.setVisibility(View.VISIBLE);
            nav_message_layout.setVisibility(View.GONE);
            nav_message_content_tv.setText("");
            nav_message = null;
            handler.removeMessages(MESSAGE_NAV_MESSAGE_CLOSE);
        }
    }

    /**
     * The message is always stored, but the show is posted only while HomeActivity reports index
     * 1; otherwise setUserVisibleHint(true) shows it later. The cast requires the host to be
     * HomeActivity.
     */
    private void setNav_message(String message) {
        nav_message = message;
        if (this.getActivity() != null) {
            if (1 == ((HomeActivity)this.getActivity()).getIndex()) // 是否在竞价列表页面
                handler.sendEmptyMessage(MESSAGE_NAV_MESSAGE_SHOW);
        }
    }

    /**
     * Joins the contents with a blank line between entries and none after the last, e.g.
     * ["A","B","C"] gives "A\n\nB\n\nC". The footer gets a "*" prefix. remaining_time_message must
     * be set by a prior response.
     */
    public void showBargainRemainingTimeHelpDialog() {
        GlobalVariable.getInstance().umengEvent(this.getActivity(), "ORDER_EXPLANATION");
        String content = "";
        for (int i = 0; i < remaining_time_message.getContents().size(); i++) {
            if (i < remaining_time_message.getContents().size() - 1) {
                content += remaining_time_message.getContents().get(i) + "\n\n";
            } else {
                content += remaining_time_message.getContents().get(i) ;
            }
        }
        BargainRemainingTimeHelpDialogFragment dialog = BargainRemainingTimeHelpDialogFragment.newInstance(1, remaining_time_message.getTitle(), content, "*" + remaining_time_message.getFooter());
        dialog.show(getChildFragmentManager(), "BargainRemainingTimeHelpDialog");
    }

    /**
     * Mode 2 with no title, the alert content, and the footer of the remaining-time message, so
     * both messages must be present.
     */
    private void showBargainRemainingTimeAlertDialog() {
        GlobalVariable.getInstance().umengEvent(this.getActivity(), "ORDER_EXPLANATION_ALERT");
        BargainRemainingTimeHelpDialogFragment dialog = BargainRemainingTimeHelpDialogFragment.newInstance(2, null, remaining_alert_message.getContent(), "*" + remaining_time_message.getFooter());
        dialog.show(getChildFragmentManager(), "BargainRemainingTimeHelpDialog");
    }

    /**
     * Holds the request type chosen at build time so the shared Volley callbacks reach the
     * matching success or error method.
     */
    private class LiveViewRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        private int type;

        public LiveViewRequestHandler(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(BaseBean baseBean) {
            // Every success, whatever its type, records the current time as the next
            // last_request_time before dispatching; errors leave the previous time.
            GlobalVariable.getInstance().setBargainListRefreshTime(Util.getCurrentTimeMillis());
            switch (type) {
                case REQUEST_TYPE_INIT:
                    initSuccess(baseBean);
                    break;
                case REQUEST_TYPE_REFRESH:
                    refreshSuccess(baseBean);
                    break;
                case REQUEST_TYPE_LOAD:
                    loadSuccess(baseBean);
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

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header and footer rows report id -1 through the list's header wrapper, so this
            // filters them out. The id is then used as the adapter index, which holds only while
            // the adapter's ids equal row positions.
            if (id >= 0) {
                GlobalVariable.getInstance().umengEvent(BargainListFragment.this.getActivity(), "ORDER_LISTS");
                BargainBean bargainBean = (BargainBean) adapter.getItem((int) id);
                // Seconds left = remaining_second + startTime - elapsed seconds now. For example,
                // 120 + 1000 - 1050 = 70 is above zero, so the alert shows and the chat list does
                // not open.
                long surplusSecond = bargainBean.getRemaining_second() + bargainBean.getStartTime() - SystemClock.elapsedRealtime() / 1000;
                if (0 < surplusSecond ) {
                    showBargainRemainingTimeAlertDialog();
                } else {
                    // Marks the row read locally and redraws before opening the chat list, so the
                    // dot clears without waiting for a refresh.
                    if (bargainBean.getReadStatus() == 0) {
                        bargainBean.setReadStatus(1);
                        adapter.notifyDataSetChanged();
                    }
                    startBargainChatListActivity(bargainBean.getId());
                }
            }
        }
    }

    private class OnScrollListenerImpl implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // getCount includes the header and footer, so this holds when the footer row is
                // the last visible one after scrolling stops.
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
    }

    /**
     * Static, holding the fragment weakly, so queued messages such as the 8-second close do not
     * keep the fragment alive; messages for a collected fragment are dropped.
     */
    private static class HandlerExt extends Handler {

        private WeakReference<BargainListFragment> fragmentWeakReference;

        public HandlerExt(BargainListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BargainListFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MESSAGE_SHOW_TRANSACTION_GUIDE:
                        fragment.showTransactionGuideDialog();
                        break;
                    case MESSAGE_NAV_MESSAGE_SHOW:
                        fragment.nav_messageShow();
                        break;
                    case MESSAGE_NAV_MESSAGE_CLOSE:
                        fragment.nav_messageClose();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
