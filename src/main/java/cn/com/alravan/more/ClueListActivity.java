/*
 * Shows a list of claimable clues loaded from the clue-list API, with a bar for sorting by time or
 * price, a right-hand drawer for picking one brand and one series, and pull-to-refresh. initView
 * finds the views and calls executeInit. Every request is queued under TAG, and its handler class
 * passes the parsed ClueListData to assignData and assignView, which redraw the sort bar, the list
 * and the drawer. Sort clicks change the ClueSearchBean inside listData before calling
 * executeRefresh, which builds its parameters from that bean and from filterBrandId and
 * filterSeriesId. Tapping a clue opens a confirm dialog whose positive button calls executeAccept.
 * Depending on the accept result, the list reloads at once or another screen opens with
 * resumeRefresh set, so onResume posts a refresh through HandlerExt.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.customer.CustomerDetailActivity;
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
 * Implements OnRefreshListener for the pull gesture and OnClickListener for the sort bar and the
 * drawer's confirm button; both paths end in executeRefresh or a drawer toggle.
 */
public class ClueListActivity extends BaseSubPageFragmentActivity implements OnRefreshListener, View.OnClickListener{

    /**
     * Used as the request tag for every request queued here, so onDestroy can cancel all of them
     * with one call.
     */
    public static final String TAG = ClueListActivity.class.getSimpleName();

    /**
     * The positive-click handlers compare the result bundle's "tag" value against these constants.
     * NORMAL and EXISTING lead to an accept request; IMPERFECT and UNDEFINED open other screens.
     */
    public static final String TAG_NORMAL_DIALOG = "normal_dialog";        //兼容逻辑弹出的普通完善信息对话框的标示;
    public static final String TAG_IMPERFECT_DIALOG = "imperfect_dialog";   //兼容逻辑弹出的不完善信息对话框的标示;
    public static final String TAG_EXISTING_DIALOG = "existing_dialog";     //兼容逻辑弹出的已存在客户信息对话框的标示;
    public static final String TAG_UNDEFINED_DIALOG = "undefined_dialog";   //兼容逻辑弹出的未定义信息对话框的标示;

    /**
     * onActivityResult matches these codes to choose which back-from handler runs; any other code
     * is ignored.
     */
    private static final int REQUEST_CUSTOMER_REMARK = 0;                   //请求客户备注页面;
    private static final int REQUEST_REPLY_DETAIL = 1;                      //请求回复模板详情页面;
    private static final int REQUEST_CLUE_FILTER = 2;                       //请求线索站筛选页面;

    /**
     * Message codes read by HandlerExt.handleMessage; each one runs the matching execute method on
     * the activity.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;                   //执行初始化;
    private static final int MESSAGE_EXECUTE_REFRESH = 1001;                //执行刷新;

    /**
     * Serves as both the menu item id and the value onOptionsItemSelected switches on.
     */
    private static final int MENU_ITEM_HISTORY = 0;                         //菜单项-历史记录;

    /**
     * All view fields are filled by findViewById in initView and are only valid after it runs.
     */
    private TextView timeText;                                                //筛选-时间;
    private LinearLayout priceLayout;                                         //筛选-价格;
    private TextView priceText;
    private ImageView priceOrderImage;                                        //筛选-价格排序图标;
    private LinearLayout filterLayout;                                        //筛选-筛选;
    private TextView filterText;

    private DrawerLayout drawer_layout;
    private RelativeLayout menu_Layout;
    private TextView filter_confirm_btn;                                      //侧边栏-确定按钮;
    private FlowLayout filter_brand_flowlayout;                               //侧边栏-品牌流布局;
    private ListView filter_series_listview;                                   //侧边栏-车系ListView;
    /**
     * Replaced each time the drawer's brand chips are rebuilt; it stays null until a response
     * carries at least one brand.
     */
    private FilterSeriesAdapter filterSeriesAdapter;

    private View contentLayout;                                               //内容-布局;
    private LinearLayout nodata_layout;                                       //内容-无数据布局;
    private ImageView nodata_img;                                             //内容-无数据图标;
    private TextView nodata_text;
    private PullToRefreshLayout refreshLayout;                                //内容-刷新布局;
    private ListView listView;                                                //内容-列表;
    private ClueListAdapter adapter;                                          //内容-适配器;

    /**
     * Holds the latest response. Its ClueSearchBean is the mutable sort state that both request
     * builders read. It is null until the first successful load, so sort clicks do nothing before
     * that.
     */
    private ClueListData listData;                                            //数据;

    private AlertDialog clue_reward_dialog;

    private Handler handler;

