/*
 * Runs a one-screen deal-confirmation flow for a voucher string taken from the launching Intent.
 * onCreate fetches the deal with a POST, and the handler's INITVIEW message fills the detail
 * layout from mBean. Confirming a price posts it through submit, and the status in the reply goes
 * to changeViewByStatus, which swaps between waiting, failure and success views inflated from
 * ViewStubs, or shows a closing dialog. Status 0 starts waitLoop, which re-posts one reused poll
 * request until the server status differs from the status field. Every request carries the class
 * name as its tag, so onPause can cancel them together when the activity is finishing.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ModifyOrderModelBaseBean;
import cn.com.alravan.beans.TransactionSweepDataBean;
import cn.com.alravan.beans.WaitLoopDataBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonParseError;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;
import cn.com.alravan.widget.dialog.CustomDialogModifyClick;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 交易确认页面
 */
public class TransactionConfirmationActivity extends
        SubPageFragmentActivity implements View.OnClickListener {

    /**
     * Message code that makes mHandler call initView with the bean stored by getData's response.
     */
    private static final int INITVIEW = 1000;
    /**
     * Message code that makes mHandler call waitLoop; it is posted only with the INTERVAL delay,
     * when a poll fails without a network.
     */
    private static final int RESTARTLOOP = 1001;
    /**
     * Delay in milliseconds before polling resumes offline: 30 * 1000 = 30000 ms, which is 30
     * seconds.
     */
    private final int INTERVAL = 30 * 1000;
    /**
     * The single Volley queue used by every request here; onPause cancels it by tag and onDestroy
     * stops it.
     */
    private RequestQueue mQueue = null;
    private Handler mHandler = null;
    private TransactionSweepDataBean.TransactionSweepBean mBean;
    /**
     * Status that each poll response is compared against; it starts at 0 and is assigned only from
     * the result of ModifyOrderModelActivity.
     */
    private int status = 0;// 当前状态值
    /**
     * Voucher from the launching Intent, sent as the "voucher" parameter of every request and
     * passed on to ModifyOrderModelActivity.
     */
    private String mVoucher = null;
    // request
    private GsonRequest<WaitLoopDataBean> waitRequest = null;
    /**
     * Poll success handler, built once in onCreate and shared by the one waitRequest.
     */
    private Response.Listener<WaitLoopDataBean> waitListener = null;
    private GsonErrorListener waitErrorListener = null;
    private Map<String, String> waitParams = null;
    /**
     * Latest poll payload; the failure and success views read it, but the success text still takes
     * its amount from mBean.
     */
    private WaitLoopDataBean.WaitLoopBean mLoopBean = null;
    // view
    private ViewStub waitLoopStub = null;
    /**
     * Each stub is looked up only in the status-2 branch of initView and inflated at most once;
     * the matching View field then keeps the inflated layout and is shown or hidden through its
     * visibility.
     */
    private View waitView = null;
    private ViewStub errorStub = null;
    private View errorView = null;
    private ViewStub successStub = null;
    private View successView = null;
    /**
     * Built on the first status 3 or 4 and reused afterwards.
     */
    private CustomDialog customDialog = null;
    /**
     * Price-entry dialog built on the first confirm click; editText and dialogTips point into its
     * custom view.
     */
    private CustomDialogModifyClick submitCustomDialog = null;
    private CustomProgressDialog progressDialog = null;
    private EditText editText = null;
    private TextView dialogTips = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_confirmation_layout);
        setTitle("成交确认");
        mQueue = Volley.newRequestQueue(this);
        progressDialog = new CustomProgressDialog(this);
        // A missing extra yields null, which is then put into the request parameters as the
        // voucher value unchanged.
        mVoucher = getIntent().getStringExtra("voucher");

        // Created in onCreate on the main thread, so initView and the delayed waitLoop both run on
        // that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case INITVIEW:
                    initView(mBean);
                    break;
                case RESTARTLOOP:
                    waitLoop();
                    break;
                default:
                    break;
                }
            }

        };
        // loop
        waitListener = new Response.Listener<WaitLoopDataBean>() {

            @Override
            public void onResponse(WaitLoopDataBean bean) {
                // A status equal to the field means nothing has changed, so the same request
                // object is queued again at once, giving back-to-back polls with no delay. Any
                // other status leaves the loop and goes to changeViewByStatus, which starts the
                // loop again for status 0.
                TransactionConfirmationActivity.this.mLoopBean = bean.getData();
                // 判断是否需要切换view
                if (status == mLoopBean.getStatus()) {
                    mQueue.add(waitRequest);
                } else {
                    changeViewByStatus(mLoopBean.getStatus());
                }
            }
        };
        // Decides how polling continues after a failure. A parse error with any message other than
        // "SSO" re-queues at once, while an "SSO" parse error only logs and ends the loop there.
        // Any other error re-queues at once when Util reports a network, and otherwise waits
        // INTERVAL through RESTARTLOOP.
        waitErrorListener = new GsonErrorListener() {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if (error instanceof GsonParseError) {
                    if (!"SSO".equalsIgnoreCase(error.getMessage())) {
                        FileUtil.saveLog("loop restart ");
                        mQueue.add(waitRequest);
                    } else {
                        FileUtil.saveLog("sso return loop");
                    }
                } else {
                    // 30s wait
                    if (Util.isNetworkAvailable(TransactionConfirmationActivity.this)) {
                        FileUtil.saveLog("connect time out loop restart ");
                        mQueue.add(waitRequest);
                    } else {
                        FileUtil.saveLog("wait 30s loop begin ");
                        // waitLoop runs after 30000 ms unless onPause has removed this message
                        // because the activity is finishing.
                        mHandler.sendEmptyMessageDelayed(RESTARTLOOP, INTERVAL);
                    }
                }
            }
        };
        // Nothing is shown until this first request answers; its progress dialog stays up until
        // one of its two listeners dismisses it.
        getData();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((GlobalVariable) getApplication()).umengOnPause(this);
        // Cleanup runs only when leaving for good; a pause that is not finishing keeps the pending
        // restart and any requests in flight.
        if (isFinishing()) {
            mHandler.removeMessages(RESTARTLOOP);
            // Cancels the initial fetch, the poll and any submit, because all of them are tagged
            // with this class name.
            mQueue.cancelAll(getClass().getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so no further responses are delivered.
        mQueue.stop();
        // 当Activity销毁时 相应的dialog也要一起销毁
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Status 2 shows the deal details and wires the buttons, and status 1 only reveals the failure
     * reason. Any other status changes nothing on screen, and a null bean only writes a log line.
     */
    private void initView(TransactionSweepDataBean.TransactionSweepBean mBean) {
        if (mBean != null) {
            if (mBean.getStatus() == 2) {
                // The root layout stays hidden until a status-2 deal arrives.
                findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
                TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
                tv_userName.setText(mBean.getUser().getName());
                TextView tv_dealerName = (TextView) findViewById(R.id.tv_dealerName);
                tv_dealerName.setText(mBean.getDealerBean().getName());
                TextView tv_expiredDate = (TextView) findViewById(R.id.tv_expiredDate);
                tv_expiredDate.setText(mBean.getExpired_at());
                TextView tv_text = (TextView) findViewById(R.id.tv_text);
                tv_text.setText(mBean.getOther());
                TextView tv_money = (TextView) findViewById(R.id.tv_money);
                // The yuan unit is appended to the output of Util.formatPrice.
                tv_money.setText(Util.formatPrice(mBean.getMoney()) + "元");
                TextView tv_seriesName = (TextView) findViewById(R.id.tv_seriesName);
                tv_seriesName.setText(mBean.getSeris_name());
                TextView tv_modelName = (TextView) findViewById(R.id.tv_modelName);
                tv_modelName.setText(mBean.getModel_name());
                TextView tv_vin = (TextView) findViewById(R.id.tv_vin);
                // append adds the VIN after whatever text the layout already gives the view; a
                // blank VIN hides the row instead.
                if (StringUtils.isNotBlank(mBean.getSpecial_model().getVin())) {
                    tv_vin.append(mBean.getSpecial_model().getVin());
                } else {
                    tv_vin.setVisibility(View.GONE);
                }

                TextView tv_chooseOtherModel = (TextView) findViewById(R.id.tv_chooseOtherModel);
                tv_chooseOtherModel.setOnClickListener(this);
                TextView tv_confirmModel = (TextView) findViewById(R.id.tv_confirmModel);
                tv_confirmModel.setOnClickListener(this);
                // The stubs are resolved only here, so the state views in changeViewByStatus rely
                // on this branch having run first.
                waitLoopStub = (ViewStub) findViewById(R.id.vs_waitLoop);
                errorStub = (ViewStub) findViewById(R.id.vs_errorView);
                successStub = (ViewStub) findViewById(R.id.vs_successView);
            } else if (mBean.getStatus() == 1) {
                TextView tv_failedReason = (TextView) findViewById(R.id.tv_failedReason);
                tv_failedReason.setVisibility(View.VISIBLE);
                tv_failedReason.setText(mBean.getText());
            }
        } else {
            FileUtil.saveLog("==initView==mBean为null");
        }
    }

    /**
     * Posts the voucher to the sweep API. On success it stores the payload in mBean and hands the
     * view work to mHandler. On error it only closes the progress dialog, which leaves the screen
     * empty.
     */
    private void getData() {
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("voucher", mVoucher);

        // 1 = POST
        GsonRequest<TransactionSweepDataBean> mRequest = new GsonRequest<TransactionSweepDataBean>(
                this,
                1,
                ((GlobalVariable) getApplication()).getSpecialSweepAPI(),
                TransactionSweepDataBean.class,
                new Response.Listener<TransactionSweepDataBean>() {

                    @Override
                    public void onResponse(TransactionSweepDataBean bean) {
                        mBean = bean.getData();
                        // initView reads the mBean field assigned on the line above.
                        mHandler.sendEmptyMessage(INITVIEW);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, new GsonErrorListener(TransactionConfirmationActivity.this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, params);
        // The tag lets onPause cancel this request together with the others.
        mRequest.setTag(getClass().getName());
        // add request to queue
        mQueue.add(mRequest);
    }

    // 轮询订单状态，状态未变时立即重新请求
    private void waitLoop() {
        // Polling needs the deal fetched by getData; without that deal the loop does not start.
        if (mBean == null) {
            FileUtil.saveLog("waitloop bean null");
            return;
        }
        // 第一次进入时创建
        if (waitParams == null) {
            // waitParams also serves as the built-once flag: the request and its params are
            // created on the first call, and every later call re-queues the same object.
            waitParams = new HashMap<String, String>();
            waitParams.put("voucher", mVoucher);
            waitRequest = new GsonRequest<WaitLoopDataBean>(this,
                    1, ((GlobalVariable) getApplication())
                            .getSpecialOrderPollAPI(), WaitLoopDataBean.class,
                    waitListener, waitErrorListener, waitParams);
            waitRequest.setTag(getClass().getName());
        }

        FileUtil.saveLog("loop begin");
        // Each call adds one poll; polling continues only through the listeners in onCreate or the
        // RESTARTLOOP message.
        mQueue.add(waitRequest);
    }

    // 切换不同状态的view
    private void changeViewByStatus(int status) {
        // 去掉最初scrollView
        findViewById(R.id.sv_View).setVisibility(View.GONE);
        // The parameter hides the status field, and this method never updates that field. Status 0
        // shows the waiting view and starts polling, 1 and 2 show the failure and success views
        // filled from mLoopBean, 3 and 4 show a dialog that closes the activity, and any other
        // value is only logged.
        switch (status) {
        case 0:
            // 等待
            // 状态在确定中
            initWaitView();
            waitLoop();
            break;
        case 1:
            // 失败 需要切换oops view
            initErrorView(mLoopBean);
            break;
        case 2:
            // 成功 切换succ view, title隐藏
            initSuccessView(mLoopBean);
            break;
        case 3:
        case 4:
            // 需要弹出dialog提示
            if (customDialog == null) {
                // Both buttons dismiss the dialog and finish the activity; with
                // setCancelable(false) and no cancel on outside touch, neither back nor a tap
                // outside closes it.
                customDialog = new CustomDialog.Builder(this, "交易失败", "确定")
                        .titleColorRes(R.color.gray_color1)
                        .content("客户已取消交易，请重新扫描支付凭证。")
                        .contentColor(getResources().getColor(R.color.gray_color2))
                        .positiveColor(getResources().getColor(R.color.red_color)).build();
                customDialog.setClickListener(new CustomDialog.ClickListener() {

                    @Override
                    public void onConfirmClick() {
                        customDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancelClick() {
                        customDialog.dismiss();
                        finish();
                    }
                });
                customDialog.setCancelable(false);
                customDialog.setCanceledOnTouchOutside(false);// disable user outer click cancel dialog
            }
            // Shown for every status 3 or 4, reusing the same instance each time.
            customDialog.show();
            break;

        // A status outside 0 to 4 leaves the current view in place.
        default:
            FileUtil.saveLog("出现状态意外的可能");
            break;
        }
    }

    /**
     * 等待状态
     */
    private void initWaitView() {
        // The frame animation starts only on the first inflation; later calls just make the kept
        // view visible again.
        if (waitView == null) {
            waitView = waitLoopStub.inflate();
            ImageView iv_voucherWait = (ImageView) waitView
                    .findViewById(R.id.iv_voucherWait);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_voucherWait
                    .getDrawable();
            animationDrawable.start();
        } else {
            waitView.setVisibility(View.VISIBLE);
        }
        // Only the waiting view stays visible: the other two are hidden if they were ever
        // inflated.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(View.GONE);
        }
    }

    /**
     * 失败状态
     */
    private void initErrorView(WaitLoopDataBean.WaitLoopBean mLoopBean) {
        // A null bean returns before anything is inflated, so the previous view stays as it was.
        if (mLoopBean == null) {
            FileUtil.saveLog("======initErrorView======= bean is null");
            return;
        }
        if (errorView == null) {
            errorView = errorStub.inflate();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(View.GONE);
        }
        TextView tv_carName = (TextView) errorView.findViewById(R.id.tv_carName);
        // Series and model names are joined with no separator between them.
        tv_carName.setText(mLoopBean.getSeries_name() + mLoopBean.getModel_name());
        TextView tv_errorVin = (TextView) errorView.findViewById(R.id.tv_errorVin);
        if (StringUtils.isNotBlank(mLoopBean.getVin())) {
            tv_errorVin.append(mLoopBean.getVin());
        } else {
            tv_errorVin.setVisibility(View.GONE);
        }
        TextView tv_carPrice = (TextView) errorView.findViewById(R.id.tv_carPrice);
        // The price here comes from the poll payload, not from mBean.
        tv_carPrice.setText("提车价：" + Util.formatPrice(mLoopBean.getPrice()) + "元");
        errorView.findViewById(R.id.tv_errorChooseModel).setOnClickListener(this);
    }

    /**
     * 成功状态
     */
    private void initSuccessView(WaitLoopDataBean.WaitLoopBean mLoopBean) {
        if (mLoopBean == null) {
            FileUtil.saveLog("======initSuccessView======= bean is null");
            return;
        }
        if (successView == null) {
            successView = successStub.inflate();
        } else {
            successView.setVisibility(View.VISIBLE);
        }
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // getActionBar can return null when the theme has no action bar, so it is checked before
        // hiding.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        TextView tv_content = (TextView) successView.findViewById(R.id.tv_content);
        // The deposit amount comes from the deal fetched in getData, not from the poll payload.
        tv_content.setText(Util.formatPrice(mBean.getMoney())
                + "元订金将自动转账到您公司的账户");
        successView.findViewById(R.id.tv_showOrder).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both model-change buttons log their own analytics event and then open the same
        // ModifyOrderModelActivity. Confirm opens the price dialog, and show-order only finishes
        // the activity.
        switch (v.getId()) {
        case R.id.tv_errorChooseModel:
            ((GlobalVariable) getApplication()).umengEvent(this, "CHECK_ALTER");
            startModifyModelActivity();
            break;

        case R.id.tv_chooseOtherModel:
            ((GlobalVariable) getApplication()).umengEvent(this, "CHECK_OTHER");
            startModifyModelActivity();
            break;
        case R.id.tv_confirmModel:
            // 确认交易
            ((GlobalVariable) getApplication()).umengEvent(this, "CHECK_CONFIRM");
            // The dialog and its views are built once, but the reset below runs on every click, so
            // each opening starts with an empty field and the default tip.
            if (submitCustomDialog == null) {
                View view = LayoutInflater.from(this).inflate(
                        R.layout.dialog_custom_submit_specialcar, null);
                editText = (EditText) view.findViewById(R.id.et_inputPrice);
                dialogTips = (TextView) view.findViewById(R.id.tv_tips);
                submitCustomDialog = new CustomDialogModifyClick.Builder(this,
                        "确认提车价", "确定").titleColorRes(R.color.gray_color1)
                        .positiveColor(getResources().getColor(R.color.red_color))
                        .negativeText("取消").negativeColorRes(R.color.gray_color2)
                        .build();
                submitCustomDialog.setCustomView(view);
                submitCustomDialog
                        .setClickListener(new CustomDialogModifyClick.ClickListener() {

                            @Override
                            public void onConfirmClick() {
                                // 校验输入的价格是否在特价车标价的50%内
                                String inputPrice = null;
                                // An empty field falls back to the hint, which holds the listed
                                // price, so confirming without typing submits that price.
                                if (StringUtils.isNotBlank(editText.getText().toString())) {
                                    inputPrice = editText.getText().toString();
                                } else {
                                    inputPrice = editText.getHint().toString();
                                }
                                // Input that NumberUtils rejects is only logged; the dialog stays
                                // open with no message for the user.
                                if (NumberUtils.isNumber(inputPrice)) {
                                    long priceInt = NumberUtils.createLong(inputPrice);
                                    long specialCarPrice = (long) mBean.getSpecial_model()
                                            .getPrice();
                                    // The allowed range runs from half to one and a half times the
                                    // listed price, with both bounds cut to long. Example: a price
                                    // of 99999 gives 49999 to 149998, so 50000 passes and 160000
                                    // shows the red tip.
                                    if ((long) (specialCarPrice * 0.5) <= priceInt
                                            && (long) (specialCarPrice * 1.5) >= priceInt) {
                                        submitCustomDialog.dismiss();
                                        submit(priceInt, mBean.getSpecial_model()
                                                .getModel_id());
                                    } else {
                                        // The dialog stays open so the user can correct the value.
                                        dialogTips.setText("不得高于或低于该特价车标价的50%");
                                        dialogTips.setTextColor(getResources().getColor(
                                                R.color.red_color));
                                    }
                                } else {
                                    FileUtil.saveLog("输入的价格非正整数");
                                }
                            }

                            @Override
                            public void onCancelClick() {
                                submitCustomDialog.dismiss();
                            }
                        });
            }
            editText.setText("");
            // The listed price is cut to int for the hint, so 123456.7 becomes "123456".
            editText.setHint("" + (int) mBean.getSpecial_model().getPrice());
            dialogTips.setText("为保证客户利益，请输入真实裸车价");
            dialogTips.setTextColor(getResources().getColor(R.color.gray_color3));
            submitCustomDialog.show();
            break;
        case R.id.tv_showOrder:
            // 查看订单
            ((GlobalVariable) getApplication()).umengEvent(this, "CHECK_FINISH");
            // Finishing the activity triggers the cleanup in onPause.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Request code 0 is the code that onActivityResult checks for this result.
     */
    private void startModifyModelActivity() {
        // origin_id modelId
        Intent modifyModelIntent = new Intent(this,
                ModifyOrderModelActivity.class);
        modifyModelIntent.putExtra("origin_id", mBean.getSpecial_model()
                .getModel_id());
        modifyModelIntent.putExtra("voucher", mVoucher);
        startActivityForResult(modifyModelIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data for request code 0 is used; a cancel or an empty result
        // leaves the screen unchanged.
        if (requestCode == 0 && Activity.RESULT_OK == resultCode && data != null) {
            // The returned status is kept in the field, so later polls compare against it; a
            // missing extra counts as 0.
            status = data.getIntExtra("status", 0);
            // Status 3 closes the activity directly here, whereas changeViewByStatus would show
            // the dialog for 3.
            if (status == 3) {
                finish();
            } else {
                changeViewByStatus(status);
            }
        }
    }

    /**
     * Posts the chosen price and model id to the modify-car API behind a progress dialog that
     * blocks touches. The status in the reply goes through changeViewByStatus, so a reply of 0
     * starts polling.
     */
    private void submit(double price, String model_id) {
        progressDialog.setTouchAble(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("voucher", mVoucher);
        // The long price is widened to double, so it is sent with a decimal part: 120000 becomes
        // "120000.0".
        params.put("price", price + "");// 确认成交时的提车价
        params.put("model_id", model_id);// 所选的model_id
        params.put("origin", "1");// 流程进入类型
        GsonRequest<ModifyOrderModelBaseBean> mRequest = new GsonRequest<ModifyOrderModelBaseBean>(
                this,
                1,
                ((GlobalVariable) getApplication()).getSpecialModifyCarAPI(),
                ModifyOrderModelBaseBean.class,
                new Response.Listener<ModifyOrderModelBaseBean>() {

                    @Override
                    public void onResponse(ModifyOrderModelBaseBean bean) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        changeViewByStatus(bean.getData().getStatus());
                    }
                }, new GsonErrorListener(TransactionConfirmationActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // An error only closes the progress dialog; the details stay on screen and
                        // the confirm button can be used again.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, params);
        mRequest.setTag(getClass().getName());
        mQueue.add(mRequest);
    }
}
