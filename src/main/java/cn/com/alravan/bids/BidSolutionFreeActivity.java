/*
 * Lets the user enter a description of free gift products, then hands it back to the caller. The
 * starting text comes from the launching Intent, or from the saved Bundle after a restore.
 * Creation hides the input area and requests a list of suggestion titles of type "free". Only a
 * successful response reveals the field, fills it, and shows each title as a tappable chip.
 * Tapping a chip appends it to the field, whose watcher caps it at 140 characters. Confirm returns
 * the text with RESULT_OK without any validation.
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

public class BidSolutionFreeActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {
    /**
     * Used as the request tag, so onDestroy cancels only this activity's requests.
     */
    public static final String TAG = BidSolutionFreeActivity.class.getSimpleName();

    /**
     * Hidden until the titles request succeeds. Its visibility tells saveData whether productsEdit
     * or freeProducts holds the current text.
     */
    private View contentLayout;
    private EditText productsEdit;
    public FlowLayout itemsLayout;

    private static final int MENU_ITEM_CONFIRM = 0;
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    /**
     * One key serves the incoming Intent, the saved Bundle and the result Intent.
     */
    public static final String KEY_FREE_PRODUCTS = "free_products";

    private Handler handler;

    /**
     * Text waiting to be shown. It is null when the key is absent, and assignView then leaves the
     * field unchanged.
     */
    private String freeProducts;

    private BidSolutionTitlesData freeData;

    @Override
    protected void onBaseCreate() {
        handler = new HandlerExt(this);
        setContentView(R.layout.bid_solution_free_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        handler = new HandlerExt(this);
        setContentView(R.layout.bid_solution_free_layout);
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
        // The confirm item runs onConfirmItemClick. Every item, confirm included, still goes to
        // the superclass.
        switch (item.getItemId()) {
            case MENU_ITEM_CONFIRM:
                onConfirmItemClick();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        Intent intent = getIntent();
        freeProducts = intent.getStringExtra(KEY_FREE_PRODUCTS);
    }

    private void restoreData(Bundle savedInstanceState) {
        freeProducts = savedInstanceState.getString(KEY_FREE_PRODUCTS);
    }

    /**
     * Once the content is shown the text currently in productsEdit is saved, otherwise the value
     * received at start.
     */
    private void saveData(Bundle outState) {
        outState.putString(KEY_FREE_PRODUCTS, contentLayout.getVisibility() == View.VISIBLE ? productsEdit.getText().toString() : freeProducts);
    }

    private void assignData(BidSolutionTitlesData freeData) {
        this.freeData = freeData;
    }

    private void initView() {
        setTitle("赠品");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        contentLayout = findViewById(R.id.free_content_layout);
        // Hidden until the titles arrive. While hidden, saveData stores freeProducts rather than
        // the empty field.
        contentLayout.setVisibility(View.GONE);
        productsEdit = (EditText)findViewById(R.id.free_products_edit);
        itemsLayout = (FlowLayout)findViewById(R.id.free_items_layout);
        // The watcher is attached before assignView sets the text, so incoming text over 140
        // characters is trimmed too.
        productsEdit.addTextChangedListener(new ProductsTextWatcher());
        executeInit();
    }

    /**
     * The field is overwritten only by non-empty held text. A null or empty list hides the chip
     * area. Chips reuse the additional item layout, and onClick handles only the
     * additional_item_text id.
     */
    private void assignView(BidSolutionTitlesData freeData) {
        contentLayout.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(freeProducts)) {
            productsEdit.setText(freeProducts);
        }
        if (freeData != null && !freeData.isEmpty()) {
            // Clearing first keeps a repeated success from duplicating chips.
            itemsLayout.removeAllViews();
            for (String item : freeData) {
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
     * Same flow as the additional screen, but with type=free. InitRequestHandler routes the result
     * to initSuccess or initError, which both dismiss the waiting dialog.
     */
    private void executeInit() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(BidSolutionTitlesData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getBidSolutionTitlesAPI());
        requestBuilder.addParams("type", "free");
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void initSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        // The cast relies on the BidSolutionTitlesData parser set in executeInit.
        BidSolutionTitlesData freeData = (BidSolutionTitlesData)baseBean.getBaseData();
        assignData(freeData);
        assignView(freeData);
    }

    /**
     * On failure the content stays hidden and only a toast shows the error message.
     */
    private void initError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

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
     * No validation here. Any text, including an empty string, is put on the launching Intent and
     * returned with RESULT_OK.
     */
    private void onConfirmItemClick() {
        closeInputMethod();
        Intent intent = getIntent();
        intent.putExtra(KEY_FREE_PRODUCTS, productsEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Inserts at the cursor if the field has focus, otherwise at the end. For example, "X、" plus
     * chip "Y" with no focus gives "X、Y、". The insert passes through the length watcher.
     */
    private void onFreeItemClick(TextView textView) {
        GlobalVariable.getInstance().umengEvent(this, "GIFT_TYPE");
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
                onFreeItemClick((TextView)v);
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
     * Trims at the end of the latest change, so an insert in the middle loses its own tail rather
     * than the text's end.
     */
    private class ProductsTextWatcher implements TextWatcher {

        private int changeEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the end offset of the changed span for afterTextChanged, which follows on the
            // same edit.
            changeEnd = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 140) {
                // Remove the characters over the limit at the end of the inserted text
                int more = s.length() - 140;
                // With 141 characters and the inserted text ending at 10, more is 1 and position 9
                // is removed. The delete re-enters this method, which then sees 140 and stops.
                s.delete(changeEnd - more, changeEnd);
                AppExtUtils.showToastShort(BidSolutionFreeActivity.this, "赠品明细最多140个字");
            }
        }
    }

    /**
     * The activity is held weakly, so queued messages don't keep it alive. MESSAGE_EXECUTE_INIT
     * re-runs executeInit.
     */
    private static class HandlerExt extends Handler {
        private WeakReference<BidSolutionFreeActivity> activityWeakReference;

        public HandlerExt(BidSolutionFreeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BidSolutionFreeActivity activity = activityWeakReference.get();
            // Once the activity has been collected, the message is ignored.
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
