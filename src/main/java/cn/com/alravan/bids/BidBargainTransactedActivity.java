/*
 * Shows the order details for a transacted bargain. Using the bargain id, it requests
 * BidBargainTransactedData, then fills in the status, buyer, deposit, series, model and price
 * rows. The status code picks the icon and decides which of the description and balance rows
 * appear. Four views take clicks: two call the buyer's phone, one opens the account screen, and
 * one opens the solution screen for the same bargain. The call-layout and solution clicks log an
 * analytics event first. Requests are tagged with TAG and cancelled in onDestroy.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidBargainBean;
import cn.com.alravan.model.BidBargainTransactedData;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

import org.apache.commons.lang.StringUtils;

public class BidBargainTransactedActivity extends BaseSubPageFragmentActivity
        implements View.OnClickListener {

    /**
     * Tags every request this screen queues, so cancelAllRequests(TAG) in onDestroy affects only
     * this screen.
     */
    public static final String TAG = BidBargainTransactedActivity.class.getSimpleName();
    
    /**
     * Used for both the Intent extra and the saved state. startBidSolutionTransactedActivity
     * passes the id under the same literal key.
     */
    public static final String KEY_BARGAIN_ID = "bargain_id";

    /**
     * These status codes are matched in assignView's switch. Any other value leaves the status
     * icon, text and rows as the layout defines them.
     */
    private static final int STATE_WAITTING = 1;
    
    private static final int STATE_COMPLETE = 2;
    
    private static final int STATE_BLOCKED = 3;
    
    private static final int STATE_CANCELED = 4;

    private String bargainId;

    /**
     * onCallTextItemClick dereferences this field, so those clicks assume a response has arrived;
     * it is null until the first success.
     */
    private BidBargainTransactedData bargainTransactedData;

    /**
     * Hidden in initView and shown only in assignView, so nothing appears until a response
     * succeeds.
     */
    private View contentLayout;

    private ImageView statusImage;

    private TextView statusText;

    private TextView descText;

    private TextView balanceText;

    private ImageView avatarsImage;

    private TextView nameText;

    private TextView depositText;

    private View callLayout;

    private TextView callText;

    private View solutionLayout;

    private TextView seriesText;

    private TextView modelText;

    private TextView guidePriceText;

    private TextView transactedPriceText;
    
    private TextView diffPriceText;

    private View depositLayout;

    /**
     * First-launch path: the id is read from the Intent before initView starts the request that
     * uses it.
     */
    @Override
    protected void onBaseCreate() {
        setContentView(R.layout.bid_bargain_transacted_layout);
        initData();
        initView();
    }

    /**
     * Recreation path: the id comes from the saved Bundle. The response itself isn't saved, so it
     * is requested again.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bid_bargain_transacted_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    /**
     * Cancels this screen's tagged requests before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
    }

    /**
     * Must use the same key as saveData. The Bundle is dereferenced directly, so it must not be
     * null.
     */
    private void restoreData(Bundle savedInstanceState) {
        bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
    }

    private void saveData(Bundle outState) {
        outState.putString(KEY_BARGAIN_ID, bargainId);
    }

    private void assignData(BidBargainTransactedData bargainTransactedData) {
        this.bargainTransactedData = bargainTransactedData;
    }

    /**
     * Binds every view and registers this activity as the click listener for the call text,
     * balance text, call layout and solution layout. It starts the request last, because
     * assignView needs the bound fields.
     */
    private void initView() {
        setTitle("订单详情");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        contentLayout = findViewById(R.id.bargain_transacted_content_layout);
        contentLayout.setVisibility(View.GONE);
        callText = (TextView) findViewById(R.id.bargain_transacted_call_text);
        statusImage = (ImageView) findViewById(R.id.bargain_transacted_status_image);
        statusText = (TextView) findViewById(R.id.bargain_transacted_status_text);
        descText = (TextView) findViewById(R.id.bargain_transacted_desc_text);
        balanceText = (TextView) findViewById(R.id.bargain_transacted_balance_text);
        avatarsImage = (ImageView) findViewById(R.id.bargain_transacted_avatars_image);
        nameText = (TextView) findViewById(R.id.bargain_transacted_name_text);
        depositText = (TextView) findViewById(R.id.bargain_transacted_deposit_text);
        callLayout = findViewById(R.id.bargain_transacted_call_layout);
        solutionLayout = findViewById(R.id.bargain_transacted_solution_layout);
        seriesText = (TextView) findViewById(R.id.bargain_transacted_series_text);
        modelText = (TextView) findViewById(R.id.bargain_transacted_model_text);
        guidePriceText = (TextView) findViewById(R.id.bargain_transacted_guideprice_text);
        transactedPriceText = (TextView) findViewById(R.id.bargain_transacted_transactedprice_text);
        diffPriceText = (TextView) findViewById(R.id.bargain_transacted_diffprice_text);
        depositLayout = findViewById(R.id.bargain_transacted_deposit_layout);
        callText.setOnClickListener(this);
        balanceText.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        solutionLayout.setOnClickListener(this);
        executeInit();
    }

    /**
     * Status handling: WAITTING shows the success icon and hides both the description and balance
     * rows; COMPLETE shows the success icon with both rows; BLOCKED shows the failed icon with the
     * description only; CANCELED shows the failed icon with both rows. In all four cases the
     * status text comes from the response. The buyer, series, model and bargain beans are
     * dereferenced without checks.
     */
    private void assignView(BidBargainTransactedData bargainTransactedData) {
        UserBean buyerBean = bargainTransactedData.getBuyerBean();
        SeriesBean seriesBean = bargainTransactedData.getSeriesBean();
        ModelBean modelBean = bargainTransactedData.getModelBean();
        BidBargainBean bargainBean = bargainTransactedData.getBargainBean();
        contentLayout.setVisibility(View.VISIBLE);
        switch (bargainTransactedData.getStatus()) {
            case STATE_WAITTING:
                descText.setVisibility(View.GONE);
                balanceText.setVisibility(View.GONE);
                statusImage.setImageResource(R.drawable.my_order_status_success);
                statusText.setText(bargainTransactedData.getStatusText());
                break;
            case STATE_COMPLETE:
                descText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.my_order_status_success);
                statusText.setText(bargainTransactedData.getStatusText());
                descText.setText(bargainTransactedData.getStatusDesc());
                break;
            case STATE_BLOCKED:
                descText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.GONE);
                statusImage.setImageResource(R.drawable.my_order_status_failed);
                statusText.setText(bargainTransactedData.getStatusText());
                descText.setText(bargainTransactedData.getStatusDesc());
                break;
            case STATE_CANCELED:
                descText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.my_order_status_failed);
                statusText.setText(bargainTransactedData.getStatusText());
                descText.setText(bargainTransactedData.getStatusDesc());
                break;
        }
        // Clears the previous bitmap before the asynchronous load, so a reload does not show an
        // older avatar until the callback fires.
        avatarsImage.setImageBitmap(null);
        loadImage(avatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
        nameText.setText(buyerBean.getNickname());
        // The deposit value is inserted between a fixed prefix and a currency suffix; a deposit of
        // 500 puts "500" between them.
        depositText.setText("已支付" + bargainBean.getDeposit() + "元保证金");
        seriesText.setText(seriesBean.getName());
        modelText.setText(modelBean.getFullName());
        // The guide price and the difference get the currency suffix appended here. The transacted
        // price is shown exactly as the response gives it.
        guidePriceText.setText(modelBean.getFormatPrice() + "元");
        transactedPriceText.setText(bargainBean.getTransactedPrice());
        diffPriceText.setText(bargainBean.getDiffPrice() + "元");
        // The deposit row is shown only when verifyStatus is 0 and hidden for any other value.
        if (0 == bargainTransactedData.getVerifyStatus()) {
            depositLayout.setVisibility(View.VISIBLE);
        }
        else {
            depositLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the waiting dialog, which both initSuccess and initError dismiss. Only bargain_id is
     * sent, and the response is parsed into BidBargainTransactedData.
     */
    public void executeInit() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(BidBargainTransactedData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidBargainTransactedAPI());
        requestBuilder.addParams("bargain_id", bargainId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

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
     * The cast relies on executeInit having built the parser with BidBargainTransactedData.class.
     */
    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        BidBargainTransactedData bargainTransactedData = (BidBargainTransactedData)baseBean.getBaseData();
        assignData(bargainTransactedData);
        assignView(bargainTransactedData);
    }

    /**
     * On failure the content area stays hidden, and a short toast shows the error message.
     */
    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }
    
    /**
     * Receives the loader's result. A null drawable shows the default resource in its place.
     */
    public class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {

        private ImageView imageView;

        private int defaultResId;

        public ImageCallbackImpl(ImageView imageView, int defaultResId) {
            this.imageView = imageView;
            this.defaultResId = defaultResId;
        }

        @Override
        public void imageLoaded(Drawable drawable) {
            if (null == drawable) {
                imageView.setImageResource(defaultResId);
            }
            else {
                imageView.setImageDrawable(drawable);
            }
        }
        
    }
    
    /**
     * A null or empty URL sets the default at once with no loader call. Otherwise the image is set
     * later, by ImageCallbackImpl.
     */
    private void loadImage(ImageView imageView, String url, int defaultResId) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
        }
        else {
            AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            imageLoader.loadDrawable(url, new ImageCallbackImpl(imageView, defaultResId));
        }
    }
    
    private void startAccountActivity() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }
    
    /**
     * Passes the current bargain id, so the solution screen shows the same order.
     */
    private void startBidSolutionTransactedActivity() {
        Intent intent = new Intent(this, BargainSolutionTransactedActivity.class);
        intent.putExtra("bargain_id", bargainId);
        startActivity(intent);
    }
    
    /**
     * Dials the buyer's phone from the stored response. It needs bargainTransactedData to be set,
     * or it fails on the null field.
     */
    private void onCallTextItemClick() {
        UserBean buyerBean = bargainTransactedData.getBuyerBean();
        GlobalVariable.getInstance().callFun(this, buyerBean.getPhone());
    }
    
    private void onBalanceItemClick() {
        startAccountActivity();
    }
    
    /**
     * Logs the ORDER_QUICK event, then follows the same call path as the call text.
     */
    private void onCallLayoutItemClick() {
        GlobalVariable.getInstance().umengEvent(this, "ORDER_QUICK");
        onCallTextItemClick();
    }
    
    /**
     * Logs the ORDER_DELIVERABLE event before opening the solution screen.
     */
    private void onSolutionItemClick() {
        GlobalVariable.getInstance().umengEvent(this, "ORDER_DELIVERABLE");
        startBidSolutionTransactedActivity();        
    }

    /**
     * Dispatches by view id to the four handlers registered in initView; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bargain_transacted_call_text:
                onCallTextItemClick();
                break;
            case R.id.bargain_transacted_balance_text:
                onBalanceItemClick();
                break;
            case R.id.bargain_transacted_call_layout:
                onCallLayoutItemClick();
                break;
            case R.id.bargain_transacted_solution_layout:
                onSolutionItemClick();
                break;
            default:
                break;
        }
    }

}
