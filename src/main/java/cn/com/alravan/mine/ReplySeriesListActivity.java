/*
 * Shows the auto-quote setup list of car brands and series, loads it from the server, and lets the
 * user extend every quote plan's expiry date. Creation reads two flags from the launch intent or
 * saved state, builds the views hidden, then fires the init request. Its response fills the list
 * and header and may pop an expiry prompt. Dialog buttons are routed back by fragment tag to the
 * extension request, a reload or finishing. A successful return from the model list screen
 * schedules a reload through a weakly bound Handler.
 */
package cn.com.alravan.mine;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.askprice.AskAutoReplyDialogFragment;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.base.SharedWebViewActivity;
import cn.com.alravan.dialog.SharedDoubleDialogFragment;
import cn.com.alravan.dialog.SharedSingleDialogFragment;
import cn.com.alravan.model.AskReplyExtensionData;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ReplySeriesListData;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.TimeExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.PinnedSectionListView;

import java.lang.ref.WeakReference;

/**
 * Tapping a series row opens ReplySeriesListActivity's child model list; the extension text and
 * the dialogs feed the extension request, whose success either reloads or closes this screen.
 */
public class ReplySeriesListActivity extends BaseSubPageFragmentActivity implements View.OnClickListener
{
    public static final String TAG = ReplySeriesListActivity.class.getSimpleName();

    /**
     * Intent extra and saved-state key for whether the screen was opened from a clue; it hides the
     * explain menu item and changes the header tip and the post-extension behaviour.
     */
    public static final String KEY_FROM_CLUE_FLG = "from_clue";
    /**
     * Number of pending auto quotes shown in the header tip when from_clue_flg is set; it is only
     * displayed, never recomputed here.
     */
    public static final String KEY_AUTO_REPLY_COUNT = "auto_reply_count";

    private static final int REQUEST_CODE_REPLY_MODEL = 0;

    private static final int MENU_ITEM_EXPLAIN = 0;

    /**
     * Dialog fragment tags double as routing keys: each dialog callback reads its "tag" back from
     * the result bundle and compares it with these.
     */
    private static final String TAG_AUTOREPLY_DIALOG = "autoreply_dialog";
    private static final String TAG_FAILURE_DIALOG = "failure_dialog";
    private static final String TAG_SUCCESS_DIALOG = "success_dialog";
    private static final String TAG_EXTENSION_DIALOG = "extension_dialog";

    /**
     * Handler message that re-runs executeInit; sent after the model list screen returns
     * RESULT_OK.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000;

    private View contentLayout;
    private TextView extensionText;
    private View headerView;
    private PinnedSectionListView listView;

    private ReplySeriesListAdapter adapter;

    private Handler handler;

    /**
     * Stays null until the first init response arrives; onExtensionItemClick dereferences it, so
     * the extension prompt needs a loaded list.
     */
    private ReplySeriesListData seriesListData;

    private boolean from_clue_flg = false;
    private int auto_reply_count = 0;

    @Override
    protected void onBaseCreate()
    {
        // The handler is created before anything else because onDestroy clears it unconditionally
        // and must never see null.
        handler = new HandlerExt(this);
        setContentView(R.layout.mine_reply_series_list_layout);

        // Fresh start: flags come from the launch intent and default to false and 0 when absent.
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState)
    {
        handler = new HandlerExt(this);
        setContentView(R.layout.mine_reply_series_list_layout);

        // Recreated start: flags come from the saved bundle instead of the intent; the list itself
        // is not saved and is fetched again by initView.
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState)
    {
        saveData(outState);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels every in-flight request tagged with TAG, so no init or extension callback
        // touches views after the activity is gone.
        GlobalVariable.getInstance().cancelAllRequests(TAG);

        // Passing null removes all pending messages, including a queued MESSAGE_EXECUTE_INIT.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (!from_clue_flg)
        {
            // The explain item is added only outside the clue flow; from a clue the menu has no
            // items of its own.
            menu.add(0, MENU_ITEM_EXPLAIN, 0, "说明").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_ITEM_EXPLAIN:
                onExplanItemClick();
                break;
            case android.R.id.home:
                // The Up button and Back both broadcast a refresh request before leaving, so the
                // asking-price list refreshes whichever way the user exits.
                sendAskPriceTodayRefreshBroadcast();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        sendAskPriceTodayRefreshBroadcast();

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_REPLY_MODEL:
                backFromReplyModelListActivity(resultCode, intent);
                break;
        }
    }

    private void initData()
    {
        Intent intent = getIntent();
        from_clue_flg = intent.getBooleanExtra(KEY_FROM_CLUE_FLG, false);
        auto_reply_count = intent.getIntExtra(KEY_AUTO_REPLY_COUNT, 0);
    }

