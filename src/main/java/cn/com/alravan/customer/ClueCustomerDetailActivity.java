/*
 * Drives the detail screen for one clue customer: it posts buyer_id to the server, turns the
 * returned customer and feed into a list of maps with the customer header at index 0 and feed
 * items from index 1, and binds that list to ClueCustomerDetailAdapter. Status changes (visit
 * date, shop visit, delay, deal, defeat, follow-up remark) go through modifyActionStatus. Its
 * response either inserts a new feed map at index 1 or patches the index saved in the modify_* and
 * delay_* fields before the request. Network callbacks, buttons and the dialog listeners all post
 * to one Handler, whose message codes show or hide progress, redraw the list and open dialogs.
 * Child activities return feed maps that patch the same list, and any successful change makes
 * onDestroy broadcast that the customer list should reload. Sharing, a packet request after
 * sharing and a one-time guide dialog sit beside this flow.
 */
package cn.com.alravan.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.beans.CustomerDetailActionBaseBean;
import cn.com.alravan.beans.CustomerDetailBaseBean;
import cn.com.alravan.beans.CustomerDetailDataBean;
import cn.com.alravan.beans.CustomerDetailRemarkBaseBean;
import cn.com.alravan.beans.Model;
import cn.com.alravan.beans.Series;
import cn.com.alravan.bids.BargainPacketDialogFragment;
import cn.com.alravan.dialog.PacketGuideDialogFragment;
import cn.com.alravan.dialog.SharedShareDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.PacketLoadData;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.ShareMenuActionbarProvider;
import cn.com.alravan.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.alravan.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.alravan.widget.actionbarpulltorefresh.listeners.OnRefreshListener;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Pull-to-refresh on the layout calls back into onRefreshStarted through the OnRefreshListener
 * interface, which reuses the same load path as the first open.
 */
public class ClueCustomerDetailActivity extends BaseSubPageFragmentActivity implements OnRefreshListener {

    /**
     * Serves as the tag for packet requests added to the global request queue, so onDestroy can
     * cancel them with cancelAllRequests(TAG). It is also the fragment tag for the guide dialog.
     */
    public static final String TAG = ClueCustomerDetailActivity.class.getSimpleName();

    /**
     * Request code for the follow-up remark activity. It has the same value as the handler's
     * progress message 1000, but request codes and message codes are read in separate places, so
     * the two never meet.
     */
    public static final int CLUE_CUSTOMER_FOLLOWING_REMARK_REQUEST_CODE = 1000;

    /**
     * Named handler message codes. 8000 to 8002 sit apart from the literal codes used in
     * handleMessage, so each message lands in exactly one case.
     */
    private static final int MESSAGE_EXECUTE_PACKET_LOAD = 8000;

    private static final int MESSAGE_SHOW_GUIDE = 8001;

    private static final int MESSAGE_DISMISS_SHARE = 8002;

    /**
     * Tags passed when showing the packet and share dialogs. The listener callbacks compare the
     * "tag" entry of resultBundle with them before acting.
     */
    private static final String TAG_PACKET_DIALOG = "packet_dialog";

    private static final String TAG_SHARE_DIALOG = "share_dialog";

    /**
     * Single progress dialog shared by every request. Message 1000 shows it; 2000, 2001, 3000,
     * 3001, 5000 and 5001 dismiss it.
     */
    private CustomProgressDialog progressDialog;

    private View follow_view, remark_view, following_remark_view, failed_view;

    private TextView followBtn, phoneBtn;

    private TextView failed_confirm_btn, failed_cancel_btn;

    private TextView remark_tips, del_text;

    private EditText remark_edit, following_remark_edit, failed_edit;

    /**
     * Built once in initDialog and reused for the whole life of the activity. Handler cases and
     * button listeners only show or dismiss them, and onDestroy nulls some of them.
     */
    private AlertDialog follow_dialog, remark_dialog, following_remark_dialog, failed_dialog;

    /**
     * Rebuilt after each successful load whose detailBean asks for a server dialog; dismissed and
     * cleared in onDestroy.
     */
    private CustomDialog floor_dialog = null;

    private AlertDialog clue_reward_dialog = null;

    /**
     * Created afresh on each blocked follow click and set back to null by its own dismiss
     * listener.
     */
    private AlertDialog prohibit_remarks_dialog = null;

    private View order_delay_dialog_view;

    private AlertDialog order_delay_dialog = null;

    private CalendarDialog calendar_dialog;

    /**
     * Set when a share dialog is shown. isShareNeedDismiss records a dismissal requested while
     * paused, which onResume replays through MESSAGE_DISMISS_SHARE.
     */
    private boolean isShareShowing = false;

    private boolean isShareNeedDismiss = false;

    /**
     * Read from the launching intent and sent with every request this screen makes.
     */
    private String buyer_id;

    /**
     * Copied from the loaded customer and dialled by the phone button.
     */
    private String phone;

    /**
     * Null until the first successful load. onResume, onShareItemClick and onDestroy check for
     * null. Message 2000 reads it without a check because it is only sent after a response has set
     * it.
     */
    private CustomerDetailDataBean detailBean;

    /**
     * Replaced by the response's feed list on each load; getAdapterData walks it in order.
     */
    private List<CustomerDetailDataBean.BuyerFeedData> feedsList = new ArrayList<CustomerDetailDataBean.BuyerFeedData>();

    /**
     * Backing list for the adapter. Once loaded, index 0 is the customer header map holding
     * action_status and progress_status, and every later index is one feed map. Positions saved in
     * the modify_* and delay_* fields are indexes into this list, and inserting at 1 shifts every
     * later item down by one.
     */
    private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

    private Handler handler;

    private ClueCustomerDetailAdapter adapter;

    private ListView mListView;

    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * True only while a pull-triggered load is in flight. Messages 2000 and 2001 therefore call
     * setRefreshComplete for refreshes and not for the first load.
     */
    private boolean isRefreshFlag = false;

    private ImageView prizeImage;

    private PacketGuideDialogFragment guideDialogFragment;

    private SharedShareDialogFragment shareDialogFragment;

    /**
     * State for the defeat dialog. is_new_failed picks between recording a new defeat and editing
     * an existing one. Position 0 means there is no existing item, so modifyActionStatus sends no
     * action_id and the response inserts instead of patching.
     */
    private boolean is_new_failed = false;
    private int modify_failed_position = 0;
    private String modify_failed_action_id = "";
    private String modify_failed_old_reason = "";

    /**
     * Same scheme for follow-up remarks. Position 0 means a new remark inserted at index 1; a
     * nonzero position names the adapterData item the response patches.
     */
    private boolean is_new_following_remark = false;
    private int modify_following_remark_position = 0;
    private String modify_following_action_id = "";
    private String modify_following_old_reason = "";
    private long modify_following_date_time = 0L;

    /**
     * Intent flag that opens the follow dialog once after the first successful load. Message 2000
     * clears it, so later refreshes leave the dialog closed.
     */
    private boolean isShowFollowDialog = false;

    /**
     * Set by message 4001 for an existing visit-date item. A nonzero position makes the calendar
     * confirm send that item's action_id and patch it in place.
     */
    private int modify_reserve_date_position = 0;
    private String modify_reserve_date_id = "";

    /**
     * Volley queue owned by this screen for the detail, status and remark requests. onDestroy
     * cancels everything in it and then stops it.
     */
    private RequestQueue mQueue;

    /**
     * Set whenever a change is applied locally; onDestroy turns it into a local broadcast telling
     * the list screen to reload.
     */
    private boolean isNeedRefreshList = false;

    private LocalBroadcastManager lbm;

    /**
     * Target of the delay dialog. Message 7001 sets these for an existing delay item, and the
     * order button resets them so a new item is inserted.
     */
    private int delay_order_position = 0;
    private String delay_order_position_action_id = "";

