/*
 * Shows one buyer's detail page: a header row and a feed of past actions, loaded by buyer id. From
 * it the user can record follow-up actions, edit a remark, call the buyer and share the page. The
 * page load, each status change and the remark edit are each sent as a POST through this screen's
 * own Volley queue. Their callbacks update fields or adapterData and then post numbered messages
 * to one Handler, which updates dialogs and the list on the main thread. adapterData keeps the
 * header map at index 0, so the modify_* fields can use position 0 to mean "new entry" rather than
 * "edit row N". Sharing can start a packet-load request, whose result dialogs route back here
 * through small listener classes.
 */
package cn.com.alravan.customer;

import android.app.AlertDialog;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 客户详情
 */

public class CustomerDetailActivity extends BaseSubPageFragmentActivity implements OnRefreshListener {

	/**
	 * Besides logging, this tags packet-load requests in the application-wide queue so onDestroy
	 * can cancel them, and it is the fragment tag for the guide dialog.
	 */
	public static final String TAG = CustomerDetailActivity.class.getSimpleName();
	
	/**
	 * The share callbacks act only when the result bundle's "tag" equals this value.
	 */
	private static final String TAG_SHARE_DIALOG = "share_dialog";
	
	/**
	 * Only a packet dialog result whose "tag" equals this value leads anywhere (the account screen
	 * on the positive button).
	 */
	private static final String TAG_PACKET_DIALOG = "packet_dialog";
	
	/**
	 * The 8000-range codes keep the packet-load, guide and share-dismiss work on the handler, away
	 * from the older numeric codes handled in the same switch.
	 */
	private static final int MESSAGE_EXECUTE_PACKET_LOAD = 8000;
	
	private static final int MESSAGE_SHOW_GUIDE = 8001;
	
	private static final int MESSAGE_DISMISS_SHARE = 8002;
	
    /**
     * Taken from the application object in onCreate and used only in onDestroy, to broadcast that
     * the customer list should reload.
     */
    private LocalBroadcastManager lbm;
	
	private ListView mListView;
	
	/**
	 * Built in init with the handler, so the adapter and this activity share one message channel.
	 */
	private CustomerDetailAdapter adapter;
	
	/**
	 * A queue private to this screen; detail, status and remark requests go here, and onDestroy
	 * stops it.
	 */
	private RequestQueue mQueue;
    
	/**
	 * Read from the launching intent; sent as buyer_id in every request here, and as share_id in
	 * the packet load.
	 */
	private String buyer_id;

	private TextView phoneBtn;
	
	private TextView followBtn;
	
	private CustomProgressDialog progressDialog;
	
	private CustomDialog floor_dialog = null;
	
	private CalendarDialog calendar_dialog;
	
	/**
	 * Created in init on the main thread, so it binds to the main looper, and every network
	 * callback reaches the UI through it.
	 */
	private Handler handler;
	
	/**
	 * Stays null until the first successful load; onResume and the share menu check this before
	 * using it, and message 2000 dereferences it.
	 */
	private CustomerDetailDataBean detailBean;
	
	/**
	 * Replaced wholesale by each successful load; getAdapterData turns each entry into one list
	 * row.
	 */
	private List<CustomerDetailDataBean.BuyerFeedData> feedsList = new ArrayList<CustomerDetailDataBean.BuyerFeedData>();
	
	/**
	 * Index 0 is always the header map and each later entry is one feed row; new actions are
	 * inserted at index 1 so the newest appears right under the header.
	 */
	private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	
	private AlertDialog remark_dialog;
	
	private EditText remark_edit;
	
	private TextView remark_tips;
	
	private TextView del_text;
	
	private View remark_view;
	
	private AlertDialog follow_dialog;
	
	private View follow_view;
	
	private AlertDialog failed_dialog;
	
	private View failed_view;
	
	private EditText failed_edit;
	
	private TextView failed_del_text;
	
	private AlertDialog following_remark_dialog;
	
	private EditText following_remark_edit;
	
	private View following_remark_view;
	
	private PullToRefreshLayout mPullToRefreshLayout;
	
	/**
	 * Set by a pull-to-refresh; messages 2000 and 2001 end the refresh indicator only when this is
	 * true, then clear it.
	 */
	private boolean isRefreshFlag = false;
	
	/**
	 * True when the failure dialog was opened from the follow menu, which creates a new record;
	 * false when a row's existing reason is being edited.
	 */
	private boolean is_new_failed = false;
	
	/**
	 * Row index being edited in the failure dialog, with 0 meaning a new record; the action id and
	 * old reason go with it and are cleared after the request answers.
	 */
	private int modify_failed_position = 0;
	private String modify_failed_action_id = "";
	private String modify_failed_old_reason = "";
	/**
	 * Same scheme as the failure fields, for the follow-progress remark dialog (status 6).
	 */
	private boolean is_new_following_remark = false;
	private int modify_following_remark_position = 0;
	private String modify_following_action_id = "";
	private String modify_following_old_reason = "";
	
	/**
	 * Taken from the loaded user and handed to callFun when the call button is pressed.
	 */
	private String phone;
	
	/**
	 * Launch flag: when true, the follow dialog opens once after the first successful load and the
	 * flag is then cleared.
	 */
	private boolean isShowFollowDialog = false;
	
	/**
	 * Row index and action id for a reservation date edit; position 0 means a new reservation, so
	 * no action_id is sent.
	 */
	private int modify_reserve_date_position = 0;
	private String modify_reserve_date_id = "";
	
	/**
	 * Set by any successful status or remark change; onDestroy then sends a local broadcast
	 * carrying isNeedRefreshList.
	 */
	private boolean isNeedRefreshList = false;
    
    private AlertDialog clue_reward_dialog = null;
    
    /**
     * Obtained from the share action provider in onCreateOptionsMenu; message 2000 shows it only
     * when is_pocket is 1.
     */
    private ImageView prizeImage;
    
    /**
     * isShareShowing records that a share dialog was shown; isShareNeedDismiss records a dismissal
     * that arrived while paused, which onResume then carries out.
     */
    private boolean isShareShowing = false;
    private boolean isShareNeedDismiss = false;
    
    private SharedShareDialogFragment shareDialogFragment;
    
