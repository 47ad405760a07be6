/*
 * Shows the signed-in user's customer list in a tab of HomeActivity, with pull-to-refresh,
 * page-by-page loading through a list footer, a side drawer of filters and a banner counting new
 * customers. Every server reply is turned into handler messages, and the handler updates the views
 * on the main thread: 2000/2001 end a first-page request, 3000/3001 end a page append. Filter
 * choices are held in custom_* fields until the confirm button sends them, and the filters of the
 * list on screen are kept in applied_*. An unfiltered list is written to a private file and shown
 * from there on the next start, while a fresh copy is fetched at once.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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

/**
 * Most of its views are found through the host activity rather than the inflated fragment view, so
 * it needs an activity layout that holds the list, the drawer, the filter button and the banner;
 * only the pull-to-refresh layout comes from customer_main_view.
 */
public class CustomerMainFragment extends Fragment implements OnRefreshListener, View.OnClickListener{

    private ListView mListView = null;                                                              // 客户列表组件
    private PullToRefreshLayout mPullToRefreshLayout = null;                                        // 下拉刷新

    private TextView nodataview = null;                                                             // 無訊息元件
    private LinearLayout mFooterView = null;                                                        // 刷新元件
    private RelativeLayout mFooterViewLayout;
    private TextView mFooterViewText = null;
    private ProgressBar mFooterViewProgress = null;
    private ProgressBar loading_view = null;                                                        // 頁面Loading
    private RelativeLayout new_customer_layout;                                                     // 新客户
    private TextView new_customer_count;                                                            // 新客户数

    private Activity activity = null;
    private RequestQueue mQueue = null;
    private LocalBroadcastManager lbm;                                                              // 本地发送器

    /**
     * Set from action_count on each reply and used only for the dialog after a manual refresh.
     */
    private int current_group_cnt = 0;                                                              // 当前组客户数
    private int customer_all_cnt = 0;                                                               // 客户总数
    private int new_customer_cnt = 0;                                                               // 新客户数

    private DrawerLayout drawer_layout;                                                             // 抽屉
    /**
     * Set when a pull indicator is running; the 2000 and 2001 branches use it to stop that
     * indicator and then clear it.
     */
    private boolean isRefreshFlag = false;                                                          // 刷新flag
    private boolean isMoreingFlag = false;                                                          // 翻页flag

    private static final int REQUEST_CUSTOMER_NEW = 0;

    private MessageDialog messageDialog = null;                                                     // mes对话框
    private Handler handler;                                                                        // handler
    /**
     * Raw buyers of the latest reply only, whether first page or appended page; getAdapterData
     * turns exactly this list into rows.
     */
    private List<CustomerDataBean> mainList = new ArrayList<>();                                    // list
    /**
     * All rows on screen, across every page loaded so far; item clicks and the paging cursor read
     * from it.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<>();                     // 表示数据
    /**
     * True once a reply returned fewer than 30 buyers; it hides the footer and stops
     * scroll-triggered paging.
     */
    private boolean isDataEnd = false;                                                              // 判断数据end
    private CustomerMainAdapter adapter;                                                            // adatper
    private ArrayAdapter<String> customer_group_adapter;

    private ScrollView menu_layout;                                                                 // 抽屉组件
    private RelativeLayout drawer_menu_layout;
    private TextView confirm_btn;
    // 客户来源
    private RadioButton all_custom_rb;
    private RadioButton buycar_custom_rb;
    private RadioButton clue_custom_rb;
    // 客户状态
    private RadioButton all_status_rb;
    private RadioButton new_custom_rb;
    private RadioButton following_rb;
    private RadioButton appoint_rb;
    private RadioButton comed_rb;
    private RadioButton getcar_rb;

    private LinearLayout filter_btn;                                                                // 筛选btn
    private Spinner customer_group_btn;                                                             // 客户组btn
    private CheckBox star_custom_ck;

