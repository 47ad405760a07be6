/*
 * Runs the deposit payment for one bargain in two requests that share one parameter set. On start
 * the ids and the price come from the Intent, or from the saved state after recreation, and
 * initView hides the content and fires the page request. The answer to that request fills in the
 * deposit and the balance and reveals the content. Tapping pay disables the button and posts the
 * payment. An accepted or refused answer sets the result and closes the screen, while a request
 * error enables the button again. Both requests are tagged with TAG so onDestroy can cancel them.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidPaymentData;
import cn.com.alravan.model.BidPaymentSubmitData;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

import com.android.volley.VolleyError;

import org.apache.commons.lang.StringUtils;

/**
 * 支付保证金。Loads the deposit to pay (/bids/payment-page) for the bargain and demand it is started
 * with, shows it with the customer's price and the account balance, and pays it through the
 * backend (/bids/pay-action).
 * Results: 2 when the payment is accepted (the caller goes on with the transaction); 3 when the
 * backend does not accept it (its text is shown, and the caller closes as well).
 */
public class PayDepositMoneyActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {

    public static final String TAG = PayDepositMoneyActivity.class.getSimpleName();

    /**
     * These keys serve both as Intent extra names and as saved-state keys, so the caller and
     * saveData and restoreData must agree on them.
     */
    public static final String KEY_BARGAIN_ID = "bargain_id";
    public static final String KEY_PRICE = "price";
    public static final String KEY_DEMAND_ID = "demand_id";
    public static final String KEY_SOLUTION_ID = "solution_id";

    /**
     * Result codes passed to setResult in paySuccess; no other result is set in this class.
     */
    public static final int RESULT_PAID = 2;
    public static final int RESULT_NOT_ACCEPTED = 3;

    private String bargainId;
    private String price;
    private String demandId;
    private String solutionId; // 可能为空（订单详情页不传）

    private View contentLayout;
    private TextView priceText;
    private TextView depositText;
    private TextView balanceText;
    private TextView payText;

    @Override
    protected void onBaseCreate() {
        setContentView(R.layout.pay_deposit_money_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pay_deposit_money_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request queued under TAG before the activity goes away.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        bargainId = intent.getStringExtra(KEY_BARGAIN_ID);
        price = intent.getStringExtra(KEY_PRICE);
        demandId = intent.getStringExtra(KEY_DEMAND_ID);
        solutionId = intent.getStringExtra(KEY_SOLUTION_ID);
    }

    private void restoreData(Bundle savedInstanceState) {
        // Requires a non-null Bundle; getString returns null for any key that was not saved.
        bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
        price = savedInstanceState.getString(KEY_PRICE);
        demandId = savedInstanceState.getString(KEY_DEMAND_ID);
        solutionId = savedInstanceState.getString(KEY_SOLUTION_ID);
    }

    private void saveData(Bundle outState) {
        outState.putString(KEY_BARGAIN_ID, bargainId);
        outState.putString(KEY_PRICE, price);
        outState.putString(KEY_DEMAND_ID, demandId);
        outState.putString(KEY_SOLUTION_ID, solutionId);
    }

    private void initView() {
        setSlidingMenu(false);
        setTitle("支付保证金");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        contentLayout = findViewById(R.id.pay_deposit_content_layout);
        // The content stays hidden until assignView runs, so a failed page request leaves only the
        // toast on an empty screen.
        contentLayout.setVisibility(View.GONE);
        priceText = (TextView) findViewById(R.id.pay_deposit_price_text);
        depositText = (TextView) findViewById(R.id.pay_deposit_money_text);
        balanceText = (TextView) findViewById(R.id.pay_deposit_balance_text);
        payText = (TextView) findViewById(R.id.pay_deposit_pay_text);
        payText.setOnClickListener(this);
        executeInit();
    }

    private void assignView(BidPaymentData paymentData) {
        contentLayout.setVisibility(View.VISIBLE);
        // price is shown as it was passed in, without a unit, while the deposit and the balance
        // get a 元 suffix appended to the server values.
        priceText.setText(price);
        depositText.setText(paymentData.getPlanPay() + "元");
        balanceText.setText(paymentData.getBalance() + "元");
    }

    /**
     * The payment page and the payment take the same parameters: the ones this screen was started
     * with.
     */
    private void addParams(RequestBuilder requestBuilder) {
        requestBuilder.addParams("bargain_id", bargainId);
        requestBuilder.addParams("price", price);
        requestBuilder.addParams("demand_id", demandId);
        // solution_id is sent only when it is non-empty; for example, with solutionId null or ""
        // the request carries just bargain_id, price and demand_id.
        if (StringUtils.isNotEmpty(solutionId)) {
            requestBuilder.addParams("solution_id", solutionId);
        }
    }

    private void executeInit() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(BidPaymentData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidsPayPageAPI());
        addParams(requestBuilder);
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

    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        // The cast matches the BidPaymentData class that executeInit gave to the parser.
        BidPaymentData paymentData = (BidPaymentData) baseBean.getBaseData();
        assignView(paymentData);
    }

    private void initError(VolleyError error) {
        // On an error the content stays hidden and no retry is made; only the toast tells the
        // user.
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    private void executePay() {
        // Disabled until the answer comes, so one tap pays once.
        payText.setEnabled(false);
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(BidPaymentSubmitData.class);
        // Uses the same addParams as the page request, so the payment carries exactly the
        // parameters that the page request sent.
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidsPayActionAPI());
        addParams(requestBuilder);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new PayRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private class PayRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            paySuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            payError(error);
        }
    }

    private void paySuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        BidPaymentSubmitData submitData = (BidPaymentSubmitData) baseBean.getBaseData();
        // Both answers finish the activity, so the button is left disabled. Only the result code
        // differs: RESULT_PAID (2), or RESULT_NOT_ACCEPTED (3) after the server's text is shown.
        if (submitData.isAccept()) {
            setResult(RESULT_PAID);
        } else {
            AppExtUtils.showToastShort(this, submitData.getText());
            setResult(RESULT_NOT_ACCEPTED);
        }
        finish();
    }

    /**
     * A failed payment (e.g. not enough balance) keeps the screen open, so the user can try again.
     */
    private void payError(VolleyError error) {
        dismissRequestWaitingDialog();
        // executePay disabled the button; without turning it back on here the user could not pay
        // again.
        payText.setEnabled(true);
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_deposit_pay_text:
                // Taps made while the button is disabled do not arrive here, which limits payment
                // to one request at a time.
                executePay();
                break;
            default:
                break;
        }
    }
}
