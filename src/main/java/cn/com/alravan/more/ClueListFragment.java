/*
 * Shows a pull-to-refresh list of sales clues fetched with Volley from the clue list API, with
 * time and price sort headers and a right-side drawer holding brand chips and a series list as
 * filters. executeInit and executeRefresh build a request from the current search bean and the
 * filter ids. Their handler classes pass the response to initSuccess or refreshSuccess, which
 * store listData and call assignView to redraw the headers, the rows and the drawer. Tapping a
 * row's obtain control opens a confirm dialog; confirming sends an accept request whose result
 * opens a remark or detail screen. A weak-referenced Handler runs init, refresh and a delayed
 * list-refresh broadcast, and every request is tagged with TAG so onDestroy can cancel them
 * together.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.customer.ClueCustomerDetailActivity;
import cn.com.alravan.customer.CustomerRemarkActivity;
import cn.com.alravan.mine.ReplyModelDetailSingleActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ClueAcceptData;
import cn.com.alravan.model.ClueListData;
import cn.com.alravan.model.ModelBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.MathUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.FlowLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Pull gestures arrive at onRefreshStarted through OnRefreshListener; the header views and the
 * drawer confirm button share the onClick below, which dispatches on view id.
 */
public class ClueListFragment extends Fragment implements OnRefreshListener, View.OnClickListener {
    /**
     * Used as the request tag passed to addRequest, so cancelAllRequests(TAG) in onDestroy drops
     * every request this fragment has queued.
     */
    public static final String TAG = ClueListFragment.class.getSimpleName();
    /**
     * Dialog tags are passed to show() and read back as "tag" from the dialog result bundle, where
     * the positive-click handlers compare them to pick the action.
     */
    public static final String TAG_IMPERFECT_DIALOG = "imperfect_dialog";
    public static final String TAG_UNDEFINED_DIALOG = "undefined_dialog";
    public static final String TAG_NORMAL_DIALOG = "normal_dialog";
    public static final String TAG_EXISTING_DIALOG = "existing_dialog";

    /**
     * Message codes handled by HandlerExt; CLUE_LIST_REFRESH is always sent with a 1000 ms delay
     * after an accept or a remark result.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;
    private static final int MESSAGE_EXECUTE_REFRESH = 1001;
    private static final int MESSAGE_EXECUTE_CLUE_LIST_REFRESH = 1002;
    private static final int MENU_ITEM_HISTORY = 0;
    /**
     * Request codes matched in onActivityResult; each selects one back-from method.
     */
    private static final int REQUEST_CUSTOMER_REMARK = 0;
    private static final int REQUEST_REPLY_DETAIL = 1;
    private static final int REQUEST_CLUE_FILTER = 2;

    /**
     * A HandlerExt, created in onCreateView before the first request is sent, because response
     * callbacks post messages to it.
     */
    private Handler handler;

    private Activity activity;
    /**
     * Latest server response, replaced on every successful load; null until the first one, so the
     * sort headers do nothing before then.
     */
    private ClueListData listData;

    private TextView timeText;
    private LinearLayout priceLayout;
    private TextView priceText;
    private ImageView priceOrderImage;
    private LinearLayout filterLayout;
    private TextView filterText;

    private View contentLayout;
    private ListView listView;
    private LinearLayout nodata_layout;
    private ImageView nodata_img;
    private TextView nodata_text;
    private PullToRefreshLayout refreshLayout;
    private ClueListFragmentAdapter adapter;
    private AlertDialog clue_reward_dialog;
    private DrawerLayout drawer_layout;
    /**
     * An empty string means no filter. executeRefresh sends brand_id and series_ids only when
     * these are non-blank, and a failed refresh resets both to empty.
     */
    private String filterBrandId = "";
    private String filterSeriesId = "";

    private FilterSeriesAdapter filterSeriesAdapter;
    private FlowLayout filter_brand_flowlayout;
    private RelativeLayout menu_Layout;
    private TextView filter_confirm_btn;
    private ListView filter_series_listview;
    /**
     * True from the start of executeRefresh until its success or error callback finishes.
     */
    private boolean isRefresh = false;
    private LinearLayout bt_phone;
    private LinearLayout ll_phone;
    private ProgressBar progressBar;

