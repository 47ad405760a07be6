/*
 * Shows one source's customers as a paged list with pull-to-refresh and two filters (follow-up
 * state and starred). It caches the unfiltered list in a private file so rows appear before the
 * network answers. onActivityCreated sets lbm and calls init, which builds a Handler that makes
 * every list and indicator change. The request callbacks in getDataFromServer and addMoreData only
 * store counts, mainList and isDataEnd, then post a code that the Handler turns into rows through
 * getAdapterData. Scrolling to the end or tapping the footer posts 1000, which fetches the next
 * page after the last row's last_update_time. Filter picks, the local broadcast receiver, the page
 * listener and setUserVisibleHint all re-run the first-page request.
 */
package cn.com.alravan.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.beans.CustomerDataBean;
import cn.com.alravan.beans.CustomerMainBaseBean;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnRefreshListener so the pull gesture wired in onCreateView ends up in
 * onRefreshStarted.
 */
public class HomeCustomerFragment extends Fragment implements OnRefreshListener {
    private View view;
    private ListView mListView;
    private CustomerMainAdapter adapter;
    private RequestQueue mQueue;
    private ProgressBar loading_view;
    private TextView customer_nodata;
    private LinearLayout clue_customer_nodata_layout;
    private TextView clue_customer_nodata_text;
    private LinearLayout ll_clue_customer_phone;
    private LinearLayout clue_customer_bt_phone;

    /**
     * Created in init. Request callbacks never touch views; they set fields and post a code here,
     * and the switch decides what the list and indicators show.
     */
    private Handler handler;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; any result
     * for it triggers a first-page reload.
     */
    private final static int REQUEST_CUSTOMER_NEW = 0;

    private PullToRefreshLayout mPullToRefreshLayout = null;
    /**
     * Action count from the latest response; case 2000 shows it in the count dialog, for example
     * 12 gives "共有12位客户", and 0 gives the no-customer text.
     */
    private int current_group_cnt = 0;
    /**
     * Total and unread counts from the server; both are written to the cache file, and
     * new_customer_cnt is pushed to the push helper for sources other than 1.
     */
    private int customer_all_cnt = 0;
    private int new_customer_cnt = 0;

    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;

    /**
     * True while a first-page request runs with the pull indicator showing; cases 2000 and 2001
     * stop the indicator only when it is set, then clear it.
     */
    private boolean isRefreshFlag = false;
    /**
     * True from message 1000 until 3000 or 3001; the footer tap and scroll paging both check it so
     * only one next-page request runs at a time.
     */
    private boolean isMoreingFlag = false;
    private MessageDialog messageDialog = null;


    /**
     * Holds only the buyers of the most recent response, first page or next page; getAdapterData
     * converts exactly this list.
     */
    private List<CustomerDataBean> mainList = new ArrayList<CustomerDataBean>();
    /**
     * Rows currently shown: case 2000 replaces it with the first page, case 3000 appends the next
     * page, and item clicks index into it by row id.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList< HashMap<String, Object>>();
    /**
     * Set when a response brings fewer than 30 buyers; it hides the footer and stops
     * scroll-triggered paging until a later response has a full page.
     */
    private boolean isDataEnd = false;

    private LocalBroadcastManager lbm;
    private JpushReceiver jpush_receiver = new JpushReceiver();
    /**
     * Set only by the pull gesture and by picking a filter, so background reloads finish silently;
     * case 2000 clears it after its check.
     */
    private boolean isShowToast = false;

    /**
     * Written in setUserVisibleHint and checked together with isVisible() before push-driven
     * reloads.
     */
    private boolean bIsVisibleToUser; // true表示fragment可见

    /**
     * Read from the "type" argument and sent as customer_source. The value 2 selects the clue
     * layout, cache file and status mapping; 1 enables the push-driven reloads.
     */
    private int custom_source = 0;
    /**
     * Filter picked in the popups and sent with the next first-page request; until that request
     * succeeds it can differ from the applied values below.
     */
    private int custom_status = 0;
    private int is_star = 0;
    // Filter values of the first page shown; paging and caching follow these.
    private int applied_status = 0;
    private int applied_star = 0;
    /**
     * Comes from the first-page response or the cache; with source 2, the value 0 selects the
     * empty-list text that offers the phone button.
     */
    private int switch_status = 0;