    private PacketGuideDialogFragment guideDialogFragment;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item uses a custom action provider, so its clicks are wired here instead of
        // through onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.shareItem);
        ShareMenuActionbarProvider shareProvider = (
                ShareMenuActionbarProvider) shareItem.getActionProvider();
        shareProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareItemClick();
            }
        });
        prizeImage = shareProvider.getPrizeIv();
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init runs, because init looks up its views.
		setContentView(R.layout.customer_detail_view);
        // Held for onDestroy's refresh broadcast.
        lbm = ((GlobalVariable)getApplication()).getLbm();
		init();
	}
	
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
	 * 初始化控件及变量
	 */
	private void init() {
		setTitle("客户详情");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// A missing extra leaves buyer_id null, and that null is then put into every request's
		// params.
		buyer_id = getIntent().getStringExtra("buyer_id");
		
		isShowFollowDialog = getIntent().getBooleanExtra("isShowFollowDialog", false);
		
		progressDialog = new CustomProgressDialog(this);
		
    	// Volley.newRequestQueue creates and starts a new queue, so each instance of this screen
    	// has its own, stopped again in onDestroy.
    	mQueue = Volley.newRequestQueue(this);
		
    	// Every child counts as pullable, and pulls call onRefreshStarted on this activity.
    	mPullToRefreshLayout = (PullToRefreshLayout) findViewById(
                R.id.customerDetailPullToRefreshLayout);
        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable().listener(this)
                .setup(mPullToRefreshLayout);
    	
		mListView = (ListView)findViewById(R.id.customer_detail_list);
		
		followBtn = (TextView)findViewById(R.id.customer_follow_btn);
		// Both action buttons stay hidden until message 2000 confirms that data has loaded.
		followBtn.setVisibility(View.GONE);
		followBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The follow dialog is created in initDialog, which runs after these listeners are
				// set but before the user can tap.
				if (follow_dialog != null && !follow_dialog.isShowing()) {
					follow_dialog.show();
				}
				((GlobalVariable) getApplication()).umengEvent(
						CustomerDetailActivity.this, "CUSTOMER_FOLLOW");
			}
		});

		phoneBtn = (TextView)findViewById(R.id.customer_phone_btn);
		phoneBtn.setVisibility(View.GONE);
		phoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 3000 ms after the call is started, message 4002 opens the follow dialog so the
				// outcome can be recorded.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(4002);
					}
				}, 3000);
				// Extra parameters passed along with the phone number; "user_id" carries the buyer
				// id.
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", buyer_id);
				params.put("term", "3");
				params.put("customer_source", "1");
				((GlobalVariable) getApplication()).callFun(
						CustomerDetailActivity.this, phone, params);
				((GlobalVariable) getApplication()).umengEvent(
						CustomerDetailActivity.this, "CUSTOMER_CALL");
			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// The row messages (4000, 4001, 6000, 7000) read msg.arg1 as the row index in
				// adapterData and msg.obj as that row's map.
				switch (msg.what) {
                    case MESSAGE_EXECUTE_PACKET_LOAD:
                        executePacketLoad();
                        break;
                    case MESSAGE_SHOW_GUIDE:
                        showGuideDialog();
                        break;
                    case MESSAGE_DISMISS_SHARE:
                        dismissShareDialog();
                        break;
					// Shows the blocking progress dialog before a status or remark request.
					case 1000:
						if (null != progressDialog && !progressDialog.isShowing()) {
	            			progressDialog.setTouchAble(false);
							progressDialog.show();
						}
						break;
					// First-load and refresh success: ends any pull refresh, hides progress,
					// rebuilds adapterData from detailBean and reattaches the adapter, then shows
					// the buttons and any server or launch dialogs.
					case 2000:
						if (isRefreshFlag) {
	            			mPullToRefreshLayout.setRefreshComplete();
	            			isRefreshFlag = false;
	            		}
						
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (1 == detailBean.getIs_pocket()) {
						    prizeImage.setVisibility(View.VISIBLE);
                        }else {
                            prizeImage.setVisibility(View.GONE);
                        }
						// adapterData is replaced rather than edited here, so any row edits made
						// locally since the last load are discarded.
						adapterData = getAdapterData();
						adapter.setData(adapterData);
						// Calling setAdapter again on each load resets the list to show the
						// freshly built data.
						mListView.setAdapter(adapter);
						
						followBtn.setVisibility(View.VISIBLE);
						phoneBtn.setVisibility(View.VISIBLE);
						
						// Server-driven notice; both buttons only close it.
						if (detailBean.isDialog_show()) {
							CustomDialog.Builder builder = new CustomDialog.Builder(CustomerDetailActivity.this, "提示", "确定");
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
							// Show failures are caught and logged, so a notice that cannot be
							// shown does not stop the rest of this message from running.
							try {
								if (floor_dialog != null && !floor_dialog.isShowing()) {
									floor_dialog.show();
								}
							} catch(Throwable tr) {
								FileUtil.saveLog(tr.getMessage());
							}
							
						}
						// Shown only once per launch, because the flag is cleared right after the
						// attempt.
						if (isShowFollowDialog) {
							try {
								if (follow_dialog != null && !follow_dialog.isShowing()) {
									follow_dialog.show();
								}
							} catch(Throwable tr) {
								FileUtil.saveLog(tr.getMessage());
							}	
							isShowFollowDialog = false;
						}
						// The guide is tried after every successful load; showGuideDialog itself
						// allows it only once per account.
						handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
						break;
					// Load failure: ends the refresh and progress only, leaving the old list and
					// the hidden buttons as they were.
					case 2001:
						if (isRefreshFlag) {
	            			mPullToRefreshLayout.setRefreshComplete();
	            			isRefreshFlag = false;
	            		}
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						break;
					// A status or remark change has already edited adapterData in place, so a
					// redraw is enough.
					case 3000:
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						adapter.notifyDataSetChanged();
						break;
					// On a failed change, every pending edit target is reset, so the next dialog
					// action is treated as new instead of editing a stale row.
					case 3001:
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						modify_reserve_date_position = 0;
						modify_reserve_date_id = "";
						
						modify_failed_position = 0;
						modify_failed_action_id = "";
						modify_failed_old_reason = "";
						
						modify_following_remark_position = 0;
						modify_following_action_id = "";
						modify_following_old_reason = "";
						break;
					// Opens the remark dialog prefilled with the header's current remark, cursor
					// at the end of the trimmed text.
					case 4000:
						if (remark_dialog != null && !remark_dialog.isShowing()) {
							if (StringUtils.isNotEmpty((String)adapterData.get(0).get("user_remark"))) {
								remark_edit.setText((String)adapterData.get(0).get("user_remark"));
								remark_edit.setSelection(remark_edit.getText().toString().trim().length());
							}
							remark_dialog.show();
						}
						
						break;
					case 4001:
						// Edits an existing reservation: remembers the row and its action id, then
						// opens the calendar on that row's stored date in milliseconds.
						if (calendar_dialog != null && !calendar_dialog.isShowing()) {
							modify_reserve_date_position = msg.arg1;
							HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
							modify_reserve_date_id = (String)item.get("feed_action_id");
							calendar_dialog.show();
							// The dialog is shown before the date is set on it.
							calendar_dialog.setSelectedDate((Long)item.get("feed_date"));
						}
						break;
					// Posted 3000 ms after a call starts; opens the follow dialog unless it is
					// already showing.
					case 4002:
						if (follow_dialog != null && !follow_dialog.isShowing()) {
							
							follow_dialog.show();
						}
						break;
					// After an actual visit is recorded, a new row sits at index 1, so the
					// drive-model screen is opened for that row with isModifyFlag false.
					case 5000:
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						adapter.notifyDataSetChanged();
						Intent driveIntent = new Intent(CustomerDetailActivity.this, ModifyDriveModelActivity.class);
						driveIntent.putExtra("isModifyFlag", false);
						driveIntent.putExtra("position", 1);
						// Index 1 is the row just inserted by modifyActionStatus; its result comes
						// back through onActivityResult with request code 100.
						driveIntent.putExtra("action_id", (String)adapterData.get(1).get("feed_action_id"));
						CustomerDetailActivity.this.startActivityForResult(driveIntent, 100);
						break;
					// Same as 5000 for a deal: opens the deal price screen for row 1, with the
					// result returned under request code 200.
					case 5001:
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						adapter.notifyDataSetChanged();
						Intent dealIntent = new Intent(CustomerDetailActivity.this, ModifyDealPriceActivity.class);
						dealIntent.putExtra("isModifyFlag", false);
						dealIntent.putExtra("position", 1);
						dealIntent.putExtra("action_id", (String)adapterData.get(1).get("feed_action_id"));
						CustomerDetailActivity.this.startActivityForResult(dealIntent, 200);
						break;
					// Edit mode for an existing failure row: stores its index, id and old reason,
					// clears is_new_failed and prefills the editor with the old reason.
					case 6000:
						if (failed_dialog != null && !failed_dialog.isShowing()) {
							modify_failed_position = msg.arg1;
							HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
							modify_failed_action_id = (String)item.get("feed_action_id");
							modify_failed_old_reason = (String)item.get("feed_defeat_reason");
							is_new_failed = false;
							// Cleared first so text from an earlier use of the shared dialog does
							// not remain.
							failed_edit.setText("");
							if (StringUtils.isNotEmpty(modify_failed_old_reason)) {
								failed_edit.append(modify_failed_old_reason);
							}
							failed_dialog.show();
						}
						break;
					// Same as 6000 for a follow-progress remark row; the old text is also kept
					// under the feed_defeat_reason key.
					case 7000:
						if (following_remark_dialog != null && !following_remark_dialog.isShowing()) {
							modify_following_remark_position = msg.arg1;
							HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
							modify_following_action_id = (String)item.get("feed_action_id");
							modify_following_old_reason = (String)item.get("feed_defeat_reason");
							is_new_following_remark = false;
							following_remark_edit.setText("");
							if (StringUtils.isNotEmpty(modify_following_old_reason)) {
								following_remark_edit.append(modify_following_old_reason);
							}
							following_remark_dialog.show();
						}
						break;
                    // Shows the clue reward help dialog built at the end of initDialog.
                    case 9000:
                        if (null != clue_reward_dialog){
                            clue_reward_dialog.show();
                        }
                        break;
				}
			}
		};
		// The adapter gets the queue and handler, so rows can load their own data and use the same
		// message codes.
		adapter = new CustomerDetailAdapter(this, mQueue, handler);
		// All dialogs must exist before the first load completes, because message 2000 may open
		// the follow dialog.
		initDialog();
		
		// The first load shows progress with touchable set to true, while message 1000 sets it to
		// false for later requests.
		if (null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.setTouchAble(true);
			progressDialog.show();
		}
    	getDataFromServer();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
         // Carries out a share dismissal that was deferred because the activity was paused.
         if (isShareShowing && isShareNeedDismiss) {
            handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
         }
        // Retries the guide once data is present, since showGuideDialog does nothing while paused.
        if (detailBean != null) {
            handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
        }
    }
	
	private void initDialog() {
		// Menu of follow actions; each button closes it and then either opens an input dialog or
		// sends a status directly.
		follow_dialog = new AlertDialog.Builder(this).create();
		follow_view = LayoutInflater.from(this).inflate(R.layout.customer_detail_follow_dialog_new, null);
		follow_dialog.setView(follow_view);
		
		RelativeLayout customer_follow_btn = (RelativeLayout)follow_view.findViewById(R.id.customer_follow_btn);
		customer_follow_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow_dialog.dismiss();
				// A new progress remark: position 0 and an empty id mean modifyActionStatus sends
				// no action_id.
				is_new_following_remark = true;
				modify_following_remark_position = 0;
				modify_following_action_id = "";
				following_remark_dialog.show();
			}
		});
		RelativeLayout reserve_btn = (RelativeLayout)follow_view.findViewById(R.id.customer_follow_reserve_btn);
		reserve_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow_dialog.dismiss();
				// A new reservation: position 0 means no action_id is sent, and the calendar
				// starts on the current time.
				modify_reserve_date_position = 0;
				modify_reserve_date_id = "";
				calendar_dialog.show();
				calendar_dialog.setSelectedDate(new Date().getTime());
				((GlobalVariable) getApplication()).umengEvent(
						CustomerDetailActivity.this, "FOLLOW_APPOINTMENT");
			}
		});
		RelativeLayout shop_btn = (RelativeLayout)follow_view.findViewById(R.id.customer_follow_shop_btn);
		shop_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status 2 (actual visit) needs no input, so it is sent at once; its answer leads
				// to message 3000.
				handler.sendEmptyMessage(1000);
				modifyActionStatus(2, 0, "");
				follow_dialog.dismiss();
				((GlobalVariable) getApplication()).umengEvent(
						CustomerDetailActivity.this, "FOLLOW_COME");
			}
		});
		RelativeLayout deal_btn = (RelativeLayout)follow_view.findViewById(R.id.customer_follow_deal_btn);
		deal_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1000);
				// Status 4 (deal); if the answer's type is SalesCustomerAction_4, message 5001
				// opens the deal price screen.
				modifyActionStatus(4, 0, "");
				follow_dialog.dismiss();
				((GlobalVariable) getApplication()).umengEvent(
						CustomerDetailActivity.this, "FOLLOW_DEAL");
			}
		});
		RelativeLayout failed_btn = (RelativeLayout)follow_view.findViewById(R.id.customer_follow_failed_btn);
		failed_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow_dialog.dismiss();
				// A new failure record starts with an empty editor and no target row.
				is_new_failed = true;
				modify_failed_position = 0;
				modify_failed_action_id = "";
				failed_edit.setText("");
				failed_dialog.show();
				((GlobalVariable) getApplication()).umengEvent(
						CustomerDetailActivity.this, "FOLLOW_DEFEAT");
			}
		});
		
		failed_dialog = new AlertDialog.Builder(this).create();
		failed_view = LayoutInflater.from(this).inflate(R.layout.customer_detail_failed_dialog, null);
		failed_dialog.setView(failed_view);
		failed_edit = (EditText)failed_view.findViewById(R.id.failed_edit);
		// Shows the clear button only while the editor has text.
		failed_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (failed_edit.getText().length() > 0) {
					failed_del_text.setVisibility(View.VISIBLE);
				} else {
					failed_del_text.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		failed_del_text = (TextView)failed_view.findViewById(R.id.failed_del_text);
		failed_del_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				failed_edit.setText("");
			}
		});
		TextView failed_confirm_btn = (TextView)failed_view.findViewById(R.id.failed_confirm_btn);
		failed_confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// New record: it is sent only when the reason is not blank, otherwise the dialog
				// stays open. Edit: it is sent only if the text differs from the old reason, and
				// the dialog closes either way.
				if (is_new_failed) {
					if (StringUtils.isNotBlank(failed_edit.getText().toString())) {
						if (failed_dialog != null && failed_dialog.isShowing()) {
							failed_dialog.dismiss();
						}
						handler.sendEmptyMessage(1000);
						modifyActionStatus(5, 0, failed_edit.getText().toString());
					}
				} else {
					// For example, if the old reason was "price" and the text is still "price", no
					// request is made.
					if (!modify_failed_old_reason.equals(failed_edit.getText().toString())) {
						handler.sendEmptyMessage(1000);
						modifyActionStatus(5, 0, failed_edit.getText().toString());
					}
					
					if (failed_dialog != null && failed_dialog.isShowing()) {
						failed_dialog.dismiss();
					}
				}
				
			}
		});
		TextView failed_cancel_btn = (TextView)failed_view.findViewById(R.id.failed_cancel_btn);
		failed_cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling a new failure still records status 5 with an empty reason; cancelling
				// an edit only closes the dialog.
				if (is_new_failed) {
					if (failed_dialog != null && failed_dialog.isShowing()) {
						failed_dialog.dismiss();
					}
					handler.sendEmptyMessage(1000);
					modifyActionStatus(5, 0, "");
				} else {
					if (failed_dialog != null && failed_dialog.isShowing()) {
						failed_dialog.dismiss();
					}
				}
			}
		});
		
		remark_dialog = new AlertDialog.Builder(this).create();
		remark_view = LayoutInflater.from(this).inflate(R.layout.customer_detail_remark_dialog, null);
		remark_dialog.setView(remark_view);
		remark_edit = (EditText)remark_view.findViewById(R.id.remark_edit);
		remark_tips = (TextView)remark_view.findViewById(R.id.remark_tips);
		del_text = (TextView)remark_view.findViewById(R.id.del_text);
		del_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remark_edit.setText("");
			}
		});
		TextView remark_confirm_btn = (TextView)remark_view.findViewById(R.id.remark_confirm_btn);
		// Counts raw characters, not trimmed: 15 characters keep the gray "under 15" hint, and the
		// 16th switches it to the red "over 15" hint.
		remark_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (remark_edit.getText().length() > 0) {
					del_text.setVisibility(View.VISIBLE);
				} else {
					del_text.setVisibility(View.GONE);
				}
				
				// 提示
				if (remark_edit.getText().toString().length() <= 15) {
					remark_tips.setText("不超过15字");
					remark_tips.setTextColor(getResources().getColor(R.color.gray_color2));
				} else {
					remark_tips.setText("已超过15字");
					remark_tips.setTextColor(getResources().getColor(R.color.red_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		remark_confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same 15-character rule gates sending; over the limit, the dialog stays open
				// and a message is shown.
				if (remark_edit.getText().toString().length() <= 15) {
					handler.sendEmptyMessage(1000);
					modifyCustomerRemark(remark_edit.getText().toString());
					// Cleared on send and on cancel, so message 4000 can refill it from the
					// header's current remark next time.
					remark_edit.setText(null);
					remark_dialog.dismiss();
				} else {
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
		
		// Confirming always sends status 1 with the selected date; whether it is new or an edit
		// depends on modify_reserve_date_position, set by the follow menu or by message 4001.
		calendar_dialog = new CalendarDialog(this);
		calendar_dialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1000);
				modifyActionStatus(1, calendar_dialog.getSelectedDate(), "");
				calendar_dialog.dismiss();
			}
		});
		
		// 进度备注
		following_remark_dialog = new AlertDialog.Builder(this).create();
		following_remark_view = LayoutInflater.from(this).inflate(R.layout.customer_detail_following_remark_dialog, null);
		following_remark_dialog.setView(following_remark_view);
		following_remark_edit = (EditText)following_remark_view.findViewById(R.id.following_edit);
		TextView following_confirm_btn = (TextView)following_remark_view.findViewById(R.id.following_confirm_btn);
		following_confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same rules as the failure confirm button, except that a new remark is sent
				// trimmed.
				if (is_new_following_remark) {
					if (StringUtils.isNotBlank(following_remark_edit.getText().toString())) {
						if (following_remark_dialog != null && following_remark_dialog.isShowing()) {
							following_remark_dialog.dismiss();
						}
						handler.sendEmptyMessage(1000);
						modifyActionStatus(6, 0, following_remark_edit.getText().toString().trim());
					}
				} else {
					if (!modify_following_old_reason.equals(following_remark_edit.getText().toString())) {
						handler.sendEmptyMessage(1000);
						modifyActionStatus(6, 0, following_remark_edit.getText().toString());
					}
					if (following_remark_dialog != null && following_remark_dialog.isShowing()) {
						following_remark_dialog.dismiss();
					}
				}
				
			}
		});
		TextView following_cancel_btn = (TextView)following_remark_view.findViewById(R.id.following_cancel_btn);
		following_cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As with failures, cancelling a new remark still sends status 6 with empty text.
				if (is_new_following_remark) {
					if (following_remark_dialog != null && following_remark_dialog.isShowing()) {
						following_remark_dialog.dismiss();
					}
					handler.sendEmptyMessage(1000);
					modifyActionStatus(6, 0, "");
				} else {
					if (following_remark_dialog != null && following_remark_dialog.isShowing()) {
						following_remark_dialog.dismiss();
					}
				}
			}
		});

        // Help dialog opened by message 9000; its only button closes it.
        clue_reward_dialog = new AlertDialog.Builder(this).create();
        View clue_reward_view = LayoutInflater.from(this).inflate(R.layout.clue_reward_help_dialog_layout, null);
        clue_reward_dialog.setView(clue_reward_view);
        clue_reward_view.findViewById(R.id.positive_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != clue_reward_dialog && clue_reward_dialog.isShowing()){
                    clue_reward_dialog.dismiss();
                }
            }
        });
	}
	
	/**
	 * 获取数据源
	 */
	private ArrayList<HashMap<String, Object>> getAdapterData() {
		// Builds the list model from detailBean and feedsList: one header map first, then one map
		// per feed, in server order.
		ArrayList<HashMap<String, Object>> tempMaps = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> userMap = new HashMap<String, Object>();
		userMap.put("view_type", 0);
		userMap.put("action_status", detailBean.getAction_status());
		
		// Maps the server action status to the header's progress step. For example, 6 (following
		// up) becomes 1 and 1 (reserved visit) becomes 2; any other value, 3 included, becomes 0.
		switch (detailBean.getAction_status()) {
            case 0:// 初始
                userMap.put("progress_status", 0);
                break;
            case 1:// 预约到店
                userMap.put("progress_status", 2);
                break;
            case 2:// 实际到店
                userMap.put("progress_status", 3);
                break;
            case 4:// 达成
                userMap.put("progress_status", 4);
                break;
            case 5:// 失败
                userMap.put("progress_status", 5);
                break;
            case 6:// 跟进中
                userMap.put("progress_status", 1);
                break;
            default:
                userMap.put("progress_status", 0);
                break;
		}
		userMap.put("show_tipbar", detailBean.isBanner_show());
		userMap.put("show_tipbar_msg", detailBean.getBanner_msg());
		userMap.put("user_remark", detailBean.getRemark());
		userMap.put("user_id", detailBean.getUser().getId());
		userMap.put("user_name", detailBean.getUser().getName());
		userMap.put("user_avatar", detailBean.getUser().getAvatar());
		userMap.put("user_show_phone", detailBean.getUser().getShow_phone());
		// The bonus is shown only when it parses to a value above zero. "12.5" is stored as
		// "12.5", while "0" or an unparsable string leaves bonus at 0, so no user_bonus key is
		// added.
		if (detailBean.getUser().getBonus() != null && StringUtils.isNotBlank(detailBean.getUser().getBonus())) {
			double bonus = 0;
			try {
				bonus = Double.parseDouble(detailBean.getUser().getBonus());
			} catch (Throwable tr) {
			}
			if (bonus > 0) {
				userMap.put("user_bonus", "" + detailBean.getUser().getBonus());
			}
		}
		tempMaps.add(userMap);
		
		// Each feed's type string selects a view_type from 1 to 13 and the block fields that row
		// needs.
		for (CustomerDetailDataBean.BuyerFeedData feedData : feedsList) {
			HashMap<String, Object> feedMap = new HashMap<String, Object>();
			feedMap.put("feed_create_time", feedData.getCreate_time());
			feedMap.put("feed_type", feedData.getType());
			if ("ReplyPrice".equals(feedData.getType())) {
				feedMap.put("view_type", 1);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_ask_price_id", feedData.getBlock().getAsk_price_id());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
				feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
				feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
				feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
			} else if ("BuyerClue".equals(feedData.getType())) {
				feedMap.put("view_type", 2);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
			} else if ("BuyerBespeakDrive".equals(feedData.getType())) {
				feedMap.put("view_type", 3);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
				feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
				feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
				feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
			} else if ("SalesCustomerAction_1".equals(feedData.getType())) {
				feedMap.put("view_type", 4);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				// The block date is multiplied by 1000 as a long, so 1500 becomes 1500000; message
				// 4001 later hands this millisecond value to the calendar.
				feedMap.put("feed_date", feedData.getBlock().getDate() * 1000l);
			} else if ("SalesCustomerAction_2".equals(feedData.getType())) {
				feedMap.put("view_type", 5);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
			} else if ("SalesCustomerAction_3".equals(feedData.getType())) {
				feedMap.put("view_type", 6);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_drive_date", feedData.getBlock().getDrive_date());
				// Model, series and brand ids are read only once a drive date exists, which is
				// when the model data is used.
				if (StringUtils.isNotEmpty(feedData.getBlock().getDrive_date())) {
					feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
					feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
					feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
					feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
					feedMap.put("feed_brand_id", feedData.getBlock().getModel().getBrand().getId());
				}
			} else if ("SalesCustomerAction_4".equals(feedData.getType())) {
				feedMap.put("view_type", 7);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_price", feedData.getBlock().getPrice());
				// As with the drive date, model fields are read only when a price is present.
				if (StringUtils.isNotEmpty(feedData.getBlock().getPrice())) {
					feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
					feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
					feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
					feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
					feedMap.put("feed_brand_id", feedData.getBlock().getModel().getBrand().getId());
				}
			} else if ("ReverseBidOrder".equals(feedData.getType())
					|| "Bargain".equals(feedData.getType())) {
				feedMap.put("view_type", 8);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_block_type", feedData.getBlock().getType());
				// Which model fields are copied depends on the block type: types 1 and 4 get
				// series and full name, and type 2 also gets the model price.
				switch (feedData.getBlock().getType()) {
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
					default:
						break;
				}
			} else if ("SpecialModelOrder".equals(feedData.getType())) {
				feedMap.put("view_type", 9);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_block_type", feedData.getBlock().getType());
				// Types 1 and 2 copy the special model's VIN and origin, but take the price from
				// different fields; type 3 keeps only the reason.
				switch (feedData.getBlock().getType()) {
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
					default:
						break;
				}
			} else if ("SalesCustomerAction_5".equals(feedData.getType())) {
				feedMap.put("view_type", 10);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_defeat_reason", feedData.getBlock().getDefeat_reason());
			} else if ("CheapCarBid".equals(feedData.getType()) || "BuyerCall".equals(feedData.getType())) {
				// These two types carry model and series on the block itself rather than under
				// getModel().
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
			} else if ("SalesCustomerAction_6".equals(feedData.getType())) {// 跟进进度
				feedMap.put("view_type", 12);
				feedMap.put("feed_action_id", feedData.getBlock().getId());
				feedMap.put("feed_content", feedData.getBlock().getContent());
				feedMap.put("feed_defeat_reason", feedData.getBlock().getDefeat_reason());
			} else if("Trail".equals(feedData.getType()) || "CluePool".equals(feedData.getType())){
                feedMap.put("view_type", 13);
                feedMap.put("feed_action_id", feedData.getBlock().getId());
                feedMap.put("feed_content", feedData.getBlock().getContent());
                feedMap.put("feed_model_id", feedData.getBlock().getModel().getId());
                feedMap.put("feed_model_full_name", feedData.getBlock().getModel().getFull_name());
                feedMap.put("feed_series_id", feedData.getBlock().getModel().getSeries().getId());
                feedMap.put("feed_series_name", feedData.getBlock().getModel().getSeries().getName());
                feedMap.put("type", feedData.getType());
            }
			// A feed whose type matches no branch is still added, holding only create time and
			// type and no view_type.
			tempMaps.add(feedMap);
		}
		
		return tempMaps;
	}
	
	/**
	 * 获取网络数据
	 */
	private void getDataFromServer() {
		// Loads the buyer's detail. On success it stores the bean, feed list and phone, sets
		// RESULT_OK with buyer_id for the caller, and posts 2000; on failure it posts 2001.
		String url = ((GlobalVariable) getApplication())
				.getCustomerDetailAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("buyer_id", buyer_id);
		params.put("customer_source", "1");
		// Method code 1 is POST in Volley's Request.Method.
		GsonRequest<CustomerDetailBaseBean> gsonRequest = new GsonRequest<CustomerDetailBaseBean>(
				this, 1, url, CustomerDetailBaseBean.class,
				new Response.Listener<CustomerDetailBaseBean>() {

					@Override
					public void onResponse(CustomerDetailBaseBean baseBean) {
						detailBean = baseBean.getData();
						feedsList = detailBean.getBuyer_feeds();
						phone = detailBean.getUser().getPhone();
						// The result is set on each successful load, so the caller gets buyer_id
						// back whenever this screen closes after loading.
						Intent it = new Intent();
						it.putExtra("buyer_id", buyer_id);
						setResult(RESULT_OK, it);
						handler.sendEmptyMessage(2000);
					}

				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Records a follow action. date is used only for status 1, failed_reason only for statuses 5
	 * and 6, and action_id is added only when the matching modify position is non-zero, which
	 * marks an edit of an existing row.
	 */
	private void modifyActionStatus(int action_status, long date, String failed_reason) {
		String url = ((GlobalVariable) getApplication()).getCustomerStatusAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("buyer_id", buyer_id);
		params.put("action_status", "" + action_status);
		params.put("customer_source", "1");
		// The date is sent as the decimal string of the long from the calendar.
		if (1 == action_status) {
			params.put("date", "" + date);
			if (modify_reserve_date_position != 0) {
				params.put("action_id", modify_reserve_date_id);
			}
		} else if (5 == action_status) {
			params.put("defeat_reason", failed_reason);
			if (modify_failed_position != 0) {
				params.put("action_id", modify_failed_action_id);
			}
		} else if (6 == action_status) {
			params.put("defeat_reason", failed_reason);
			if (modify_following_remark_position != 0) {
				params.put("action_id", modify_following_action_id);
			}
		}
		
		GsonRequest<CustomerDetailActionBaseBean> gsonRequest = new GsonRequest<CustomerDetailActionBaseBean>(
				this, 1, url, CustomerDetailActionBaseBean.class,
				new Response.Listener<CustomerDetailActionBaseBean>() {
					@Override
					public void onResponse(CustomerDetailActionBaseBean baseBean) {
						// Any successful change hides the header tip bar.
						adapterData.get(0).put("show_tipbar", false);
						HashMap<String, Object> feedMap = new HashMap<String, Object>();
						feedMap.put("feed_create_time", baseBean.getData().getCreate_time());
						// The response type decides the row layout, whether an edit replaces the
						// target row's keys with putAll or a new row is inserted at index 1, and
						// the header's new action and progress status.
						if ("SalesCustomerAction_1".equals(baseBean.getData().getType())) {
							feedMap.put("view_type", 4);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							feedMap.put("feed_date", baseBean.getData().getBlock().getDate() * 1000l);
							if (modify_reserve_date_position != 0) {
								// An edit keeps the row's position and any keys the new map lacks,
								// because putAll only overwrites.
								adapterData.get(modify_reserve_date_position).putAll(feedMap);
							} else {
								adapterData.add(1, feedMap);
								adapterData.get(0).put("action_status", 1);
								adapterData.get(0).put("progress_status", 2);
							}
							modify_reserve_date_position = 0;
							modify_reserve_date_id = "";
							
							handler.sendEmptyMessage(3000);
						} else if ("SalesCustomerAction_2".equals(baseBean.getData().getType())) {
							feedMap.put("view_type", 5);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							
							adapterData.add(1, feedMap);
							adapterData.get(0).put("action_status", 2);
							adapterData.get(0).put("progress_status", 3);
							handler.sendEmptyMessage(3000);
						} else if ("SalesCustomerAction_3".equals(baseBean.getData().getType())) {
							// Only action_status changes here, to 3; progress_status is left as it
							// was, and message 5000 then opens the drive-model screen.
							feedMap.put("view_type", 6);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							feedMap.put("feed_drive_date", baseBean.getData().getBlock().getDrive_date());
							
							adapterData.add(1, feedMap);
							adapterData.get(0).put("action_status", 3);
							
							handler.sendEmptyMessage(5000);
						} else if ("SalesCustomerAction_4".equals(baseBean.getData().getType())) {
							feedMap.put("view_type", 7);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							feedMap.put("feed_price", baseBean.getData().getBlock().getPrice());
							
							// For a deal, the row at index 1 is the one message 5001 hands to the
							// deal price screen.
							adapterData.add(1, feedMap);
							adapterData.get(0).put("action_status", 4);
							adapterData.get(0).put("progress_status", 4);
							
							handler.sendEmptyMessage(5001);
						} else if ("SalesCustomerAction_5".equals(baseBean.getData().getType())) {// 失败
							feedMap.put("view_type", 10);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							feedMap.put("feed_defeat_reason", baseBean.getData().getBlock().getDefeat_reason());
							// An edit leaves the header status alone; only a new failure moves the
							// header to status 5.
							if (modify_failed_position != 0) {
								adapterData.get(modify_failed_position).putAll(feedMap);
							} else {
								adapterData.add(1, feedMap);
								adapterData.get(0).put("action_status", 5);
								adapterData.get(0).put("progress_status", 5);
							}
							modify_failed_position = 0;
							modify_failed_action_id = "";
							modify_failed_old_reason = "";
							
							handler.sendEmptyMessage(3000);
						} else if ("SalesCustomerAction_6".equals(baseBean.getData().getType())) {// 跟进进度备注
							feedMap.put("view_type", 12);
							feedMap.put("feed_action_id", baseBean.getData().getBlock().getId());
							feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
							feedMap.put("feed_defeat_reason", baseBean.getData().getBlock().getDefeat_reason());
							// An edit leaves the header status alone; a new remark sets the header
							// to action 6 and progress 1.
							if (modify_following_remark_position != 0) {
								adapterData.get(modify_following_remark_position).putAll(feedMap);
							} else {
								adapterData.add(1, feedMap);
								adapterData.get(0).put("action_status", 6);
								adapterData.get(0).put("progress_status", 1);
							}
							modify_following_remark_position = 0;
							modify_following_action_id = "";
							modify_following_old_reason = "";
							
							handler.sendEmptyMessage(3000);
						}
						// Set on every successful answer, even when its type matched none of the
						// branches above.
						isNeedRefreshList = true;
					}

				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure, 3001 hides progress and clears all edit targets.
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Sends the new remark. The answer's remark and name are written into the header map, since
	 * the server may return a changed display name.
	 */
	private void modifyCustomerRemark(String remark) {
		String url = ((GlobalVariable) getApplication()).getCustomerRemarkAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("buyer_id", buyer_id);
		params.put("remark", remark);
		GsonRequest<CustomerDetailRemarkBaseBean> gsonRequest = new GsonRequest<CustomerDetailRemarkBaseBean>(
				this, 1, url, CustomerDetailRemarkBaseBean.class,
				new Response.Listener<CustomerDetailRemarkBaseBean>() {
					@Override
					public void onResponse(CustomerDetailRemarkBaseBean baseBean) {
						adapterData.get(0).put("user_remark", baseBean.getData().getRemark());
						adapterData.get(0).put("user_name", baseBean.getData().getName());
						handler.sendEmptyMessage(3000);
						isNeedRefreshList = true;
					}

				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(gsonRequest);
	}

    /**
     * Sends the packet-load request through the application-wide queue under TAG, so onDestroy can
     * cancel it; the result arrives in PacketLoadRequestHandler.
     */
    private void executePacketLoad() {
        showRequestWaitingDialog();
        BaseGsonParser gsonParser = new BaseGsonParser(PacketLoadData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getPacketLoadAPI());
        requestBuilder.addParams("type", "user");
        requestBuilder.addParams("share_id", buyer_id);
        requestBuilder.setRequestListener(new RequestListener<BaseBean>(new PacketLoadRequestHandler()));
        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void packetLoadSuccess(BaseBean baseBean) {
        dismissRequestWaitingDialog();
        PacketLoadData data = (PacketLoadData) baseBean.getBaseData();
        // Status 2 opens the packet dialog offering the account screen; any other status shows the
        // server message as a toast.
        if (2 == data.getStatus()) {
            String message = data.getMessage();
            String positive = "去我的账户";
            String negative = "我知道了";
            showPacketDialog(TAG_PACKET_DIALOG, message, positive, negative);
        } else {
            AppExtUtils.showToastShort(this, data.getMessage());
        }
    }

    private void packetLoadError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

    /**
     * The guide appears only the first time for an account. The flag is saved once the dialog is
     * shown, so it is not shown again. Nothing is shown while paused.
     */
    private void showGuideDialog() {
        AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
        if (!accountInfo.isKnownCustomerPacket() && !isPaused()) {
            showGuideDialog(R.drawable.packet_guide_user);
            accountInfo.setKnownCustomerPacket(true);
            GlobalVariable.getInstance().saveAccountInfo();
        }
    }

    /**
     * Any earlier guide is dismissed first, so at most one is tracked at a time.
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
     * Passes the packet-load success or error on to the activity's own handlers.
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
     * The dialog's buttons come back through OnBargainPacketDialogListenerImpl, which checks the
     * tag.
     */
    private void showPacketDialog(String tag, String message, String positive, String negative) {
        BargainPacketDialogFragment dialogFragment = BargainPacketDialogFragment.newInstance(message, positive, negative);
        dialogFragment.setOnBargainPacketDialogListener(new OnBargainPacketDialogListenerImpl());
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    private class OnBargainPacketDialogListenerImpl
            implements BargainPacketDialogFragment.OnBargainPacketDialogListener {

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
     * Closes the dialog, then opens the account screen only for this class's packet dialog tag.
     */
    private void onPacketDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        if (TAG_PACKET_DIALOG.equals(tag)) {
            startAccountActivity();
        }
    }

    /**
     * Only closes the dialog; the tag check leads to no other action.
     */
    private void onPacketDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        dialogFragment.dismiss();
        String tag = resultBundle.getString("tag");
        if (TAG_PACKET_DIALOG.equals(tag)) {

        }
    }

    /**
     * Does nothing while paused. Otherwise any earlier share dialog is dismissed and replaced, and
     * isShareShowing is set so a later dismissal can be tracked.
     */
    private void showShareDialog(String tag, String title, String description, String shareUrl, String thumbUrl) {
        if (!isPaused()) {
            if (null != shareDialogFragment) {
                shareDialogFragment.dismiss();
                shareDialogFragment = null;
            }
            // The two codes offered here are the same ones onShareSuccess tells apart through
            // share_type.
            shareDialogFragment = SharedShareDialogFragment.newInstance(
                    new int[]{1, 2}, title, description, shareUrl, thumbUrl);
            shareDialogFragment.setOnShareDialogListener(new OnShareDialogListenerImpl());
            shareDialogFragment.show(getSupportFragmentManager(), tag);
            isShareShowing = true;
        }
    }

    /**
     * A dismissal while paused is only recorded; onResume sends the message again and this branch
     * then performs it and clears both flags.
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
     * Passes each share outcome on to the matching activity method.
     */
    private class OnShareDialogListenerImpl
            implements SharedShareDialogFragment.OnShareDialogListener {

        @Override
        public void onShareSuccess(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            CustomerDetailActivity.this.onShareSuccess(dialogFragment, resultBundle);
        }

        @Override
        public void onShareFailure(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            CustomerDetailActivity.this.onShareFailure(dialogFragment, resultBundle);
        }

        @Override
        public void onShareCancel(BaseDialogFragment dialogFragment, Bundle resultBundle) {
            CustomerDetailActivity.this.onShareCancel(dialogFragment, resultBundle);
        }

    }

    /**
     * Each outcome first queues the dismissal, then reacts to the result.
     */
    private void onShareSuccess(BaseDialogFragment dialogFragment, Bundle resultBundle) {
        handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
        String tag = resultBundle.getString("tag");
        int shareType = resultBundle.getInt("share_type");
        if (TAG_SHARE_DIALOG.equals(tag)) {
            // With is_pocket at 1, share type 1 only shows a toast, while type 2 starts the packet
            // load through the handler.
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
     * Failure shows the same toast text as cancel.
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
     * Ignored until the first load has filled detailBean; the title, description and URL come from
     * its share parameters, with no thumbnail.
     */
    private void onShareItemClick() {
        if (detailBean == null) {
            return;
        }
        CustomerDetailDataBean.ShareParamBean shareParamBean = detailBean.getWechat_params();
        String title = shareParamBean.getTitle();
        String description = shareParamBean.getDescription();
        String shareUrl = shareParamBean.getUrl();
        // 分享
        showShareDialog(TAG_SHARE_DIALOG, title, description, shareUrl, null);
    }
	
	/**
	 * Marks the load as a pull refresh, so 2000 or 2001 ends the indicator.
	 */
	@Override
	public void onRefreshStarted(View view) {
		isRefreshFlag = true;
    	getDataFromServer();
	}

	/**
	 * Codes 100 and 200 are the drive-model and deal-price screens started by messages 5000 and
	 * 5001. -1 is RESULT_OK, and the returned feed_map is merged into the row at "position"
	 * (default 1).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		int position;
		if (100 == requestCode && -1 == resultCode) {
			position = intent.getIntExtra("position", 1);
			HashMap<String, Object> feedMap = (HashMap<String, Object>) intent.getSerializableExtra("feed_map");
			// putAll overwrites only the returned keys, so the rest of the row stays.
			adapterData.get(position).putAll(feedMap);
			adapter.notifyDataSetChanged();
		} else if (200 == requestCode && -1 == resultCode) {
			position = intent.getIntExtra("position", 1);
			HashMap<String, Object> feedMap = (HashMap<String, Object>) intent.getSerializableExtra("feed_map");
			adapterData.get(position).putAll(feedMap);
			adapter.notifyDataSetChanged();
		} 
	}
	
	@Override
	protected void onDestroy() {
        // Cancels the packet-load requests that were queued under TAG in the shared queue.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (floor_dialog != null && floor_dialog.isShowing()) {
			floor_dialog.dismiss();
		}
		floor_dialog = null;
		// Clears the notice flag on the bean, so this instance does not show the notice again.
		if (detailBean != null) {
			detailBean.setDialog_show(false);
		}
		if (follow_dialog != null && follow_dialog.isShowing()) {
			follow_dialog.dismiss();
		}
		follow_dialog = null;
		if (following_remark_dialog != null && following_remark_dialog.isShowing()) {
			following_remark_dialog.dismiss();
		}
		following_remark_dialog = null;

		// Broadcasts once only if a status or remark actually changed, telling receivers to reload
		// their list.
		if (isNeedRefreshList) {
            Intent intent = new Intent("jpush_message_broadcast");
            intent.putExtra("isNeedRefreshList", true);
            lbm.sendBroadcast(intent);
			isNeedRefreshList = false;
		}
		
		if (null != clue_reward_dialog && clue_reward_dialog.isShowing()){
			clue_reward_dialog.dismiss();
		}
		clue_reward_dialog = null;

		// Stops this screen's own queue after the dialogs are closed.
		mQueue.stop();

		super.onDestroy();
	}
}
