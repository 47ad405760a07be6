/*
 * Shows the seller's profile for one bargain. It takes the bargain id and user id from the
 * launching Intent or from saved state, binds the views, and at once queues a network request for
 * BargainUserData. On success the hidden content area is shown and filled in one of two layouts,
 * chosen by the returned type. Requests are tagged with TAG so that onDestroy can cancel them, and
 * onDestroy also clears the handler's pending messages. The dealer's avatar loads asynchronously
 * through the shared loader and falls back to a default drawable.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BargainUserData;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.DealerBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.CircularImageView;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;

public class BargainSellerActivity extends BaseSubPageFragmentActivity {

    /**
     * Tags every request this screen queues, so cancelAllRequests(TAG) in onDestroy drops only
     * this screen's requests.
     */
    public static final String TAG = BargainSellerActivity.class.getSimpleName();

    /**
     * These key names serve both as Intent extras and as saved-state keys, so restoreData reads
     * exactly the entries that saveData wrote.
     */
    public static final String KEY_BARGAIN_ID = "bargain_id";
    public static final String KEY_USER_ID = "user_id";

    /**
     * The message code that HandlerExt maps to executeInit; it ignores every other code.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    private Handler handler;

    private String bargainId;

    private String userId;

    /**
     * Holds the last successful response, stored by assignData; it stays null until a request
     * succeeds.
     */
    private BargainUserData userData;

    /**
     * Hidden in initView and shown only in assignView, so the screen stays blank while loading and
     * after a failed request.
     */
    private View contentLayout;

    private CircularImageView avatarsImage;

    private ImageView verifyImage;

    private TextView codeText;

    private TextView detailText;

    private View detailLayout;

    private TextView nameText;

    private TextView phoneText;

    private TextView cityText;

    private TextView storeText;

    private TextView addressText;

    private TextView brandText;

    /**
     * First-launch path: the ids come from the Intent. The handler is created before initView,
     * because initView already starts the request.
     */
    @Override
    protected void onBaseCreate() {
        handler = new HandlerExt(this);
        setContentView(R.layout.bargain_seller_layout);
        initData();
        initView();
    }

    /**
     * Recreation path: the ids come from the saved Bundle. userData is not saved, so a fresh
     * request is always made.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        handler = new HandlerExt(this);
        setContentView(R.layout.bargain_seller_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    /**
     * Cancels this screen's tagged requests and removes every pending handler message before the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A missing extra leaves the matching id null, and that null is passed as is to the request
     * parameters.
     */
    private void initData() {
        Intent intent = getIntent();
        bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
        userId = intent.getStringExtra(KEY_USER_ID);
    }

    /**
     * Must use the same keys as saveData. The Bundle is dereferenced directly, so it must not be
     * null.
     */
    private void restoreData(Bundle savedInstanceState) {
        bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
        userId = savedInstanceState.getString(KEY_USER_ID);
    }

    private void saveData(Bundle outState) {
        outState.putString(KEY_BARGAIN_ID, bargainId);
        outState.putString(KEY_USER_ID, userId);
    }

    private void assignData(BargainUserData userData) {
        this.userData = userData;
    }
        
    /**
     * Configures the action bar for Up navigation with no home icon, then binds every view field.
     * It starts the request last, because assignView uses these fields when the response arrives.
     */
    private void initView() {
        setTitle("详细资料");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        contentLayout = findViewById(R.id.bargain_seller_content_layout);
        contentLayout.setVisibility(View.GONE);
        avatarsImage = (CircularImageView) findViewById(R.id.bargain_seller_avatars_image);
        verifyImage = (ImageView) findViewById(R.id.bargain_seller_verify_image);
        codeText = (TextView) findViewById(R.id.bargain_seller_code_text);
        detailText = (TextView) findViewById(R.id.bargain_seller_detail_text);
        detailLayout = findViewById(R.id.bargain_seller_detail_layout);
        nameText = (TextView) findViewById(R.id.bargain_seller_name_text);
        phoneText = (TextView) findViewById(R.id.bargain_seller_phone_text);
        cityText = (TextView) findViewById(R.id.bargain_seller_city_text);
        storeText = (TextView) findViewById(R.id.bargain_seller_store_text);
        addressText = (TextView) findViewById(R.id.bargain_seller_address_text);
        brandText = (TextView) findViewById(R.id.bargain_seller_brand_text);
        executeInit();
    }

    /**
     * Type 1 is treated as a dealer: avatar from URL, verification badge, codename, and the detail
     * block with name, phone, city, store, address and brands. Any other type gets the default
     * avatar, a codename and the contact text, and the detail block is hidden. For type 1, the
     * detail bean and the dealer bean are dereferenced without checks, so they must be present.
     */
    private void assignView(BargainUserData userData) {
        UserBean sellerBean = userData.getSellerBean();
        contentLayout.setVisibility(View.VISIBLE);
        if (1 == userData.getType()) {
            UserBean.UserDetailBean sellerDetailBean = sellerBean.getUserDetailBean();
            DealerBean dealerBean = sellerDetailBean.getDealerBean();
            loadImage(avatarsImage, sellerBean.getAvatarsUrl(), R.drawable.default_user_avatar_l_n);
            // The badge shows when verifyStatus is the string "1" or the dealer is a service
            // account, and the service icon takes precedence. Examples: "0" with service gives the
            // service icon; "1" without service gives the verify icon; "0" without service hides
            // the badge.
            if ("1".equals(dealerBean.getVerifyStatus()) || dealerBean.isService()) {
                if (dealerBean.isService()) {
                    verifyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_service_id));
                }
                else {
                    verifyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_verify));
                }
                verifyImage.setVisibility(View.VISIBLE);
            }
            else {
                verifyImage.setVisibility(View.GONE);
            }
            codeText.setText("我的代号：" + sellerBean.getCodename());
            detailText.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            nameText.setText(sellerDetailBean.getRealname());
            phoneText.setText(sellerDetailBean.getPhone());
            cityText.setText(sellerDetailBean.getCity());
            storeText.setText(dealerBean.getName());
            addressText.setText(dealerBean.getAddress());
            brandText.setText(sellerDetailBean.getBrands());
        }
        else {
            // Non-dealer sellers always get the default avatar, and no URL is loaded.
            avatarsImage.setImageResource(R.drawable.default_user_avatar_l_n);
            codeText.setText("销售代号：" + sellerBean.getCodename());
            detailText.setText(sellerBean.getContactText());
            detailText.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        }
    }
                      
    /**
     * Receives the loader's result. A null drawable means the load produced nothing, so the
     * default resource is shown instead.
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
     * A null or empty URL sets the default at once and never calls the loader. Otherwise the image
     * appears later, when the callback fires.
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

    /**
     * The waiting dialog shown here is dismissed in both initSuccess and initError. The request
     * sends bargain_id, user_id and a fixed user_type of "1", and the response is parsed into
     * BargainUserData.
     */
    private void executeInit() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(BargainUserData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBargainUserAPI());
        requestBuilder.addParams("bargain_id", bargainId);
        requestBuilder.addParams("user_id", userId);
        requestBuilder.addParams("user_type", "1");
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
     * The cast relies on executeInit having built the parser with BargainUserData.class.
     */
    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        BargainUserData userData = (BargainUserData)baseBean.getBaseData();
        assignData(userData);
        assignView(userData);
    }

    /**
     * On failure the content area stays hidden; the only feedback is a short toast with the error
     * message.
     */
    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity reachable. A message that arrives after the activity is gone is dropped.
     */
    private static class HandlerExt extends Handler {
        
        private WeakReference<BargainSellerActivity> activityWeakReference;

        public HandlerExt(BargainSellerActivity activity) {
            activityWeakReference = new WeakReference<BargainSellerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BargainSellerActivity activity = activityWeakReference.get();
            if (null != activity) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    default:
                        break;
                }
            }
        }
        
    }
    
}