    /**
     * Set after a successful accept so that coming back to this fragment refreshes the list.
     * Cleared by onResume when used, by assignData when fresh data arrives, and by the result
     * handlers.
     */
    private boolean resumeRefresh = false;
    /**
     * Holds 2 or 3, set by executeAccept from the confirmed dialog's tag, because acceptSuccess
     * gets only the response and must know which screen to open.
     */
    private int clueStatus = 2;
    /**
     * At most one complex dialog is kept; showComplexDialog dismisses the previous one before
     * showing a new one.
     */
    private ClueComplexDialogFragment complexDialogFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept as the context for inflaters, requests and intents, since several callbacks run
        // where getActivity() is not used.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        handler = new HandlerExt(this);

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.clue_list_layout, container, false);

        initData();
        // initView ends by sending the first list request, so every view field it assigns is set
        // before any response can arrive.
        initView(view);

        restoreData(savedInstanceState);

        return view;
    }

    /**
     * Raw strings from the filter screen result; backFromClueFilterActivity parses them into the
     * search bean.
     */
    private String maxPriceStr;
    private String minPriceStr;
    /**
     * Becomes true only after a successful first load; setUserVisibleHint uses it to choose
     * between a refresh and a first load.
     */
    private boolean isInit = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before posting so that one resume triggers at most one refresh; the
        // refresh goes through the handler rather than running inline.
        if (resumeRefresh) {
            resumeRefresh = false;

            handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled first so no response handler runs against a destroyed
        // view; removing all messages also drops a not-yet-delivered delayed broadcast.
        GlobalVariable.getInstance().cancelAllRequests(TAG);

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case REQUEST_CUSTOMER_REMARK:
                backFromCustomerRemarkActivity(resultCode);
                break;
            case REQUEST_REPLY_DETAIL:
                backFromReplyModelDetailSingleActivity(resultCode);
                break;
            case REQUEST_CLUE_FILTER:
                backFromClueFilterActivity(resultCode, intent);
                break;
        }
    }

    private void initData() {
    }

    private void restoreData(Bundle savedInstanceState) {
    }

    private void saveData(Bundle outState) {
    }

    /**
     * Fresh data has just been applied, so a refresh still pending from an earlier accept would be
     * redundant and is cancelled.
     */
    private void assignData(ClueListData listData) {
        this.listData = listData;

        resumeRefresh = false;
    }

    private void initView(View view) {
        timeText = (TextView) view.findViewById(R.id.clue_time_text);
        priceLayout = (LinearLayout) view.findViewById(R.id.clue_price_layout);
        priceText = (TextView) view.findViewById(R.id.clue_price_text);
        priceOrderImage = (ImageView) view.findViewById(R.id.clue_price_order_image);
        filterLayout = (LinearLayout) view.findViewById(R.id.clue_filter_layout);
        filterText = (TextView) view.findViewById(R.id.clue_filter_text);

        contentLayout = view.findViewById(R.id.clue_content_layout);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.clue_refresh_layout);
        // Every child of the layout can start the pull, and the gesture calls back
        // onRefreshStarted on this fragment.
        ActionBarPullToRefresh.from(activity)
                .allChildrenArePullable()
                .listener(this)
                .setup(refreshLayout);
        listView = (ListView) view.findViewById(R.id.clue_listview);
        // Starts with no rows; setData(null) leaves the adapter's list empty until a response
        // arrives.
        adapter = new ClueListFragmentAdapter(activity, null);
        listView.setAdapter(adapter);

        drawer_layout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // Locked closed, so the user cannot swipe the drawer open; onFilterLayoutClick still opens
        // and closes it in code, which the lock mode allows.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer_layout.setFocusableInTouchMode(false);

        menu_Layout = (RelativeLayout) view.findViewById(R.id.menu_layout);
        filter_confirm_btn = (TextView) view.findViewById(R.id.filter_confirm_btn);
        filter_brand_flowlayout = (FlowLayout) view.findViewById(R.id.filter_brand_flowlayout);
        filter_series_listview = (ListView) view.findViewById(R.id.filter_series_listview);
        nodata_layout = (LinearLayout) view.findViewById(R.id.nodata_layout);
        nodata_img = (ImageView) view.findViewById(R.id.nodata_img);
        nodata_text = (TextView) view.findViewById(R.id.nodata_text);

        timeText.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        filter_confirm_btn.setOnClickListener(this);


        progressBar = (ProgressBar) view.findViewById(R.id.clue_list_progress);
        ll_phone = (LinearLayout) view.findViewById(R.id.ll_phone);
        bt_phone = (LinearLayout) view.findViewById(R.id.bt_phone);

        // Dials the number held in a string resource through GlobalVariable.callFun.
        bt_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((GlobalVariable) getActivity().getApplicationContext())
                        .callFun(getActivity(), getResources().getString(R.string.topka_tel_num));
            }
        });

        // listData is still null here, so this first request carries no order or filter
        // parameters.
        executeInit();
    }

    /**
     * Headers first, then rows, then the drawer; assignFilterView reads the search bean without a
     * null check, so the response must include it.
     */
    private void assignView(ClueListData listData) {
        assignFilterView(listData);
        assignListView(listData);
        assignFilterContentView(listData);
    }

    /**
     * Colors and the arrow image follow the server's order type. For example, type 2 with order
     * mode "desc" turns the price text red and shows the down arrow, while the time text turns
     * gray. Type 3 marks both time and filter red. Any other value grays time and price and leaves
     * the filter text color as it was.
     */
    private void assignFilterView(ClueListData listData) {
        ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();

        // 1: 按时间排序, 2: 按价格排序, 3: 筛选
        switch (searchBean.getOrderType()) {
            case 1:
                timeText.setTextColor(getResources().getColor(R.color.red_color));
                priceText.setTextColor(getResources().getColor(R.color.gray_color2));
                priceOrderImage.setImageResource(R.drawable.clue_price_arrow_disable);
                filterText.setTextColor(getResources().getColor(R.color.gray_color1));
                break;
            case 2:
                timeText.setTextColor(getResources().getColor(R.color.gray_color2));
                priceText.setTextColor(getResources().getColor(R.color.red_color));
                if ("desc".equalsIgnoreCase(searchBean.getOrderMode())) {
                    priceOrderImage.setImageResource(R.drawable.clue_price_arrow_enable_down);
                } else {
                    priceOrderImage.setImageResource(R.drawable.clue_price_arrow_enable_up);
                }
                filterText.setTextColor(getResources().getColor(R.color.gray_color1));
                break;
            case 3:
                timeText.setTextColor(getResources().getColor(R.color.red_color));
                priceText.setTextColor(getResources().getColor(R.color.gray_color2));
                priceOrderImage.setImageResource(R.drawable.clue_price_arrow_disable);
                filterText.setTextColor(getResources().getColor(R.color.red_color));
                break;
            default:
                timeText.setTextColor(getResources().getColor(R.color.gray_color2));
                priceText.setTextColor(getResources().getColor(R.color.gray_color2));
                priceOrderImage.setImageResource(R.drawable.clue_price_arrow_disable);
                break;
        }
    }

    private void assignFilterContentView(ClueListData listData) {
        // Collects the series of every brand in brand order; it becomes the data of the series
        // list below.
        List<ClueListData.SeriesBean> seriesData = new ArrayList<>();
        // The drawer is built from a non-empty brand list on non-refresh loads, or on a refresh
        // while it has no chips yet. An empty or missing list leaves the existing chips and series
        // list as they are.
        if (listData.getClueSearchBean() != null
                && listData.getClueSearchBean().getBrandList() != null && !listData.getClueSearchBean().getBrandList().isEmpty()
                && (!isRefresh || filter_brand_flowlayout.getChildCount() == 0)) {

            // Cleared first so rebuilding never duplicates chips.
            filter_brand_flowlayout.removeAllViews();

            for (int i = 0; i < listData.getClueSearchBean().getBrandList().size(); i++) {

                CheckBox itemText = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.clue_filter_flowlayout_item_layout, null);
                // The brand id is stored as the tag; the click handlers use it to find the chip
                // and to compare chips.
                itemText.setTag(listData.getClueSearchBean().getBrandList().get(i).getId());
                itemText.setText(listData.getClueSearchBean().getBrandList().get(i).getName());
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Read after the click has already toggled the box, so true means the chip
                        // was just turned on. findViewWithTag returns the first child whose tag
                        // equals the id.
                        boolean isChecked = ((CheckBox) filter_brand_flowlayout.findViewWithTag(v.getTag())).isChecked();
                        // 取消其它品牌的选中状态, 未选中且未选车系时全部显示
                        for (int i = 0; i < filter_brand_flowlayout.getChildCount(); i++) {
                            CheckBox cb = (CheckBox) filter_brand_flowlayout.getChildAt(i);

                            // Brand ids are compared ignoring case. Every other chip is unchecked,
                            // so at most one brand stays selected; when the tapped chip was turned
                            // off and no series is chosen, chips hidden by an earlier series
                            // choice are shown again.
                            if (!StringUtils.equalsIgnoreCase((String) v.getTag(), (String) cb.getTag())) {
                                cb.setChecked(false);

                                if (!isChecked && StringUtils.isBlank(filterSeriesId)) {
                                    cb.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Example: turning on the chip tagged "b1" sets filterBrandId to "b1" and
                        // narrows the series list to b1. Turning it off clears filterBrandId, but
                        // the series list stays narrowed while a series is still chosen.
                        if (isChecked) {
                            filterBrandId = (String) v.getTag();
                            if (filterSeriesAdapter != null) {
                                filterSeriesAdapter.setFilterBrandId((String) v.getTag());
                            }
                        } else {
                            filterBrandId = "";
                            if (filterSeriesAdapter != null && StringUtils.isBlank(filterSeriesId)) {
                                filterSeriesAdapter.setFilterBrandId("");
                            }
                        }

                        if (filterSeriesAdapter != null) {
                            filterSeriesAdapter.notifyDataSetChanged();
                        }
                    }
                });
                filter_brand_flowlayout.addView(itemText);

                seriesData.addAll(listData.getClueSearchBean().getBrandList().get(i).getSeries());
            }

            // A new series adapter and click listener are installed only when at least one brand
            // has series; otherwise the previous adapter stays in place.
            if (seriesData != null && !seriesData.isEmpty()) {

                filterSeriesAdapter = new FilterSeriesAdapter(seriesData);
                filter_series_listview.setAdapter(filterSeriesAdapter);
                filter_series_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The brand id is taken before the toggle, because the chip visibility
                        // step at the end needs it.
                        String bId = filterSeriesAdapter.getItem(position).getBrandId();
                        // Selection lives on the SeriesBean itself; the adapter's getView reads
                        // isChecked to draw the box.
                        filterSeriesAdapter.getItem(position).setChecked(!filterSeriesAdapter.getItem(position).isChecked());
                        boolean seriesIschecked = filterSeriesAdapter.getItem(position).isChecked();
                        // A newly checked series narrows the list to its brand and unchecks every
                        // other series, keeping a single choice. Unchecking clears filterSeriesId
                        // and restores the full list only if no brand chip is selected.
                        if (seriesIschecked) {
                            filterSeriesAdapter.setFilterBrandId(filterSeriesAdapter.getItem(position).getBrandId());

                            for (int i = 0; i < filterSeriesAdapter.getCount(); i++) {
                                if (i != position && filterSeriesAdapter.getItem(i).isChecked()) {
                                    filterSeriesAdapter.getItem(i).setChecked(false);
                                }
                            }

                            filterSeriesId = filterSeriesAdapter.getItem(position).getId();

                        } else {
                            if (StringUtils.isBlank(filterBrandId)) {
                                filterSeriesAdapter.setFilterBrandId("");
                            }
                            filterSeriesId = "";
                        }

                        filterSeriesAdapter.notifyDataSetChanged();

                        // Example: after checking a series of brand "b2", only the chip tagged
                        // "b2" (compared ignoring case) stays visible. Unchecking the series makes
                        // all chips visible again.
                        for (int i = 0; i < filter_brand_flowlayout.getChildCount(); i++) {
                            CheckBox cb = (CheckBox) filter_brand_flowlayout.getChildAt(i);

                            if (!seriesIschecked) {
                                cb.setVisibility(View.VISIBLE);
                            } else {
                                if (StringUtils.equalsIgnoreCase(bId, (String)cb.getTag())) {
                                    cb.setVisibility(View.VISIBLE);
                                } else {
                                    cb.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    private void assignListView(ClueListData listData) {
        List<ClueListData.ClueBean> data = listData.getClueList();

        // Either a null or an empty list shows the no-data panel.
        if (data == null || data.isEmpty()) {
            // 查询线索无数据
            if (listData.getOpenStatus() == 0) {
                nodata_img.setImageResource(R.drawable.img_no_certify);
                nodata_text.setText("线索池将为您提供精准购车线索，联系我们开通线索池吧！");

                ll_phone.setVisibility(View.VISIBLE);
            } else {
                if (StringUtils.isBlank(filterSeriesId)) {
                    nodata_img.setImageResource(R.drawable.askpricelist_nodata);
                    nodata_text.setText("暂时没有可领取线索，等等再来吧！");
                }else{
                    nodata_img.setImageResource(R.drawable.bargainlist_nodata);
                    nodata_text.setText("没有找到相关线索");
                }
                ll_phone.setVisibility(View.GONE);
            }

            nodata_layout.setVisibility(View.VISIBLE);
        } else {
            nodata_layout.setVisibility(View.GONE);
        }

        // setData copies the rows into the adapter's own list, and a null list leaves it empty.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private void executeInit() {
        // The spinner is hidden at the start of each request; only executeAccept shows it.
        progressBar.setVisibility(View.GONE);
        BaseGsonParser gsonParser = new BaseGsonParser(ClueListData.class);
        RequestBuilder requestBuilder = new RequestBuilder(activity, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getClueListAPI());

        // Parameters come only from a previous response. Unlike executeRefresh, no brand_id is
        // sent and order_by is added even when blank.
        if (listData != null) {
            ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
            requestBuilder.addParams("order_type", String.valueOf(searchBean.getOrderType()));
            requestBuilder.addParams("order_by", searchBean.getOrderMode());

            if (StringUtils.isNotBlank(filterSeriesId)) {
                requestBuilder.addParams("series_ids", filterSeriesId);
            }
        }

        // The response is routed to InitRequestHandler, which forwards it to initSuccess or
        // initError.
        requestBuilder.setRequestListener(new RequestListener<>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();

        // Tagging with TAG lets onDestroy cancel the request.
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * Adapts the Volley listener callbacks to the init success and error methods.
     */
    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            initSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            initError(error);
        }
    }

    private void initSuccess(BaseBean baseBean) {
        // The parser was built for ClueListData, so the cast matches the parsed type.
        ClueListData listData = (ClueListData) baseBean.getBaseData();

        assignData(listData);
        assignView(listData);

        progressBar.setVisibility(View.GONE);
        // Set only on success, so after a failed first load setUserVisibleHint sends another init
        // rather than a refresh.
        isInit = true;
    }

    private void initError(VolleyError error) {
        // Shows the error's message as a short toast; the list keeps whatever it showed before.
        AppExtUtils.showToastShort(activity, error.getMessage());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called from the pull gesture, the sort headers, the drawer confirm button and handler
     * messages.
     */
    private void executeRefresh() {
        progressBar.setVisibility(View.GONE);
        // While this is true, assignFilterContentView skips rebuilding the brand chips and the
        // series adapter once the drawer has chips, so it keeps the user's selections. Both the
        // success and the error path reset it.
        isRefresh = true;
        // Shows the pull spinner even when the refresh did not start from a pull; both callbacks
        // complete it.
        refreshLayout.setRefreshing(true);

        BaseGsonParser gsonParser = new BaseGsonParser(ClueListData.class);
        RequestBuilder requestBuilder = new RequestBuilder(activity, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getClueListAPI());

        // Sort and filter parameters are added only when a search bean from an earlier response
        // exists.
        if (listData != null && listData.getClueSearchBean() != null) {
            ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
            requestBuilder.addParams("order_type", String.valueOf(searchBean.getOrderType()));
            if (StringUtils.isNotBlank(searchBean.getOrderMode())) {
                requestBuilder.addParams("order_by", searchBean.getOrderMode());
            }

            if (StringUtils.isNotBlank(filterBrandId)) {
                requestBuilder.addParams("brand_id", filterBrandId);
            }
            if (StringUtils.isNotBlank(filterSeriesId)) {
                requestBuilder.addParams("series_ids", filterSeriesId);
            }
        }

        requestBuilder.setRequestListener(new RequestListener<>(new RefreshRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * Updates the list and drawer from the refreshed response, like initSuccess.
     */
    private void refreshSuccess(BaseBean baseBean) {
        ClueListData listData = (ClueListData) baseBean.getBaseData();

        assignData(listData);
        assignView(listData);

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }

        // The drawer's confirm button triggers a refresh, so a successful refresh closes the
        // drawer.
        if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT);
        }

        // Cleared last, after assignView has used it to decide whether to rebuild the drawer.
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Unchecks and shows every brand chip, unchecks every series bean and shows all series. The
     * filter id fields are cleared by the caller.
     */
    private void clearFilterSelection() {
        for (int i = 0; i < filter_brand_flowlayout.getChildCount(); i++) {
            CheckBox cb = (CheckBox) filter_brand_flowlayout.getChildAt(i);
            cb.setChecked(false);
            cb.setVisibility(View.VISIBLE);
        }
        if (filterSeriesAdapter != null) {
            for (int i = 0; i < filterSeriesAdapter.getCount(); i++) {
                filterSeriesAdapter.getItem(i).setChecked(false);
            }
            filterSeriesAdapter.setFilterBrandId("");
            filterSeriesAdapter.notifyDataSetChanged();
        }
    }

    private void refreshError(VolleyError error) {
        // Shows the error text, stops the pull spinner and ends the refresh state without touching
        // the list.
        AppExtUtils.showToastShort(activity, error.getMessage());

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }

        isRefresh = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The progress bar stays visible until the accept succeeds or fails.
     */
    private void executeAccept(String clueId, int clueStatus) {
        progressBar.setVisibility(View.VISIBLE);
        this.clueStatus = clueStatus;

        BaseGsonParser gsonParser = new BaseGsonParser(ClueAcceptData.class);
        RequestBuilder requestBuilder = new RequestBuilder(activity, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getClueAcceptAPI());
        // The clue id is sent as the "trail_id" parameter.
        requestBuilder.addParams("trail_id", clueId);
        requestBuilder.setRequestListener(new RequestListener<>(new AcceptRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();

        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * Adapts the Volley listener callbacks to the accept success and error methods.
     */
    private class AcceptRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            acceptSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            acceptError(error);
        }
    }

    private void acceptSuccess(BaseBean baseBean) {
        progressBar.setVisibility(View.GONE);

        ClueAcceptData acceptData = (ClueAcceptData) baseBean.getBaseData();
        // 领取失败时提示并刷新列表
        if (acceptData.getStatus() == 0) {
            AppExtUtils.showToastShort(activity, acceptData.getStatusDesc());

            handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
        } else {
            // Any other status counts as accepted, and the list refreshes when the fragment
            // resumes after the screen opened below.
            resumeRefresh = true;

            // A clueStatus other than 2 or 3 opens no screen, though the delayed broadcast is
            // still sent.
            switch (clueStatus) {
                case 2:
                    // 打开客户备注并拨打电话
                    startCustomerRemarkActivity(acceptData.getUserId(), false);
                    GlobalVariable.getInstance().callFun(activity, acceptData.getPhone());
                    break;
                case 3:
                    // 打开客户详情
                    startCustomerDetailActivity(acceptData.getUserId());
                    break;
            }

            // Posted with a 1000 ms delay; onDestroy removes it if it has not yet been delivered.
            handler.sendEmptyMessageDelayed(MESSAGE_EXECUTE_CLUE_LIST_REFRESH, 1000);
        }
    }

    private void acceptError(VolleyError error) {
        // Hides the spinner, shows the error text and refreshes the list.
        progressBar.setVisibility(View.GONE);

        AppExtUtils.showToastShort(activity, error.getMessage());
        handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
    }

    private void onChronometerStop() {
    }


    /**
     * onSimplePositiveClick reads "tag" and "id" from the dialog's result bundle to pick what to
     * open.
     */
    private void showSimpleDialog(String tag, String id, String message, String remark, String positive) {
        ClueSimpleDialogFragment dialogFragment = ClueSimpleDialogFragment.newInstance(id, message, remark, positive);
        dialogFragment.setOnSimpleDialogListener(new OnSimpleDialogListenerImpl());
        dialogFragment.show(getActivity().getSupportFragmentManager(), tag);
    }

    /**
     * Forwards both dialog buttons to this fragment's simple-dialog methods.
     */
    private class OnSimpleDialogListenerImpl implements ClueSimpleDialogFragment.OnSimpleDialogListener {

        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onSimplePositiveClick(dialogFragment, resultBundle);
        }

        @Override
        public void onCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onSimpleCloseClick(dialogFragment, resultBundle);
        }
    }

    private void onSimplePositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();

        String tag = resultBundle.getString("tag");
        String id = resultBundle.getString("id");

        // The imperfect tag opens the remark screen for a result and the undefined tag opens the
        // model detail screen; any other tag only dismisses.
        if (TAG_IMPERFECT_DIALOG.equals(tag)) {
            startCustomerRemarkActivity(id, true);
        } else if (TAG_UNDEFINED_DIALOG.equals(tag)) {
            startReplyModelDetailSingleActivity(id);
        }
    }

    private void onSimpleCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
    }

    private void showComplexDialog(String tag, String id, String title, String phone, String score, String series, String model,
                                   String remark, String positive) {
        // Dismissing and clearing first means only one complex dialog is open at a time.
        if (complexDialogFragment != null) {
            complexDialogFragment.dismiss();
            complexDialogFragment = null;
        }
        complexDialogFragment = ClueComplexDialogFragment.newInstance(id, title, phone, score, series, model, remark, positive);
        complexDialogFragment.setOnComplexDialogListener(new OnComplexDialogListenerImpl());
        complexDialogFragment.show(getActivity().getSupportFragmentManager(), tag);
    }

    /**
     * Forwards both dialog buttons to this fragment's complex-dialog methods.
     */
    private class OnComplexDialogListenerImpl implements ClueComplexDialogFragment.OnComplexDialogListener {

        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onComplexPositiveClick(dialogFragment, resultBundle);
        }

        @Override
        public void onCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onComplexCloseClick(dialogFragment, resultBundle);
        }
    }

    private void onComplexPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        String tag = resultBundle.getString("tag");
        String id = resultBundle.getString("id");

        // The normal tag accepts with status 2 (remark and call), the existing tag with status 3
        // (customer detail); the request is sent before the dialog closes.
        if (TAG_NORMAL_DIALOG.equals(tag)) {
            executeAccept(id, 2);
        } else if (TAG_EXISTING_DIALOG.equals(tag)) {
            executeAccept(id, 3);
        }
        if (complexDialogFragment != null) {
            complexDialogFragment.dismiss();
            complexDialogFragment = null;
        }
    }

    /**
     * The close button only dismisses; no request is sent.
     */
    private void onComplexCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
    }

    /**
     * Adapts the refresh callbacks; on error it also clears all filter state.
     */
    private class RefreshRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            refreshSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the filter ids and every chip and series selection are reset, so the next
            // refresh is sent unfiltered.
            filterBrandId = "";
            filterSeriesId = "";
            clearFilterSelection();
            refreshError(error);
        }
    }

    private void startClueRecordListActivity() {
        Intent intent = new Intent(activity, ClueRecordListActivity.class);
        startActivity(intent);
    }

    /**
     * With needResult true the result arrives in onActivityResult as REQUEST_CUSTOMER_REMARK;
     * otherwise no result is delivered.
     */
    private void startCustomerRemarkActivity(String userId, boolean needResult) {
        Intent intent = new Intent(activity, CustomerRemarkActivity.class);
        intent.putExtra("buyer_id", userId);

        if (needResult) {
            startActivityForResult(intent, REQUEST_CUSTOMER_REMARK);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Only RESULT_OK acts. onActivityResult runs before onResume, so clearing resumeRefresh here
     * stops onResume from sending a second refresh.
     */
    private void backFromCustomerRemarkActivity(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (resumeRefresh) {
                    resumeRefresh = false;
                }

                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                // The same 1000 ms delayed broadcast as after a successful accept.
                handler.sendEmptyMessageDelayed(MESSAGE_EXECUTE_CLUE_LIST_REFRESH, 1000);
                break;
            default:
                break;
        }
    }

    private void startCustomerDetailActivity(String userId) {
        Intent intent = new Intent(activity, ClueCustomerDetailActivity.class);
        intent.putExtra("buyer_id", userId);
        startActivity(intent);
    }

    /**
     * Opened for a result with the "show_tip" extra set to true.
     */
    private void startReplyModelDetailSingleActivity(String modelId) {
        Intent intent = new Intent(activity, ReplyModelDetailSingleActivity.class);
        intent.putExtra("model_id", modelId);
        intent.putExtra("show_tip", true);
        startActivityForResult(intent, REQUEST_REPLY_DETAIL);
    }

    /**
     * Only RESULT_OK acts: it cancels a pending resume refresh and refreshes now, without the
     * broadcast.
     */
    private void backFromReplyModelDetailSingleActivity(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (resumeRefresh) {
                    resumeRefresh = false;
                }

                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK acts, and it always ends with a refresh, even when the intent is null.
     */
    private void backFromClueFilterActivity(int resultCode, Intent intent) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (intent != null) {
                    minPriceStr = intent.getStringExtra("min_price");
                    maxPriceStr = intent.getStringExtra("max_price");

                    // listData must already be set here, since the filter result is applied to its
                    // search bean.
                    ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();

                    // A blank string resets the bound to 0; a value that fails to parse leaves the
                    // previous bound unchanged.
                    if (StringUtils.isNotBlank(minPriceStr)) {
                        try {
                            searchBean.setMinPrice(MathUtils.getFloat(minPriceStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        searchBean.setMinPrice(0);
                    }

                    if (StringUtils.isNotBlank(maxPriceStr)) {
                        try {
                            searchBean.setMaxPrice(MathUtils.getFloat(maxPriceStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        searchBean.setMaxPrice(0);
                    }
                }

                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * once it is collected, messages are dropped.
     */
    private static class HandlerExt extends Handler {
        private WeakReference<ClueListFragment> weakReference;

        public HandlerExt(ClueListFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClueListFragment activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    case MESSAGE_EXECUTE_REFRESH:
                        activity.executeRefresh();
                        break;
                    case MESSAGE_EXECUTE_CLUE_LIST_REFRESH:
                        // Sends a "jpush_message_broadcast" intent with isNeedRefreshList set to
                        // true through the application's getLbm object, so other registered
                        // screens can refresh.
                        Intent intent = new Intent("jpush_message_broadcast");
                        intent.putExtra("isNeedRefreshList", true);
                        ((GlobalVariable)activity.getActivity()
                                .getApplication())
                                .getLbm()
                                .sendBroadcast(intent);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // 下拉刷新
        executeRefresh();
    }

    private void onHistoryItemClick() {
        // Opens the clue record list screen.
        startClueRecordListActivity();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.clue_time_text:
                onTimeLayoutClick();
                break;
            case R.id.clue_price_layout:
                onPriceLayoutClick();
                break;
            case R.id.clue_filter_layout:
                onFilterLayoutClick();
                break;
            case R.id.filter_confirm_btn:
                executeRefresh();
                break;
        }
    }

    private void onTimeLayoutClick() {
        if (listData != null) {
            // Switches to time order and refreshes; the order mode is left as it was and is still
            // sent if non-blank.
            listData.getClueSearchBean().setOrderType(1);
            executeRefresh();
        }
    }

    private void onPriceLayoutClick() {
        if (listData != null) {
            ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
            // Example: when already sorted by price, "desc" switches to "asc" and any other mode
            // switches to "desc"; from any other order type it switches to price order,
            // descending.
            if (searchBean.getOrderType() == 2) {
                if ("desc".equalsIgnoreCase(searchBean.getOrderMode())) {
                    searchBean.setOrderMode("asc");
                } else {
                    searchBean.setOrderMode("desc");
                }
            } else {
                searchBean.setOrderType(2);
                searchBean.setOrderMode("desc");
            }
            executeRefresh();
        }
    }

    private void onFilterLayoutClick() {
        // Works even though the drawer is locked closed, because the lock only blocks the swipe
        // gesture.
        if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT);
        } else {
            drawer_layout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Every row opens the normal-tag dialog, so confirming always accepts with status 2, which
     * opens the remark screen and dials. The user, series and model beans are dereferenced without
     * null checks.
     */
    public void onListItemClick(ClueListData.ClueBean clueBean) {
        ClueListData.UserExtBean userExtBean = clueBean.getUserExtBean();
        ClueListData.SeriesBean seriesBean = clueBean.getSeriesBean();
        ModelBean modelBean = clueBean.getModelBean();

        String tag = TAG_NORMAL_DIALOG;
        String id = String.valueOf(clueBean.getId());
        String title = "联系客户";
        String phone = userExtBean.getPhoneFormat();
        String score = clueBean.getScore();
        String series = seriesBean.getName();
        String model = modelBean.getFullName();
        String remark = "";
        String positive = "拨打并加入客户列表";

        showComplexDialog(tag, id, title, phone, score, series, model, remark, positive);
    }

    /**
     * Holds its own list of rows that setData replaces on each response; row taps reach
     * onListItemClick through the obtain control.
     */
    public class ClueListFragmentAdapter extends BaseAdapter implements View.OnClickListener {
        private List<ClueListData.ClueBean> data = new ArrayList<>();
        private Activity activity;

        public ClueListFragmentAdapter(Activity activity, List<ClueListData.ClueBean> data) {
            this.activity = activity;
            setData(data);
        }

        /**
         * Replaces all rows; a null list leaves the adapter empty.
         */
        public void setData(List<ClueListData.ClueBean> data) {
            clearData();
            addData(data);
        }

        public List<ClueListData.ClueBean> getData() {
            return data;
        }

        public void addData(List<ClueListData.ClueBean> data) {
            // Nulls are ignored, and the given list's items are copied into this adapter's list.
            if (data != null) {
                this.data.addAll(data);
            }
        }

        public void clearData() {
            this.data.clear();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it is stable only until the data is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Views are recycled: a new row gets its child views cached in a ViewHolder, and a
            // reused row reads them back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.clue_list_item_layout, parent, false);

                holder = new ViewHolder();

                holder.modelText = (TextView) convertView.findViewById(R.id.clue_item_model_text);
                holder.cityText = (TextView) convertView.findViewById(R.id.clue_item_score_city);
                holder.phoneText = (TextView) convertView.findViewById(R.id.clue_item_phone_text);
                holder.obtainText = (TextView) convertView.findViewById(R.id.clue_item_obtain_text);
                holder.bonusLayout = (LinearLayout) convertView.findViewById(R.id.bonus_ll);
                holder.bonusText = (TextView) convertView.findViewById(R.id.bonus_txt);
                holder.bonusBtn = (ImageView) convertView.findViewById(R.id.bonus_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ClueListData.ClueBean clueBean = (ClueListData.ClueBean) getItem(position);
            if (clueBean != null) {
                ClueListData.UserExtBean userBean = clueBean.getUserExtBean();
                ClueListData.SeriesBean seriesBean = clueBean.getSeriesBean();
                ModelBean modelBean = clueBean.getModelBean();
                try {
                    Math.round(Float.valueOf(clueBean.getScore()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.modelText.setText(seriesBean.getName() + " " + modelBean.getFullName());
                holder.cityText.setText("购车城市：" + userBean.getCity());
                holder.phoneText.setText(userBean.getPhoneFormat());

                // A status of -1 disables the obtain control; any other value enables it, since a
                // recycled row may still be disabled.
                if (clueBean.getStatus() == -1) {
                    holder.obtainText.setEnabled(false);
                } else {
                    holder.obtainText.setEnabled(true);
                }

                // Hidden before every bind because recycled rows may still show a previous row's
                // bonus. Example: a bonus of "12.5" is shown with its currency suffix, while "0"
                // or text that does not parse stays hidden.
                holder.bonusLayout.setVisibility(View.GONE);
                if (StringUtils.isNotBlank(clueBean.getBonus())) {
                    //如果返佣金额大于0才展示奖励
                    double num = 0;
                    try {
                        num = Double.parseDouble(clueBean.getBonus());
                    } catch (Throwable tr) {
                    }
                    if (num > 0) {
                        holder.bonusText.setText(clueBean.getBonus() + "元");
                        holder.bonusLayout.setVisibility(View.VISIBLE);
                        // The bonus button routes to this adapter's onClick, which opens the
                        // reward help dialog.
                        holder.bonusBtn.setOnClickListener(this);
                    }
                }

                // The position is stored on the obtain control so that onObtainTextClick can find
                // the row's clue.
                holder.obtainText.setTag(position);
                holder.obtainText.setOnClickListener(this);
            }

            return convertView;
        }

        /**
         * Caches the child views of one row, stored as the row view's tag.
         */
        public class ViewHolder {
            public TextView modelText;
            public TextView cityText;
            public TextView phoneText;
            public TextView obtainText;
            public LinearLayout bonusLayout;
            public TextView bonusText;
            public ImageView bonusBtn;
        }


        @Override
        public void onClick(View view) {
            // The obtain control opens the accept dialog for its row; the bonus button opens the
            // reward help dialog.
            switch (view.getId()) {
                case R.id.clue_item_obtain_text:
                    onObtainTextClick(view);
                    break;
                case R.id.bonus_btn:
                    showClueRewardDialog();
                    break;
            }
        }

        private void onObtainTextClick(View view) {
            // The tag was set to the row position in getView, so it points into the current data.
            int position = (int) view.getTag();
            ClueListData.ClueBean clueBean = (ClueListData.ClueBean) getItem(position);
            onListItemClick(clueBean);
        }
    }

    /**
     * Shows the series of all brands. When brandId is set, series of other brands are hidden but
     * keep their positions, so item click positions still index the full list.
     */
    public class FilterSeriesAdapter extends ArrayAdapter<ClueListData.SeriesBean> {

        String brandId;
        List<ClueListData.SeriesBean> seriesDatas;

        public FilterSeriesAdapter(List<ClueListData.SeriesBean> data) {
            super(activity, R.layout.clue_filter_flowlayout_item_layout, data);
            seriesDatas = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ClueListData.SeriesBean seriesData = getItem(position);
            // A fresh row is inflated for each call, so each box's state comes only from the bean.
            LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.clue_filter_series_item_layout, null);
            CheckBox checkBox = (CheckBox) item.findViewById(R.id.clue_filter_item_text);
            checkBox.setText(seriesData.getName());
            checkBox.setChecked(seriesData.isChecked());
            // The brand id is stored as the tag, not the series id.
            checkBox.setTag(seriesData.getBrandId());

            // A blank brandId shows every series; otherwise only series whose brand id matches,
            // ignoring case, are shown.
            if (StringUtils.isNotBlank(brandId) && !StringUtils.equalsIgnoreCase(brandId, seriesData.getBrandId())) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }

            return item;
        }

        public void setFilterBrandId(String id) {
            // Takes effect on the next notifyDataSetChanged, which the callers send after setting
            // it.
            brandId = id;

            if (StringUtils.isBlank(brandId)) {
                for (int i = 0; i < seriesDatas.size(); i++) {
                }
            }
        }
    }

    public void showClueRewardDialog() {
        // The dialog is built once and reused; a tap anywhere on its view dismisses it.
        if (clue_reward_dialog == null) {
            clue_reward_dialog = new AlertDialog.Builder(activity).create();
            View clue_reward_view = LayoutInflater.from(activity).inflate(R.layout.clue_reward_help_dialog_layout, null);
            clue_reward_dialog.setView(clue_reward_view);
            clue_reward_view.findViewById(R.id.positive_tv);
            clue_reward_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clue_reward_dialog != null && clue_reward_dialog.isShowing()) {
                        clue_reward_dialog.dismiss();
                    }
                }
            });
        }
        // Skipped while it is already showing, so repeated taps do not stack dialogs.
        if (!clue_reward_dialog.isShowing()) {
            clue_reward_dialog.show();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // If here is defer load or restore refresh
        if (isVisible()) {
            // If defer load
            if (isVisibleToUser) {
                // Before the first successful load, becoming visible retries the init; after it,
                // becoming visible refreshes the list.
                if (isInit) {
                    // Restore refresh
                    handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                } else {
                    // Defer load
                    handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
                }
            }

            // Runs whenever the fragment is visible, whether it just became visible to the user or
            // hidden from them.
            getActivity().invalidateOptionsMenu();
        }
    }
}