    /**
     * The base lifecycle hooks are left empty; setup happens in onCreate through init.
     */
    @Override
    protected void onBaseCreate() {

    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {

    }

    /**
     * Inflates the share menu and routes the provider's click to onShareItemClick. It also keeps
     * the provider's prize image view, which message 2000 shows or hides from detailBean's
     * is_pocket flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);

        MenuItem shareItem = menu.findItem(R.id.shareItem);
        // The cast assumes the share item's action provider is a ShareMenuActionbarProvider; any
        // other provider throws ClassCastException here.
        ShareMenuActionbarProvider shareProvider = (ShareMenuActionbarProvider) shareItem.getActionProvider();
        shareProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareItemClick();
            }
        });
        prizeImage = shareProvider.getPrizeIv();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * lbm is fetched before init so it is ready for the broadcast in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clue_customer_detail_view);
        lbm = ((GlobalVariable) getApplication()).getLbm();
        init();
    }

    /**
     * Order matters here. The handler is created before the adapter receives it and before any
     * request is queued. Dialogs are built after the handler they post to, and the first load
     * starts last, behind a progress dialog.
     */
    private void init(){

        setTitle("客户详情");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // buyer_id keys every request on this screen; isShowFollowDialog defaults to false when
        // the extra is absent.
        buyer_id = getIntent().getStringExtra("buyer_id");

        isShowFollowDialog = getIntent().getBooleanExtra("isShowFollowDialog", false);

        progressDialog = new CustomProgressDialog(ClueCustomerDetailActivity.this);

        // A queue made here belongs to this activity alone, which lets onDestroy cancel and stop
        // it without touching other screens.
        mQueue = Volley.newRequestQueue(ClueCustomerDetailActivity.this);

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.customerDetailPullToRefreshLayout);

        // 下拉刷新
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        mListView = (ListView) findViewById(R.id.customer_detail_list);

        followBtn = (TextView) findViewById(R.id.customer_follow_btn);
        // Both action buttons stay hidden until message 2000 shows them, so they cannot be pressed
        // before adapterData holds the header map their handlers read.
        followBtn.setVisibility(View.GONE);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A progress_status above 3 locks the status. With the mapping in getAdapterData,
                // action_status 4 gives progress 4 and the first notice, and action_status 5 gives
                // progress 5 and the second. Action_status 7 gives progress 3 and still opens the
                // follow dialog. The size check keeps get(0) away from an empty list.
                if(adapterData != null && adapterData.size()>0 && 3<(Integer)adapterData.get(0).get("progress_status")){
                    // A new blocking dialog is built on every such click; its dismiss listener
                    // drops the reference once it closes.
                    prohibit_remarks_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
                    View prohibit_remarks_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.clue_customer_prohibit_remarks_dialog, null);
                    TextView tv_content = (TextView)prohibit_remarks_view.findViewById(R.id.tv_content);
                    if(4==(Integer)adapterData.get(0).get("progress_status")){
                        tv_content.setText("该线索客户已提车，不可修改状态！");
                    }else{
                        tv_content.setText("您已确认该线索战败，不可修改状态！");
                    }
                    View tv_confirm = prohibit_remarks_view.findViewById(R.id.tv_confirm);
                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prohibit_remarks_dialog.dismiss();
                        }
                    });
                    prohibit_remarks_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            prohibit_remarks_dialog = null;
                        }
                    });
                    prohibit_remarks_dialog.setView(prohibit_remarks_view);
                    prohibit_remarks_dialog.show();
                }else{
                    // Otherwise the shared follow dialog opens, unless it is already up, and the
                    // follow event is recorded through GlobalVariable.
                    if(follow_dialog != null && !follow_dialog.isShowing()){
                        follow_dialog.show();
                        ((GlobalVariable)getApplication()).umengEvent(ClueCustomerDetailActivity.this, "CUSTOMER_FOLLOW");
                    }
                }

            }
        });

        phoneBtn = (TextView) findViewById(R.id.customer_phone_btn);
        phoneBtn.setVisibility(View.GONE);
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three seconds after the call starts, message 4002 reopens the follow dialog when
                // the status still allows changes. handler is assigned later in init, but this
                // code only runs on a click, after init has finished.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handler.sendEmptyMessage(4002);
                    }
                }, 3000);

                // These parameters go to callFun along with the phone number. customer_source is
                // the same "2" that the detail and status requests send.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", buyer_id);
                params.put("term","3");
                params.put("customer_source","2");
                ((GlobalVariable)getApplication()).callFun(ClueCustomerDetailActivity.this, phone, params);
                ((GlobalVariable)getApplication()).umengEvent(ClueCustomerDetailActivity.this, "CUSTOMER_CALL");
            }
        });

        // Single dispatcher for the screen. It is created on the main thread, so every case runs
        // there in the order messages arrive. That lets network callbacks and buttons share the
        // fields above without locking.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Progress for user-started requests is shown with setTouchAble(false), unlike
                    // the first load in init, which passes true.
                    case 1000: // 显示进度条
                        if(progressDialog != null && !progressDialog.isShowing()){
                            progressDialog.setTouchAble(false);
                            progressDialog.show();
                        }
                        break;
                    // Load succeeded. The steps run in this order: end any pull refresh, hide
                    // progress, set the prize icon, rebuild adapterData from detailBean and rebind
                    // the adapter, reveal the buttons, then show the optional server dialog, the
                    // one-time follow dialog and the guide.
                    case 2000:
                        if(isRefreshFlag){
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }

                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        // An is_pocket value of 1 shows the prize icon; any other value hides it.
                        if(1==detailBean.getIs_pocket()){
                            prizeImage.setVisibility(View.VISIBLE);
                        }else{
                            prizeImage.setVisibility(View.GONE);
                        }

                        // The list is rebuilt from server state, so every local patch made since
                        // the last load is replaced. setAdapter rebinds the list rather than only
                        // notifying it.
                        adapterData = getAdapterData();
                        adapter.setData(adapterData);
                        mListView.setAdapter(adapter);
                        followBtn.setVisibility(View.VISIBLE);
                        phoneBtn.setVisibility(View.VISIBLE);

                        // Server-driven notice: when detailBean asks for a dialog, its message is
                        // shown in a CustomDialog whose confirm and cancel buttons both just
                        // dismiss it.
                        if(detailBean.isDialog_show()){
                            CustomDialog.Builder builder = new CustomDialog.Builder(ClueCustomerDetailActivity.this, "提示", "确定");
                            builder.content(detailBean.getDialog_msg());
                            builder.positiveColor(getResources().getColor(R.color.red_color));
                            floor_dialog = builder.build();
                            floor_dialog.setClickListener(new CustomDialog.ClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    floor_dialog.dismiss();
                                }
                                @Override
                                public void onCancelClick() {
                                    floor_dialog.dismiss();
                                }
                            });
                            // Any Throwable from show() is written to the log file through
                            // FileUtil instead of ending the activity.
                            try{
                                if ( floor_dialog != null && !floor_dialog.isShowing()){
                                    floor_dialog.show();
                                }
                            }catch(Throwable tr){
                                FileUtil.saveLog(tr.getMessage());
                            }
                        }

                        if(isShowFollowDialog){
                            try{
                                if ( follow_dialog != null && !follow_dialog.isShowing()){
                                    follow_dialog.show();
                                }
                            }catch(Throwable tr){
                                FileUtil.saveLog(tr.getMessage());
                            }

                            // Cleared after the first attempt so a pull refresh does not reopen
                            // the dialog.
                            isShowFollowDialog = false;
                        }

                        // The guide is considered after every successful load; showGuideDialog
                        // decides whether it actually appears.
                        handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);

                        break;
                    // Load failed. Only the refresh indicator and progress are cleared;
                    // adapterData, the adapter and the button visibility stay as they were.
                    case 2001:
                        if(isRefreshFlag){
                            mPullToRefreshLayout.setRefreshComplete();
                            isRefreshFlag = false;
                        }

                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        break;
                    // The response listener has already applied the status or remark change to
                    // adapterData. This case redraws the list and marks the list screen for
                    // reload.
                    case 3000: // 修改成功
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                        isNeedRefreshList = true;
                        break;
                    // A change failed. Progress goes away, and the visit-date and defeat edit
                    // state is reset so the next attempt starts as a new action.
                    case 3001: // 修改失败
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        modify_reserve_date_position = 0;
                        modify_reserve_date_id = "";
                        modify_failed_position = 0;
                        modify_failed_action_id = "";
                        modify_failed_old_reason = "";
                        break;
                    // The remark dialog opens pre-filled with the header's current remark, if
                    // there is one. The cursor is placed at the trimmed length, which is the end
                    // unless the remark ends in whitespace.
                    case 4000: // 备注对话框
                        if(remark_dialog != null && !remark_dialog.isShowing()){
                            if(StringUtils.isNotEmpty((String) adapterData.get(0).get("user_remark"))){
                                remark_edit.setText((String) adapterData.get(0).get("user_remark"));
                                remark_edit.setSelection(remark_edit.getText().toString().trim().length());
                            }
                            remark_dialog.show();
                        }
                        break;
                    // Editing a visit date: msg.arg1 is the item's adapterData position and
                    // msg.obj is its feed map. Storing both makes the calendar confirm send the
                    // item's action_id and patch that position. feed_date was scaled by 1000 in
                    // getAdapterData. The cast unboxes a Long and throws if the key is missing.
                    case 4001: // 约定带看时间对话框
                        if(calendar_dialog != null && !calendar_dialog.isShowing()){
                            modify_reserve_date_position = msg.arg1;
                            HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
                            modify_reserve_date_id = (String) item.get("feed_action_id");
                            calendar_dialog.show();
                            calendar_dialog.setSelectedDate((long)item.get("feed_date"));
                        }
                        break;
                    // Sent three seconds after a call. It reopens the follow dialog only while
                    // progress_status is below 4, the same set of values the follow button lets
                    // through.
                    case 4002:
                        if(adapterData != null && adapterData.size()>0 && 4>(Integer)adapterData.get(0).get("progress_status")){
                            if(follow_dialog != null && !follow_dialog.isShowing()){
                                follow_dialog.show();
                            }
                        }
                        break;

                    // A drive booking succeeded and its new item sits at index 1. The drive model
                    // screen opens for that item with request code 100, and its result patches
                    // position 1 in onActivityResult.
                    case 5000: // 约车成功
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                        isNeedRefreshList = true;

                        Intent driveIntent = new Intent(ClueCustomerDetailActivity.this, ModifyDriveModelActivity.class);
                        driveIntent.putExtra("isModifyFlag", false);
                        driveIntent.putExtra("position", 1);
                        driveIntent.putExtra("action_id", (String)adapterData.get(1).get("feed_action_id"));
                        startActivityForResult(driveIntent, 100);
                        break;
                    // Deal recorded. This follows the same pattern as 5000, using the deal price
                    // screen and request code 200.
                    case 5001: // 成交成功
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                        isNeedRefreshList = true;

                        Intent dealIntent = new Intent(ClueCustomerDetailActivity.this, ModifyDealPriceActivity.class);
                        dealIntent.putExtra("isModifyFlag", false);
                        dealIntent.putExtra("position", 1);
                        dealIntent.putExtra("action_id", (String)adapterData.get(1).get("feed_action_id"));
                        startActivityForResult(dealIntent, 200);
                        break;
                    // Editing an existing defeat item. The position, action_id and old reason are
                    // saved for modifyActionStatus(5). The old reason is appended to an emptied
                    // box so the cursor ends after it, and the buttons are relabelled for editing.
                    case 6000: // 修改战败原因
                        if(failed_dialog != null && !failed_dialog.isShowing()){
                            modify_failed_position = msg.arg1;
                            HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
                            modify_failed_action_id = (String) item.get("feed_action_id");
                            modify_failed_old_reason = (String) item.get("feed_defeat_reason");
                            is_new_failed = false;
                            failed_edit.setText("");
                            if(StringUtils.isNotEmpty(modify_failed_old_reason)){
                                failed_edit.append(modify_failed_old_reason);
                            }
                            failed_confirm_btn.setText("确定");
                            failed_cancel_btn.setText("稍后再写");
                            failed_dialog.show();
                        }
                        break;
                    // Editing an existing follow-up remark goes to a separate activity, and the
                    // saved position comes back in its result. The (long) cast needs
                    // feed_date_time present as a Long, or unboxing throws.
                    case 7000: // 跟进备注
                        modify_following_remark_position = msg.arg1;
                        HashMap<String, Object> itemT = (HashMap<String, Object>) msg.obj;
                        modify_following_action_id = (String) itemT.get("feed_action_id");
                        modify_following_old_reason = (String) itemT.get("feed_defeat_reason");
                        modify_following_date_time = (long) itemT.get("feed_date_time");
                        is_new_following_remark = false;
                        startClueCustomerFollowingRemarkActivity(msg.arg1, (String)itemT.get("feed_action_id"), (String)itemT.get("feed_defeat_reason"), (long)itemT.get("feed_date_time"));
                        break;
                    // Existing delay item. Its position and action_id are saved so the delay
                    // confirm sends that action_id and patches the same position.
                    case 7001: // 延时对话框
                        if(order_delay_dialog != null && !order_delay_dialog.isShowing()){
                            delay_order_position = msg.arg1;
                            HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
                            delay_order_position_action_id = (String) item.get("feed_action_id");
                            order_delay_dialog.show();
                        }
                        break;
                    // These steps are routed through the handler so each runs after the current
                    // callback returns.
                    case MESSAGE_EXECUTE_PACKET_LOAD:
                        executePacketLoad();
                        break;
                    case MESSAGE_SHOW_GUIDE:
                        showGuideDialog();
                        break;
                    case MESSAGE_DISMISS_SHARE:
                        dismissShareDialog();
                        break;
                    // Shows the prebuilt reward help dialog; unlike the other dialog cases, there
                    // is no isShowing check.
                    case 9000: // 线索奖励弹窗
                        if (clue_reward_dialog != null) {
                            clue_reward_dialog.show();
                        }
                        break;

                    default:break;
                }
            }
        };

        // The adapter is given the same handler and queue this activity uses, so handler must
        // already be set at this point.
        adapter = new ClueCustomerDetailAdapter(ClueCustomerDetailActivity.this, mQueue, handler);

        initDialog();

        // The first load shows progress with setTouchAble(true); later user-started requests go
        // through message 1000, which passes false.
        if(progressDialog != null && !progressDialog.isShowing()){
            progressDialog.setTouchAble(true);
            progressDialog.show();
        }

        getDataFromServer();
    }

    /**
     * On return to the foreground, a share dismissal deferred while paused is replayed. Once data
     * exists, the guide also gets another chance, since showGuideDialog skips while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isShareShowing && isShareNeedDismiss) {
            handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        }
        if (detailBean != null) {
            handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
        }
    }

    /**
     * Builds every reusable dialog and wires its buttons. Each status button posts 1000 for
     * progress before sending its request. The listeners read and write the modify_* and delay_*
     * fields that modifyActionStatus and its response use.
     */
    private void initDialog(){
        follow_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
        follow_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.clue_customer_detail_follow_dialog, null);
        follow_dialog.setView(follow_view);
        RelativeLayout customer_follow_btn = (RelativeLayout) follow_view.findViewById(R.id.customer_follow_btn);
        customer_follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow_dialog.dismiss();
                // A new follow-up remark uses position 0 and empty values, so the activity's
                // result is inserted at index 1 rather than patching an item.
                is_new_following_remark = true;
                startClueCustomerFollowingRemarkActivity(0, "", "", 0L);
            }
        });

        RelativeLayout shop_btn = (RelativeLayout) follow_view.findViewById(R.id.customer_follow_shop_btn);
        shop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shop visit is status 2. The response inserts a new item at index 1 and sets
                // the header to action 2, progress 2.
                handler.sendEmptyMessage(1000);
                modifyActionStatus(2, 0L, "");
                follow_dialog.dismiss();
                ((GlobalVariable)getApplication()).umengEvent(ClueCustomerDetailActivity.this, "FOLLOW_COME");
            }
        });

        RelativeLayout order_btn = (RelativeLayout) follow_view.findViewById(R.id.customer_follow_order_btn);
        order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1000);
                // Clearing the delay target and passing date 0 makes modifyActionStatus(7) send
                // neither action_id nor date, so the response inserts a new delay item at index 1.
                delay_order_position = 0;
                delay_order_position_action_id = "";
                modifyActionStatus(7, 0L, "");
                follow_dialog.dismiss();
                ((GlobalVariable)getApplication()).umengEvent(ClueCustomerDetailActivity.this, "FOLLOW_COME");
            }
        });

        RelativeLayout deal_btn = (RelativeLayout) follow_view.findViewById(R.id.customer_follow_deal_btn);
        deal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1000);
                // A deal is status 4; its response opens the deal price screen through message
                // 5001.
                modifyActionStatus(4, 0L, "");
                follow_dialog.dismiss();
                ((GlobalVariable)getApplication()).umengEvent(ClueCustomerDetailActivity.this, "FOLLOW_DEAL");
            }
        });

        RelativeLayout failed_btn = (RelativeLayout) follow_view.findViewById(R.id.customer_follow_failed_btn);
        failed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow_dialog.dismiss();
                // Starts a new defeat. Edit state is cleared so no action_id is sent, and the
                // buttons get their new-defeat labels, which message 6000 replaces when editing.
                is_new_failed = true;
                modify_failed_position = 0;
                modify_failed_action_id = "";
                modify_failed_old_reason = "";
                failed_edit.setText("");
                failed_confirm_btn.setText("确认战败");
                failed_cancel_btn.setText("取消");
                failed_dialog.show();
                ((GlobalVariable)getApplication()).umengEvent(ClueCustomerDetailActivity.this, "FOLLOW_DEFEAT");
            }
        });

        // Runs on every show, since the status can change between shows. A progress_status below 3
        // shows all five options; otherwise only deal and defeat remain. For example,
        // action_status 7 maps to progress 3, which hides follow, shop and order.
        follow_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(adapterData != null && adapterData.size()>0 && 3>(Integer)adapterData.get(0).get("progress_status")){
                    follow_view.findViewById(R.id.customer_follow_btn).setVisibility(View.VISIBLE);
                    follow_view.findViewById(R.id.customer_follow_shop_btn).setVisibility(View.VISIBLE);
                    follow_view.findViewById(R.id.customer_follow_order_btn).setVisibility(View.VISIBLE);
                    follow_view.findViewById(R.id.customer_follow_deal_btn).setVisibility(View.VISIBLE);
                    follow_view.findViewById(R.id.customer_follow_failed_btn).setVisibility(View.VISIBLE);
                }else{
                    follow_view.findViewById(R.id.customer_follow_btn).setVisibility(View.GONE);
                    follow_view.findViewById(R.id.customer_follow_shop_btn).setVisibility(View.GONE);
                    follow_view.findViewById(R.id.customer_follow_order_btn).setVisibility(View.GONE);
                    follow_view.findViewById(R.id.customer_follow_deal_btn).setVisibility(View.VISIBLE);
                    follow_view.findViewById(R.id.customer_follow_failed_btn).setVisibility(View.VISIBLE);
                }

            }
        });

        // 战败原因
        failed_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
        failed_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.clue_customer_detail_failed_dialog, null);
        failed_dialog.setView(failed_view);
        failed_edit = (EditText) failed_view.findViewById(R.id.failed_edit);
        failed_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        failed_confirm_btn = (TextView)failed_view.findViewById(R.id.failed_confirm_btn);
        failed_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a new defeat, the dialog closes and status 5 is sent with the trimmed text,
                // which may be empty. When editing, a request goes out only if the untrimmed text
                // differs from the old reason. For example, an old reason "late" against "late "
                // counts as different, and "late" is sent.
                if(is_new_failed){
                    if(failed_dialog != null && failed_dialog.isShowing()){
                        failed_dialog.dismiss();
                    }

                    handler.sendEmptyMessage(1000);
                    modifyActionStatus(5, 0L, failed_edit.getText().toString().trim());
                } else {
                    if(!modify_failed_old_reason.equals(failed_edit.getText().toString())){
                        handler.sendEmptyMessage(1000);
                        modifyActionStatus(5, 0L, failed_edit.getText().toString().trim());
                    }
                }

                // Closes the dialog in both branches. For a new defeat it is already closed, and
                // the isShowing check turns this second call into a no-op.
                if(failed_dialog != null && failed_dialog.isShowing()){
                    failed_dialog.dismiss();
                }
            }
        });

        // Cancel only closes the dialog in either mode. Nothing is sent, and the edit state stays
        // until the next open overwrites it.
        failed_cancel_btn = (TextView)failed_view.findViewById(R.id.failed_cancel_btn);
        failed_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(is_new_failed){
                    if(failed_dialog != null && failed_dialog.isShowing()){
                        failed_dialog.dismiss();
                    }
                } else {
                    if(failed_dialog != null && failed_dialog.isShowing()){
                        failed_dialog.dismiss();
                    }
                }

            }
        });

        // 备注
        remark_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
        remark_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.customer_detail_remark_dialog, null);
        remark_dialog.setView(remark_view);
        remark_edit = (EditText) remark_view.findViewById(R.id.remark_edit);
        remark_tips = (TextView) remark_view.findViewById(R.id.remark_tips);
        // Clearing the box also hides this button and resets the tip, through the watcher below.
        del_text = (TextView) remark_view.findViewById(R.id.del_text);
        del_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark_edit.setText("");
            }
        });

        TextView remark_confirm_btn = (TextView)remark_view.findViewById(R.id.remark_confirm_btn);
        remark_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if(remark_edit.getText().length()>0){
                    del_text.setVisibility(View.VISIBLE);
                }else{
                    del_text.setVisibility(View.GONE);
                }

                // Length counts the UTF-16 chars of the raw text. Fifteen chars keep the grey tip;
                // sixteen turn it red with the over-limit text.
                if(remark_edit.getText().toString().length() <= 15){
                    remark_tips.setText("不超过15字");
                    remark_tips.setTextColor(getResources().getColor(R.color.gray_color2));
                }else{
                    remark_tips.setText("已超过15字");
                    remark_tips.setTextColor(getResources().getColor(R.color.red_color));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        remark_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only remarks of 15 chars or fewer are sent, untrimmed. Longer ones leave the
                // dialog open and show a message instead.
                if(remark_edit.getText().toString().length() <= 15){
                    handler.sendEmptyMessage(1000);
                    modifyCustomerRemark(remark_edit.getText().toString());
                    // The box is cleared before closing so the next open starts empty, unless
                    // message 4000 refills it from the header.
                    remark_edit.setText(null);
                    remark_dialog.dismiss();
                }else{
                    messageDialog.showDialogMessage("备注已超过15字");
                }
            }
        });
        TextView remark_cancel_btn = (TextView)remark_view.findViewById(R.id.remark_cancel_btn);
        remark_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark_edit.setText(null);
                remark_dialog.dismiss();
            }
        });
        // Confirming a date sends status 1 with the picked value. modify_reserve_date_position is
        // nonzero only after message 4001, so a date picked any other way creates a new item.
        calendar_dialog = new CalendarDialog(ClueCustomerDetailActivity.this);
        calendar_dialog.setConfirmListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1000);
                modifyActionStatus(1, calendar_dialog.getSelectedDate(), "");
                calendar_dialog.dismiss();
            }
        });

        // 跟进备注
        following_remark_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
        following_remark_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.customer_detail_following_remark_dialog, null);
        following_remark_dialog.setView(following_remark_view);
        following_remark_edit = (EditText) following_remark_view.findViewById(R.id.following_edit);

        TextView following_confirm_btn = (TextView)following_remark_view.findViewById(R.id.following_confirm_btn);
        following_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_new_following_remark){
                    if(StringUtils.isNotBlank(following_remark_edit.getText().toString())){
                        if(following_remark_dialog != null && following_remark_dialog.isShowing()){
                            following_remark_dialog.dismiss();
                        }

                        handler.sendEmptyMessage(1000);
                        modifyActionStatus(6, 0L, following_remark_edit.getText().toString().trim());
                    }
                } else {
                    if(!modify_following_old_reason.equals(following_remark_edit.getText().toString())){
                        handler.sendEmptyMessage(1000);
                        modifyActionStatus(6, 0L, following_remark_edit.getText().toString());
                    }

                    if(following_remark_dialog != null && following_remark_dialog.isShowing()){
                        following_remark_dialog.dismiss();
                    }
                }
            }
        });

        TextView following_cancel_btn = (TextView)following_remark_view.findViewById(R.id.following_cancel_btn);
        following_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_new_following_remark){
                    if(following_remark_dialog != null && following_remark_dialog.isShowing()){
                        following_remark_dialog.dismiss();
                    }

                    handler.sendEmptyMessage(1000);
                    modifyActionStatus(6, 0L, "");
                } else {
                    if(following_remark_dialog != null && following_remark_dialog.isShowing()){
                        following_remark_dialog.dismiss();
                    }
                }
            }
        });

        // Reward help dialog built once; its single button only closes it.
        clue_reward_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
        View clue_reward_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.clue_reward_help_dialog_layout, null);
        clue_reward_dialog.setView(clue_reward_view);

        clue_reward_view.findViewById(R.id.positive_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clue_reward_dialog != null && clue_reward_dialog.isShowing()) {
                    clue_reward_dialog.dismiss();
                }
            }
        });
        // 延时
        order_delay_dialog = new AlertDialog.Builder(ClueCustomerDetailActivity.this).create();
        // Delay choice dialog. Confirm sends status 7 with 7 when the first box is checked and 15
        // otherwise, which modifyActionStatus turns into "7天" or "15天".
        order_delay_dialog_view = LayoutInflater.from(ClueCustomerDetailActivity.this).inflate(R.layout.clue_customer_detail_order_delay_dialog, null);
        order_delay_dialog.setView(order_delay_dialog_view);
        order_delay_dialog_view.findViewById(R.id.order_delay_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order_delay_dialog != null && order_delay_dialog.isShowing()) {
                    order_delay_dialog.dismiss();
                    handler.sendEmptyMessage(1000);
                    // With neither box checked the value is 15, since the test only looks at the
                    // first box.
                    modifyActionStatus(7,((CheckBox)order_delay_dialog_view.findViewById(R.id.cb_order_delay_one)).isChecked() ? 7 : 15 , "");
                }
            }
        });

        order_delay_dialog_view.findViewById(R.id.order_delay_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (order_delay_dialog != null && order_delay_dialog.isShowing()) {
                    order_delay_dialog.dismiss();
                }

            }
        });
        ((CheckBox)order_delay_dialog_view.findViewById(R.id.cb_order_delay_one)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking one box unchecks the other, but unchecking a box leaves both clear.
                // After any check, at most one box is checked.
                if (isChecked) {
                    ((CheckBox)order_delay_dialog_view.findViewById(R.id.cb_order_delay_two)).setChecked(false);
                }
            }
        });
        ((CheckBox)order_delay_dialog_view.findViewById(R.id.cb_order_delay_two)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ((CheckBox)order_delay_dialog_view.findViewById(R.id.cb_order_delay_one)).setChecked(false);
                }
            }
        });
    }


    /**
     * Flattens detailBean and feedsList into the adapter's row maps: one header map with the
     * customer and status, then one map per feed in server order, each tagged with a view_type.
     */
    private ArrayList<HashMap<String, Object>> getAdapterData(){
        ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> userMap = new HashMap<String, Object>();
        userMap.put("view_type", 0);
        userMap.put("action_status", detailBean.getAction_status());

        // Converts the server action_status into the progress_status the UI compares. The mapping
        // is 0 to 0, 2 to 2, 4 to 4, 5 to 5, 6 to 1 and 7 to 3; anything else, such as 1 or 3,
        // becomes 0.
        switch (detailBean.getAction_status()){
            case 0:
                userMap.put("progress_status", 0);//待跟进
                break;
            case 2:
                userMap.put("progress_status", 2);//到店
                break;
            case 4:
                userMap.put("progress_status", 4);//成交
                break;
            case 5:
                userMap.put("progress_status", 5);//战败
                break;
            case 6:
                userMap.put("progress_status", 1);//跟进中
                break;
            case 7:
                userMap.put("progress_status", 3);
                break;
            default:
                userMap.put("progress_status", 0);//待跟进
                break;
        }

        // The tip bar and remark are copied as they are; the tip bar is hidden locally after any
        // successful status change.
        userMap.put("show_tipbar", detailBean.isBanner_show());
        userMap.put("show_tipbar_msg", detailBean.getBanner_msg());
        userMap.put("user_remark", detailBean.getRemark());

        // These getUser() calls require a non-null user in the response.
        userMap.put("user_id",detailBean.getUser().getId());

        userMap.put("user_name", detailBean.getUser().getName());
        userMap.put("user_avatar", detailBean.getUser().getAvatar());
        userMap.put("user_show_phone", detailBean.getUser().getShow_phone());

        // user_bonus is present only for a positive number. "12.5" is stored as "12.5", while "0",
        // "abc" or a blank value leave the key out, since a parse failure keeps bonus at 0.
        if(detailBean.getUser().getBonus() != null && StringUtils.isNotBlank(detailBean.getUser().getBonus())){
            double bonus = 0;
            try{
                bonus = Double.parseDouble(detailBean.getUser().getBonus());
            }catch (Throwable e){}

            if(bonus>0){
                userMap.put("user_bonus", "" + detailBean.getUser().getBonus());
            }
        }

        tempMaps.add(userMap);

        // Each feed becomes one map with its create time and raw type. The type string picks
        // view_type 1 to 14 and decides which fields are copied. A type not listed still adds a
        // map holding only those two keys.
        for(CustomerDetailDataBean.BuyerFeedData feedData : feedsList) {
            HashMap<String, Object> feedMap = new HashMap<String, Object>();
            feedMap.put("feed_create_time", feedData.getCreate_time());
            feedMap.put("feed_type", feedData.getType());

            // Price reply rows need block, model and series all non-null, since the getters are
            // chained without checks.
            if("ReplyPrice".equals(feedData.getType())){   // 报价 1
                feedMap.put("view_type", 1);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_ask_price_id", feedData.getBlock().getAsk_price_id());
                feedMap.put("feed_content", feedData.getBlock().getContent());

                feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
                feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());

                feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
                feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
            }else if("BuyerClue".equals(feedData.getType())) { //我是线索 2
                feedMap.put("view_type", 2);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
            }else if("BuyerBespeakDrive".equals(feedData.getType())) { //我要约车 3
                feedMap.put("view_type", 3);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());

                feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
                feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());

                feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
                feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
            }else if("SalesCustomerAction_1".equals(feedData.getType())) { // 约定带看时间 4
                feedMap.put("view_type", 4);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
                // The block date is multiplied by 1000L, treating it as seconds. For example,
                // 1600000000 becomes 1600000000000 milliseconds, the value message 4001 hands to
                // the calendar.
                feedMap.put("feed_date", feedData.getBlock().getDate()*1000L);
            }else if("SalesCustomerAction_2".equals(feedData.getType())) { // 到店 5
                feedMap.put("view_type", 5);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
            }else if("SalesCustomerAction_3".equals(feedData.getType())) { // 约车 6
                feedMap.put("view_type", 6);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());

                feedMap.put("feed_drive_date", feedData.getBlock().getDrive_date());

                // Model, series and brand are copied only when a drive date exists, so the chained
                // getters run only for booked drives.
                if(StringUtils.isNotEmpty(feedData.getBlock().getDrive_date())){
                    feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
                    feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());

                    feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
                    feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                    feedMap.put("feed_brand_id", feedData.getBlock().getModel().getBrand().getId());
                }
            }else if("SalesCustomerAction_4".equals(feedData.getType())) { // 成交 7
                feedMap.put("view_type", 7);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());

                feedMap.put("feed_price", feedData.getBlock().getPrice());

                // Deals follow the same rule: model fields are copied only when a price is
                // present.
                if(StringUtils.isNotEmpty(feedData.getBlock().getPrice())){
                    feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
                    feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());

                    feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
                    feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                    feedMap.put("feed_brand_id", feedData.getBlock().getModel().getBrand().getId());
                }
            }else if("ReverseBidOrder".equals(feedData.getType()) || "Bargain".equals(feedData.getType())){ // 逆向竞价订单 8
                // Reverse bid and bargain share view type 8. Block type 1 or 4 copies the series
                // and model names, type 2 also adds the model price, and type 3 adds nothing.
                feedMap.put("view_type", 8);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());

                feedMap.put("feed_block_type", feedData.getBlock().getType());

                switch (feedData.getBlock().getType()){
                    case 1:
                    case 4:
                        feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                        feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
                        break;
                    case 2:
                        feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                        feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
                        feedMap.put("feed_model_price", feedData.getBlock().getModel().getPrice());
                        break;
                    case 3:
                        break;
                    default:break;
                }
            }else if("SpecialModelOrder".equals(feedData.getType())){ // 特卖订单 9
                // Special model rows. Block type 1 takes the special model's format_price and type
                // 2 its format_pay_price, both with VIN and origin; type 3 keeps only the block
                // reason.
                feedMap.put("view_type", 9);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
                feedMap.put("feed_block_type", feedData.getBlock().getType());
                switch (feedData.getBlock().getType()){
                    case 1:
                        feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                        feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
                        feedMap.put("feed_model_price", feedData.getBlock().getSpecial_model().getFormat_price());
                        feedMap.put("feed_model_vin", feedData.getBlock().getSpecial_model().getVin());
                        feedMap.put("feed_model_origin", feedData.getBlock().getSpecial_model().getOrigin());
                        break;
                    case 2:
                        feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                        feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
                        feedMap.put("feed_model_price", feedData.getBlock().getSpecial_model().getFormat_pay_price());
                        feedMap.put("feed_model_vin", feedData.getBlock().getSpecial_model().getVin());
                        feedMap.put("feed_model_origin", feedData.getBlock().getSpecial_model().getOrigin());
                        break;
                    case 3:
                        feedMap.put("feed_block_reason", feedData.getBlock().getReason());
                        break;
                    default:break;
                }
            }else if("SalesCustomerAction_5".equals(feedData.getType())) { // 战败 10
                feedMap.put("view_type", 10);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
                feedMap.put("feed_defeat_reason", feedData.getBlock().getDefeat_reason());
            }else if("CheapCarBid".equals(feedData.getType()) || "BuyerCall".equals(feedData.getType())) { // 捡车意向 11
                // These two types read model and series straight from the block through getModels
                // and getSeries, instead of through getModel.
                CustomerDetailDataBean.BuyerFeedBlock feedBlock = feedData.getBlock();
                Model model = feedBlock.getModels();
                Series series = feedBlock.getSeries();
                feedMap.put("view_type", 11);
                feedMap.put("feed_action_id", feedBlock.getId());
                feedMap.put("feed_content", feedBlock.getContent());
                feedMap.put("feed_series_name", series.getName());
                feedMap.put("feed_model_full_name", model.getFull_name());
                feedMap.put("feed_guide_price", model.getFormat_price());
                feedMap.put("feed_discount_price", feedBlock.getPrice());
            }else if("SalesCustomerAction_6".equals(feedData.getType())) { // 跟进备注 12
                feedMap.put("view_type", 12);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
                feedMap.put("feed_defeat_reason", feedData.getBlock().getDefeat_reason());
                feedMap.put("feed_date_text", feedData.getBlock().getDate_text());
                // feed_date_time is the value message 7000 passes to the remark activity as its
                // time stamp.
                feedMap.put("feed_date_time", feedData.getBlock().getDate_time());
            }else if("Trail".equals(feedData.getType()) || "CluePool".equals(feedData.getType())){ // 指定顾问 13
                feedMap.put("view_type", 13);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());

                feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
                feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());

                feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
                feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());

                // Assigned-advisor and clue-pool rows also keep the raw type under "type".
                feedMap.put("type", feedData.getType());
            } else if ("SalesCustomerAction_7".equals(feedData.getType())) {//延时 14

                // Delay rows carry the is_delayed flag alongside the date text.
                feedMap.put("view_type", 14);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
                feedMap.put("feed_defeat_reason", feedData.getBlock().getDefeat_reason());
                feedMap.put("feed_date_text", feedData.getBlock().getDate_text());
                feedMap.put("feed_is_delayed", feedData.getBlock().getIs_delayed());
            }

            // Every feed is appended, matched or not, so a feed's position equals its feedsList
            // index plus 1.
            tempMaps.add(feedMap);
        }

        return tempMaps;
    }

    // 客户详情
    private void getDataFromServer() {
        // Loads the customer detail with a POST (Volley method 1) on this screen's queue. On
        // success it stores detailBean, feedsList and phone, then sets RESULT_OK with buyer_id for
        // the caller before posting 2000. On error it posts 2001. Both init and pull-to-refresh
        // call it.
        String url = ((GlobalVariable)getApplication()).getCustomerDetailAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("buyer_id", buyer_id);
        params.put("customer_source","2");

        GsonRequest<CustomerDetailBaseBean> gsonRequest =
                new GsonRequest<CustomerDetailBaseBean>(ClueCustomerDetailActivity.this, 1, url, CustomerDetailBaseBean.class,
                        new Response.Listener<CustomerDetailBaseBean>() {
                            @Override
                            public void onResponse(CustomerDetailBaseBean baseBean) {
                                detailBean = baseBean.getData();
                                feedsList = detailBean.getBuyer_feeds();
                                phone = detailBean.getUser().getPhone();
                                Intent it=new Intent();
                                it.putExtra("buyer_id", buyer_id);
                                // The result is set on every successful load, so the caller gets
                                // buyer_id back even when nothing was changed.
                                setResult(RESULT_OK, it);
                                handler.sendEmptyMessage(2000);
                            }
                        }, new GsonErrorListener(ClueCustomerDetailActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError volleyError) {
                        handler.sendEmptyMessage(2001);
                    }
                }, params);

        mQueue.add(gsonRequest);
    }

    // 客户状态变更
    private void modifyActionStatus(int action_status, long date, String failed_reason) {
        // Sends one status change and applies its answer to adapterData. Status 1 adds date, 5 and
        // 6 add the reason as defeat_reason, and 7 adds the delay in days; each adds action_id
        // only when editing an existing item. For example, a new delay with the second box checked
        // sends action_status 7 and date "15天" without action_id. Statuses 2 and 4 send only the
        // base parameters.
        String url = ((GlobalVariable)this.getApplication()).getCustomerStatusAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("buyer_id", buyer_id);
        params.put("action_status", ""+action_status);
        params.put("customer_source", "2");

        // Visit dates are sent as the raw long from the calendar.
        if(1==action_status){ // 约带看
            params.put("date", "" + date);
            if(modify_reserve_date_position!=0){
                params.put("action_id", modify_reserve_date_id);
            }
        }else if(5==action_status){ // 战败
            params.put("defeat_reason", failed_reason);
            if(modify_failed_position!=0){
                params.put("action_id", modify_failed_action_id);
            }
        }else if(6==action_status){ // 跟进备注 保存
            params.put("defeat_reason", failed_reason);
            if(modify_following_remark_position!=0){
                params.put("action_id", modify_following_action_id);
            }
        } else if(7 == action_status) {//延时
            // Delay uses the action_id string itself, not a position, to decide whether it edits
            // an existing item.
            if (StringUtils.isNotBlank(delay_order_position_action_id)) {
                params.put("action_id", delay_order_position_action_id);
            }
            // Only a positive date adds a day count, so 7 becomes "7天". The 0 from the order
            // button adds nothing.
            if (0 < date) {
                params.put("date", date + "天");
            }
        }

        // The response's own type decides how it is applied, not the status that was sent. Each
        // branch builds one feed map with the view_type getAdapterData gives that type. It then
        // inserts or patches and posts the message that redraws.
        GsonRequest<CustomerDetailActionBaseBean> gsonRequest =
                new GsonRequest<CustomerDetailActionBaseBean>(ClueCustomerDetailActivity.this, 1, url, CustomerDetailActionBaseBean.class,
                        new Response.Listener<CustomerDetailActionBaseBean>() {
                            @Override
                            public void onResponse(CustomerDetailActionBaseBean baseBean) {
                                // Any successful change hides the header's tip bar.
                                adapterData.get(0).put("show_tipbar", false);

                                HashMap<String, Object> feedMap = new HashMap<String, Object>();
                                feedMap.put("feed_create_time", baseBean.getData().getCreate_time());
                                if("SalesCustomerAction_1".equals(baseBean.getData().getType())) { // 约定带看时间 4
                                    feedMap.put("view_type", 4);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
                                    feedMap.put("feed_date", baseBean.getData().getBlock().getDate()*1000L);

                                    // A nonzero position patches that item with putAll, keeping
                                    // its other keys. Position 0 inserts at index 1 and moves the
                                    // header to action 1, progress 2. For example, editing the
                                    // item at 3 only replaces its content and date, while a new
                                    // booking shifts every feed down one place.
                                    if(modify_reserve_date_position != 0){
                                        adapterData.get(modify_reserve_date_position).putAll(feedMap);
                                    }else{
                                        adapterData.add(1, feedMap);
                                        adapterData.get(0).put("action_status", 1);
                                        adapterData.get(0).put("progress_status", 2);
                                    }

                                    // Edit state is cleared after use so the next booking defaults
                                    // to new.
                                    modify_reserve_date_position = 0;
                                    modify_reserve_date_id = "";
                                    handler.sendEmptyMessage(3000);
                                }else if("SalesCustomerAction_2".equals(baseBean.getData().getType())) { // 到店 5
                                    feedMap.put("view_type", 5);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());

                                    // Shop visits are always inserted; there is no edit path for
                                    // them here.
                                    adapterData.add(1, feedMap);
                                    adapterData.get(0).put("action_status", 2);
                                    adapterData.get(0).put("progress_status", 2);

                                    handler.sendEmptyMessage(3000);
                                }else if("SalesCustomerAction_3".equals(baseBean.getData().getType())) { // 约车 6
                                    feedMap.put("view_type", 6);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());

                                    feedMap.put("feed_drive_date", baseBean.getData().getBlock().getDrive_date());

                                    // Drive bookings set action_status 3 but leave progress_status
                                    // unchanged; message 5000 then opens the model picker for
                                    // index 1.
                                    adapterData.add(1, feedMap);
                                    adapterData.get(0).put("action_status", 3);
                                    handler.sendEmptyMessage(5000);
                                }else if("SalesCustomerAction_4".equals(baseBean.getData().getType())) { // 成交 7
                                    feedMap.put("view_type", 7);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());

                                    feedMap.put("feed_price", baseBean.getData().getBlock().getPrice());

                                    adapterData.add(1, feedMap);
                                    adapterData.get(0).put("action_status", 4);
                                    adapterData.get(0).put("progress_status", 4);

                                    // Deals move the header to progress 4, which locks the follow
                                    // button afterwards; 5001 then opens the price screen for
                                    // index 1.
                                    handler.sendEmptyMessage(5001);
                                }else if("SalesCustomerAction_5".equals(baseBean.getData().getType())) { // 战败 10
                                    feedMap.put("view_type", 10);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());

                                    feedMap.put("feed_defeat_reason", baseBean.getData().getBlock().getDefeat_reason());

                                    // A new defeat sets progress 5, which also locks the follow
                                    // button. An edited defeat only patches its own item and
                                    // leaves the header alone.
                                    if(modify_failed_position!=0){
                                        adapterData.get(modify_failed_position).putAll(feedMap);
                                    }else{
                                        adapterData.add(1, feedMap);
                                        adapterData.get(0).put("action_status", 5);
                                        adapterData.get(0).put("progress_status", 5);
                                    }

                                    modify_failed_position = 0;
                                    modify_failed_action_id = "";
                                    modify_failed_old_reason = "";

                                    handler.sendEmptyMessage(3000);
                                }else if("SalesCustomerAction_6".equals(baseBean.getData().getType())) { // 跟进备注 12
                                    feedMap.put("view_type", 12);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
                                    feedMap.put("feed_defeat_reason", baseBean.getData().getBlock().getDefeat_reason());

                                    // A new follow-up remark moves the header to action 6,
                                    // progress 1. An edited one patches the saved position only.
                                    if(modify_following_remark_position!=0){
                                        adapterData.get(modify_following_remark_position).putAll(feedMap);
                                    }else{
                                        adapterData.add(1, feedMap);
                                        adapterData.get(0).put("action_status", 6);
                                        adapterData.get(0).put("progress_status", 1);
                                    }

                                    modify_following_remark_position = 0;
                                    modify_following_action_id = "";
                                    modify_following_old_reason = "";

                                    handler.sendEmptyMessage(3000);
                                } else if ("SalesCustomerAction_7".equals(baseBean.getData().getType())) {//延时 14

                                    feedMap.put("view_type", 14);
                                    feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
                                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
                                    feedMap.put("feed_defeat_reason", baseBean.getData().getBlock().getDefeat_reason());
                                    feedMap.put("feed_date_text", baseBean.getData().getBlock().getDate_text());
                                    feedMap.put("feed_is_delayed", baseBean.getData().getBlock().getIs_delayed());

                                    // Delay edits patch delay_order_position. New delays set
                                    // action 7, progress 3, which leaves only deal and defeat in
                                    // the follow dialog.
                                    if(delay_order_position!=0){
                                        adapterData.get(delay_order_position).putAll(feedMap);
                                    }else{
                                        adapterData.add(1, feedMap);
                                        adapterData.get(0).put("action_status", 7);
                                        adapterData.get(0).put("progress_status", 3);
                                    }

                                    delay_order_position = 0;
                                    delay_order_position_action_id = "";

                                    handler.sendEmptyMessage(3000);
                                }
                            }
                        }, new GsonErrorListener(ClueCustomerDetailActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError volleyError) {
                        // Errors post 3001, and adapterData is left unchanged.
                        handler.sendEmptyMessage(3001);
                    }
                }, params);

        mQueue.add(gsonRequest);
    }

    // 备注
    private void modifyCustomerRemark(String remark){
        // Saves the header remark as typed. On success it copies the remark and the name returned
        // by the server into the header, and 3000 then redraws the list.
        String url = ((GlobalVariable)getApplication()).getCustomerRemarkAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("buyer_id", buyer_id);
        params.put("remark", remark);

        GsonRequest<CustomerDetailRemarkBaseBean> gsonRequest =
                new GsonRequest<CustomerDetailRemarkBaseBean>(ClueCustomerDetailActivity.this, 1, url, CustomerDetailRemarkBaseBean.class,
                        new Response.Listener<CustomerDetailRemarkBaseBean>() {
                            @Override
                            public void onResponse(CustomerDetailRemarkBaseBean baseBean) {
                                adapterData.get(0).put("user_remark", baseBean.getData().getRemark());
                                adapterData.get(0).put("user_name", baseBean.getData().getName());
                                handler.sendEmptyMessage(3000);
                            }
                        }, new GsonErrorListener(ClueCustomerDetailActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError volleyError) {
                        handler.sendEmptyMessage(3001);
                    }
                }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Requests the packet for this buyer. It uses the global request queue tagged with TAG rather
     * than mQueue, so onDestroy cancels it through cancelAllRequests. PacketLoadRequestHandler
     * routes the answer to packetLoadSuccess or packetLoadError, both of which close the waiting
     * dialog first.
     */
    private void executePacketLoad() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(PacketLoadData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getPacketLoadAPI());
        requestBuilder.addParams("type", "user");
        requestBuilder.addParams("share_id", buyer_id);
        requestBuilder.setRequestListener(new RequestListener(new PacketLoadRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void packetLoadSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();

        PacketLoadData data = (PacketLoadData) baseBean.getBaseData();
        // Status 2 gets a dialog whose positive button opens the account screen; any other status
        // only toasts the server message.
        if (2 == data.getStatus()) {
            String message = data.getMessage();
            String positive = "去我的账户";
            String negative = "我知道了";
            showPacketDialog(TAG_PACKET_DIALOG, message, positive, negative);
        } else {
            AppExtUtils.showToastShort(this, data.getMessage());
        }
    }

    /**
     * Errors toast the Volley error's message.
     */
    private void packetLoadError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * Called after each successful load and from onResume once detailBean exists; the account info
     * comes from GlobalVariable.
     */
    private void showGuideDialog() {
        AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
        // The flag is saved once the guide is shown, so the guide never appears again for this
        // account. Nothing is shown while paused.
        if (!accountInfo.isKnownCustomerPacket() && !isPaused()) {
            showGuideDialog(R.drawable.packet_guide_user);
            accountInfo.setKnownCustomerPacket(true);
            GlobalVariable.getInstance().saveAccountInfo();
        }
    }

    /**
     * Any guide still referenced is dismissed and replaced, so at most one is tracked at a time.
     */
    private void showGuideDialog(int drawableResId) {
        if (null != guideDialogFragment) {
            guideDialogFragment.dismiss();
            guideDialogFragment = null;
        }
        guideDialogFragment = PacketGuideDialogFragment.newInstance(drawableResId);
        guideDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Click results come back through OnBargainPacketDialogListenerImpl, which forwards them to
     * the two methods below.
     */
    private void showPacketDialog(String tag, String message, String positive, String negative) {
        BargainPacketDialogFragment dialogFragment = BargainPacketDialogFragment.newInstance(message, positive, negative);
        dialogFragment.setOnBargainPacketDialogListener(new OnBargainPacketDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * The account screen opens only when the result's tag matches the packet dialog tag; the
     * fragment is dismissed either way.
     */
    private void onPacketDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        if (TAG_PACKET_DIALOG.equals(tag)) {
            startAccountActivity();
        }
    }

    /**
     * A negative click only dismisses the fragment.
     */
    private void onPacketDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        if (TAG_PACKET_DIALOG.equals(tag)) {
        }
    }

    /**
     * Does nothing while paused. Any previous share fragment is dismissed and replaced, and the
     * new one is given the channel ids 1 and 2. isShareShowing is then set so a later dismissal
     * can be deferred.
     */
    private void showShareDialog(String tag, String title, String description, String shareUrl, String thumbUrl) {
        if (isPaused()) {
            return;
        }

        if(null != shareDialogFragment) {
            shareDialogFragment.dismiss();
            shareDialogFragment = null;
        }
        shareDialogFragment = SharedShareDialogFragment.newInstance(new int[] { 1, 2 },
                title, description, shareUrl, thumbUrl);
        shareDialogFragment.setOnShareDialogListener(new OnShareDialogListenerImpl());
        shareDialogFragment.show(getSupportFragmentManager(), tag);

        isShareShowing = true;
    }

    /**
     * While paused, the fragment is left up and isShareNeedDismiss is set. onResume then posts
     * MESSAGE_DISMISS_SHARE again, which reaches the else branch and clears both flags.
     */
    private void dismissShareDialog() {
        if (isPaused()) {
            isShareNeedDismiss = true;
        } else {
            if (null != shareDialogFragment) {
                shareDialogFragment.dismiss();
            }
            isShareShowing = false;
            isShareNeedDismiss = false;
        }
    }

    /**
     * Every outcome first posts a dismissal. For the share dialog with is_pocket equal to 1, a
     * share_type of 1 toasts success and 2 starts the packet load instead. Without is_pocket, any
     * type toasts success. detailBean is non-null here because sharing only starts after a load.
     */
    private void onShareSuccess(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        int shareType = resultBundle.getInt("share_type");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            if (1 == detailBean.getIs_pocket()) {
                if (1 == shareType) {
                    AppExtUtils.showToastShort(this, "分享成功");
                } else if (2 == shareType) {
                    handler.sendEmptyMessage(MESSAGE_EXECUTE_PACKET_LOAD);
                }
            } else {
                AppExtUtils.showToastShort(this, "分享成功");
            }
        }
    }

    /**
     * Failure and cancel show the same toast for the share dialog.
     */
    private void onShareFailure(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            AppExtUtils.showToastShort(this, "分享取消");
        }
    }

    private void onShareCancel(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            AppExtUtils.showToastShort(this, "分享取消");
        }
    }

    private void startAccountActivity() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }

    /**
     * Launches the remark activity with the edit target; position 0 and empty values mean a new
     * remark. The result comes back under CLUE_CUSTOMER_FOLLOWING_REMARK_REQUEST_CODE.
     */
    private void startClueCustomerFollowingRemarkActivity(int position, String action_id, String remarkText, long timeStamp) {
        Intent intent = new Intent(this, ClueCustomerFollowingRemarkActivity.class);
        intent.putExtra("buyer_id", buyer_id);
        intent.putExtra("position", position);
        intent.putExtra("action_id", action_id);
        intent.putExtra("remark_text", remarkText);
        intent.putExtra("remark_time_stamp", timeStamp);
        startActivityForResult(intent, CLUE_CUSTOMER_FOLLOWING_REMARK_REQUEST_CODE);
    }

    /**
     * Does nothing before the first load. The share title, description and URL come from
     * detailBean's share parameters, with no thumbnail.
     */
    private void onShareItemClick() {
        if (detailBean == null) {
            return;
        }
        CustomerDetailDataBean.ShareParamBean shareParamBean = detailBean.getWechat_params();
        String title = shareParamBean.getTitle();
        String description = shareParamBean.getDescription();
        String shareUrl = shareParamBean.getUrl();
        showShareDialog(TAG_SHARE_DIALOG, title, description, shareUrl, null);
    }

    // 下拉刷新
    @Override
    public void onRefreshStarted(View view) {
        // Marks the load as pull-triggered so its completion ends the refresh indicator.
        isRefreshFlag = true;
        getDataFromServer();
    }

    /**
     * Child screens return a serialisable feed map and a position, and extras are read only on
     * RESULT_OK. Drive (100) and deal (200) patch the given position, default 1, which is where
     * message 5000 or 5001 put the item. The remark result patches position pos when it is above
     * 0, or otherwise inserts at 1. In both cases it moves the header to action 6, progress 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 100:
                if(RESULT_OK == resultCode) {
                    int position = intent.getIntExtra("position", 1);
                    HashMap<String, Object> feedMap = (HashMap<String, Object>) intent.getSerializableExtra("feed_map");
                    adapterData.get(position).putAll(feedMap);
                    adapter.notifyDataSetChanged();

                    isNeedRefreshList = true;
                }
                break;
            case 200:
                if(RESULT_OK == resultCode) {
                    int position = intent.getIntExtra("position", 1);
                    HashMap<String, Object> feedMap = (HashMap<String, Object>) intent.getSerializableExtra("feed_map");
                    adapterData.get(position).putAll(feedMap);
                    adapter.notifyDataSetChanged();

                    isNeedRefreshList = true;
                }
                break;

            case CLUE_CUSTOMER_FOLLOWING_REMARK_REQUEST_CODE:
                if (RESULT_OK == resultCode) {
                    int pos = intent.getIntExtra("position", 0);
                    HashMap<String, Object> feedMap = (HashMap<String, Object>) intent.getSerializableExtra("feed_map");
                    if (pos > 0) {
                        adapterData.get(pos).putAll(feedMap);
                        adapterData.get(0).put("action_status", 6);
                        adapterData.get(0).put("progress_status", 1);
                    } else {
                        adapterData.add(1, feedMap);
                        adapterData.get(0).put("action_status", 6);
                        adapterData.get(0).put("progress_status", 1);
                    }


                    adapter.notifyDataSetChanged();
                    isNeedRefreshList = true;
                }
                break;
        }
    }

    /**
     * Teardown order: both request paths are cancelled so no callback reaches the list or dialogs
     * afterwards. The dialogs are then dismissed, and a pending change is broadcast before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        if (mQueue != null) {
            // A filter that returns true for every request cancels everything still queued or in
            // flight, after which the queue is stopped.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mQueue.stop();
        }
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        progressDialog = null;

        if (floor_dialog != null && floor_dialog.isShowing()) {
            floor_dialog.dismiss();
        }
        floor_dialog = null;
        if (detailBean != null) detailBean.setDialog_show(false);

        if(follow_dialog != null && follow_dialog.isShowing()){
            follow_dialog.dismiss();
        }

        follow_dialog = null;

        if(following_remark_dialog != null && following_remark_dialog.isShowing()){
            following_remark_dialog.dismiss();
        }

        following_remark_dialog = null;

        // The broadcast goes out only when some change succeeded here. It carries
        // isNeedRefreshList true, and the flag is reset after sending.
        if (isNeedRefreshList) {

            Intent intent = new Intent("jpush_message_broadcast");
            intent.putExtra("isNeedRefreshList", true);
            lbm.sendBroadcast(intent);
            isNeedRefreshList = false;
        }

        if (clue_reward_dialog != null && clue_reward_dialog.isShowing()) {
            clue_reward_dialog.dismiss();
        }
        clue_reward_dialog = null;

        super.onDestroy();
    }

    /**
     * Adapts the RequestListener callbacks to this activity's packet methods.
     */
    private class PacketLoadRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            packetLoadSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            packetLoadError(error);
        }
    }

    /**
     * Forwards packet dialog clicks to the activity's handlers, passing the fragment and its
     * result bundle through unchanged.
     */
    private class OnBargainPacketDialogListenerImpl implements BargainPacketDialogFragment.OnBargainPacketDialogListener {
        @Override
        public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onPacketDialogPositiveClick(dialogFragment, resultBundle);
        }

        @Override
        public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            onPacketDialogNegativeClick(dialogFragment, resultBundle);
        }
    }

    /**
     * The outer methods are called through ClueCustomerDetailActivity.this because the same names
     * used inside this class would resolve to these forwarding methods and recurse.
     */
    private class OnShareDialogListenerImpl implements SharedShareDialogFragment.OnShareDialogListener {
        @Override
        public void onShareSuccess(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            ClueCustomerDetailActivity.this.onShareSuccess(dialogFragment, resultBundle);
        }

        @Override
        public void onShareFailure(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            ClueCustomerDetailActivity.this.onShareFailure(dialogFragment, resultBundle);
        }

        @Override
        public void onShareCancel(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            ClueCustomerDetailActivity.this.onShareCancel(dialogFragment, resultBundle);
        }
    }
}
