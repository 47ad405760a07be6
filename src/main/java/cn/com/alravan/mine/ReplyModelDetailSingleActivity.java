/*
 * Lets the user set a quote for a single car model. It loads that model's reply detail from the
 * server by model id, fills the form with it, and offers three actions: pick an expiry date from a
 * list, insert text from a template screen, and submit. Loading runs onBaseCreate, then initData
 * or restoreData, then initView, executeInit, initSuccess, and finally assignData and assignView.
 * Submitting runs onClick, onSubmitClick, validate (which builds submitParam), executeSubmit,
 * submitSuccess and a result dialog whose positive button may finish the screen. Every network
 * request carries TAG so onDestroy can cancel them together.
 */
package cn.com.alravan.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.beans.PromotionTemplateListBaseBean;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.ReplyModelDetailData;
import cn.com.alravan.model.ReplyModelSubmitData;
import cn.com.alravan.model.ReplyModelSubmitParam;
import cn.com.alravan.model.SeriesBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.TimeExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.SharedDialogAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * One activity is both the click listener for its three tappable views and the owner of all form
 * and request state; the inner classes only forward callbacks to its private methods.
 */
public class ReplyModelDetailSingleActivity extends
        BaseSubPageFragmentActivity implements View.OnClickListener {

    /**
     * Serves as the request tag passed to addRequest and to cancelAllRequests, so every request
     * made here is cancelled as a group.
     */
    public static final String TAG = ReplyModelDetailSingleActivity.class.getSimpleName();

    /**
     * The same key names the launch-intent extra and the saved-state entry for the model id.
     */
    public static final String KEY_MODEL_ID = "model_id";
    public static final String KEY_SHOW_TIP = "show_tip";
    /**
     * Read from the "from_clue" extra; together with show_tip it decides whether a successful save
     * returns RESULT_OK.
     */
    private boolean from_clue_flg = false;

    /**
     * Only the success tag triggers any action in onSingleDialogPositiveClick; the validate and
     * failure dialogs are only dismissed.
     */
    private static final String DIALOG_TAG_SUCCESS = "success";
    private static final String DIALOG_TAG_VALIDATE = "validate";
    private static final String DIALOG_TAG_FAILURE = "failure";

    private static final int REQUEST_CODE_TEMPLATE_LIST = 0x0;

    /**
     * Stays null until the init response arrives. Its valid flag controls the submit label,
     * whether an expiry date is required, and whether "type" is sent.
     */
    private ReplyModelDetailData modelDetailData;
    /**
     * Rebuilt by each successful validate call and read by executeSubmit right after, so it always
     * matches the form at submit time.
     */
    private ReplyModelSubmitParam submitParam;

    private String modelId;

    private boolean show_tip = false;
    private View contentLayout;
    private TextView tip_content_tv;
    private TextView submitText, seriesText, modelText, priceText, expiryText;
    private EditText replyPriceEdit, contentEdit;
    private TextView countText;
    private CheckBox carCheck, loanCheck, insuranceCheck, decoCheck,
            replaceCheck;
    private View expiryLayout, templateLayout;

    /**
     * Holds the choices for the expiry dialog. It is empty, not null, when the server sends no
     * date list.
     */
    private String[] dateStrArray;
    /**
     * Created lazily and reused, so its adapter keeps whatever dateStrArray held when the dialog
     * was first shown.
     */
    private AlertDialog expiryDialog;

    @Override
    protected void onBaseCreate() {
        setContentView(R.layout.mine_reply_model_detail_single_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_reply_model_detail_single_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests first, so their callbacks do not touch views of a destroyed
        // activity.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_TEMPLATE_LIST:
                backFromTemplateListActivity(resultCode, intent);
                break;
            default:
                break;
        }
    }

    /**
     * A missing extra leaves modelId null, and null is then sent as the "model_id" parameter.
     */
    private void initData() {
        Intent intent = getIntent();

        modelId = intent.getStringExtra(KEY_MODEL_ID);
        from_clue_flg = intent.getBooleanExtra("from_clue", false);
        show_tip = intent.getBooleanExtra(KEY_SHOW_TIP, false);
    }

    private void restoreData(Bundle savedInstanceState) {
        modelId = savedInstanceState.getString(KEY_MODEL_ID);
        from_clue_flg = getIntent().getBooleanExtra("from_clue", false);
        show_tip = getIntent().getBooleanExtra(KEY_SHOW_TIP, false);
    }

    private void saveData(Bundle outState) {
        outState.putString(KEY_MODEL_ID, modelId);
    }

    /**
     * Keeps the detail and converts its date list into an array for the dialog adapter; a null
     * list becomes an empty array, so the dialog has no items.
     */
    private void assignData(ReplyModelDetailData modelDetailData) {
        this.modelDetailData = modelDetailData;

        List<String> dateList = modelDetailData.getDateList();
        if (dateList == null) {
            dateList = new ArrayList<String>();
        }
        dateStrArray = new String[dateList.size()];
        dateList.toArray(dateStrArray);
    }

    private void initView() {
        // 初始化标题栏
        setTitle("设置报价");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        contentLayout = findViewById(R.id.reply_modeldetail_content_layout);
        // Kept hidden until assignView finishes, so an empty form is never visible while the
        // request is loading.
        contentLayout.setVisibility(View.GONE);

        tip_content_tv = (TextView) findViewById(R.id.tip_content_tv);

        // 获取视图
        submitText = (TextView) findViewById(R.id.reply_modeldetail_submit_text);
        seriesText = (TextView) findViewById(R.id.reply_modeldetail_series_text);
        modelText = (TextView) findViewById(R.id.reply_modeldetail_model_text);
        priceText = (TextView) findViewById(R.id.reply_modeldetail_price_text);
        replyPriceEdit = (EditText) findViewById(R.id.reply_modeldetail_replyprice_edit);
        expiryLayout = findViewById(R.id.reply_modeldetail_expiry_layout);
        expiryText = (TextView) findViewById(R.id.reply_modeldetail_expiry_text);
        contentEdit = (EditText) findViewById(R.id.reply_modeldetail_content_edit);
        templateLayout = findViewById(R.id.reply_modeldetail_template_layout);
        countText = (TextView) findViewById(R.id.reply_modeldetail_count_text);
        carCheck = (CheckBox) findViewById(R.id.reply_modeldetail_car_check);
        loanCheck = (CheckBox) findViewById(R.id.reply_modeldetail_loan_check);
        insuranceCheck = (CheckBox) findViewById(R.id.reply_modeldetail_insurance_check);
        decoCheck = (CheckBox) findViewById(R.id.reply_modeldetail_deco_check);
        replaceCheck = (CheckBox) findViewById(R.id.reply_modeldetail_replace_check);

        // 设置监听
        submitText.setOnClickListener(this);
        expiryLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        contentEdit.addTextChangedListener(new ContentTextWatcher());

        // Runs last because the response handlers write into the views looked up above.
        executeInit();
    }

    /**
     * Fills the form from the server detail. Any field the server leaves empty keeps whatever the
     * layout set.
     */
    private void assignView(ReplyModelDetailData modelDetailData) {
        SeriesBean seriesBean = modelDetailData.getSeriesBean();
        ModelBean modelBean = modelDetailData.getModelBean();

        // A valid detail shows the plain save label. Otherwise the button offers to extend
        // auto-reply up to the limit date, formatted with the pattern " M 月 d 日".
        if (modelDetailData.isValid()) {
            submitText.setText("保存");
        } else {
            String limitDateStr = TimeExtUtils.getDateTimeStr(
                    TimeExtUtils.getDate(modelDetailData.getLimitDate()),
                    " M 月 d 日");
            submitText.setText("自动回复时间延长至" + limitDateStr);
        }

        if (StringUtils.isNotEmpty(seriesBean.getName())) {
            seriesText.setText(seriesBean.getName());
        }

        if (StringUtils.isNotEmpty(modelBean.getFullName())) {
            modelText.setText(modelBean.getFullName());
        }

        if (StringUtils.isNotEmpty(modelBean.getPrice())) {
            priceText.setText("指导价："
                    + modelBean.getPrice() + "万");
        }

        if (StringUtils.isNotEmpty(modelDetailData.getPrice())) {
            replyPriceEdit.setText(modelDetailData.getPrice());
        }

        // Server expiry text is shown gray_color1 when valid and gray_color6 when not. Without it,
        // the last date-list entry is pre-filled; for the list [a, b, c] that is c.
        if (StringUtils.isNotEmpty(modelDetailData.getExpiryText())) {
            expiryText.setText(modelDetailData.getExpiryText());

            if (modelDetailData.isValid()) {
                expiryText.setTextColor(getResources().getColor(
                        R.color.gray_color1));
            } else {
                expiryText.setTextColor(getResources().getColor(
                        R.color.gray_color6));
            }
        } else {
            List<String> dateList = modelDetailData.getDateList();
            if (dateList != null && !dateList.isEmpty()) {
                expiryText.setText(dateList.get(dateList.size() - 1));
                expiryText.setTextColor(getResources().getColor(
                        R.color.gray_color1));
            }
        }

        if (StringUtils.isNotEmpty(modelDetailData.getContent())) {
            contentEdit.setText(modelDetailData.getContent());
            // Sets the counter to match the loaded content; 25 characters give "25/140".
            countText.setText(modelDetailData.getContent().length() + "/140");
        }

        carCheck.setChecked(modelDetailData.isCar());
        loanCheck.setChecked(modelDetailData.isLoan());
        insuranceCheck.setChecked(modelDetailData.isInsurance());
        decoCheck.setChecked(modelDetailData.isDeco());
        replaceCheck.setChecked(modelDetailData.isReplace());

        // This reads the launch intent, the same source that show_tip is set from in initData
        // and restoreData.
        if (getIntent().getBooleanExtra(KEY_SHOW_TIP, false)) {
            tip_content_tv.setVisibility(View.VISIBLE);
        } else {
            tip_content_tv.setVisibility(View.GONE);
        }

        // Reveals the form only after every field above has been filled.
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The touch and cancel options are applied on every show, and a dialog that is already showing
     * is left unchanged.
     */
    private void showExpiryDialog(boolean touchable, boolean cancelable) {
        if (expiryDialog == null) {
            SharedDialogAdapter adapter = new SharedDialogAdapter(this,
                    dateStrArray);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(adapter, new ExpiryDialogClickListener());
            expiryDialog = builder.create();
        }

        if (!expiryDialog.isShowing()) {
            expiryDialog.setCanceledOnTouchOutside(touchable);
            expiryDialog.setCancelable(cancelable);
            expiryDialog.show();
        }
    }

    private void showSingleDialog(String tag, String title, String message,
                                  String positive) {
        SharedSingleDialogFragment dialogFragment = SharedSingleDialogFragment
                .newInstance(title, message, positive);
        dialogFragment
                .setOnSingleDialogListener(new OnSingleDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Dismisses whichever dialog was tapped. On success it logs QUOTE_SUCCESS and finishes;
     * RESULT_OK is set only when the screen was opened neither from a clue nor with the tip flag.
     */
    private void onSingleDialogPositiveClick(
            BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();

        String tag = resultBundle.getString("tag");
        if (DIALOG_TAG_SUCCESS.equals(tag)) {
            GlobalVariable.getInstance().umengEvent(this,
                    "QUOTE_SUCCESS");
            if (from_clue_flg || show_tip) {
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private class OnSingleDialogListenerImpl implements
            SharedSingleDialogFragment.OnSingleDialogListener {

        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment,
                                    Bundle resultBundle) {
            onSingleDialogPositiveClick(dialogFragment, resultBundle);
        }

    }

    /**
     * Indices outside dateStrArray are ignored. Choosing a date sets valid to true, which restores
     * the save label, makes an expiry date required again and stops "type" from being sent.
     */
    private class ExpiryDialogClickListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0 && which < dateStrArray.length) {
                modelDetailData.setValid(true);
                expiryText.setText(dateStrArray[which]);
                expiryText.setTextColor(getResources().getColor(
                        R.color.gray_color1));
                submitText.setText("保存");
            }
        }

    }

    /**
     * Opens the template list for a result, passing action 0; the reply is handled by
     * backFromTemplateListActivity.
     */
    private void startTemplateListActivity() {
        Intent intent = new Intent(this, PromotionTemplateListActivity.class);
        intent.putExtra("action", 0);
        startActivityForResult(intent, REQUEST_CODE_TEMPLATE_LIST);
    }

    /**
     * Only RESULT_OK is handled: the template's content replaces the text and the cursor moves to
     * its end. Any other result leaves the content unchanged.
     */
    private void backFromTemplateListActivity(int resultCode, Intent intent) {
        switch (resultCode) {
            case RESULT_OK:
                PromotionTemplateListBaseBean.PromotionTemplateBean templateBean = (PromotionTemplateListBaseBean.PromotionTemplateBean) intent
                        .getSerializableExtra("result");
                contentEdit.setText(templateBean.getContent());
                contentEdit.setSelection(contentEdit.getText().toString()
                        .length());
                break;
        }
    }

    /**
     * Recomputes the counter after each edit, template inserts included. It does not enforce the
     * 140-character cap; validateContentEdit does.
     */
    private class ContentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            countText.setText(contentEdit.getText().length() + "/140");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * An empty price and a price that cannot be parsed bring up the same prompt. For example,
     * "12.5" passes and "12万" fails. The parsed value is discarded; the raw text is what gets
     * sent.
     */
    private boolean validatePriceEdit() {
        boolean result = false;
        String price = replyPriceEdit.getText().toString();
        if (StringUtils.isEmpty(price)) {
            showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入您的报价", "确定");
        } else {
            try {
                Float.parseFloat(price);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入您的报价", "确定");
            }
        }
        return result;
    }

    /**
     * A date is required only when the detail is valid. In the extension case an empty expiry
     * passes.
     */
    private boolean validateExpiryText() {
        if (modelDetailData.isValid()) {
            String expiry = expiryText.getText().toString();
            if (StringUtils.isEmpty(expiry)) {
                showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请选择报价有效期", "确定");
                return false;
            }
        }
        return true;
    }

    /**
     * Counts characters between 10 and 140 inclusive: 9 characters fail and 140 pass.
     */
    private boolean validateContentEdit() {
        boolean result = false;
        String content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "请输入其他优惠或报价说明", "确定");
        } else if ((content.length() < 10) || (content.length() > 140)) {
            showSingleDialog(DIALOG_TAG_VALIDATE, "提示", "其他优惠只能为 10-140 字", "确定");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The && chain stops at the first failing check, so at most one prompt dialog appears.
     * Checkbox states become 1 or 0 through BooleanUtils.toInteger, and the single ModelParam
     * pairs modelId with the price text.
     */
    private boolean validate() {
        boolean result = false;
        if (validatePriceEdit() && validateExpiryText()
                && validateContentEdit()) {
            submitParam = new ReplyModelSubmitParam();

            submitParam.setContent(contentEdit.getText().toString());
            submitParam.setExpiryDate(expiryText.getText().toString());
            submitParam.setIsCar(BooleanUtils.toInteger(carCheck.isChecked()));
            submitParam.setIsDeco(BooleanUtils.toInteger(decoCheck.isChecked()));
            submitParam.setIsInsurance(BooleanUtils.toInteger(insuranceCheck
                    .isChecked()));
            submitParam.setIsLoan(BooleanUtils.toInteger(loanCheck.isChecked()));
            submitParam.setIsReplace(BooleanUtils.toInteger(replaceCheck
                    .isChecked()));

            List<ReplyModelSubmitParam.ModelParam> modelParams = new ArrayList<ReplyModelSubmitParam.ModelParam>();
            ReplyModelSubmitParam.ModelParam modelParam = new ReplyModelSubmitParam.ModelParam();
            modelParam.setModelId(modelId);
            modelParam.setPrice(replyPriceEdit.getText().toString());
            modelParams.add(modelParam);
            submitParam.setModelParams(modelParams);

            result = true;
        }
        return result;
    }

    /**
     * Shows the waiting dialog; both initSuccess and initError dismiss it.
     */
    private void executeInit() {
        showRequestWaitingDialog();

        BaseGsonParser gsonParser = new BaseGsonParser(
                ReplyModelDetailData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance()
                .getReplyModelDetailAPI());
        requestBuilder.addParams("model_id", modelId);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(
                new InitRequestHandler()));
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
     * The cast relies on the parser having been built with ReplyModelDetailData.class in
     * executeInit.
     */
    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();

        ReplyModelDetailData modelDetailData = (ReplyModelDetailData) baseBean
                .getBaseData();
        assignData(modelDetailData);
        assignView(modelDetailData);
    }

    /**
     * On failure only a toast appears; the form stays hidden and there is no automatic retry.
     */
    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();

        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Needs submitParam from the validate call just before it and a loaded modelDetailData. Flags
     * are sent as the strings "1" or "0", and "params" carries the model list as JSON.
     */
    private void executeSubmit() {
        showRequestWaitingDialog();

        BaseGsonParser gsonParser = new BaseGsonParser(
                ReplyModelSubmitData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance()
                .getReplyModelSubmitAPI());
        requestBuilder.addParams("content",
                submitParam.getContent());
        requestBuilder.addParams("expired_at",
                submitParam.getExpiryDate());
        requestBuilder.addParams("car",
                String.valueOf(submitParam.getIsCar()));
        requestBuilder.addParams("loan",
                String.valueOf(submitParam.getIsLoan()));
        requestBuilder.addParams("insurance",
                String.valueOf(submitParam.getIsInsurance()));
        requestBuilder.addParams("deco",
                String.valueOf(submitParam.getIsDeco()));
        requestBuilder.addParams("replace",
                String.valueOf(submitParam.getIsReplace()));
        requestBuilder.addParams("params",
                submitParam.getModelParamJson());

        // "type" is "1" only for the invalid, extension case; after a date is picked it is left
        // out.
        if (!modelDetailData.isValid()) {
            requestBuilder.addParams("type", "1");
        }
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(
                new SubmitRequestHandler()));

        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private class SubmitRequestHandler implements
            RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            submitSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            submitError(error);
        }

    }

    /**
     * A status of 1 opens the failure dialog and any other status opens the success dialog; both
     * show the server's text.
     */
    private void submitSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();

        ReplyModelSubmitData submitdata = (ReplyModelSubmitData) baseBean
                .getBaseData();
        if (submitdata.getStatus() == 1) {
            showSingleDialog(DIALOG_TAG_FAILURE, "操作失败", submitdata.getText(), "确定");
        } else {
            showSingleDialog(DIALOG_TAG_SUCCESS, "操作成功", submitdata.getText(), "确定");
        }
    }

    private void submitError(VolleyError error) {
        dismissRequestWaitingDialog();

        AppExtUtils.showToastShort(this, error.getMessage());
    }

    private void onExpiryClick() {
        showExpiryDialog(true, true);
    }

    private void onTemplateClick() {
        startTemplateListActivity();
    }

    /**
     * QUOTE_LENGTHEN is logged on every tap before validation, and QUOTE_SAVE only once validation
     * passes and the request is sent.
     */
    private void onSubmitClick() {
        GlobalVariable.getInstance().umengEvent(this,
                "QUOTE_LENGTHEN");
        if (validate()) {
            GlobalVariable.getInstance().umengEvent(this,
                    "QUOTE_SAVE");
            executeSubmit();
        }
    }

    /**
     * Dispatches by view id to the three listeners registered in initView; other ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reply_modeldetail_template_layout:
                onTemplateClick();
                break;
            case R.id.reply_modeldetail_expiry_layout:
                onExpiryClick();
                break;
            case R.id.reply_modeldetail_submit_text:
                onSubmitClick();
                break;
        }
    }

}