    private void restoreData(Bundle savedInstanceState)
    {
        // Missing keys fall back to false and 0, matching the intent defaults in initData.
        from_clue_flg = savedInstanceState.getBoolean(KEY_FROM_CLUE_FLG);
        auto_reply_count = savedInstanceState.getInt(KEY_AUTO_REPLY_COUNT);
    }

    private void saveData(Bundle outState)
    {
        outState.putBoolean(KEY_FROM_CLUE_FLG, from_clue_flg);
        outState.putInt(KEY_AUTO_REPLY_COUNT, auto_reply_count);
    }

    private void assignData(ReplySeriesListData seriesListData)
    {
        this.seriesListData = seriesListData;
    }

    private void initView()
    {
        setTitle("设置自动报价");

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(false);

        contentLayout = findViewById(R.id.reply_serieslist_content_layout);
        contentLayout.setVisibility(View.GONE);

        extensionText = (TextView) findViewById(R.id.reply_serieslist_extension_text);

        // Inflated with no parent and kept hidden until data arrives, so an empty header does not
        // show while the list loads.
        headerView = LayoutInflater.from(this).inflate(R.layout.mine_reply_series_list_header_layout, null);
        headerView.setVisibility(View.GONE);

        // The adapter starts without data; assignView supplies the brand series list later.
        adapter = new ReplySeriesListAdapter(this, null);


        listView = (PinnedSectionListView)findViewById(R.id.reply_serieslist_listview);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new OnItemClickListenerImpl());
        listView.setAdapter(adapter);

        extensionText.setOnClickListener(this);