    private String minPriceStr;
    private String maxPriceStr;                                                  //最高价(String);
    /**
     * Empty means no brand is chosen. A brand chip click sets or clears it, and a refresh error
     * clears it. Only executeRefresh sends it, as brand_id.
     */
    private String filterBrandId = "";                                             //过滤品牌Id;
    /**
     * Sent as series_ids by both requests. assignListView also uses it to pick the no-data
     * message, and the brand chip listener reads it to decide whether hidden chips come back.
     */
    private String filterSeriesId = "";                                            //过滤车系Id;

    /**
     * True from executeRefresh until refreshSuccess or refreshError handles the response. While it
     * is true and chips already exist, assignFilterContentView keeps the drawer as it is.
     */
    private boolean isRefresh = false;                                            //是否刷新;

    /**
     * Set when the user leaves for another screen after an accept, or when the countdown stops
     * while paused. onResume consumes it with one refresh, and assignData clears it because fresh
     * data has just arrived.
     */
    private boolean resumeRefresh = false;                                    //恢复时刷新;
    /**
     * Stored by executeAccept so acceptSuccess knows which screen to open: 2 opens the remark
     * screen and dials the customer, 3 opens the customer detail screen.
     */
    private int clueStatus = 2;                                              //线索状态；
    /**
     * At most one complex dialog is tracked. showComplexDialog dismisses the previous one before
     * creating a new one.
     */
    private ClueComplexDialogFragment complexDialogFragment;                 //复杂弹出窗口；

