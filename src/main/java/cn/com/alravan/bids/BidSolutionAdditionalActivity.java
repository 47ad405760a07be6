/*
 * Lets the user enter an extra-fee amount and a description of added products, then hands both
 * back to the caller. The starting values come from the launching Intent, or from the saved Bundle
 * after a restore. Creation hides the input area and requests a list of suggestion titles of type
 * "additional". Only a successful response reveals the fields, fills them with the held values and
 * shows each title as a tappable chip. Tapping a chip appends it to the products field, whose
 * watcher caps it at 140 characters. Confirm requires fees and products to be both filled or both
 * empty, then returns them with RESULT_OK.
 */
package cn.com.alravan.bids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidSolutionTitlesData;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.FlowLayout;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;

public class BidSolutionAdditionalActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {
    /**
     * Serves as the request tag, so onDestroy cancels only the requests this activity queued.
     */
    public static final String TAG = BidSolutionAdditionalActivity.class.getSimpleName();

    /**
     * Stays GONE until the titles request succeeds. saveData reads its visibility to decide
     * whether the edit fields or the held strings are current.
     */
    private View contentLayout;
    private EditText feesEdit;
    private EditText productsEdit;
    public FlowLayout itemsLayout;

    private static final int MENU_ITEM_CONFIRM = 0;
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    private static final String TAG_VALIDATE_DIALOG = "validate_dialog";

    /**
     * The same keys are used for the incoming Intent, the saved-instance Bundle and the result
     * Intent.
     */
    public static final String KEY_ADDITIONAL_FEES = "additional_fees";
    public static final String KEY_ADDITIONAL_PRODUCTS = "additional_products";

    private Handler handler;

    /**
     * Values waiting to be shown. Either may be null when the key is missing, and assignView then
     * leaves its field untouched.
     */
    private String additionalFees;
    private String additionalProducts;

    private BidSolutionTitlesData additionalData;

