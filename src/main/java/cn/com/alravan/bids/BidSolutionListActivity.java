/*
 * Shows a seller the solutions they have offered on one bargain order, identified by orderId from
 * the launching intent or from saved state. Creation builds the views and immediately fetches the
 * solution list. The same request is reissued as a refresh after a pull gesture, after a return
 * from a child activity, or on a resume with resumeRefresh set; apart from the pull gesture, these
 * refreshes are queued as HandlerExt messages. Each successful response passes through assignData,
 * which records bargainId and demandId for the click handlers, and then assignView, which either
 * shows a closing prompt when the order is the user's own or fills the status button, header and
 * list. Requests are tagged with TAG so that onDestroy can cancel them together with any queued
 * messages.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidBargainBean;
import cn.com.alravan.model.BidDemandBean2;
import cn.com.alravan.model.BidSolutionBean;
import cn.com.alravan.model.BidSolutionListData;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.StringUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements OnRefreshListener for the pull-to-refresh layout and View.OnClickListener for the
 * header block and the bottom button, all registered in initView.
 */
public class BidSolutionListActivity extends BaseSubPageFragmentActivity implements OnRefreshListener, View.OnClickListener {
    public static final String TAG = BidSolutionListActivity.class.getSimpleName();

    /**
     * Message codes handled by HandlerExt, each mapped to executeInit or executeRefresh.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;
    private static final int MESSAGE_EXECUTE_REFRESH = 1001;

    /**
     * Bundle key for resumeRefresh, used only in saved state and never read from the intent,
     * unlike the keys below.
     */
    private static final String KEY_RESUME_REFRESH = "resume_refresh";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_IS_BARGAINING = "is_bargaining";
    public static final String KEY_IS_UMENG = "is_umeng";

    /**
     * Tag of the own-order prompt; onSingleDialogPositiveClick finishes the activity only when the
     * answered dialog reports this tag.
     */
    private static final String TAG_PROMPT_DIALOG = "prompt_dialog";

    /**
     * Request codes given to startActivityForResult and dispatched again in onActivityResult, so
     * they must stay distinct.
     */
    private static final int REQUEST_SOLUTION_DETAIL = 0;
    private static final int REQUEST_SOLUTION_ADD = 1;
    private static final int REQUEST_BARGAIN_DETAIL = 2;

    private Handler handler;
    private View contentLayout;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private TextView buttonText;
    private String orderId;
    private boolean isBargaining;
    private boolean isUmeng = false;
    /**
     * When true, the next onResume queues one refresh and clears the flag; it is saved and
     * restored so that a pending refresh survives recreation.
     */
    private boolean resumeRefresh = false;
    private View headerView;
    private View headerLayout;
    private TextView orderIdText;
    private BidSolutionListAdapter adapter;

    /**
     * Ids of the loaded bargain and demand, set by assignData and passed to child activities; they
     * stay 0 until a response for someone else's order arrives.
     */
    private int bargainId;
    private int demandId;
    /**
     * Row index of the solution last opened, reset to -1 after each successful load of another
     * user's order.
     */
    private int currPosition;

    private ImageView avatarsImage;
    private TextView buyerNameText;
    private TextView offerPriceText;
    private TextView seriesText;
    private TextView modelText;
    private TextView outerColorText;
    private TextView innerColorText;
    private TextView loanText;
    private TextView replaceText;
    private TextView deadlineDaysText;
    private TextView insuranceText;
    private TextView licenseText;