    /**
     * Registered on the local broadcast manager in init and unregistered in onDestroy.
     */
    private JpushReceiver jpush_receiver = new JpushReceiver();                                     // jpush receiver
    /**
     * Set only by a pull-to-refresh, so the count dialog appears after that gesture and not after
     * automatic reloads.
     */
    private boolean isShowToast = false;

    /**
     * Pending filter values picked in the drawer; they reach the server only when confirm_btn
     * calls getDataFromServer.
     */
    private int custom_source = 0;
    private int custom_status = 0;
    private int is_star = 0;
    // Filter values of the first page shown; paging and caching follow these.
    private int applied_source = 0;
    private int applied_status = 0;
    private int applied_star = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.customer_main_view, container, false);

        // 下拉刷新
        mPullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.customerPullToRefreshLayout);
        ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lbm = ((GlobalVariable)activity.getApplication()).getLbm();                     // 本地发送器

        init();

    }

    /**
     * Must run after lbm is set in onActivityCreated, because the receiver is registered on it
     * first thing.
     */
    private void init() {

        IntentFilter ift = new IntentFilter("jpush_message_broadcast");
        lbm.registerReceiver(jpush_receiver, ift);

        messageDialog = new MessageDialog(activity);

        mQueue = Volley.newRequestQueue(activity);

        // Created on the main thread, so every branch can touch views; Volley also delivers
        // responses on the main thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message m) {
                switch (m.what){
                    // Starts a page append: sets isMoreingFlag so the footer and scroll listener
                    // cannot start a second request until 3000 or 3001 clears it.
                    case 1000:
                        isMoreingFlag = true;
                        mFooterViewProgress.setVisibility(View.VISIBLE);
                        mFooterViewText.setEnabled(false);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                        addMoreData();

                        break;
                    // Shows the centre spinner.
                    case 1001:
                        loading_view.setVisibility(View.VISIBLE);
                        break;
                    // A first page arrived; rows are rebuilt from mainList and replace the whole
                    // list.
                    case 2000:

                        if (isRefreshFlag){
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }

                        loading_view.setVisibility(View.GONE);
                        // Replaces adapterData rather than appending, so earlier pages are dropped
                        // on every first-page load.
                        adapterData = getAdapterData();
                        adapter.setData(adapterData);
                        mListView.setAdapter(adapter);

                        // An empty page shows the no-data text and leaves the cache file as it
                        // was.
                        if(adapterData.size()==0){
                            nodataview.setVisibility(View.VISIBLE);
                        }else{

                            // Only the list with source, status and is_star all 0 is cached.
                            if(applied_source==0 && applied_status==0 && applied_star==0){// 所有客戶才会存储
                                // 存数据
                                serializable();
                            }

                            nodataview.setVisibility(View.GONE);
                        }

                        // For example, 3 unread customers shows the banner with the text "3位新客户";
                        // 0 hides it.
                        if(new_customer_cnt > 0){
                            new_customer_layout.setVisibility(View.VISIBLE);
                            new_customer_count.setText(new_customer_cnt+"位新客户");
                        }else{
                            new_customer_layout.setVisibility(View.GONE);
                        }

                        // The count dialog needs all of: the host is still attached, its pager
                        // shows the first tab, the refresh was a manual pull, and the activity is
                        // on top.
                        if (activity!=null && ((HomeActivity)activity).getmFragmentTabPager().getViewPager().getCurrentItem()==0 && isShowToast && Util.isTopActivity(activity)){
                            if(current_group_cnt > 0){
                                messageDialog.showDialogMessage("共有"+current_group_cnt+"位客户");
                            }else{
                                messageDialog.showDialogMessage("暂无客户");
                            }
                        }

                        // Cleared whether or not the dialog showed, so later automatic loads stay
                        // silent.
                        isShowToast = false;
                        break;
                    // First-page request failed; only the indicators are reset and the old rows
                    // stay.
                    case 2001:

                        if (isRefreshFlag){
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }

                        loading_view.setVisibility(View.GONE);

                        break;
                    // A page append succeeded; the footer comes back only if more data may follow.
                    case 3000:
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isMoreingFlag = false;

                        if (isDataEnd){
                            mFooterViewLayout.setVisibility(View.GONE);
                        }else{
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }

                        // Appends the new page to the rows already shown and refreshes the
                        // existing adapter in place, keeping the scroll position.
                        adapterData.addAll(getAdapterData());
                        adapter.setData(adapterData);

                        adapter.notifyDataSetChanged();

                        // Cache the longer list too, but only while the list on screen is
                        // unfiltered.
                        if(applied_source==0 && applied_status==0 && applied_star==0){// 所有客戶才会存储
                            // 存数据
                            serializable();
                        }

                        break;
                    // Page append failed; the footer returns to its idle label so the user can tap
                    // it to retry.
                    case 3001:
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isMoreingFlag = false;
                        break;
                    // 4000 redraws the current rows and hides the spinner; 4001 only hides the
                    // spinner.
                    case 4000:
                        adapter.notifyDataSetChanged();

                        loading_view.setVisibility(View.GONE);
                        break;
                    case 4001:
                        loading_view.setVisibility(View.GONE);
                        break;
                }
            }
        };


        // Tapping the filter button toggles the drawer in onClick.
        filter_btn = (LinearLayout)activity.findViewById(R.id.filter_btn);
        filter_btn.setOnClickListener(this);

        menu_layout = (ScrollView)activity.findViewById(R.id.menu_layout);
        // The filter menu is inflated without a parent and then added into the activity's drawer
        // scroll view.
        drawer_menu_layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.customer_filter_menu_layout, null);
        menu_layout.addView(drawer_menu_layout);

        confirm_btn = (TextView) drawer_menu_layout.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(this);
        //客户来源
        all_custom_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.all_custom_rb);
        buycar_custom_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.buycar_custom_rb);
        clue_custom_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.clue_custom_rb);
        //客户状态
        all_status_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.all_status_rb);
        new_custom_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.new_custom_rb);
        following_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.following_rb);
        appoint_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.appoint_rb);
        comed_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.comed_rb);
        getcar_rb = (RadioButton)drawer_menu_layout.findViewById(R.id.getcar_rb);
        // 星标客户
        star_custom_ck = (CheckBox)drawer_menu_layout.findViewById(R.id.star_custom_ck);

        // All of these go to this fragment's onClick, which records the choice and then resyncs
        // the menu.
        all_custom_rb.setOnClickListener(this);
        buycar_custom_rb.setOnClickListener(this);
        clue_custom_rb.setOnClickListener(this);

        all_status_rb.setOnClickListener(this);
        new_custom_rb.setOnClickListener(this);
        following_rb.setOnClickListener(this);
        appoint_rb.setOnClickListener(this);
        comed_rb.setOnClickListener(this);
        getcar_rb.setOnClickListener(this);

        star_custom_ck.setOnClickListener(this);

        drawer_layout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        // Locked closed, so the drawer cannot be swiped open; only filter_btn opens it in code.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Only the open event is used, to show the pending filter values again whenever the drawer
        // appears.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                initDrowerMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // 初始化adapter
        adapter = new CustomerMainAdapter(activity, mQueue, handler);

        // Spinner and empty text start hidden; the cache check below decides what shows first.
        loading_view = (ProgressBar) activity.findViewById(R.id.customer_loading_view);
        loading_view.setVisibility(View.GONE);

        nodataview = (TextView) activity.findViewById(R.id.customer_nodata);
        nodataview.setVisibility(View.GONE);

        // 新客户
        new_customer_layout = (RelativeLayout)activity.findViewById(R.id.new_customer_layout);
        new_customer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册客户
                GlobalVariable.getInstance().umengEvent(activity, "CUSTOMER_NEW");

                startNewCustomerActivity();
            }
        });
        new_customer_count = (TextView) activity.findViewById(R.id.new_customer_count);


        // 刷新元件
        mFooterView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer,null);
        // The footer body starts hidden; onScroll and the 3000 branch show it while more pages may
        // exist.
        mFooterViewLayout = (RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        // Tapping the footer label loads the next page unless a load is already running.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isMoreingFlag){
                    handler.sendEmptyMessage(1000);
                }
            }
        });


        mListView = (ListView) activity.findViewById(R.id.customer_main_list);
        // The footer must be added before setAdapter is first called (in unSerializable or the
        // 2000 branch), as ListView then wraps the adapter to include it.
        mListView.addFooterView(mFooterView);
        // The row id is used as an index into adapterData; a negative id, as the footer gets,
        // opens nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //item事件
                if ((int)id >= 0) {
                    Intent it = new Intent(activity, CustomerDetailActivity.class);
                    it.putExtra("buyer_id", (String)adapterData.get((int)id).get("user_id"));
                    it.putExtra("isShowFollowDialog", (Boolean)adapterData.get((int)id).get("show_tipbar"));
                    startActivity(it);

                    // 用户行为统计
                    ((GlobalVariable)activity.getApplication()).umengEvent(activity, "CUSTOMER_LIST");
                }

            }
        });
        // Auto-paging: when scrolling stops with the last item, footer included, in view, the next
        // page is requested.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Position just past the last visible item, kept from the latest onScroll call.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // For example, first visible 25 and 6 visible gives 31; with 30 rows plus the
                // footer the total is also 31, so paging starts if data has not ended.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isDataEnd && lastItemCount == totalItemCount && !isMoreingFlag) {
                        handler.sendEmptyMessage(1000);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(isDataEnd){
                    mFooterViewLayout.setVisibility(View.GONE);
                }else{
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                // Recomputed on every scroll event so the idle check uses the final position.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        // No usable cache: show the spinner and wait for the server.
        if (!unSerializable()){
            loading_view.setVisibility(View.VISIBLE);
            getDataFromServer();
        }else{

            if(adapterData.size()==0){
                nodataview.setVisibility(View.VISIBLE);
            }else{

                nodataview.setVisibility(View.GONE);

                if(new_customer_cnt > 0){
                    new_customer_layout.setVisibility(View.VISIBLE);
                    new_customer_count.setText(new_customer_cnt+"位新客户");
                }else{
                    new_customer_layout.setVisibility(View.GONE);
                }

            }

            // Even with cached rows shown, a fresh first page is always fetched; the spinner shows
            // until it ends.
            loading_view.setVisibility(View.VISIBLE);
            getDataFromServer();

        }
    }

    /**
     * Clicks on drawer controls only store pending values; confirm_btn applies them, and
     * filter_btn toggles the drawer.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Closes the drawer and reloads page one with the pending filters; applied_* change
            // only if the reply succeeds.
            case R.id.confirm_btn:

                drawer_layout.closeDrawer(menu_layout);
                loading_view.setVisibility(View.VISIBLE);
                getDataFromServer();

                break;
            // Customer source: 0 all, 1 and 2 for the two other source buttons; sent as
            // customer_source.
            case R.id.all_custom_rb:
                custom_source = 0;
                break;
            case R.id.buycar_custom_rb:
                custom_source = 1;
                break;
            case R.id.clue_custom_rb:
                custom_source = 2;
                break;
            // Customer status 0 to 5 maps to the six status buttons; sent as action_status.
            case R.id.all_status_rb:
                custom_status = 0;
                break;
            case R.id.new_custom_rb:
                custom_status = 1;
                break;
            case R.id.following_rb:
                custom_status = 2;
                break;
            case R.id.appoint_rb:
                custom_status = 3;
                break;
            case R.id.comed_rb:
                custom_status = 4;
                break;
            case R.id.getcar_rb:
                custom_status = 5;
                break;
            // Star filter is 1 when checked and 0 otherwise.
            case R.id.star_custom_ck:
                if(star_custom_ck.isChecked()){
                    is_star = 1;
                }else{
                    is_star = 0;
                }
                break;
            case R.id.filter_btn:
                if(drawer_layout.isDrawerOpen(menu_layout)){
                    drawer_layout.closeDrawer(menu_layout);
                }else{
                    drawer_layout.openDrawer(menu_layout);
                }
                break;
        }

        // Runs after every click so the source and status buttons act as single-choice groups even
        // though each is set by hand.
        initDrowerMenu();

    }

    /**
     * Clears each button then checks the one matching the stored value, so for source 0-2 and
     * status 0-5 exactly one button per group is checked.
     */
    private void initDrowerMenu(){

        all_custom_rb.setChecked(false);
        buycar_custom_rb.setChecked(false);
        clue_custom_rb.setChecked(false);
        // A value outside 0-2 leaves all source buttons unchecked.
        switch (custom_source){
            case 0:
                all_custom_rb.setChecked(true);
                break;
            case 1:
                buycar_custom_rb.setChecked(true);
                break;
            case 2:
                clue_custom_rb.setChecked(true);
                break;
        }

        all_status_rb.setChecked(false);
        new_custom_rb.setChecked(false);
        following_rb.setChecked(false);
        appoint_rb.setChecked(false);
        comed_rb.setChecked(false);
        getcar_rb.setChecked(false);
        switch (custom_status){
            case 0:
                all_status_rb.setChecked(true);
                break;
            case 1:
                new_custom_rb.setChecked(true);
                break;
            case 2:
                following_rb.setChecked(true);
                break;
            case 3:
                appoint_rb.setChecked(true);
                break;
            case 4:
                comed_rb.setChecked(true);
                break;
            case 5:
                getcar_rb.setChecked(true);
                break;
        }


        // Cleared first, then checked only when is_star is 1.
        star_custom_ck.setChecked(false);
        if(is_star==1){
            star_custom_ck.setChecked(true);
        }

    }


    /**
     * 从服务器取得数据
     */
    private void getDataFromServer(){

        // Requests page one with the pending filters; with no last_record_time the server starts
        // from the top.
        String url = ((GlobalVariable)activity.getApplication()).getCustomerMainAPI();

        // Values are sent as strings, e.g. custom_status 3 becomes "3".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_source", ""+custom_source);
        params.put("action_status", ""+custom_status);
        params.put("is_star", ""+is_star);
        // The filters sent are copied now, so a drawer change made while the request runs does not
        // get recorded as applied.
        final int req_source = custom_source;
        final int req_status = custom_status;
        final int req_star = is_star;

        GsonRequest<CustomerMainBaseBean> gsonRequest = new GsonRequest<CustomerMainBaseBean>(
                activity,
                Request.Method.POST,
                url,
                CustomerMainBaseBean.class,
                new Response.Listener<CustomerMainBaseBean>() {
                    @Override
                    public void onResponse(CustomerMainBaseBean baseBean) {

                        // The three counts come from every reply and overwrite the fields.
                        customer_all_cnt = baseBean.getData().getAll_count();
                        new_customer_cnt = baseBean.getData().getUnread_count();
                        current_group_cnt = baseBean.getData().getAction_count();

                        // 新客户數
                        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                        // The new-customer count is also handed to the shared push helper under
                        // the "customer" key, keeping other screens in step.
                        PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();
                        pushExtraBean.setCustomerCount(new_customer_cnt);
                        GlobalVariable.getInstance().configPushMessageHelper("customer", pushExtraBean);

                        // mainList is replaced only when the reply has a buyers list.
                        if (baseBean.getData().getBuyers()!=null)
                            mainList = baseBean.getData().getBuyers();

                        // Pages hold 30 customers: 30 returned means more may follow, e.g. 12
                        // returned marks the end and hides the footer.
                        if (mainList.size() < 30){
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }

                        // Only now do the pending filters become the ones paging and caching
                        // follow.
                        applied_source = req_source;
                        applied_status = req_status;
                        applied_star = req_star;

                        // The view work happens in the handler's 2000 branch.
                        handler.sendEmptyMessage(2000);

                    }

                },
                new GsonErrorListener(activity) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {

                        // Any network or parse failure goes to the 2001 branch.
                        handler.sendEmptyMessage(2001);

                    }
                },
                params);

        mQueue.add(gsonRequest);

    }


    /**
     * 上拉翻页取得数据
     */
    private void addMoreData(){

        // Requests the page after the last row shown.
        String url = ((GlobalVariable)activity.getApplication()).getCustomerMainAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the applied filters, not the pending ones, so the new page matches the rows already
        // listed.
        params.put("customer_source", ""+applied_source);
        params.put("action_status", ""+applied_status);
        params.put("is_star", ""+applied_star);
        // The last row's last_update_time is the cursor; the server returns records after it. It
        // needs at least one row in adapterData.
        params.put("last_record_time", ""+(Long)adapterData.get(adapterData.size()-1).get("last_update_time"));

        GsonRequest<CustomerMainBaseBean> gsonRequest = new GsonRequest<CustomerMainBaseBean>(
                activity,
                Request.Method.POST,
                url,
                CustomerMainBaseBean.class,
                new Response.Listener<CustomerMainBaseBean>() {
                    @Override
                    public void onResponse(CustomerMainBaseBean baseBean) {

                        customer_all_cnt = baseBean.getData().getAll_count();
                        new_customer_cnt = baseBean.getData().getUnread_count();
                        current_group_cnt = baseBean.getData().getAction_count();

                        // 新客户
                        PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
                        PushExtraBean pushExtraBean = pushMessageHelper.getPushExtraBean();
                        pushExtraBean.setCustomerCount(new_customer_cnt);
                        GlobalVariable.getInstance().configPushMessageHelper("customer", pushExtraBean);

                        // A missing buyers list becomes empty, which counts as the end of data
                        // below.
                        mainList = baseBean.getData().getBuyers();
                        if (mainList == null)
                            mainList = new ArrayList<>();

                        // Same 30-per-page rule as the first page.
                        if (mainList.size() < 30){
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }

                        // The append is done in the handler's 3000 branch.
                        handler.sendEmptyMessage(3000);

                    }

                },
                new GsonErrorListener(activity) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {

                        // Failure goes to the 3001 branch, which only resets the footer.
                        handler.sendEmptyMessage(3001);

                    }
                },
                params);

        mQueue.add(gsonRequest);

    }


    /**
     * Builds one map per buyer in mainList, in order; the keys are what the adapter, item clicks
     * and the paging cursor read.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData(){

        ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();
        for (CustomerDataBean bean: mainList) {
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
     * Writes the list state to a private app file, replacing any earlier copy; returns false if
     * any write fails.
     */
    private boolean serializable(){

        boolean reVal = true;

        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try{
            String filename = "customerGroupMain.ser";
            // MODE_PRIVATE overwrites the file each time, so the file holds only the latest saved
            // list.
            fos = activity.openFileOutput(filename, activity.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);

            // The write order must match the read order in unSerializable: end flag, total count,
            // new count, row list, then a closing boolean.
            os.writeBoolean(isDataEnd);
            os.writeInt(customer_all_cnt);
            os.writeInt(new_customer_cnt);
            os.writeObject(adapter.getData());
            // A trailing true closes the record; unSerializable reads it back and discards it.
            os.writeBoolean(true);

            os.flush();
            os.close();

            fos.close();

        }catch(Exception ex){
            ex.printStackTrace();
            reVal = false;
        } finally {
            try {
                if (os != null) os.close();
                if (fos != null) fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return reVal;

    }

    /**
     * Restores the saved list into the fields and the list view; returns false if the file is
     * missing or any read fails.
     */
    private boolean unSerializable() {

        boolean reVal = true;

        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            String filename = "customerGroupMain.ser";
            fis = activity.openFileInput(filename);
            oin = new ObjectInputStream(fis);

            // Reads in exactly the order serializable wrote.
            isDataEnd = oin.readBoolean();
            customer_all_cnt = oin.readInt();
            new_customer_cnt = oin.readInt();

            adapterData = (ArrayList<HashMap<String, Object>>)oin.readObject();
            oin.readBoolean();

            oin.close();
            fis.close();

            // The restored rows go on screen at once, before the fresh server request that init
            // then sends.
            adapter.setData(adapterData);
            mListView.setAdapter(adapter);

        } catch (Exception ex) {
            ex.printStackTrace();
            reVal = false;
        } finally {
            try {
                if (oin != null) oin.close();
                if (fis != null) fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return reVal;
    }

    /**
     * 新客户画面跳转
     */
    private void startNewCustomerActivity(){
        // The result comes back through onActivityResult with REQUEST_CUSTOMER_NEW.
        Intent intent = new Intent(activity, NewCustomerActivity.class);
        startActivityForResult(intent, REQUEST_CUSTOMER_NEW);
    }

    /**
     * Reloads page one whenever NewCustomerActivity returns, whatever the result code.
     */
    private void backFromNewCustomerActivity(int resultCode){

        // With rows on screen the pull indicator marks the reload and the 2000/2001 branch stops
        // it; an empty list uses the centre spinner.
        if(adapterData.size()!=0){
            mPullToRefreshLayout.setRefreshing(true);
            isRefreshFlag = true;
            getDataFromServer();
        }else{
            loading_view.setVisibility(View.VISIBLE);
            getDataFromServer();
        }

    }

    /**
     * 刷新
     * @param view
     */
    @Override
    public void onRefreshStarted(View view) {
        // Called by the pull-to-refresh layout; marks the reload as manual so the count dialog may
        // show.
        isShowToast = true;
        isRefreshFlag = true;
        getDataFromServer();
    }


    /**
     * Reciver
     */
    class JpushReceiver extends BroadcastReceiver {
        /**
         * Handles local broadcasts on "jpush_message_broadcast" that are sent to lbm.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // With isNeedRefreshList the first page is fetched again, showing the pull indicator
            // if rows exist or the spinner if not.
            if (intent.getBooleanExtra("isNeedRefreshList", false)){
                if(adapterData.size()!=0){
                    mPullToRefreshLayout.setRefreshing(true);
                    isRefreshFlag = true;
                    getDataFromServer();
                }else{
                    loading_view.setVisibility(View.VISIBLE);
                    getDataFromServer();
                }

            } else {

                // Otherwise only the new-customer banner is updated from the count the push helper
                // holds, without a server call.
                PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();

                //新客户
                int customerNum = pushMessageHelper.getCustomerNum();

                // For example, 2 shows the banner reading "2位新客户"; 0 or less hides it.
                if(customerNum>0){
                    new_customer_layout.setVisibility(View.VISIBLE);
                    new_customer_count.setText(customerNum+"位新客户");
                }else{
                    new_customer_layout.setVisibility(View.GONE);
                }

            }

        }
    }


    /**
     * Unregisters the receiver and stops the request queue before the fragment is gone.
     */
    @Override
    public void onDestroy() {

        if(jpush_receiver!=null)
            lbm.unregisterReceiver(jpush_receiver);
        if (mQueue != null) mQueue.stop();

        super.onDestroy();
    }

    /**
     * Ends page-time tracking for this screen through the app's analytics helper.
     */
    @Override
    public void onPause() {

        GlobalVariable.getInstance().umengOnPageEnd("CustomerMainFragment");

        super.onPause();
    }

    /**
     * Starts page-time tracking for this screen after the super call.
     */
    @Override
    public void onResume() {

        super.onResume();

        GlobalVariable.getInstance().umengOnPageStart("CustomerMainFragment");
    }

    /**
     * Only the new-customer screen's request code is handled; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CUSTOMER_NEW:
                backFromNewCustomerActivity(resultCode);
                break;
        }
    }


}