    /**
     * onCreateView reads the source from this "type" argument, so the fragment expects to be
     * created through this method.
     */
    public static HomeCustomerFragment newInstance(int type) {
        HomeCustomerFragment fragment = new HomeCustomerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    /* 过滤布局变量 start */
    private LinearLayout filter_state_layout;
    private CheckBox filter_state_cb;
    private LinearLayout filter_star_layout;
    private CheckBox filter_star_cb;
    /**
     * Anchor view that both filter popups drop down from.
     */
    private View filterdividerview;
    /* 过滤布局变量 end */

    /* 过滤弹窗变量 start */
    private PopupWindow filterStatePopupWindow;
    /**
     * Both popup fields are set back to null in their dismiss listeners, so the next show builds a
     * fresh window.
     */
    private PopupWindow filterStarPopupWindow;
    /* 过滤弹窗变量 end */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Read before inflating because onActivityCreated and everything after it depend on the
        // source.
        custom_source = getArguments().getInt("type");

        view = inflater.inflate(R.layout.home_customer_view, container, false);

        mPullToRefreshLayout =
                (PullToRefreshLayout) view.findViewById(R.id.customerPullToRefreshLayout);
        // Any child of the layout can start the pull, and the gesture calls onRefreshStarted on
        // this fragment.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before init, which registers the receiver with this manager; onDestroy
        // unregisters with the same one.
        lbm = ((GlobalVariable) getActivity().getApplication()).getLbm();
        init();
    }

    /**
     * Order matters: the receiver first, then the queue and Handler, then views and adapter;
     * unSerializable needs adapter and mListView, so the cache load and first request come last.
     */
    private void init() {

        // 动态注册广播
        IntentFilter ift = new IntentFilter("jpush_message_broadcast");
        // Receives local broadcasts with action "jpush_message_broadcast"; unregistered in
        // onDestroy.
        lbm.registerReceiver(jpush_receiver, ift);



        messageDialog = new MessageDialog(getActivity());
        // The queue is built once and reused by both request methods.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // First page arrived: mainList, counts and applied filters are already set by
                    // getDataFromServer's callback.
                    case 2000:
                        if (isRefreshFlag) {
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }
                        loading_view.setVisibility(View.GONE);

                        // Replaces the whole row list and resets the adapter, so pages appended
                        // earlier are dropped and the list returns to its top.
                        adapterData = getAdapterData();
                        adapter.setData(adapterData);
                        mListView.setAdapter(adapter);

                        if (adapterData.size() != 0) {
                            // Only unfiltered results are cached, so a filtered list never comes
                            // back at the next start as if it were the full list.
                            if(applied_status == 0 && applied_star == 0){
                                serializable();
                            }

                            customer_nodata.setVisibility(View.GONE);
                            clue_customer_nodata_layout.setVisibility(View.GONE);
                        } else {
                            customer_nodata.setVisibility(View.VISIBLE);

                            // For the clue source the empty view carries a text chosen by
                            // switch_status and the live filter. A value of 0 with no filter shows
                            // the contact text at 14sp with the phone row; an active filter shows
                            // the no-result text.
                            if(2 == custom_source){
                                if(0 == switch_status){
                                    if(custom_status == 0 && is_star == 0){
                                        clue_customer_nodata_text.setText("线索池将为您提供精准购车线索，联系我们开通线索池吧！");
                                        clue_customer_nodata_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                        ll_clue_customer_phone.setVisibility(View.VISIBLE);

                                        clue_customer_nodata_layout.setVisibility(View.VISIBLE);
                                        customer_nodata.setVisibility(View.GONE);
                                    } else{
                                        clue_customer_nodata_text.setText("没有筛选结果");
                                        clue_customer_nodata_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                        ll_clue_customer_phone.setVisibility(View.GONE);

                                        clue_customer_nodata_layout.setVisibility(View.VISIBLE);
                                        customer_nodata.setVisibility(View.GONE);
                                    }
                                } else{
                                    // Non-zero switch_status never shows the phone row; the text
                                    // only differs by whether a filter is active.
                                    if(custom_status == 0 && is_star == 0){
                                        clue_customer_nodata_text.setText("您还没有线索池客户，快去领取线索吧！");
                                    } else{
                                        clue_customer_nodata_text.setText("没有筛选结果");
                                    }
                                    clue_customer_nodata_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                    ll_clue_customer_phone.setVisibility(View.GONE);

                                    clue_customer_nodata_layout.setVisibility(View.VISIBLE);
                                    customer_nodata.setVisibility(View.GONE);
                                }
                            } else {
                                // Other sources use the plain empty text instead of the clue
                                // layout.
                                customer_nodata.setVisibility(View.VISIBLE);
                                clue_customer_nodata_layout.setVisibility(View.GONE);
                            }
                        }

                        // The count dialog appears only when the host pager shows page 0, a toast
                        // was requested, and the activity is on top; the cast assumes the host is
                        // HomeActivity.
                        if (getActivity() != null && ((HomeActivity) getActivity()).getmFragmentTabPager().getViewPager().getCurrentItem() == 0
                                && isShowToast && Util.isTopActivity(getActivity())) {
                            if (current_group_cnt > 0) {
                                messageDialog.showDialogMessage("共有" + current_group_cnt + "位客户");
                            } else {
                                messageDialog.showDialogMessage("暂无客户");
                            }
                        }
                        // Cleared whether or not the dialog showed, so a later silent reload
                        // cannot show it.
                        isShowToast = false;
                        break;
                    // First-page failure: stops the indicator but leaves the current rows on
                    // screen.
                    case 2001:
                        if (isRefreshFlag) {
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }
                        loading_view.setVisibility(View.GONE);
                        break;
                    // Next page arrived: re-enables the footer text and clears the paging flag
                    // before deciding footer visibility.
                    case 3000:
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isMoreingFlag = false;

                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }

                        // Appends the converted page and notifies instead of setting the adapter
                        // again, which keeps the list where the user scrolled.
                        adapterData.addAll(getAdapterData());
                        adapter.setData(adapterData);
                        adapter.notifyDataSetChanged();

                        // Re-caches the grown list under the same rule as case 2000, using the
                        // filters the first page was loaded with.
                        if(applied_status == 0 && applied_star == 0){
                            serializable();
                        }
                        break;
                    // Next-page failure resets the footer so the user can tap it to retry.
                    case 3001:
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isMoreingFlag = false;
                        break;
                    // Marks paging before starting the request, so scroll events that arrive
                    // meanwhile do not post 1000 again.
                    case 1000:
                        isMoreingFlag = true;
                        mFooterViewProgress.setVisibility(View.VISIBLE);
                        mFooterViewText.setEnabled(false);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                        addMoreData();
                        break;
                    // Codes 1001, 4000 and 4001 are never posted in this class; the handler is
                    // also handed to CustomerMainAdapter.
                    case 1001:
                        loading_view.setVisibility(View.GONE);
                        break;
                    case 4000:
                        adapter.notifyDataSetChanged();
                        loading_view.setVisibility(View.GONE);
                        break;
                    case 4001:
                        loading_view.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }
        };


        /* 过滤布局 start */
        filter_state_layout = (LinearLayout) view.findViewById(R.id.filter_state_layout);
        filter_state_cb = (CheckBox) view.findViewById(R.id.filter_state_cb);
        filter_star_layout = (LinearLayout) view.findViewById(R.id.filter_star_layout);
        filter_star_cb = (CheckBox) view.findViewById(R.id.filter_star_cb);
        filterdividerview = view.findViewById(R.id.filterdividerview);

        // The ids 1 and 2 select the state and star popups in filterOnClick.
        filter_state_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOnClick(1);

            }
        });
        filter_star_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOnClick(2);

            }
        });
        /* 过滤布局 end */


        adapter = new CustomerMainAdapter(getActivity(), mQueue, handler);
        // The cache load and every reload keep this spinner hidden; the pull indicator shows
        // progress instead.
        loading_view = (ProgressBar) view
                .findViewById(R.id.customer_loading_view);
        loading_view.setVisibility(View.GONE);

        customer_nodata = (TextView) view.findViewById(R.id.customer_nodata);
        customer_nodata.setVisibility(View.GONE);

        clue_customer_nodata_layout = (LinearLayout) view.findViewById(R.id.clue_customer_nodata_layout);
        clue_customer_nodata_text = (TextView) view.findViewById(R.id.clue_customer_nodata_text);
        ll_clue_customer_phone = (LinearLayout) view.findViewById(R.id.ll_clue_customer_phone);
        clue_customer_bt_phone = (LinearLayout) view.findViewById(R.id.clue_customer_bt_phone);
        // Dials the number from the topka_tel_num resource through GlobalVariable.callFun.
        clue_customer_bt_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getActivity().getApplicationContext()).callFun(getActivity(), getResources().getString(R.string.topka_tel_num));
            }
        });

        // Inflated without a parent; it becomes a list footer below.
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.pull_to_refresh_footer, null);

        mFooterViewLayout = (RelativeLayout) mFooterView
                .findViewById(R.id.footer_layout);
        // Hidden until onScroll or case 3000 decides from isDataEnd.
        mFooterViewLayout.setVisibility(View.GONE);

        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        // Tapping the footer loads the next page unless one is already loading.
        mFooterViewText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMoreingFlag)
                    handler.sendEmptyMessage(1000);
            }
        });

        mListView = (ListView) view.findViewById(R.id.customer_main_list);
        // Added before any setAdapter call in this class, which older ListView versions require
        // for footers.
        mListView.addFooterView(mFooterView);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row reports a negative id, so tapping it is ignored; for real rows
                // the id is used as the index into adapterData.
                if ((int) id >= 0) {
                    // Source 2 opens the clue detail screen; the others open the customer detail.
                    // Both receive the row's user_id and show_tipbar.
                    if (2 == custom_source) {
                        Intent it = new Intent(getActivity(), ClueCustomerDetailActivity.class);
                        it.putExtra("buyer_id", (String) adapterData.get((int) id).get("user_id"));
                        it.putExtra("isShowFollowDialog", (Boolean) adapterData.get((int) id).get("show_tipbar"));
                        startActivity(it);
                    } else {
                        Intent it = new Intent(getActivity(), CustomerDetailActivity.class);
                        it.putExtra("buyer_id", (String) adapterData.get((int) id).get("user_id"));
                        it.putExtra("isShowFollowDialog", (Boolean) adapterData.get((int) id).get("show_tipbar"));
                        startActivity(it);
                    }

                    // Clears the unread mark only in the local row and redraws; the next server
                    // load decides the real value.
                    if ((Boolean) adapterData.get((int) id).get("unread")) {
                        adapterData.get((int) id).put("unread", false);
                        adapter.notifyDataSetChanged();
                    }

                    ((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "CUSTOMER_LIST");
                }
            }
        });
        // Pages by scroll: the next page is requested when scrolling stops while the last visible
        // row is the last row.
        mListView.setOnScrollListener(new OnScrollListener() {
            // Filled by onScroll and read by onScrollStateChanged, which does not receive the
            // counts itself.
            int lastItemCount = 0;
            int totalItemCount = 0;
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer counts in totalItemCount. For example, with 30 rows plus the footer,
                // first visible 20 and 11 visible gives 31 = 31, so paging starts.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && !isDataEnd && lastItemCount == totalItemCount
                        && !isMoreingFlag) {
                    handler.sendEmptyMessage(1000);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs on every scroll so the footer tracks isDataEnd even between pages.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });


        // unSerializable returns false when no cache can be read, for example on the first launch
        // when openFileInput throws; then the server load starts directly.
        if (!unSerializable()) {

            loading_view.setVisibility(View.GONE);
            mPullToRefreshLayout.setRefreshing(true);
            isRefreshFlag = true;
            getDataFromServer();
        } else {
            // A cache was loaded, so the empty view is chosen from the cached rows and cached
            // switch_status; filters are still 0 here, so the no-result text is not needed.
            if(adapterData.size() == 0){
                if(2 == custom_source) {
                    if(0 == switch_status){
                        clue_customer_nodata_text.setText("线索池将为您提供精准购车线索，联系我们开通线索池吧！");
                        clue_customer_nodata_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_clue_customer_phone.setVisibility(View.VISIBLE);

                        clue_customer_nodata_layout.setVisibility(View.VISIBLE);
                        customer_nodata.setVisibility(View.GONE);
                    } else{
                        clue_customer_nodata_text.setText("您还没有线索池客户，快去领取线索吧！");
                        clue_customer_nodata_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        ll_clue_customer_phone.setVisibility(View.GONE);

                        clue_customer_nodata_layout.setVisibility(View.VISIBLE);
                        customer_nodata.setVisibility(View.GONE);
                    }
                } else {
                    customer_nodata.setVisibility(View.VISIBLE);
                    clue_customer_nodata_layout.setVisibility(View.GONE);
                }
            } else{
                customer_nodata.setVisibility(View.GONE);
                clue_customer_nodata_layout.setVisibility(View.GONE);
            }

            // Even with cached rows a fresh first page is requested; case 2000 then replaces them.
            loading_view.setVisibility(View.GONE);
            mPullToRefreshLayout.setRefreshing(true);
            isRefreshFlag = true;
            getDataFromServer();
        }

        //推送未接受时监听，获取最新数据
        if(1 == custom_source){
            ((HomeActivity) getActivity()).setOnPageSelectedListener(new HomeActivity.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int index) {
                    // Reloads only when the push helper reports state 2 with refresh pending, this
                    // fragment is shown and visible to the user, and the selected page is 0.
                    PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                    if (2 == pushMessageHelper.getCustomerState() && pushMessageHelper.isCustomerRefresh() && isVisible() && index == 0 && bIsVisibleToUser && 1 == custom_source) { //进入客户界面并刷新
                        mPullToRefreshLayout.setRefreshing(true);
                        isRefreshFlag = true;
                        getDataFromServer();
                    }
                }
            });
        }
    }

    /**
     * Requests the first page with method 1 (POST in Volley) using the live filters and no
     * last_record_time. On success it stores counts and buyers and posts 2000; on failure it posts
     * 2001.
     */
    private void getDataFromServer() {
        String url = ((GlobalVariable) getActivity().getApplication())
                .getCustomerMainAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_source", ""+custom_source);
        params.put("action_status", ""+custom_status);
        params.put("is_star", ""+is_star);
        // Snapshot of the filters at send time; the response copies them to applied_status and
        // applied_star, so paging and caching follow the filter this page was actually loaded
        // with.
        final int req_status = custom_status;
        final int req_star = is_star;

        GsonRequest<CustomerMainBaseBean> gsonRequest = new GsonRequest<CustomerMainBaseBean>(
                getActivity(),
                1,
                url,
                CustomerMainBaseBean.class,
                new Response.Listener<CustomerMainBaseBean>() {

                    @Override
                    public void onResponse(CustomerMainBaseBean baseBean) {
                        // All counts, switch_status included, are overwritten from every
                        // successful first page.
                        customer_all_cnt = baseBean.getData().getAll_count();
                        new_customer_cnt = baseBean.getData().getUnread_count();
                        current_group_cnt = baseBean.getData().getAction_count();
                        switch_status = baseBean.getData().getSwitch_status();

                        //更新推送的客户数并配置刷新标识
                        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                        PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();

                        // Source 1 resets the push customer count to 0 and sets refresh mode
                        // "default"; other sources store the unread count and mode "17".
                        if(1 == custom_source){
                            pushExtraBean.setCustomerCount(0);
                            GlobalVariable.getInstance().configPushMessageHelper("customer", pushExtraBean);

                            pushMessageHelper.configCustomerRefresh("default");
                        } else {
                            pushExtraBean.setCustomerCount(new_customer_cnt);
                            GlobalVariable.getInstance().configPushMessageHelper("customer", pushExtraBean);

                            pushMessageHelper.configCustomerRefresh("17");
                        }

                        if(baseBean.getData().getBuyers() != null) {
                            mainList = baseBean.getData().getBuyers();
                        }

                        // 30 is the full page size. A response with exactly 30 buyers leaves
                        // paging open; 29 or fewer marks the end.
                        if (mainList.size() < 30) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        // Set only on success, so a failed filter request leaves paging and
                        // caching on the previous filter.
                        applied_status = req_status;
                        applied_star = req_star;
                        handler.sendEmptyMessage(2000);

                    }
                }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(2001);
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * Requests the page after the last shown row, using the applied filters and that row's
     * last_update_time as the cursor. It reads the last row, so it expects at least one row; it is
     * only called from case 1000.
     */
    private void addMoreData() {
        String url = ((GlobalVariable) getActivity().getApplication())
                .getCustomerMainAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_source", ""+custom_source);
        params.put("action_status", ""+applied_status);
        params.put("is_star", ""+applied_star);
        // The value was stored as the bean's last update time by getAdapterData and is sent as its
        // decimal text.
        params.put("last_record_time", ""+(Long) adapterData.get(adapterData.size() -1).get("last_update_time"));

        GsonRequest<CustomerMainBaseBean> gsonRequest = new GsonRequest<CustomerMainBaseBean>(
                getActivity(),
                1,
                url,
                CustomerMainBaseBean.class,
                new Response.Listener<CustomerMainBaseBean>() {

                    @Override
                    public void onResponse(CustomerMainBaseBean baseBean) {
                        // Unlike the first page, switch_status is not refreshed here.
                        customer_all_cnt = baseBean.getData().getAll_count();
                        new_customer_cnt = baseBean.getData().getUnread_count();
                        current_group_cnt = baseBean.getData().getAction_count();

                        //更新推送的客户数并配置刷新标识
                        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                        PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();

                        if(1 == custom_source){
                            pushExtraBean.setCustomerCount(0);
                            GlobalVariable.getInstance().configPushMessageHelper("customer", pushExtraBean);

                            pushMessageHelper.configCustomerRefresh("default");
                        } else {
                            pushExtraBean.setCustomerCount(new_customer_cnt);
                            GlobalVariable.getInstance().configPushMessageHelper("customer", pushExtraBean);

                            pushMessageHelper.configCustomerRefresh("17");
                        }

                        // A null buyer list becomes empty, so case 3000 appends nothing and 0 < 30
                        // ends paging.
                        mainList = baseBean.getData().getBuyers();
                        if (mainList == null) {
                            mainList = new ArrayList<CustomerDataBean>();
                        }

                        if (mainList.size() < 30) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }

                        handler.sendEmptyMessage(3000);
                    }
                }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(3001);
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    /**
     * Builds a new list of row maps from mainList. The keys are what the adapter, the item click
     * (user_id, show_tipbar, unread) and addMoreData (last_update_time) read. Because a new list
     * is returned each time, case 2000 can replace rows and case 3000 can append them.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData() {
        ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();

        for (CustomerDataBean bean : mainList) {
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("user_id", bean.getUser().getId());
            tempMap.put("user_name", bean.getUser().getName());
            tempMap.put("user_avatar", bean.getUser().getAvatar());
            tempMap.put("create_time", bean.getCreate_time());
            tempMap.put("action_status", bean.getAction_status());
            tempMap.put("action_desc", bean.getAction_desc());
            tempMap.put("unread", bean.isUnread());
            tempMap.put("show_tipbar", bean.isShow_tipbar());
            tempMap.put("important", bean.isImportant());
            tempMap.put("last_update_time", bean.getLast_update_time());
            tempMap.put("show_bonus", bean.isShow_bonus());
            tempMaps.add(tempMap);
        }

        return tempMaps;
    }

    /**
     * Writes the cache in a fixed order: isDataEnd, three counts, the adapter's row list and a
     * trailing true. unSerializable reads the same order, so both must change together. Returns
     * true only when every write and close succeeds.
     */
    private boolean serializable() {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            String filename;
            // Source 2 uses its own file, so the clue and other lists do not overwrite each other.
            if(2 == custom_source){
                filename = "clueCustomerGroupMain.ser";
            } else{
                filename = "askPriceCustomerGroupMain.ser";
            }

            fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);

            os.writeBoolean(isDataEnd);
            os.writeInt(customer_all_cnt);
            os.writeInt(new_customer_cnt);
            os.writeInt(switch_status);
            // Writes the adapter's list, which cases 2000 and 3000 have just set to adapterData;
            // every map value must be serializable.
            os.writeObject(adapter.getData());
            os.writeBoolean(true);

            os.flush();
            os.close();
            fos.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Closing again in finally covers the paths where an exception skipped the closes
            // above.
            closeQuietly(os);
            closeQuietly(fos);
        }
        return false;
    }

    /**
     * Ignores null streams and logs close failures instead of throwing, so cleanup in finally
     * cannot replace the method's result.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cache written by serializable and shows its rows; returns false if opening,
     * reading or casting throws, for example when the file does not exist yet.
     */
    private boolean unSerializable() {
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            String filename;
            if(2 == custom_source){
                filename = "clueCustomerGroupMain.ser";
            } else{
                filename = "askPriceCustomerGroupMain.ser";
            }

            fis = getActivity().openFileInput(filename);
            oin = new ObjectInputStream(fis);

            isDataEnd = oin.readBoolean();
            customer_all_cnt = oin.readInt();
            new_customer_cnt = oin.readInt();
            switch_status = oin.readInt();
            // Unchecked cast; the file holds the ArrayList of maps that serializable wrote.
            adapterData = (ArrayList<HashMap<String, Object>>) oin.readObject();
            // Reads and discards the trailing marker, which fails when the file ends early.
            oin.readBoolean();

            oin.close();
            fis.close();

            // Shows the cached rows at once, before the fresh request started by init returns.
            adapter.setData(adapterData);
            mListView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            closeQuietly(oin);
            closeQuietly(fis);
        }
        return true;
    }

    /**
     * Passes the source along so the new-customer screen knows which list it belongs to; the
     * result comes back through onActivityResult.
     */
    private void startNewCustomerActivity() {
        Intent intent = new Intent(getActivity(), NewCustomerActivity.class);
        intent.putExtra("custom_source", custom_source);
        startActivityForResult(intent, REQUEST_CUSTOMER_NEW);
    }

    /**
     * Both branches start a first-page reload with the pull indicator; the empty branch also hides
     * the spinner.
     */
    private void backFromNewCustomerActivity(int resultCode) {

        if (adapterData.size() != 0) {
            mPullToRefreshLayout.setRefreshing(true);
            isRefreshFlag = true;
            getDataFromServer();
        } else {
            loading_view.setVisibility(View.GONE);
            mPullToRefreshLayout.setRefreshing(true);
            isRefreshFlag = true;
            getDataFromServer();
        }


    }

    /**
     * The layout is already refreshing from the gesture, so this only requests the count dialog
     * and loads the first page.
     */
    @Override
    public void onRefreshStarted(View view) {
        isShowToast = true;
        isRefreshFlag = true;
        getDataFromServer();
    }

    /**
     * Unregisters the receiver from the manager it was registered with and stops the request
     * queue.
     */
    @Override
    public void onDestroy() {

        if (jpush_receiver != null) {
            lbm.unregisterReceiver(jpush_receiver);
        }
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Page tracking ends here and starts again in onResume.
     */
    @Override
    public void onPause() {
        GlobalVariable.getInstance().umengOnPageEnd("CustomerMainFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVariable.getInstance().umengOnPageStart("CustomerMainFragment");
    }

    /**
     * Only the new-customer request is handled; its result code is passed on but does not change
     * the reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CUSTOMER_NEW:
                backFromNewCustomerActivity(resultCode);
                break;
        }
    }

    /**
     * Checks the box of the popup being opened and unchecks the other; 0, sent by both dismiss
     * listeners, unchecks both.
     */
    private void filterOnClick(int id) {
        switch (id) {
            case 1:
                filter_state_cb.setChecked(true);
                filter_star_cb.setChecked(false);
                filterStatePopupWindowsShow();
                break;
            case 2:
                filter_state_cb.setChecked(false);
                filter_star_cb.setChecked(true);
                filterStarPopupWindowsShow();
                break;

            default:
                filter_state_cb.setChecked(false);
                filter_star_cb.setChecked(false);
                break;
        }

    }

    /**
     * Builds a fresh list and adapter on each call; a pick maps the row to custom_status and
     * reloads the first page with the count dialog.
     */
    private void filterStatePopupWindowsShow() {
        View popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.home_customer_filter_popup_layout, null);
        RelativeLayout popupbootview = (RelativeLayout) popupView.findViewById(R.id.popupbootview);
        if (filterStatePopupWindow == null) {
            filterStatePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            filterStatePopupWindow.setFocusable(true);
            // Focusable and touchable outside, together with the background below, so touching
            // outside the popup dismisses it.
            filterStatePopupWindow.setOutsideTouchable(true);
            // 透明背景，点击弹窗以外区域可关闭
            filterStatePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.transparent)));
        }

        ListView filterLV = (ListView) popupView.findViewById(R.id.filter_lv);
        List<String> filterData = new ArrayList<String>();

        // Row labels differ by source at positions 3 to 5, which is why the mapping below differs
        // too.
        if(2 == custom_source){
            filterData.add("全部状态");
            filterData.add("新客户");
            filterData.add("跟进中");
            filterData.add("已到店");
            filterData.add("已订车");
            filterData.add("已提车");
        } else{
            filterData.add("全部状态");
            filterData.add("新客户");
            filterData.add("跟进中");
            filterData.add("已预约");
            filterData.add("已到店");
            filterData.add("已提车");
        }

        final FilterPopupAdapter filterPopupAdapter = new FilterPopupAdapter(
                getActivity(), filterData);
        filterLV.setAdapter(filterPopupAdapter);

        filterStatePopupWindow.showAsDropDown(filterdividerview);

        popupbootview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStatePopupWindow.dismiss();
            }
        });
        filterLV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                filter_state_cb.setText(filterPopupAdapter.getData().get(position));
                // 列表位置映射为服务端的状态值
                if(2 == custom_source) {
                    // For source 2 the positions map to 0, 1, 2, 4, 6, 5; for example position 4
                    // sends status 6. For other sources the position is sent as is.
                    switch (position) {
                        case 0:
                            custom_status = 0;
                            break;
                        case 1:
                            custom_status = 1;
                            break;
                        case 2:
                            custom_status = 2;
                            break;
                        case 3:
                            custom_status = 4;
                            break;
                        case 4:
                            custom_status = 6;
                            break;
                        case 5:
                            custom_status = 5;
                            break;

                        default:
                            break;
                    }
                } else{
                    switch (position) {
                        case 0:
                            custom_status = 0;
                            break;
                        case 1:
                            custom_status = 1;
                            break;
                        case 2:
                            custom_status = 2;
                            break;
                        case 3:
                            custom_status = 3;
                            break;
                        case 4:
                            custom_status = 4;
                            break;
                        case 5:
                            custom_status = 5;
                            break;

                        default:
                            break;
                    }
                }

                // Dismissing runs the dismiss listener, which unchecks the boxes and clears the
                // window field, before the reload starts.
                filterStatePopupWindow.dismiss();
                isShowToast = true;
                mPullToRefreshLayout.setRefreshing(true);
                isRefreshFlag = true;
                getDataFromServer();
            }
        });
        // Resets the filter checkboxes and drops the window, so the next open inflates new
        // content.
        filterStatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterOnClick(0);
                filterStatePopupWindow = null;
            }
        });
    }

    /**
     * Same flow as the state popup, with two rows that set is_star to 0 or 1.
     */
    private void filterStarPopupWindowsShow() {
        View popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.home_customer_filter_popup_layout, null);
        RelativeLayout popupbootview = (RelativeLayout) popupView.findViewById(R.id.popupbootview);
        if (filterStarPopupWindow == null) {
            filterStarPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            filterStarPopupWindow.setFocusable(true);
            filterStarPopupWindow.setOutsideTouchable(true);
            // 透明背景，点击弹窗以外区域可关闭
            filterStarPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.transparent)));
        }

        ListView filterLV = (ListView) popupView.findViewById(R.id.filter_lv);
        List<String> filterData = new ArrayList<String>();
        filterData.add("全部客户");
        filterData.add("加星客户");
        final FilterPopupAdapter filterPopupAdapter = new FilterPopupAdapter(
                getActivity(), filterData);
        filterLV.setAdapter(filterPopupAdapter);

        filterStarPopupWindow.showAsDropDown(filterdividerview);

        popupbootview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStarPopupWindow.dismiss();
            }
        });
        filterLV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                filter_star_cb.setText(filterPopupAdapter.getData()
                        .get(position));
                // Position 0 clears the star filter and position 1 sets it.
                switch (position) {
                    case 0:
                        // 全部客户
                        is_star = 0;
                        break;
                    case 1:
                        // 加星客户
                        is_star = 1;
                        break;

                    default:
                        break;
                }
                // Shows the count dialog after the reload, as a state pick does.
                filterStarPopupWindow.dismiss();
                isShowToast = true;
                mPullToRefreshLayout.setRefreshing(true);
                isRefreshFlag = true;
                getDataFromServer();
            }
        });
        filterStarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterOnClick(0);
                filterStarPopupWindow = null;
            }
        });
    }

    /**
     * fragment可见性变化时调用此方法
     *
     * {@inheritDoc}
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs before onCreateView as well; isVisible() is false then, so the layout is only
        // touched after the view exists.
        super.setUserVisibleHint(isVisibleToUser);
        bIsVisibleToUser = isVisibleToUser;

        if (isVisible() && isVisibleToUser && 1 == custom_source) {
            PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
            // Same push condition as the page listener: state 2 with a pending refresh reloads the
            // source 1 list.
            if(2 == pushMessageHelper.getCustomerState() && pushMessageHelper.isCustomerRefresh()){
                mPullToRefreshLayout.setRefreshing(true);
                isRefreshFlag = true;
                getDataFromServer();
            }
        }
    }

    /**
     * Adapter over a plain list of label strings; the popups read their labels back through
     * getData when a row is picked.
     */
    private class FilterPopupAdapter extends BaseAdapter {
        private List<String> mData = new ArrayList<String>();
        private Context mContext;

        public FilterPopupAdapter(Context context, List<String> data) {
            mContext = context;
            mData = data;
        }

        public List<String> getData() {
            return mData;
        }

        public void setData(List<String> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            // A null list counts as empty and yields no rows.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call, using the parent only for layout parameters.
            View view = LayoutInflater.from(mContext).inflate(R.layout.home_customer_filter_popup_list_item_layout, parent, false);
            TextView filter_content_tv = (TextView) view
                    .findViewById(R.id.filter_content_tv);
            filter_content_tv.setText(mData.get(position));
            return view;
        }
    }

    /**
     * 自定义的广播接收器JpushReceiver
     *
     */
    class JpushReceiver extends BroadcastReceiver{

        /**
         * Ignores broadcasts after the fragment leaves its activity. The extra isNeedRefreshList
         * forces a reload; otherwise it reloads only under the push condition, using the
         * activity's current index rather than the pager.
         */
        public void onReceive(Context context, Intent intent) {
            if(getActivity() != null) {
                if (intent.getBooleanExtra("isNeedRefreshList", false)) {
                    // Both branches start the same reload; the empty branch also hides the
                    // spinner.
                    if (adapterData.size() != 0) {
                        mPullToRefreshLayout.setRefreshing(true);
                        isRefreshFlag = true;
                        getDataFromServer();
                    } else {
                        loading_view.setVisibility(View.GONE);
                        mPullToRefreshLayout.setRefreshing(true);
                        isRefreshFlag = true;
                        getDataFromServer();
                    }
                } else {
                    PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                    if (2 == pushMessageHelper.getCustomerState() && pushMessageHelper.isCustomerRefresh() && isVisible() && ((HomeActivity) getActivity()).getIndex() == 0 && bIsVisibleToUser && 1 == custom_source) { //进入客户界面并刷新
                        mPullToRefreshLayout.setRefreshing(true);
                        isRefreshFlag = true;
                        getDataFromServer();
                    }
                }
            }
        }
    }
}