    @Override
    protected void onBaseCreate() {
        handler = new HandlerExt(this);

        setContentView(R.layout.bid_solution_list_layout);

        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        handler = new HandlerExt(this);

        setContentView(R.layout.bid_solution_list_layout);

        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is consumed first, so one request for a refresh causes exactly one reload even
        // if onResume runs again later.
        if (resumeRefresh) {
            resumeRefresh = false;
            handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling tagged requests and dropping queued messages keeps response callbacks and
        // HandlerExt from calling into views of a destroyed activity.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on which child screen was started; unknown codes are ignored.
        switch (requestCode) {
            case REQUEST_SOLUTION_DETAIL:
                backFromSolutionDetailActivity(resultCode);
                break;
            case REQUEST_SOLUTION_ADD:
                backFromSolutionAddActivity();
                break;
            case REQUEST_BARGAIN_DETAIL:
                backFromBargainDetailActivity(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Public override that only delegates to the base class.
     */
    @Override
    public boolean isPaused() {
        return super.isPaused();
    }

    /**
     * Arms a refresh for the next onResume rather than running one now.
     */
    public void setResumeRefresh(boolean resumeRefresh) {
        this.resumeRefresh = resumeRefresh;
    }

    /**
     * Queues the refresh on the handler instead of calling executeRefresh directly, so it runs
     * later on the handler's thread.
     */
    public void sendExecuteRefreshMessage() {
        handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
    }

    private void initData() {
        Intent intent = getIntent();

        orderId = intent.getStringExtra(KEY_ORDER_ID);
        // Both flags default to false when the extra is missing.
        isBargaining = intent.getBooleanExtra(KEY_IS_BARGAINING, false);
        isUmeng = intent.getBooleanExtra(KEY_IS_UMENG, false);

        resumeRefresh = false;
    }

    private void restoreData(Bundle savedInstanceState) {
        // Keys must match saveData; a missing boolean reads as false.
        orderId = savedInstanceState.getString(KEY_ORDER_ID);
        isBargaining = savedInstanceState.getBoolean(KEY_IS_BARGAINING);
        isUmeng = savedInstanceState.getBoolean(KEY_IS_UMENG);

        resumeRefresh = savedInstanceState.getBoolean(KEY_RESUME_REFRESH);
    }

    private void saveData(Bundle outState) {
        outState.putString(KEY_ORDER_ID, orderId);
        outState.putBoolean(KEY_IS_BARGAINING, isBargaining);
        outState.putBoolean(KEY_IS_UMENG, isUmeng);

        outState.putBoolean(KEY_RESUME_REFRESH, resumeRefresh);
    }

    private void assignData(BidSolutionListData bidSolutionListData) {
        // Ids are recorded only for someone else's order; for the user's own order assignView
        // shows a prompt that closes the screen, so the previous values are left as they were.
        if (!bidSolutionListData.isMyOrder()) {
            BidBargainBean bidBargainBean = bidSolutionListData.getBargainBean();
            BidDemandBean2 bidDemandBean = bidSolutionListData.getDemandBean();

            bargainId = bidBargainBean.getId();
            demandId = bidDemandBean.getId();
            // Resets the opened-row index, because the list contents are about to be reassigned.
            currPosition = -1;
        }
    }

    private void initView() {
        setTitle("议价订单");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        contentLayout = findViewById(R.id.solution_list_content_layout);
        // Hidden until the first successful response for another user's order, when
        // assignContentView shows it; a failed initial load leaves it hidden.
        contentLayout.setVisibility(View.GONE);
        buttonText = (TextView) findViewById(R.id.solution_list_button_text);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.solution_list_refresh_layout);
        // Every child of the layout can start the pull gesture, which calls back onRefreshStarted.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .setup(refreshLayout);

        // Inflated without a parent so it can become a ListView header; it scrolls with the rows
        // and shifts their positions by one.
        headerView = LayoutInflater.from(this).inflate(R.layout.bid_solution_list_item1_layout, null);
        headerLayout = headerView.findViewById(R.id.solution_list_header_layout);
        orderIdText = (TextView) headerView.findViewById(R.id.solution_list_orderid_text);

        avatarsImage = (ImageView) headerView.findViewById(R.id.solution_list_avatars_image);
        buyerNameText = (TextView) headerView.findViewById(R.id.solution_list_buyername_text);
        offerPriceText = (TextView) headerView.findViewById(R.id.solution_list_offerprice_text);
        seriesText = (TextView) headerView.findViewById(R.id.solution_list_series_text);
        modelText = (TextView) headerView.findViewById(R.id.solution_list_model_text);

        outerColorText = (TextView) headerView.findViewById(R.id.solution_list_outercolor_text);
        innerColorText = (TextView) headerView.findViewById(R.id.solution_list_innercolor_text);
        loanText = (TextView) headerView.findViewById(R.id.solution_list_loan_text);
        replaceText = (TextView) headerView.findViewById(R.id.solution_list_replace_text);
        deadlineDaysText = (TextView) headerView.findViewById(R.id.solution_list_deadlinedays_text);
        insuranceText = (TextView) headerView.findViewById(R.id.solution_list_insurance_text);
        licenseText = (TextView) headerView.findViewById(R.id.solution_list_license_text);

        // Starts with no data; assignListView fills it from each response.
        adapter = new BidSolutionListAdapter(BidSolutionListActivity.this, null, isBargaining);

        listView = (ListView) findViewById(R.id.solution_list_listview);
        // The header is added before setAdapter, the order that older Android versions require for
        // addHeaderView.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new OnItemClickListenerImpl());
        listView.setAdapter(adapter);

        headerLayout.setOnClickListener(this);
        buttonText.setOnClickListener(this);

        // The first load starts only after all views are found, because its callbacks write to
        // them.
        executeInit();
    }

    private void assignView(BidSolutionListData bidSolutionListData) {
        // Own order: only the prompt is shown, and its button finishes the activity, so the
        // content stays hidden.
        if (bidSolutionListData.isMyOrder()) {
            String title = bidSolutionListData.getInfoTitle();
            String content = bidSolutionListData.getInfoContent();

            showSingleDialog(TAG_PROMPT_DIALOG, title, content, "确定");
        } else {
            assignContentView(bidSolutionListData);
            assignHeaderView(bidSolutionListData);
            assignListView(bidSolutionListData);

            // This runs on every successful load, so each refresh while the cap is reached shows
            // the notice again.
            if (!bidSolutionListData.isIncreasable()) {
                showDialog(TAG, "提示", "您提供的报价方案太多，客户看不过来了，先等等客户对您已提供方案的回复吧。", "确定", "");
            }
        }
    }

    private void assignContentView(BidSolutionListData bidSolutionListData) {
        contentLayout.setVisibility(View.VISIBLE);

        // Status 1 keeps the button active only while more solutions may be added; 2 and 3 disable
        // it with a closed-order label; any other value leaves the button's text and enabled state
        // unchanged.
        switch (bidSolutionListData.getOrderStatus()) {
            case 1:
                if (bidSolutionListData.isIncreasable()) {
                    buttonText.setText("+  继续提供报价方案");
                    buttonText.setEnabled(true);
                } else {
                    buttonText.setText("方案数量已到上限");
                    buttonText.setEnabled(false);
                }
                break;
            case 2:
                buttonText.setText("已与他人成交");
                buttonText.setEnabled(false);
                break;
            case 3:
                buttonText.setText("客户已取消");
                buttonText.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void assignHeaderView(BidSolutionListData bidSolutionListData) {
        UserBean userBean = bidSolutionListData.getUserBean();
        SeriesBean seriesBean = bidSolutionListData.getSeriesBean();
        ModelBean modelBean = bidSolutionListData.getModelBean();
        BidBargainBean bidBargainBean = bidSolutionListData.getBargainBean();
        BidDemandBean2 bidDemandBean = bidSolutionListData.getDemandBean();
        // The beans fetched above are dereferenced without checks, so a response for another
        // user's order must carry all of them.
        BidDemandBean2.BidDemandExtBean demandExtBean = bidDemandBean.getDemandExtBean();

        orderIdText.setText(bidBargainBean.getSn());

        // Clearing first keeps a previous avatar from showing while a new asynchronous load is
        // pending.
        avatarsImage.setImageBitmap(null);
        loadImage(avatarsImage, userBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
        buyerNameText.setText(userBean.getNickname());
        // The price gets a yuan suffix; for example, an offer of 150000 displays as 150000元.
        offerPriceText.setText(bidDemandBean.getOfferPrice() + "元");
        seriesText.setText(seriesBean.getName());
        modelText.setText(modelBean.getFullName());

        outerColorText.setText(demandExtBean.getOuterColor());
        innerColorText.setText(demandExtBean.getInnerColor());
        loanText.setText(demandExtBean.getLoan());
        replaceText.setText(demandExtBean.getReplace());
        // Prefixed with a fixed label; a value of 7 days shows as 成交后7.
        deadlineDaysText.setText("成交后" + demandExtBean.getDeadlineDays());
        insuranceText.setText(demandExtBean.getInsurance());
        licenseText.setText(demandExtBean.getLicense());
    }

    private void assignListView(BidSolutionListData bidSolutionListData) {
        List<BidSolutionBean> bidSolutionBeanList = bidSolutionListData.getSolutionList();

        // Hands the response's solution list to the adapter and redraws the rows.
        adapter.setData(bidSolutionBeanList);
        adapter.notifyDataSetChanged();
    }

    private void executeInit() {
        // A waiting dialog covers the first load, while refreshes use the pull indicator instead;
        // both the success and error paths dismiss it.
        showRequestWaitingDialog();

        // Gson parsing targets BidSolutionListData, which initSuccess later unpacks from
        // BaseBean.getBaseData.
        BaseGsonParser parser = new BaseGsonParser(BidSolutionListData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, parser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidSolutionListAPI());
        requestBuilder.addParams("bargain_order_id", orderId);
        requestBuilder.setRequestListener(new RequestListener<>(new InitRequestHandler()));

        BaseRequest request = requestBuilder.build();
        // Tagged with TAG so that onDestroy can cancel it.
        GlobalVariable.getInstance().addRequest(request, TAG);
    }

    private void initSuccess(BaseBean data) {
        dismissRequestWaitingDialog();

        // The cast relies on the parser type configured in executeInit.
        BidSolutionListData bidSolutionListData = (BidSolutionListData) data.getBaseData();
        assignData(bidSolutionListData);
        assignView(bidSolutionListData);
    }

    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        // Only a toast is shown; the content layout keeps whatever visibility it had.
        AppExtUtils.showToastShort(BidSolutionListActivity.this, error.getMessage());
    }

    private void executeRefresh() {
        // Shows the indicator here because refreshes triggered by messages or activity results do
        // not come from a pull gesture.
        refreshLayout.setRefreshing(true);

        BaseGsonParser parser = new BaseGsonParser(BidSolutionListData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, parser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidSolutionListAPI());
        requestBuilder.addParams("bargain_order_id", orderId);
        // Same endpoint and parameter as executeInit; only the response handler and the progress
        // display differ.
        requestBuilder.setRequestListener(new RequestListener<>(new RefreshRequestHandler()));

        BaseRequest request = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(request, TAG);
    }

    private void refreshSuccess(BaseBean data) {
        // The check avoids completing an indicator that is already gone.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }

        BidSolutionListData bidSolutionListData = (BidSolutionListData) data.getBaseData();
        assignData(bidSolutionListData);
        assignView(bidSolutionListData);
    }

    private void refreshError(VolleyError error) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }

        AppExtUtils.showToastShort(BidSolutionListActivity.this, error.getMessage());
    }

    private void onHeaderItemClick() {
        // The event is reported only when the launching intent set the isUmeng flag.
        if (isUmeng) {
            GlobalVariable.getInstance().umengEvent(this, "BARGAIN_NEED");
        }

        // Uses the bargainId recorded by assignData from the latest load.
        startBidOrderDetailActivity(bargainId);
    }

    private void onButtonItemClick() {
        if (isUmeng) {
            GlobalVariable.getInstance().umengEvent(this, "BARGAIN_CONTINUE");
        }

        startBidSolutionAddActivity(bargainId, demandId);
    }

    /**
     * An empty URL shows the default image at once; otherwise ImageCallbackImpl applies the result
     * later and falls back to the default when nothing loads.
     */
    private void loadImage(ImageView avatarsImage, String avatarsUrl, int defaultId) {
        if (StringUtils.isEmpty(avatarsUrl)) {
            avatarsImage.setImageResource(defaultId);
        } else {
            AsyncImageLoader asyncImageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            asyncImageLoader.loadDrawable(avatarsUrl, new ImageCallbackImpl(avatarsImage, defaultId));
        }
    }

    private void showSingleDialog(String tag, String title, String content, String buttonText) {
        SharedSingleDialogFragment singleDialogFragment = SharedSingleDialogFragment.newInstance(title, content, buttonText);
        singleDialogFragment.setOnSingleDialogListener(new OnSingleDialogListenerImpl());
        // commitAllowingStateLoss lets this run from a network callback after state has been
        // saved, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(singleDialogFragment, tag).commitAllowingStateLoss();
    }

    /**
     * Dismisses whichever dialog was answered; only the own-order prompt, identified by the "tag"
     * entry in info, also closes the activity.
     */
    private void onSingleDialogPositiveClick(BaseDialogFragment dialog, Bundle info) {
        dialog.dismiss();

        String tag = info.getString("tag");
        if (TAG_PROMPT_DIALOG.equals(tag)) {
            finish();
        }
    }

    private void showDialog(String tag, String title, String content, String positiveText, String negativeText) {
        // The notice is built here with an empty negative label, as passed by assignView; both
        // buttons only dismiss it through CustomClickListener.
        CustomDialog.Builder builder = new CustomDialog.Builder(this, title, positiveText);
        builder.content(content);
        builder.contentColor(this.getResources().getColor(R.color.gray_color2));
        builder.negativeText(negativeText);
        builder.negativeColor(this.getResources().getColor(R.color.gray_color2));
        builder.positiveColor(this.getResources().getColor(R.color.red_color));

        CustomDialog customDialog = builder.build();
        CustomClickListener customDialogListener = new CustomClickListener(customDialog);

        customDialog.setClickListener(customDialogListener);
        customDialog.show();
    }

    private void startBidSolutionDetailActivity(int solutionId, int position) {
        // Remembers the tapped row before leaving for the detail screen.
        currPosition = position;

        Intent intent = new Intent(this, BargainSolutionDetailActivity.class);
        // All ids travel as strings, matching the extras sent to the other child activities.
        intent.putExtra("owner", BargainSolutionDetailActivity.OWNER_SELLER);
        intent.putExtra("bargain_id", String.valueOf(bargainId));
        intent.putExtra("demand_id", String.valueOf(demandId));
        intent.putExtra("solution_id", String.valueOf(solutionId));
        startActivityForResult(intent, REQUEST_SOLUTION_DETAIL);
    }

    private void startBidSolutionAddActivity(int id, int demandId) {
        Intent intent = new Intent(this, BidSolutionAddActivity.class);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("demand_id", String.valueOf(demandId));
        startActivityForResult(intent, REQUEST_SOLUTION_ADD);
    }

    private void startBidOrderDetailActivity(int id) {
        Intent intent = new Intent(this, BidOrderDetailActivity.class);
        intent.putExtra("bargain_id", String.valueOf(id));
        startActivityForResult(intent, REQUEST_BARGAIN_DETAIL);
    }

    private void backFromSolutionDetailActivity(int resultCode) {
        // RESULT_OK or result code 2 is passed back to this screen's caller and closes it; any
        // other code, including RESULT_CANCELED, triggers a refresh. For example, a child
        // returning 2 makes this activity finish with result 2.
        switch (resultCode) {
            case RESULT_OK:
            case 2:
                setResult(resultCode);
                finish();
                break;
            default:
                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
        }
    }

    private void backFromSolutionAddActivity() {
        // Any return from the add screen reloads, since a new solution may have been submitted.
        handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
    }

    private void backFromBargainDetailActivity(int resultCode) {
        // Same handling as a return from the solution detail screen.
        switch (resultCode) {
            case RESULT_OK:
            case 2:
                setResult(resultCode);
                finish();
                break;
            default:
                handler.sendEmptyMessage(MESSAGE_EXECUTE_REFRESH);
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Called by the pull-to-refresh layout when a gesture starts.
        executeRefresh();
    }

    @Override
    public void onClick(View view) {
        // Both registered clicks are routed by view id.
        switch (view.getId()) {
            case R.id.solution_list_header_layout:
                onHeaderItemClick();
                break;
            case R.id.solution_list_button_text:
                onButtonItemClick();
                break;
            default:
                break;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive; a
     * message arriving after the activity has been collected is dropped.
     */
    private static class HandlerExt extends Handler {
        private WeakReference<BidSolutionListActivity> activityWeakReference;

        public HandlerExt(BidSolutionListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            BidSolutionListActivity activity = activityWeakReference.get();

            if (activity != null) {
                switch (message.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    case MESSAGE_EXECUTE_REFRESH:
                        activity.executeRefresh();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both buttons only dismiss, because the notice needs no further action.
     */
    private class CustomClickListener implements CustomDialog.ClickListener {
        private CustomDialog customDialog;

        public CustomClickListener(CustomDialog customDialog) {
            this.customDialog = customDialog;
        }

        @Override
        public void onConfirmClick() {
            customDialog.dismiss();
        }

        @Override
        public void onCancelClick() {
            customDialog.dismiss();
        }
    }

    /**
     * Routes the single-button dialog's positive click back to the activity.
     */
    private class OnSingleDialogListenerImpl implements SharedSingleDialogFragment.OnSingleDialogListener {
        @Override
        public void onPositiveClick(BaseDialogFragment dialog, Bundle info) {
            onSingleDialogPositiveClick(dialog, info);
        }
    }

    /**
     * Init and refresh use separate handlers so that each closes its own progress display.
     */
    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {
        @Override
        public void onResponse(BaseBean data) {
            initSuccess(data);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            initError(volleyError);
        }
    }

    private class RefreshRequestHandler implements RequestListener.RequestHandler<BaseBean> {
        @Override
        public void onResponse(BaseBean data) {
            refreshSuccess(data);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            refreshError(volleyError);
        }
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list header reports a negative id; for other rows the id is the adapter index
            if (id >= 0) {
                if (isUmeng) {
                    GlobalVariable.getInstance().umengEvent(BidSolutionListActivity.this, "BARGAIN_PROGRAM");
                }

                // Indexing uses id rather than position: with the header at position 0, tapping
                // the first solution gives position 1 but id 0, so getItem(0) is fetched.
                BidSolutionBean bidSolutionBean = (BidSolutionBean) adapter.getItem((int) id);
                BidSolutionBean.BidSolutionExtBean solutionExtBean = bidSolutionBean.getSolutionExtBean();

                int solutionId = solutionExtBean.getId();
                startBidSolutionDetailActivity(solutionId, (int) id);

                // Marked read locally right after opening the detail so the row redraws at once;
                // unless the return closes this screen, the refresh that follows reloads the
                // server's state.
                solutionExtBean.setReadState(1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the target view and default image until the asynchronous load reports back.
     */
    private class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
        private ImageView imageView;
        private int defaultId;

        public ImageCallbackImpl(ImageView imageView, int defaultId) {
            this.imageView = imageView;
            this.defaultId = defaultId;
        }

        @Override
        public void imageLoaded(Drawable drawable) {
            // A null drawable means the load produced nothing, so the default image is shown
            // instead.
            if (drawable == null) {
                imageView.setImageResource(defaultId);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