    /**
     * Fresh-start path. The handler is created before initView because later response and result
     * callbacks post refresh messages to it.
     */
    @Override
    protected void onBaseCreate() {
        handler = new HandlerExt(this);
        setContentView(R.layout.clue_list_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Restore path. It differs only in restoreData; initView still issues a full init request,
        // so listData is fetched again either way.
        handler = new HandlerExt(this);
        setContentView(R.layout.clue_list_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before posting, so each return to the screen triggers at most one
        // refresh. The refresh goes through the handler instead of a direct call.
        if (resumeRefresh) {
            resumeRefresh = false;
            handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling by TAG stops queued responses from reaching this activity's views. Removing
        // every message stops HandlerExt from starting a refresh after destruction.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the filter drawer first; only when the drawer is closed does it leave the
        // screen.
        if(drawer_layout.isDrawerOpen(Gravity.RIGHT)){
            drawer_layout.closeDrawer(Gravity.RIGHT);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has an empty title and shows only the history icon, placed in the action bar
        // when there is room.
        MenuItem setup = menu.add(Menu.NONE, MENU_ITEM_HISTORY, Menu.NONE, "");
        setup.setIcon(R.drawable.ic_history);
        setup.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case MENU_ITEM_HISTORY:
                onHistoryItemClick();
                break;
            default:
                break;
        }
        // Returns the superclass result for every item, the history item included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CUSTOMER_REMARK:
                backFromCustomerRemarkActivity(resultCode);
                break;
            case REQUEST_REPLY_DETAIL:
                backFromReplyModelDetailSingleActivity(resultCode);
                break;
            case REQUEST_CLUE_FILTER:
                backFromClueFilterActivity(resultCode,intent);
                break;
            default:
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
     * Stores the new response as the sort and filter state and drops any pending resume refresh,
     * since the data is already current.
     */
    private void assignData(ClueListData listData) {
        this.listData = listData;
        resumeRefresh = false;
    }

    /**
     * Wires pull-to-refresh with this activity as listener, so a pull calls onRefreshStarted. The
     * list adapter starts with null data, which assignListView replaces later.
     */
    private void initView() {
        setTitle("线索站");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        timeText = (TextView) findViewById(R.id.clue_time_text);
        priceLayout = (LinearLayout) findViewById(R.id.clue_price_layout);
        priceText = (TextView) findViewById(R.id.clue_price_text);
        priceOrderImage = (ImageView) findViewById(R.id.clue_price_order_image);
        filterLayout = (LinearLayout) findViewById(R.id.clue_filter_layout);
        filterText = (TextView) findViewById(R.id.clue_filter_text);

        contentLayout = findViewById(R.id.clue_content_layout);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.clue_refresh_layout);
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(refreshLayout);
        listView = (ListView) findViewById(R.id.clue_listview);
        adapter = new ClueListAdapter(this, null);
        listView.setAdapter(adapter);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so the drawer cannot be opened by a swipe. onFilterLayoutClick still
        // opens it with openDrawer, and back or a successful refresh closes it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer_layout.setFocusableInTouchMode(false);
        menu_Layout = (RelativeLayout) findViewById(R.id.menu_layout);
        filter_confirm_btn = (TextView) findViewById(R.id.filter_confirm_btn);
        filter_brand_flowlayout = (FlowLayout) findViewById(R.id.filter_brand_flowlayout);
        filter_series_listview = (ListView) findViewById(R.id.filter_series_listview);


        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        nodata_img = (ImageView) findViewById(R.id.nodata_img);
        nodata_text = (TextView) findViewById(R.id.nodata_text);

        timeText.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        filter_confirm_btn.setOnClickListener(this);

        // The first load is called directly, not posted to the handler, because the views are
        // already bound at this point.
        executeInit();
    }

    /**
     * 赋值视图;
     *
     * @param listData
     */
    private void assignView(ClueListData listData) {
        // The order matters: the drawer step reads isRefresh, which refreshSuccess clears only
        // after this method returns.
        assignFilterView(listData);
        assignListView(listData);
        assignFilterContentView(listData);
    }

    /**
     * 赋值筛选视图;
     *
     * @param listData
     */
    private void assignFilterView(ClueListData listData) {
        // Order type 1 highlights time and 2 highlights price, with the arrow following orderMode.
        // Type 3 highlights both time and the filter label. Any other value greys time and price
        // but leaves the filter label's color as it was. The search bean must not be null here.
        ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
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
                // Only a mode equal to "desc", ignoring case, shows the down arrow. For example
                // "ASC", null or any other text shows the up arrow.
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
    
    /**
    * 赋值筛选内容视图;
    * @param listData
    */
    private void assignFilterContentView(ClueListData listData){
        // Collects every brand's series in brand order, so a single series list can show them all.
        List<ClueListData.SeriesBean> seriesData = new ArrayList<ClueListData.SeriesBean>();
    	 // With no brands in the response the method returns early, and the drawer keeps whatever
    	 // it showed before.
    	 if(listData.getClueSearchBean()==null||listData.getClueSearchBean().getBrandList()==null||listData.getClueSearchBean().getBrandList().isEmpty()){ //防止数据为空
    		 return;
         }
    	 // The drawer is rebuilt on init, or on a refresh while it has no brands yet. During a refresh
    	 // isRefresh stays true until after assignView, so the user's brand and series choices survive the new data.
    	 if(!isRefresh || filter_brand_flowlayout.getChildCount()==0){
    		 //赋值品牌;
    		 filter_brand_flowlayout.removeAllViews();
             // Creates one checkbox chip per brand and tags it with the brand id. Click handling
             // and visibility checks look chips up by this tag.
             for(int i=0;i<listData.getClueSearchBean().getBrandList().size();i++){
                 final CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.clue_filter_flowlayout_item_layout,null);
             	 checkBox.setTag(listData.getClueSearchBean().getBrandList().get(i).getId());
             	 checkBox.setText(listData.getClueSearchBean().getBrandList().get(i).getName());
             	 checkBox.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                    	 // CheckBox has already toggled itself before onClick runs, so this reads
                    	 // the new state. The lookup returns the first chip whose tag equals the
                    	 // clicked one.
                    	 boolean isChecked = ((CheckBox)filter_brand_flowlayout.findViewWithTag(v.getTag())).isChecked();
                    	 // Keeps brand choice single: every other chip is unchecked. When the
                    	 // click unchecks a brand and no series is selected, all chips become
                    	 // visible again, undoing hiding done by a series selection.
                    	 for(int i=0;i<filter_brand_flowlayout.getChildCount();i++){
                    		 CheckBox cb = (CheckBox)filter_brand_flowlayout.getChildAt(i);
                    		 if(StringUtils.equalsIgnoreCase((String)v.getTag(), (String)cb.getTag())==false){
                    			 cb.setChecked(false);
                    			 if(!isChecked && StringUtils.isBlank(filterSeriesId)){
                    				 cb.setVisibility(View.VISIBLE);
                    			 }
                    		 }
                    	 }
                    	 // A checked brand becomes the filter and narrows the series list to that
                    	 // brand. Unchecking clears the brand, and the series list widens to all
                    	 // brands only if no series is still selected.
                    	 if(isChecked){
                    		 filterBrandId = (String)v.getTag();
                    		 filterSeriesAdapter.setFilterBrandId((String)v.getTag());
                    	 }else{
                    		 filterBrandId = "";
                    		 if(!StringUtils.isBlank(filterSeriesId))
                    			 ;
                    		 else
                    			 filterSeriesAdapter.setFilterBrandId("");
                    	 }
                    	 filterSeriesAdapter.notifyDataSetChanged();
                     }
                 });
                 filter_brand_flowlayout.addView(checkBox);
                 // Each brand's series list must be non-null, because ArrayList.addAll throws on
                 // null.
                 seriesData.addAll(listData.getClueSearchBean().getBrandList().get(i).getSeries());
             }
             
             //赋值车系;
             if(seriesData==null||seriesData.isEmpty()){ //防止数据为空
                 // With no series, an empty adapter is still installed so the list shows nothing,
                 // and no item listener is attached.
                 filterSeriesAdapter = new FilterSeriesAdapter(seriesData);
                 filter_series_listview.setAdapter(filterSeriesAdapter);
 	            return;
 	        }
             filterSeriesAdapter = new FilterSeriesAdapter(seriesData);
             filter_series_listview.setAdapter(filterSeriesAdapter);
             // Selecting a series toggles its bean flag, keeps only that series checked, narrows
             // the list to its brand and records its id. Deselecting clears the id and widens the
             // list only when no brand chip is chosen.
             filter_series_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The brand id is captured before the toggle so the chip visibility loop below
					// can compare against it.
					String bId = filterSeriesAdapter.getItem(position).getBrandId();
					filterSeriesAdapter.getItem(position).setChecked(!filterSeriesAdapter.getItem(position).isChecked());
					boolean seriesIschecked = filterSeriesAdapter.getItem(position).isChecked();
					if(seriesIschecked){
						filterSeriesAdapter.setFilterBrandId((filterSeriesAdapter.getItem(position)).getBrandId());
						for(int i=0; i<filterSeriesAdapter.getCount();i++){
							if(i==position)
								continue;
							if(filterSeriesAdapter.getItem(i).isChecked()){
								filterSeriesAdapter.getItem(i).setChecked(false);
							}
						}
						filterSeriesId = filterSeriesAdapter.getItem(position).getId();
					}else{
						if(StringUtils.isBlank(filterBrandId)){
							filterSeriesAdapter.setFilterBrandId("");
						}
						filterSeriesId = "";
					}
					filterSeriesAdapter.notifyDataSetChanged();
					
					 // Chip visibility follows the series choice. If a series of brand "b1" is
					 // checked, only the chip tagged "b1" (compared ignoring case) stays visible
					 // and the others become GONE. Unchecking shows all chips.
					 for(int i=0;i<filter_brand_flowlayout.getChildCount();i++){
			    		 CheckBox cb = (CheckBox)filter_brand_flowlayout.getChildAt(i);
			    		 if(seriesIschecked==false){
			    			 cb.setVisibility(View.VISIBLE);
			    		 }else{
				    		 if(StringUtils.equalsIgnoreCase(bId, (String)cb.getTag())){
				    			 cb.setVisibility(View.VISIBLE);
				    		 }else{
				    			 cb.setVisibility(View.GONE);
				    		 }
			    		 }
			    	 }
				}
			});
    	 }
    }

    /**
     * 赋值列表视图;
     *
     * @param listData
     */
    private void assignListView(ClueListData listData) {
        // A null or empty clue list shows the no-data panel. The message is the generic one with
        // no series filter, or a "nothing found" one with a series filter. The adapter still
        // receives the data, so old rows are cleared.
        List<ClueListData.ClueBean> data = listData.getClueList();
        if (data == null || data.isEmpty()) {
            //此处追加提示控件;
            if(StringUtils.isBlank(filterSeriesId)){
            	nodata_img.setImageResource(R.drawable.askpricelist_nodata);
            	nodata_text.setText("暂时没有可领取线索，等等再来吧！");
            }else{
            	nodata_img.setImageResource(R.drawable.bargainlist_nodata);
            	nodata_text.setText("没有找到相关线索");
            }
            nodata_layout.setVisibility(View.VISIBLE);
        } else {
            //暂时隐藏;
            nodata_layout.setVisibility(View.GONE);
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 线索站-初始化;
     */
    private void executeInit() {
        // Shows the waiting dialog, which both initSuccess and initError dismiss. Parameters are
        // added only when listData exists; on first launch none are sent and the server's defaults
        // decide the sorting.
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(ClueListData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getClueListAPI());
        if (listData != null) {
            ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
            // The init request sends order_type, order_by and series_ids, but not brand_id.
            requestBuilder.addParams("order_type", String.valueOf(searchBean.getOrderType()));
            requestBuilder.addParams("order_by", searchBean.getOrderMode());
            if (StringUtils.isNotBlank(filterSeriesId)) {
                requestBuilder.addParams("series_ids", filterSeriesId);
            }
        }
        // The parser is built for ClueListData, which lets initSuccess cast getBaseData to that
        // type.
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * Passes the parsed response or the Volley error to initSuccess or initError.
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

    /**
     * isRefresh is false on this path, so assignView always rebuilds the drawer from the new data.
     */
    private void initSuccess(BaseBean baseBean) {
        ClueListData listData = (ClueListData) baseBean.getBaseData();
        assignData(listData);
        assignView(listData);
        dismissRequestWaitingDialog();
    }

    /**
     * Shows the error text as a toast and keeps listData unchanged; nothing is retried.
     */
    private void initError(VolleyError error) {
        AppExtUtils.showToastShort(this, error.getMessage());
        dismissRequestWaitingDialog();
    }

    /**
     * 线索站-刷新;
     */
    private void executeRefresh() {
        // Reached from sort clicks, the drawer's confirm button, the pull gesture and handler
        // messages. Turning on the refresh indicator here also shows it when the user did not
        // pull.
        showRequestWaitingDialog();
        // Set before the request so assignView skips rebuilding the drawer, once it has chips, when
        // the response arrives.
        isRefresh = true;
        refreshLayout.setRefreshing(true);
        BaseGsonParser gsonParser = new BaseGsonParser(ClueListData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getClueListAPI());
        // Until a first response exists, the request goes out with no parameters at all, filters
        // included.
        if (listData != null) {
            ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
            requestBuilder.addParams("order_type", String.valueOf(searchBean.getOrderType()));
            requestBuilder.addParams("order_by", searchBean.getOrderMode());
            // Unlike executeInit, a refresh also sends the chosen brand as brand_id.
            if(StringUtils.isNotBlank(filterBrandId)){
            	requestBuilder.addParams("brand_id", filterBrandId);
            }
            if (StringUtils.isNotBlank(filterSeriesId)) {
                requestBuilder.addParams("series_ids", filterSeriesId);
            }
        }
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new RefreshRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    /**
     * On error both filter ids are dropped and the drawer is unchecked before refreshError runs,
     * so the next request is unfiltered and the drawer matches it.
     */
    private class RefreshRequestHandler implements RequestListener.RequestHandler<BaseBean> {
        @Override
        public void onResponse(BaseBean baseBean) {
            refreshSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        	filterBrandId = "";
            filterSeriesId = "";
            clearFilterSelection();
            refreshError(error);
        }
    }

    /**
     * assignView runs while isRefresh is still true, so the user's drawer choices survive. The
     * drawer closes after data arrives, for example after confirm is pressed.
     */
    private void refreshSuccess(BaseBean baseBean) {
        ClueListData listData = (ClueListData) baseBean.getBaseData();
        assignData(listData);
        assignView(listData);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
        if(drawer_layout.isDrawerOpen(Gravity.RIGHT)){
            drawer_layout.closeDrawer(Gravity.RIGHT);
        }
        isRefresh = false;
        dismissRequestWaitingDialog();
    }

    /**
     * Unchecks and shows every brand chip, unchecks every series bean and shows all series. The
     * null check covers a drawer that was never built because no brand has arrived yet.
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

    /**
     * Completes the indicator and clears isRefresh just as the success path does, but leaves the
     * list and the drawer as they were.
     */
    private void refreshError(VolleyError error) {
        AppExtUtils.showToastShort(this, error.getMessage());
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
        isRefresh = false;
        dismissRequestWaitingDialog();
    }

    /**
     * 线索站-领取线索;
     * @param clueId
     * @param clueStatus
     */
    private void executeAccept(String clueId,int clueStatus){
        showRequestWaitingDialog();
        this.clueStatus = clueStatus;
        BaseGsonParser gsonParser = new BaseGsonParser(ClueAcceptData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getClueAcceptAPI());
        requestBuilder.addParams("trail_id",clueId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new AcceptRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private class AcceptRequestHandler implements RequestListener.RequestHandler<BaseBean>{
        @Override
        public void onResponse(BaseBean baseBean) {
            acceptSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            acceptError(error);
        }
    }

    /**
     * The waiting dialog is dismissed first. Status 0 toasts the server's description and reloads
     * the list. Any other status sets resumeRefresh before leaving, so returning reloads the list.
     * Status 2 opens the remark screen without a result and dials the customer; status 3 opens the
     * customer detail; other values only set the flag.
     */
    private void acceptSuccess(BaseBean baseBean){
        dismissRequestWaitingDialog();
        ClueAcceptData acceptData = (ClueAcceptData) baseBean.getBaseData();
        if(acceptData.getStatus()==0){
            AppExtUtils.showToastShort(this,acceptData.getStatusDesc());
            handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH); //刷新;
        }else{
            resumeRefresh = true; //启动标识;
            switch(clueStatus){
                case 2:
                    startCustomerRemarkActivity(acceptData.getUserId(),false); //跳转-客户备注页面;
                    GlobalVariable.getInstance().callFun(this,acceptData.getPhone()); //拨打电话给客户;
                    break;
                case 3:
                    startCustomerDetailActivity(acceptData.getUserId()); //跳转-客户详情页面;
                    break;
            }
        }
    }

    /**
     * After showing the error, the list is still reloaded so it matches the server.
     */
    private void acceptError(VolleyError error){
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this,error.getMessage());
        handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH); //刷新;
    }

    /**
     * 倒计时停止后的操作;
     */
    private void onChronometerStop() {
        if (isPaused()) {
            resumeRefresh = true; //启动标识;
        } else {
        	handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
        }
    }

    /**
     * 显示简单对话框;
     */
    private void showSimpleDialog(String tag,String id,String message,String remark,String positive){
        // The tag becomes the fragment tag, and id, message, remark and positive text are passed
        // to the dialog.
        ClueSimpleDialogFragment dialogFragment = ClueSimpleDialogFragment.newInstance(id,message,remark,positive);
        dialogFragment.setOnSimpleDialogListener(new OnSimpleDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(),tag);
    }

    /**
     * 简单对话框-监听类;
     */
    private class OnSimpleDialogListenerImpl implements ClueSimpleDialogFragment.OnSimpleDialogListener {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onSimplePositiveClick(dialogFragment,resultBundle);
        }

        @Override
        public void onCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onSimpleCloseClick(dialogFragment,resultBundle);
        }
    }

    /**
     * 点击简单对话框的确定;
     */
    private void onSimplePositiveClick(BaseDialogFragment dialogFragment,Bundle resultBundle){
        // The dialog is dismissed first, then the bundle's tag picks the next screen: IMPERFECT
        // opens the remark screen for a result, and UNDEFINED opens the reply template with id as
        // the model id. Other tags only dismiss.
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        String id = resultBundle.getString("id");
        if(TAG_IMPERFECT_DIALOG.equals(tag)){
            startCustomerRemarkActivity(id,true); //跳转-客户备注页面(以请求结果到达);
        }else if(TAG_UNDEFINED_DIALOG.equals(tag)){
            startReplyModelDetailSingleActivity(id); //跳转-回复模板详情页面;
        }
    }

    /**
     * 点击简单对话框的取消;
     */
    private void onSimpleCloseClick(BaseDialogFragment dialogFragment,Bundle resultBundle){
        dialogFragment.dismiss();
    }

    /**
     * 显示复杂对话框;
     */
    private void showComplexDialog(String tag,String id,String title,String phone,String score,
                                   String series,String model,String remark,String positive){
        // Dismisses and drops any complex dialog still tracked, so only one is shown.
        if(complexDialogFragment!=null){
            complexDialogFragment.dismiss();
            complexDialogFragment = null;
        }
        complexDialogFragment = ClueComplexDialogFragment.newInstance(id, title, phone, score, series, model, remark, positive);
        complexDialogFragment.setOnComplexDialogListener(new OnComplexDialogListenerImpl());
        complexDialogFragment.show(getSupportFragmentManager(),tag);
    }

    /**
     * 复杂对话框-监听类;
     */
    private class OnComplexDialogListenerImpl implements ClueComplexDialogFragment.OnComplexDialogListener {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onComplexPositiveClick(dialogFragment,resultBundle);
        }

        @Override
        public void onCloseClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onComplexCloseClick(dialogFragment,resultBundle);
        }
    }

    /**
     * 点击复杂对话框的确定;
     */
    private void onComplexPositiveClick(BaseDialogFragment dialogFragment,Bundle resultBundle){
        // NORMAL accepts with status 2 and EXISTING with status 3. The dialog is dismissed through
        // the stored field after the request is queued, whatever the tag.
        String tag = resultBundle.getString("tag");
        String id = resultBundle.getString("id"); //id 表示 线索id;
        if(TAG_NORMAL_DIALOG.equals(tag)){
            executeAccept(id,2); //执行领取;
        }else if(TAG_EXISTING_DIALOG.equals(tag)){
            executeAccept(id,3); //执行领取;
        }
        if(complexDialogFragment!=null){
            complexDialogFragment.dismiss();
            complexDialogFragment = null;
        }
    }

    /**
     * 点击复杂对话框的取消;
     */
    private void onComplexCloseClick(BaseDialogFragment dialogFragment,Bundle resultBundle){
        // Only the given fragment is dismissed. The field keeps its reference until
        // showComplexDialog replaces it.
        dialogFragment.dismiss();
    }

    /**
     * 跳转-我接受的线索页面;
     */
    private void startClueRecordListActivity(){
        Intent intent = new Intent(this,ClueRecordListActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转-新的客户备注页面;
     * @param userId
     */
    private void startCustomerRemarkActivity(String userId,boolean needResult){
        // With needResult, the result comes back through backFromCustomerRemarkActivity, which
        // refreshes on RESULT_OK. Without it, the refresh relies on resumeRefresh when the user
        // returns.
        Intent intent = new Intent(this,CustomerRemarkActivity.class);
        intent.putExtra("buyer_id",userId);
        if(needResult){
            startActivityForResult(intent,REQUEST_CUSTOMER_REMARK);
        }else{
            startActivity(intent);
        }
    }

    /**
     * 从CustomerRemarkActivity返回;
     * @param resultCode
     */
    private void backFromCustomerRemarkActivity(int resultCode){
        // onActivityResult runs before onResume, so clearing resumeRefresh here stops onResume
        // from posting a second refresh on top of this one.
        switch(resultCode){
            case Activity.RESULT_OK:
                if(resumeRefresh){
                	resumeRefresh = false;
                }
                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
        }
    }

    /**
     * 跳转-客户详情页面;
     */
    private void startCustomerDetailActivity(String userId){
        Intent intent = new Intent(this,CustomerDetailActivity.class);
        intent.putExtra("buyer_id",userId);
        startActivity(intent);
    }

    /**
     * 跳转-回复模板详情页面;
     * @param modelId
     */
    private void startReplyModelDetailSingleActivity(String modelId){
        // show_tip is always true from this screen, and the result comes back as
        // REQUEST_REPLY_DETAIL.
        Intent intent = new Intent(this, ReplyModelDetailSingleActivity.class);
        intent.putExtra("model_id", modelId);
        intent.putExtra("show_tip", true);
        startActivityForResult(intent,REQUEST_REPLY_DETAIL);
    }

    /**
     * 从ReplyModelDetailSingleActivity返回;
     * @param resultCode
     */
    private void backFromReplyModelDetailSingleActivity(int resultCode){
        // Same rule as the remark return: on RESULT_OK the pending resume refresh is cleared and
        // one refresh is posted.
        switch(resultCode){
            case Activity.RESULT_OK:
                if(resumeRefresh){
                	resumeRefresh = false;
                }
                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
        }
    }

    /**
     *  从ClueFilterActivity返回;
     * @param resultCode
     */
    private void backFromClueFilterActivity(int resultCode,Intent intent){
        // Requires listData to be loaded. A blank price sets 0, and text MathUtils cannot parse
        // leaves the previous value with the stack trace printed. For example, min "" and max "20"
        // set 0 and 20. On RESULT_OK a refresh is posted even when the intent is null.
        switch(resultCode){
            case Activity.RESULT_OK:
            	if(intent != null){
	                minPriceStr = intent.getStringExtra("min_price");
	                maxPriceStr = intent.getStringExtra("max_price");
	                ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
	                if(StringUtils.isNotBlank(minPriceStr)){
	                	 try {
	                		 searchBean.setMinPrice(MathUtils.getFloat(minPriceStr));
	     	        	 } catch (Exception e) {
	     	        		e.printStackTrace();
	     	        	 }
	                }else{
	                	searchBean.setMinPrice(0f);
	                }
                    if(StringUtils.isNotBlank(maxPriceStr)){
                    	try {
                    		searchBean.setMaxPrice(MathUtils.getFloat(maxPriceStr));
      	        		} catch (Exception e) {
      	        			e.printStackTrace();
      	        		}
                    }else{
                    	searchBean.setMaxPrice(0f);
                    }
            	}
                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
        }
    }

    private void onHistoryItemClick(){
        startClueRecordListActivity();
    }

    /**
     * 时间布局点击处理;
     */
    private void onTimeLayoutClick() {
        // Switches to time ordering and leaves orderMode unchanged. Before the first response this
        // does nothing.
        if (listData != null) {
            listData.getClueSearchBean().setOrderType(1);
            executeRefresh();
        }
    }

    /**
     * 价格布局点击处理;
     */
    private void onPriceLayoutClick() {
        // The first price click sets price ordering with "desc". Later clicks toggle between desc
        // and asc; any mode other than "desc" becomes "desc". For example, type 1 → 2/desc, then
        // asc, then desc.
        if (listData != null) {
            ClueListData.ClueSearchBean searchBean = listData.getClueSearchBean();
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

    /**
     * 筛选布局点击处理;
     */
    private void onFilterLayoutClick(){
        // Gestures cannot open the locked drawer, so this click opens it and closes it again.
        if(drawer_layout.isDrawerOpen(Gravity.RIGHT)){
            drawer_layout.closeDrawer(Gravity.RIGHT);
        }else{
            drawer_layout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Builds a normal-tag confirm dialog from the clue, so a positive click ends in an accept with
     * status 2. The user ext, series and model beans must all be non-null. The clue id is passed
     * as a string.
     */
    public void onListItemClick(ClueListData.ClueBean clueBean) {
        //弹出确认对话框;
        ClueListData.UserExtBean userExtBean = clueBean.getUserExtBean();
        ClueListData.SeriesBean seriesBean = clueBean.getSeriesBean();
        ModelBean modelBean = clueBean.getModelBean();
        final String tag = TAG_NORMAL_DIALOG;
        final String id = String.valueOf(clueBean.getId());
        final String title = "联系客户";
        final String phone = userExtBean.getPhoneFormat();
        final String score = clueBean.getScore();
        final String series = seriesBean.getName();
        final String model = modelBean.getFullName();
        final String remark = "";
        final String positive = "拨打并加入客户列表";
        showComplexDialog(tag, id, title, phone, score, series, model, remark, positive);
    }

    @Override
    public void onRefreshStarted(View view) {
        executeRefresh();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Messages that arrive after it is collected are dropped, and unknown codes are ignored.
     */
    private static class HandlerExt extends Handler{
        private WeakReference<ClueListActivity> weakReference;

        public HandlerExt(ClueListActivity activity){
            weakReference = new WeakReference<ClueListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            ClueListActivity activity = weakReference.get();
            if(activity!=null){
                switch(msg.what){
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    case MESSAGE_EXECUTE_REFRESH:
                    	activity.executeRefresh();
                    	break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The confirm button refreshes with the current drawer ids; the drawer closes only when
        // that refresh succeeds.
        switch(v.getId()){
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

    /**
     * 显示线索推广奖励信息对话框;
     */
    public void showClueRewardDialog(){
        // Built once and reused. A click anywhere on the inflated root view dismisses it, and a
        // dialog that is already showing is not shown again.
        if(clue_reward_dialog==null){
            clue_reward_dialog = new AlertDialog.Builder(this).create();
            View clue_reward_view = LayoutInflater.from(this).inflate(R.layout.clue_reward_help_dialog_layout, null);
            clue_reward_dialog.setView(clue_reward_view);

            clue_reward_view.findViewById(R.id.positive_tv);
            clue_reward_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clue_reward_dialog!=null && clue_reward_dialog.isShowing()){
                        clue_reward_dialog.dismiss();
                    }
                }
            });
        }
        if(!clue_reward_dialog.isShowing()){
            clue_reward_dialog.show();
        }
    }
    
    /**
     * 设定自定义adapter
     */
    public class FilterSeriesAdapter extends ArrayAdapter<ClueListData.SeriesBean>{
    	List<ClueListData.SeriesBean> seriesDatas;
    	String brandId;
    	public FilterSeriesAdapter(List<ClueListData.SeriesBean> data) {
			super(ClueListActivity.this, R.layout.clue_filter_flowlayout_item_layout, data);
			seriesDatas = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh row on every call, so nothing carries over from a recycled view.
			ClueListData.SeriesBean seriesData = getItem(position);
			LinearLayout item = (LinearLayout)LayoutInflater.from(ClueListActivity.this).inflate(
					R.layout.clue_filter_series_item_layout, null);
			CheckBox checkBox = (CheckBox)item.findViewById(R.id.clue_filter_item_text);
			checkBox.setText(seriesData.getName());
			checkBox.setChecked(seriesData.isChecked());
			checkBox.setTag(seriesData.getBrandId());
			// With brandId "b1", a series whose brand is "B1" stays visible because the match
			// ignores case, and one of "b2" is hidden. A blank brandId shows every series.
			if (StringUtils.isNotBlank(brandId)
					&& !StringUtils.equalsIgnoreCase(brandId, seriesData.getBrandId())) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
			}

			return item;
		}

		/**
		 * Only stores the id; rows change on the next notifyDataSetChanged, which every caller
		 * issues after this.
		 */
		public void setFilterBrandId(String id) {
			brandId = id;
			if (StringUtils.isBlank(brandId)) {
				for (int i = 0; i < seriesDatas.size(); i++) {
				}
			}
		}

    }
}
