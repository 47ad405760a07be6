/*
 * Shows, for the selling side of a bargain, one buyer's details. On create it reads the bargain
 * and user ids from the launching intent, or from saved state after recreation, then builds the
 * views and sends one network request for the buyer data. When the parsed response arrives it is
 * stored in userData and the views are filled in; whether the deal is done decides if the phone
 * number and the call button are revealed. The survey row opens a web page for the bargain and the
 * button dials the buyer, and both read userData. On destroy, requests tagged with TAG and any
 * queued handler messages are dropped.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainUserData;
import cn.com.alravan.model.BaseBean;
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
import cn.com.alravan.widget.HomeWebView;
import cn.com.alravan.widget.SpannableBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 卖家竞价中，买家资料Activity
 */
public class BargainBuyerActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {

    /**
     * Used as the request tag in executeInit and in onDestroy's cancelAllRequests, so only
     * requests from this screen are cancelled.
     */
    public static final String TAG = BargainBuyerActivity.class.getSimpleName();

    /**
     * 用于存取INTENT的键
     */
    public static final String KEY_BARGAIN_ID = "bargain_id";

    /**
     * Like KEY_BARGAIN_ID, this key is read from the launching intent and also used in the
     * saved-instance bundle.
     */
    public static final String KEY_USER_ID = "user_id";

    /**
     * 基础定金金额
     */
    private static final String DEPOSIT_BASE = "99";

    /**
     * HANDLER消息ID
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    /**
     * 竞价ID
     */
    private String bargainId;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 用户数据
     */
    private BargainUserData userData;

    /**
     * 布局
     */
    private View contentLayout;

    /**
     * These views are found once in initView and filled in assignView, so they are null before
     * initView runs.
     */
    private ImageView avatarsImage;

    private TextView nameText;

    private TextView phoneText;

    private View depositLayout;

    private ImageView depositImage;

    private TextView depositText;

    private TextView modelText;

    private TextView cityText;

    private TextView priceText;

    private View surveyLayout;

    private TextView promptText;

    private TextView buttonText;

    /**
     * A HandlerExt holding only a weak reference to this activity; its queue is cleared in
     * onDestroy.
     */
    private Handler handler;