    @Override
    protected void onBaseCreate() {
        handler = new HandlerExt(this);
        setContentView(R.layout.bid_solution_additional_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        handler = new HandlerExt(this);
        setContentView(R.layout.bid_solution_additional_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onDestroy() {
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ITEM_CONFIRM, 0, "确定")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item has its own action. Every item, confirm included, is still passed
        // to the superclass.
        switch (item.getItemId()) {
            case MENU_ITEM_CONFIRM:
                onConfirmItemClick();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        Intent intent = getIntent();
        additionalFees = intent.getStringExtra(KEY_ADDITIONAL_FEES);
        additionalProducts = intent.getStringExtra(KEY_ADDITIONAL_PRODUCTS);
    }

    private void restoreData(Bundle savedInstanceState) {
        additionalFees = savedInstanceState.getString(KEY_ADDITIONAL_FEES);
        additionalProducts = savedInstanceState.getString(KEY_ADDITIONAL_PRODUCTS);
    }

    /**
     * Once the fields are shown, this writes the current EditText contents; before that, the
     * values that arrived at start.
     */
    private void saveData(Bundle outState) {
        // The null check covers a save that happens before initView has looked up the views.
        if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
            additionalFees = feesEdit.getText().toString();
            additionalProducts = productsEdit.getText().toString();
        }
        outState.putString(KEY_ADDITIONAL_FEES, additionalFees);
        outState.putString(KEY_ADDITIONAL_PRODUCTS, additionalProducts);
    }

    private void assignData(BidSolutionTitlesData additionalData) {
        this.additionalData = additionalData;
    }

    private void initView() {
        setTitle("加装精品");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        contentLayout = findViewById(R.id.additional_content_layout);
        // Hidden so nothing can be edited before the titles arrive. While hidden, saveData keeps
        // the held strings rather than the empty fields.
        contentLayout.setVisibility(View.GONE);
        feesEdit = (EditText)findViewById(R.id.additional_fees_edit);
        productsEdit = (EditText)findViewById(R.id.additional_products_edit);
        itemsLayout = (FlowLayout)findViewById(R.id.additional_items_layout);
        // The watcher is attached before assignView calls setText, so an over-long incoming value
        // is also trimmed to 140 characters.
        productsEdit.addTextChangedListener(new ProductsTextWatcher());
        executeInit();
    }

    /**
     * Fields are overwritten only by non-empty held values. A null or empty title list hides the
     * chip area. Each chip is inflated without a parent and routed to onClick, which acts only on
     * views whose id is additional_item_text.
     */
    private void assignView(BidSolutionTitlesData additionalData) {
        contentLayout.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(additionalFees)) {
            feesEdit.setText(additionalFees);
        }
        if (StringUtils.isNotEmpty(additionalProducts)) {
            productsEdit.setText(additionalProducts);
        }
        if (additionalData != null && !additionalData.isEmpty()) {
            // Clearing first means a repeated success rebuilds the chips instead of duplicating
            // them.
            itemsLayout.removeAllViews();
            for (String item : additionalData) {
                TextView textView = (TextView)LayoutInflater.from(this).inflate(R.layout.bid_solution_additional_flowlayout_item_layout, null);
                textView.setText(item);
                textView.setOnClickListener(this);
                itemsLayout.addView(textView);
            }
            itemsLayout.setVisibility(View.VISIBLE);
        } else {
            itemsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parser targets BidSolutionTitlesData and the param type=additional selects the list. The
     * result returns through InitRequestHandler to initSuccess or initError, and both dismiss the
     * waiting dialog shown here.
     */
    private void executeInit() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(BidSolutionTitlesData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidSolutionTitlesAPI());
        requestBuilder.addParams("type", "additional");
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        // The cast relies on the parser given in executeInit. The data is iterated as Strings in
        // assignView.
        BidSolutionTitlesData additionalData = (BidSolutionTitlesData)baseBean.getBaseData();
        assignData(additionalData);
        assignView(additionalData);
    }

    /**
     * On failure the content stays hidden and only a toast with the error message appears.
     */
    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Every validation dialog uses OnSingleDialogListenerImpl, whose positive button just
     * dismisses it.
     */
    private void showSingleDialog(String tag, String title, String message, String positive) {
        SharedSingleDialogFragment dialogFragment = SharedSingleDialogFragment.newInstance(title, message, positive);
        dialogFragment.setOnSingleDialogListener(new OnSingleDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    private class OnSingleDialogListenerImpl implements SharedSingleDialogFragment.OnSingleDialogListener {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onSingleDialogPositiveClick(dialogFragment, resultBundle);
        }
    }

    private void onSingleDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
    }

    /**
     * Fails only when products has text and fees is empty. For example, fees "" with products
     * "mats" shows the price prompt and returns false.
     */
    private boolean validateFeesEdit() {
        String fees = feesEdit.getText().toString();
        String products = productsEdit.getText().toString();
        boolean isValidateSuccess = true;
        if (StringUtils.isEmpty(fees) && StringUtils.isNotEmpty(products)) {
            showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请输入需要加装的精品价格。", "确定");
            isValidateSuccess = false;
        }
        return isValidateSuccess;
    }

    /**
     * The mirror check: it fails only when fees has text and products is empty.
     */
    private boolean validateProductsEdit() {
        String fees = feesEdit.getText().toString();
        String products = productsEdit.getText().toString();
        boolean isValidateSuccess = true;
        if (StringUtils.isEmpty(products) && StringUtils.isNotEmpty(fees)) {
            showSingleDialog(TAG_VALIDATE_DIALOG, "提示", "请输入需要加装的精品明细。", "确定");
            isValidateSuccess = false;
        }
        return isValidateSuccess;
    }

    private boolean validate() {
        // The short-circuit means at most one dialog appears. Both fields empty passes, and so do
        // both filled.
        return validateFeesEdit() && validateProductsEdit();
    }

    private void onConfirmItemClick() {
        if (validate()) {
            closeInputMethod();
            // The result is written onto the launching Intent and sent back as the activity's
            // result.
            Intent intent = getIntent();
            intent.putExtra(KEY_ADDITIONAL_FEES, feesEdit.getText().toString());
            intent.putExtra(KEY_ADDITIONAL_PRODUCTS, productsEdit.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Inserts at the end unless the field has focus, in which case it inserts at the cursor. For
     * example, an unfocused field holding "A、" plus chip "B" becomes "A、B、". The insert passes
     * through the 140-character watcher.
     */
    private void onAdditionalItemClick(TextView textView) {
        GlobalVariable.getInstance().umengEvent(this, "BOUTIQUE_TYPE");
        String text = textView.getText().toString();
        Editable editable = productsEdit.getText();
        int position = editable.length();
        if (productsEdit.hasFocus()) {
            position = productsEdit.getSelectionStart();
        }
        editable.insert(position, text + "、");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.additional_item_text:
                onAdditionalItemClick((TextView)v);
                break;
        }
    }

    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {
        @Override
        public void onResponse(BaseBean baseResponse) {
            initSuccess(baseResponse);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            initError(error);
        }
    }

    /**
     * Trims at the end of the latest change rather than the end of the whole text, so an insert in
     * the middle loses its own tail.
     */
    private class ProductsTextWatcher implements TextWatcher {

        private int changeEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records where the inserted text ends, for afterTextChanged, which runs after this on
            // the same edit.
            changeEnd = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 140) {
                // Remove the characters over the limit at the end of the inserted text
                int more = s.length() - 140;
                // With 143 characters and the inserted text ending at 50, more is 3 and positions
                // 47 to 49 are removed. The delete re-enters afterTextChanged, which then sees
                // exactly 140 and does nothing.
                s.delete(changeEnd - more, changeEnd);
                AppExtUtils.showToastShort(BidSolutionAdditionalActivity.this, "精品明细最多140个字");
            }
        }
    }

    /**
     * The activity is held through a weak reference, so queued messages don't keep it alive.
     * MESSAGE_EXECUTE_INIT re-runs executeInit.
     */
    private static class HandlerExt extends Handler {
        private WeakReference<BidSolutionAdditionalActivity> activityWeakReference;

        public HandlerExt(BidSolutionAdditionalActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BidSolutionAdditionalActivity activity = activityWeakReference.get();
            // Once the activity has been collected, the message is dropped.
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                }
            }
        }
    }
}