        // Every entry path ends here, so each creation or recreation issues a fresh init request.
        executeInit();
    }

    private void assignView(ReplySeriesListData seriesListData)
    {
        // Expiry date is parsed from the data and reformatted as month and day; the same string
        // appears in the extension text and the expiry dialog button.
        String expiryDateStr = TimeExtUtils.getDateTimeStr(TimeExtUtils.getDate(seriesListData.getExpiryDate()), " M 月 d 日");

        contentLayout.setVisibility(View.VISIBLE);
        extensionText.setText("自动回复时间延长至"+expiryDateStr);

        TextView tip_content_tv = (TextView) headerView.findViewById(R.id.tip_content_tv);
        // In the clue flow the tip embeds the pending count, e.g. auto_reply_count 3 yields a
        // sentence containing 3; otherwise a fixed explanation is shown.
        if(from_clue_flg){
            tip_content_tv.setText("您有" + auto_reply_count +
                    "个自动报价待设置，完善后将解锁对应车型线索");
        } else {
            tip_content_tv.setText("设置自动报价后，系统会自动回复您收到的询价");
        }


        headerView.setVisibility(View.VISIBLE);

        adapter.setData(seriesListData.getBrandSeriesList());
        adapter.notifyDataSetChanged();

        // When the server marks the plans expired, the auto-reply dialog offers extending all
        // plans; its buttons are handled by onAutoReplyDialogPositiveClick and
        // onAutoReplyDialogNegativeClick.
        if (seriesListData.isExpired())
        {
            String title = "自动报价已过期";
            String message = "部分车型的报价方案已过期，您已错过多个精准客户，马上更新报价，坐等客户上门。";
            String positive = "全部方案延长至"+expiryDateStr;
            String negative = "稍后更新";

            showAutoReplyDialog(TAG_AUTOREPLY_DIALOG, title, message, positive, negative);
        }
    }

    //init request
    private void executeInit()
    {
        // The waiting dialog is dismissed on both the success and the error path.
        showRequestWaitingDialog();

        // The parser is bound to ReplySeriesListData, which is what lets initSuccess cast
        // getBaseData to that type.
        BaseGsonParser parser = new BaseGsonParser(ReplySeriesListData.class);
        RequestBuilder builder = new RequestBuilder(this, parser);
        builder.setUrl(GlobalVariable.getInstance().getReplySeriesListAPI());
        builder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));

        BaseRequest request = builder.build();

        // Tagging with TAG lets onDestroy cancel this request.
        GlobalVariable.getInstance().addRequest(request, TAG);
    }

    //init success
    private void initSuccess(BaseBean baseBean)
    {
        dismissRequestWaitingDialog();

        // The message-count update broadcast goes out on every successful load, including the
        // reloads after an extension or a model-list return.
        sendUpdateMessageCountBroadcast();

        ReplySeriesListData seriesListData = (ReplySeriesListData)baseBean.getBaseData();
        // Data is stored before the view is filled so later clicks on the extension text can read
        // the expiry date.
        assignData(seriesListData);
        assignView(seriesListData);
    }

    //init error
    private void initError(VolleyError error)
    {
        dismissRequestWaitingDialog();
        // Only a short toast with the error message is shown; the content stays hidden if no
        // earlier load succeeded.
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    //extension request
    private void executeExtension()
    {
        showRequestWaitingDialog();

        BaseGsonParser parser = new BaseGsonParser(AskReplyExtensionData.class);
        RequestBuilder builder = new RequestBuilder(this, parser);
        builder.setUrl(GlobalVariable.getInstance().getAskReplyExtensionAPI());
        builder.setRequestListener(new RequestListener<BaseBean>(new ExtensionRequestHandler()));

        BaseRequest request = builder.build();

        GlobalVariable.getInstance().addRequest(request, TAG);
    }

    //extension success
    private void extensionSuccess(BaseBean baseBean)
    {
        dismissRequestWaitingDialog();

        AskReplyExtensionData extensionData = (AskReplyExtensionData)baseBean.getBaseData();

        int status = extensionData.getStatus();
        String text = extensionData.getText();

        // Status 0 and 1 each show a one-button dialog with the server text; any other status
        // shows nothing, though the waiting dialog is already gone.
        switch (status)
        {
            case 0://failure
                showSingleDialog(TAG_FAILURE_DIALOG, "请先设置自动报价", text, "确定");
                break;
            case 1://success
                showSingleDialog(TAG_SUCCESS_DIALOG, "操作成功", text, "确定");
                break;
        }
    }

    //extension error
    private void extensionError(VolleyError error)
    {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    private void showSingleDialog(String tag, String title, String message, String positive)
    {
        SharedSingleDialogFragment fragment = SharedSingleDialogFragment.newInstance(title, message, positive);
        fragment.setOnSingleDialogListener(new OnSingleDialogListenerImpl());
        fragment.show(getSupportFragmentManager(), tag);
    }

    private void onSingleDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();

        String tag = resultBundle.getString("tag");

        // Only the success dialog acts on confirm: the clue flow closes the screen, otherwise the
        // list is reloaded to show the new expiry. The failure dialog just closes.
        if(TAG_SUCCESS_DIALOG.equals(tag)){
            if(from_clue_flg){
                finish();
            } else {
                executeInit();
            }
        }
    }

    private void showDoubleDialog(String tag, String title, String message, String positive, String negative)
    {
        SharedDoubleDialogFragment fragment = SharedDoubleDialogFragment.newInstance(title, message, positive, negative);
        fragment.setOnDoubleDialogListener(new OnDoubleDialogListenerImpl());
        fragment.show(getSupportFragmentManager(), tag);
    }

    private void onDoubleDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();

        String tag = resultBundle.getString("tag");

        // Confirming the extension prompt, which onExtensionItemClick opens, starts the extension
        // request; cancelling only closes it.
        if(TAG_EXTENSION_DIALOG.equals(tag)){
            executeExtension();
        }
    }

    private void onDoubleDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();
    }

    private void showAutoReplyDialog(String tag, String title, String message, String positive, String negative)
    {
        AskAutoReplyDialogFragment fragment = AskAutoReplyDialogFragment.newInstance(title, message, positive, negative);
        fragment.setOnAutoReplyDialogListener(new OnAutoReplyDialogListenerImpl());
        fragment.show(getSupportFragmentManager(), tag);
    }

    private void onAutoReplyDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();

        String tag = resultBundle.getString("tag");

        // Confirming the expiry dialog reports AUTO_EXTEND and runs the same extension request as
        // the extension text.
        if(TAG_AUTOREPLY_DIALOG.equals(tag)){
            GlobalVariable.getInstance().umengEvent(this, "AUTO_EXTEND");
            executeExtension();
        }
    }

    private void onAutoReplyDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
    {
        dialogFragment.dismiss();

        String tag = resultBundle.getString("tag");

        if(TAG_AUTOREPLY_DIALOG.equals(tag)){
            // Declining records AUTO_IGNORE and leaves the expired plans as they are.
            GlobalVariable.getInstance().umengEvent(this, "AUTO_IGNORE");
        }
    }

    private void startSharedWebViewActivity(String title, String url)
    {
        Intent intent = new Intent(this, SharedWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        startActivity(intent);
    }

    private void startReplyModelListActivity(String seriesId)
    {
        Intent intent = new Intent(this, ReplyModelListActivity.class);
        intent.putExtra("series_id", seriesId);
        // The clue flag is passed on so the model list screen knows it is in the same flow.
        intent.putExtra("from_clue", from_clue_flg);
        // The result comes back through onActivityResult under REQUEST_CODE_REPLY_MODEL.
        startActivityForResult(intent, REQUEST_CODE_REPLY_MODEL);
    }

    private void backFromReplyModelListActivity(int resultCode, Intent intent)
    {
        switch (resultCode)
        {
            // Only RESULT_OK triggers a reload; cancelled or other results leave the list as is.
            // The reload is posted as a message, so executeInit runs after onActivityResult has
            // returned.
            case RESULT_OK:
                handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
                break;
        }
    }

    private void sendUpdateMessageCountBroadcast()
    {
        Intent it = new Intent("update_message_count_broadcast");
        // The category value 7 is passed through unchanged to the receiver of this broadcast.
        it.putExtra("update_catg", 7);
        GlobalVariable.getInstance().getLbm().sendBroadcast(it);
    }

    private void sendAskPriceTodayRefreshBroadcast()
    {
        Intent intent = new Intent("AskPriceTodayFragment_broadcast");
        intent.putExtra("isNeedRefreshList", true);

        GlobalVariable.getInstance().getLbm().sendBroadcast(intent);
    }

    private void onExplanItemClick()
    {
        GlobalVariable.getInstance().umengEvent(this, "AUTO_EXPLAIN");
        String title = "自动报价说明";
        String url = "http://api.autoquote.example/reply-demand/explanation";
        startSharedWebViewActivity(title, url);
    }

    /**
     * Requires seriesListData to be set, since the expiry date for the prompt text is read from
     * it.
     */
    private void onExtensionItemClick()
    {
        GlobalVariable.getInstance().umengEvent(this, "AUTO_LENGTHEN");
        String expiryDateStr = TimeExtUtils.getDateTimeStr(TimeExtUtils.getDate(seriesListData.getExpiryDate()), " M 月 d 日");

        String title = "延长报价方案有效期";
        String message = "将所有报价方案，自动回复延长至"+expiryDateStr+"。";
        String positive = "确定";
        String negative = "取消";

        showDoubleDialog(TAG_EXTENSION_DIALOG, title, message, positive, negative);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.reply_serieslist_extension_text:
                onExtensionItemClick();
                break;
        }
    }

    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean>
    {
        @Override
        public void onResponse(BaseBean response)
        {
            initSuccess(response);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            initError(error);
        }
    }

    private class ExtensionRequestHandler implements RequestListener.RequestHandler<BaseBean>
    {
        @Override
        public void onResponse(BaseBean response)
        {
            extensionSuccess(response);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            extensionError(error);
        }
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Header rows report an id of -1 through ListView's header wrapper, so taps on the tip
            // header are ignored.
            if(id<0){
                return;
            }

            GlobalVariable.getInstance().umengEvent(ReplySeriesListActivity.this, "AUTO_LIST");
            // The id, not the position, is used as the adapter index, because position also counts
            // the header row: with one header the first data row has position 1.
            ReplySeriesListAdapter.ListItem listItem = (ReplySeriesListAdapter.ListItem)adapter.getItem((int)id);

            // type 0 is not a series row
            if(listItem.getType() != 0){
                startReplyModelListActivity(listItem.getCode());
            }
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a finished activity
     * alive; if the activity is already collected the message is dropped.
     */
    private static class HandlerExt extends Handler
    {
        private WeakReference<ReplySeriesListActivity> activityWeakReference;

        public HandlerExt(ReplySeriesListActivity activity)
        {
            activityWeakReference = new WeakReference<ReplySeriesListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ReplySeriesListActivity activity = activityWeakReference.get();

            if(activity!=null){
                switch (msg.what){
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                }
            }
        }
    }

    /**
     * The three dialog listener classes only forward button clicks to the activity's handlers,
     * which then route on the dialog tag.
     */
    private class OnAutoReplyDialogListenerImpl implements AskAutoReplyDialogFragment.OnAutoReplyDialogListener
    {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onAutoReplyDialogPositiveClick(dialogFragment, resultBundle);
        }

        @Override
        public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onAutoReplyDialogNegativeClick(dialogFragment, resultBundle);
        }
    }

    private class OnDoubleDialogListenerImpl implements SharedDoubleDialogFragment.OnDoubleDialogListener
    {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onDoubleDialogPositiveClick(dialogFragment, resultBundle);
        }

        @Override
        public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onDoubleDialogNegativeClick(dialogFragment, resultBundle);
        }
    }

    private class OnSingleDialogListenerImpl implements SharedSingleDialogFragment.OnSingleDialogListener
    {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle)
        {
            onSingleDialogPositiveClick(dialogFragment, resultBundle);
        }
    }
}