    /**
     *	初始化一些数据
     */
    @Override
    protected void onBaseCreate() {
        // Fresh-start path: setContentView must come before initView so findViewById can resolve
        // the views, and initData before initView because initView ends by sending the ids in the
        // request.
        handler = new HandlerExt(this);
        setContentView(R.layout.bargain_buyer_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Recreation path: the ids come from the bundle instead of the intent, and userData is not
        // restored, so the request is sent again.
        handler = new HandlerExt(this);
        setContentView(R.layout.bargain_buyer_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        // Only the two ids are saved; the buyer data is fetched again after recreation.
        saveData(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests added under TAG in executeInit, then a null token removes every
        // pending message and callback from the handler.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
        userId = intent.getStringExtra(KEY_USER_ID);
    }

    /**
     * 恢复数据
     *
     * @param savedInstanceState
     */
    private void restoreData(Bundle savedInstanceState) {
        // Assumes a non-null bundle, which holds on this recreation path.
        bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
        userId = savedInstanceState.getString(KEY_USER_ID);
    }

    /**
     * 保存数据
     *
     * @param outState
     */
    private void saveData(Bundle outState) {
        outState.putString(KEY_BARGAIN_ID, bargainId);
        outState.putString(KEY_USER_ID, userId);
    }

    /**
     * 赋值数据
     */
    private void assignData(BargainUserData userData) {
        // Kept for the click handlers, which read the buyer bean from it after the views are
        // filled.
        this.userData = userData;
    }

    /**
     * 初始化组件
     */
    private void initView() {
        setTitle("详细资料");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        contentLayout = findViewById(R.id.bargain_buyer_content_layout);
        // Content stays hidden until initSuccess calls assignView, so empty views are not shown
        // while the request is pending.
        contentLayout.setVisibility(View.GONE);

        avatarsImage = (ImageView) findViewById(R.id.bargain_buyer_avatars_image);
        nameText = (TextView) findViewById(R.id.bargain_buyer_name_text);
        phoneText = (TextView) findViewById(R.id.bargain_buyer_phone_text);
        depositLayout = findViewById(R.id.bargain_buyer_deposit_layout);
        depositImage = (ImageView) findViewById(R.id.bargain_buyer_deposit_image);
        depositText = (TextView) findViewById(R.id.bargain_buyer_deposit_text);
        modelText = (TextView) findViewById(R.id.bargain_buyer_model_text);
        cityText = (TextView) findViewById(R.id.bargain_buyer_city_text);
        priceText = (TextView) findViewById(R.id.bargain_buyer_price_text);
        surveyLayout = findViewById(R.id.bargain_buyer_survey_layout);
        promptText = (TextView) findViewById(R.id.bargain_buyer_prompt_text);
        buttonText = (TextView) findViewById(R.id.bargain_buyer_button_text);

        // Both click targets route to onClick, which dispatches on the view id.
        buttonText.setOnClickListener(this);
        surveyLayout.setOnClickListener(this);

        // The request is the last step, after every view is found, because its response fills
        // those views.
        executeInit();
    }

    /**
     * 赋值组件
     *
     * @param userData
     */
    private void assignView(BargainUserData userData) {
        // The series and model hang off the buyer's bargain bean; none of these getters is
        // null-checked, so the response must contain all four objects.
        UserBean buyerBean = userData.getBuyerBean();
        BargainBean bargainBean = buyerBean.getBargainBean();
        SeriesBean seriesBean = bargainBean.getSeriesBean();
        ModelBean modelBean = bargainBean.getModelBean();

        contentLayout.setVisibility(View.VISIBLE);

        loadImage(avatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
        nameText.setText(buyerBean.getNickname());
        // The deposit row shows only for a non-empty deposit. The value "99" matches DEPOSIT_BASE
        // exactly and gets the base icon in orange; any other string, such as "199" or "99.00",
        // gets the other icon in red.
        if (StringUtils.isNotEmpty(bargainBean.getDeposit())) {
            if (DEPOSIT_BASE.equals(bargainBean.getDeposit())) {
                depositImage.setImageResource(R.drawable.biddetail_deposit_base);
                configDepositText(depositText, bargainBean.getDeposit(), R.color.orange_color);
            } else {
                depositImage.setImageResource(R.drawable.biddetail_deposit_other);
                configDepositText(depositText, bargainBean.getDeposit(), R.color.red);
            }
            depositLayout.setVisibility(View.VISIBLE);
        } else {
            depositLayout.setVisibility(View.GONE);
        }
        // Series name and model full name are joined by one space.
        modelText.setText(seriesBean.getName() + " " + modelBean.getFullName());
        // A full-width space pair separates the licence city and the purchase city parts.
        cityText.setText("上牌城市：" + bargainBean.getLicenseCity() + "　　购车城市：" + bargainBean.getPurchaseCity());

        // Only isAnswer equal to 1 shows the survey row; any other value hides it.
        if (1 == userData.getIsAnswer()) {
            surveyLayout.setVisibility(View.VISIBLE);
        } else {
            surveyLayout.setVisibility(View.GONE);
        }

        // When isTransacted is 1, the real phone text and the deal price are shown, the prompt is
        // hidden and the call button is enabled. Any other value shows the placeholder "手机号（成交可见）"
        // and the latest bid, shows the prompt and disables the button, so onButtonItemClick
        // cannot fire.
        if (1 == bargainBean.getIsTransacted()) {
            phoneText.setText(buyerBean.getPhoneText());
            configPriceText(priceText, "成交价：", bargainBean.getPrice());
            promptText.setVisibility(View.GONE);
            buttonText.setEnabled(true);
        } else {
            configPhoneText(phoneText, "手机号", "（成交可见）");
            configPriceText(priceText, "最新出价：", bargainBean.getPrice());
            promptText.setVisibility(View.VISIBLE);
            buttonText.setEnabled(false);
        }
    }

    /**
     * Builds a two-part styled string: the prefix is 14dp in gray_color2 and the postfix is 14dp
     * in gray_color3; the true flag makes AbsoluteSizeSpan use dip units.
     */
    private void configPhoneText(TextView phoneText, String prefixStr, String postfixStr) {
        List<Object> prefixStyleList = new ArrayList<Object>();
        prefixStyleList.add(new AbsoluteSizeSpan(14, true));
        prefixStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color2)));

        List<Object> postfixStyleList = new ArrayList<Object>();
        postfixStyleList.add(new AbsoluteSizeSpan(14, true));
        postfixStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color3)));

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.addSpanStyle(prefixStr, prefixStyleList);
        spannableBuilder.addSpanStyle(postfixStr, postfixStyleList);

        phoneText.setText(spannableBuilder.build());
    }

    /**
     * The currency sign is 14dp and the amount is 20dp, both in the given color. For example,
     * deposit "99" renders as "￥99" with the digits larger.
     */
    private void configDepositText(TextView depositText, String deposit, int colorResId) {
        List<Object> unitStyleList = new ArrayList<Object>();
        unitStyleList.add(new AbsoluteSizeSpan(14, true));
        unitStyleList.add(new ForegroundColorSpan(getResources().getColor(colorResId)));

        List<Object> priceStyleList = new ArrayList<Object>();
        priceStyleList.add(new AbsoluteSizeSpan(20, true));
        priceStyleList.add(new ForegroundColorSpan(getResources().getColor(colorResId)));

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.addSpanStyle("￥", unitStyleList);
        spannableBuilder.addSpanStyle(deposit, priceStyleList);

        depositText.setText(spannableBuilder.build());
    }

    /**
     * Appends "元" to the price. For example, label "成交价：" with price "1000" gives "成交价：1000元",
     * with the label in gray and the amount in red.
     */
    private void configPriceText(TextView priceText, String label, String price) {
        List<Object> labelStyleList = new ArrayList<Object>();
        labelStyleList.add(new AbsoluteSizeSpan(14, true));
        labelStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.gray_color2)));

        List<Object> priceStyleList = new ArrayList<Object>();
        priceStyleList.add(new AbsoluteSizeSpan(14, true));
        priceStyleList.add(new ForegroundColorSpan(getResources().getColor(R.color.red_color)));

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        spannableBuilder.addSpanStyle(label, labelStyleList);
        spannableBuilder.addSpanStyle(price + "元", priceStyleList);

        priceText.setText(spannableBuilder.build());
    }

    /**
     * A null or empty URL sets the default image at once without calling the loader; otherwise the
     * callback sets the image when loading finishes.
     */
    private void loadImage(ImageView imageView, String url, int defaultResId) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
        } else {
            AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            imageLoader.loadDrawable(url, new ImageCallbackImpl(imageView, defaultResId));
        }
    }

    /**
     * The loader callback shows the loaded drawable, or the given default resource when the
     * drawable is null.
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
            } else {
                imageView.setImageDrawable(drawable);
            }
        }

    }

    /**
     * 获取竞价信息
     */
    private void executeInit() {
        // The waiting dialog opened here is closed by both initSuccess and initError.
        showRequestWaitingDialog();

        // The parser is built for BargainUserData, which is what initSuccess casts getBaseData to.
        BaseGsonParser gsonParser = new BaseGsonParser(BargainUserData.class);

        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBargainUserAPI());
        requestBuilder.addParams("bargain_id", bargainId);
        requestBuilder.addParams("user_id", userId);
        // The user type is always sent as "0" from this screen.
        requestBuilder.addParams("user_type", "0");
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));

        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        // The cast relies on the parser created in executeInit with BargainUserData.class.
        BargainUserData userData = (BargainUserData) baseBean.getBaseData();
        assignData(userData);
        // assignData runs first so userData is set before the views that trigger the click
        // handlers become visible.
        assignView(userData);
    }

    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        // Any request failure is reported only as a short toast of the error message, and the
        // content stays hidden.
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Adapts the RequestListener callbacks to initSuccess and initError.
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
     * 启动分享URL
     */
    public void startSharedWebViewActivity() {
        // userData is null until the request succeeds; before that the containing layout is
        // hidden.
        UserBean buyerBean = userData.getBuyerBean();
        BargainBean bargainBean = buyerBean.getBargainBean();
        SeriesBean seriesBean = bargainBean.getSeriesBean();

        String title = seriesBean.getName() + "议价中";
        // The survey URL is built by appending bargainId to a fixed path.
        String url = "http://api.bargain-host.example/survey/bargain-wenjuan/" + bargainId;

        // HomeWebView receives the page title and address as the "title" and "url" extras.
        Intent intent = new Intent(this, HomeWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void onSurveyItemClick() {
        startSharedWebViewActivity();
    }

    private void onButtonItemClick() {
        UserBean buyerBean = userData.getBuyerBean();
        // Dials getPhone, while assignView displayed getPhoneText.
        GlobalVariable.getInstance().callFun(this, buyerBean.getPhone());
    }

    /**
     * Static, holding a weak reference, so queued messages do not keep a destroyed activity
     * reachable.
     */
    private static class HandlerExt extends Handler {

        private WeakReference<BargainBuyerActivity> activityWeakReference;

        public HandlerExt(BargainBuyerActivity activity) {
            activityWeakReference = new WeakReference<BargainBuyerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BargainBuyerActivity activity = activityWeakReference.get();
            // Messages that arrive after the activity has been collected are ignored.
            if (null != activity) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        // MESSAGE_EXECUTE_INIT sends the buyer-data request again through
                        // executeInit.
                        activity.executeInit();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Other view ids fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.bargain_buyer_survey_layout:
                onSurveyItemClick();
                break;
            case R.id.bargain_buyer_button_text:
                onButtonItemClick();
                break;
            default:
                break;
        }
    }

}
