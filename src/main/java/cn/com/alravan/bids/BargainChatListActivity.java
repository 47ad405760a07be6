/*
 * Shows one bargain's chat conversation and drives the actions on it. It paints a cached copy
 * first, fetches the full list from the server, and appends incremental updates whenever a socket
 * broadcast or a returning screen asks for them, writing the merged list back to a disk cache each
 * time. Network callbacks reach the activity through small RequestHandler classes that forward to
 * paired success/error methods, while packet, grab and resend requests from outside are queued
 * through a weak-referenced Handler. The status of the latest BargainChatListData decides which
 * bottom buttons show and what the positive button does. Emoticons sent locally appear at once as
 * placeholder rows keyed by their send time, until a later load takes their place.
 */
package cn.com.alravan.bids;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.dialog.SharedAnimationDialogFragment;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.model.BargainBean;
import cn.com.alravan.model.BargainChatBean;
import cn.com.alravan.model.BargainChatListData;
import cn.com.alravan.model.BargainDemandBean;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.BidBargainBean;
import cn.com.alravan.model.BidResultData;
import cn.com.alravan.model.GrabPacketData;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.PacketLoadData;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.model.UserBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.DiskLruCacheHelper;
import cn.com.alravan.utils.FormatUtils;
import cn.com.alravan.utils.SocketIOHelper;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.HomeWebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * One instance serves as click listener for the reward, emoticon and bottom buttons, dispatching
 * by view id in onClick, and as touch listener for the list, where any touch closes the emoticon
 * panel.
 */
public class BargainChatListActivity extends BaseSubPageFragmentActivity implements View.OnClickListener, View.OnTouchListener {
	// SUBCLASS....................................................................................................................................................
	private static class HandlerExt extends Handler {
		private WeakReference<BargainChatListActivity> activityWeakReference;

		public HandlerExt(BargainChatListActivity activity) {
			this.activityWeakReference = new WeakReference<BargainChatListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null result means the activity is gone, so every message type is ignored in that
			// case.
			BargainChatListActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				case MESSAGE_EXECUTE_LOAD:
					activity.executeLoad();
					break;
				case MESSAGE_SHOW_ANIMATION:
					activity.showAnimationDialog();
					break;
				case MESSAGE_EXECUTE_PACKET_LOAD:
					// Both packet messages log the same analytics event before their request
					// starts.
					GlobalVariable.getInstance().umengEvent(activity, "ROB_RED_CLICK"); // 抢红包
					activity.executePacketLoad();
					break;
				case MESSAGE_EXECUTE_GRAB_PACKET: {
					GlobalVariable.getInstance().umengEvent(activity, "ROB_RED_CLICK"); // 抢红包
					// obj carries the packet id string that grabPacket put into the message.
					String packetId = (String) msg.obj;
					activity.executeGrabPacket(packetId);
					break;
				}
				case MESSAGE_RESEND_EMOTICON_PACKET: {
					// obj is the boxed Long put there by reSendEmoticon: the send time that
					// identifies the placeholder row to retry.
					long sendEmoticonTime = (Long) msg.obj;
					activity.executeReSendEmoticon(sendEmoticonTime);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Captures the send time of one emoticon request. Whatever order responses arrive in, each
	 * callback then updates only the row whose sendEmoticonTime matches that value.
	 */
	private class SendEmoticonRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		private long mTime = 0;

		public SendEmoticonRequestHandler(long time) {
			mTime = time;
		}

		@Override
		public void onResponse(BaseBean baseBean) {
			sendEmoticonSuccess(baseBean, mTime);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			sendEmoticonError(error, mTime);
		}
	}

	/**
	 * Forwards the accept-deal response to transactionSuccess or transactionError.
	 */
	private class TransactionRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			transactionSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			transactionError(error);
		}
	}

	/**
	 * One class serves both chat-list requests, and the type given at construction routes each
	 * callback to the init or the load pair. REQUEST_TYPE_CACHE is never passed here, so it would
	 * fall to the default branches and be ignored.
	 */
	private class LiveViewRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		private int type;

		public LiveViewRequestHandler(int type) {
			this.type = type;
		}

		@Override
		public void onResponse(BaseBean baseBean) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initSuccess(baseBean);
				break;
			case REQUEST_TYPE_LOAD:
				loadSuccess(baseBean);
				break;
			default:
				break;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			switch (type) {
			case REQUEST_TYPE_INIT:
				initError(error);
				break;
			case REQUEST_TYPE_LOAD:
				loadError(error);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Routes the packet-click response to packetLoadSuccess or packetLoadError.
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
	 * Routes the grab-packet response to grabPacketSuccess or grabPacketError.
	 */
	private class GrabPacketRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			grabPacketSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			grabPacketError(error);
		}
	}

	/**
	 * Adapts the packet dialog's callbacks to this activity's handlers, which read the dialog's
	 * tag from the result bundle.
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

	private class OnBargainConfirmDialogListenerImpl implements BargainConfirmDialogFragment.OnBargainConfirmDialogListener {
		@Override
		public void onConfirmClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onConfirmDialogConfirmClick(dialogFragment, resultBundle);
		}

		@Override
		public void onCancelClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
			onConfirmDialogCancelClick(dialogFragment, resultBundle);
		}
	}

	/**
	 * Receives the local broadcasts that SocketIOHelper sends. A "connect" event re-issues this
	 * bargain's subscription after each connection. An event named "bargain_update_" plus the
	 * current id triggers an incremental load; with id "88", for example, only "bargain_update_88"
	 * matches, and updates for other bargains are ignored.
	 */
	private class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String event = intent.getStringExtra("event");
				if (StringUtils.equals(event, "connect")) {
					subscribe();
				}
				// The field is read at delivery time, so the receiver follows whatever id create
				// or restore has set.
				String bargainId = BargainChatListActivity.this.bargainId;
				// bargain_update_${bargainId}
				if (StringUtils.isNotBlank(bargainId) && StringUtils.equals(event, "bargain_update_" + bargainId)) {
					executeLoad();
				}
			}
		}
	}

	// VARIABLE....................................................................................................................................................
	public static final String TAG = BargainChatListActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult routes each one to its back-from
	 * handler.
	 */
	private static final int REQUEST_SOLUTION_DETAIL = 0;
	private static final int REQUEST_PAY_DEPOSIT = 1;
	private static final int REQUEST_SOLUTION_ADD = 2;

	/**
	 * Fragment tags passed to show(). The dialog click handlers compare the "tag" string from the
	 * result bundle against these to tell the dialogs apart.
	 */
	private static final String TAG_PACKET_DIALOG = "packet_dialog";
	private static final String TAG_GRAB_PACKET_DIALOG = "grab_packet_dialog";
	private static final String TAG_CONFIRM_DIALOG = "confirm_dialog";

	public static final String KEY_BARGAIN_ID = "bargain_id";

	/**
	 * Message codes understood by HandlerExt.handleMessage.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;
	private static final int MESSAGE_EXECUTE_LOAD = 1001;
	private static final int MESSAGE_SHOW_ANIMATION = 1002;
	private static final int MESSAGE_EXECUTE_PACKET_LOAD = 1003;
	private static final int MESSAGE_EXECUTE_GRAB_PACKET = 1004;
	private static final int MESSAGE_RESEND_EMOTICON_PACKET = 1005;
	/**
	 * Modes for assignView and assignListView. CACHE paints from disk with no animation and no
	 * re-caching, INIT replaces the list and caches it, and LOAD appends newer rows and caches the
	 * merged list.
	 */
	private static final int REQUEST_TYPE_CACHE = 0;
	private static final int REQUEST_TYPE_INIT = 1;
	private static final int REQUEST_TYPE_LOAD = 2;

	private Handler handler;
	private SocketReceiver socketReceiver;
	private LocalBroadcastManager broadcastManager;

	private DiskLruCacheHelper cacheHelper;
	private DiskLruCacheHelper emoticonCacheHelper;
	private SharedAnimationDialogFragment animationDialogFragment;
	private Fragment emoticonFragment;

	private Gson gson;

	/**
	 * The latest BargainChatListData from cache or server, replaced whole by assignData. Status,
	 * accepted ids, buyer and series are read from here by the click handlers, so it stays null
	 * until the first cache hit or init response.
	 */
	private BargainChatListData listData;
	private String bargainId;
	private BargainChatListAdapter adapter;
	/**
	 * True while an incremental load is in flight. executeLoad returns early until loadSuccess or
	 * loadError clears it, so a burst of socket updates sends at most one load request at a time.
	 */
	private boolean isLoading;

	private View contentLayout;
	private ImageView rewardImage;
	private TextView positiveText;
	private TextView negativeText;
	private ListView listView;
	private ImageView emoticonImage;

	// METHODS.....................................................................................................................................................
	@Override
	protected void onBaseCreate() {
		// Fresh-start path, where the id comes from the launching intent. The handler, receiver,
		// both caches and Gson must exist before initView, because initView ends by calling
		// executeInit, which reads the cache straight away. initData must also run before
		// initView, since the cache key and the request both use bargainId.
		this.handler = new HandlerExt(this);

		// 本地广播注册
		this.socketReceiver = new SocketReceiver();
		// Registered with LocalBroadcastManager, so only in-process broadcasts arrive; onDestroy
		// unregisters it.
		IntentFilter socketIntentFilter = new IntentFilter(SocketIOHelper.BROADCAST_SOCKET);
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.broadcastManager.registerReceiver(this.socketReceiver, socketIntentFilter);

		// 表情缓存
		emoticonCacheHelper = new DiskLruCacheHelper(this, AppExtUtils.getEmoticonCachePath(this));
		// 请求缓存
		this.cacheHelper = new DiskLruCacheHelper(this, AppExtUtils.getRequestCachePath(this));

		this.gson = new GsonBuilder().create();

		setContentView(R.layout.bargain_chat_list_layout);

		initData();
		initView();
		subscribe();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Restore path, with the same setup except that the id is read back from the bundle
		// saveData wrote. Only the id is saved, so the chat list itself is rebuilt from the disk
		// cache and a new network request.
		this.handler = new HandlerExt(this);

		// 本地广播注册
		this.socketReceiver = new SocketReceiver();
		IntentFilter socketIntentFilter = new IntentFilter(SocketIOHelper.BROADCAST_SOCKET);
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.broadcastManager.registerReceiver(this.socketReceiver, socketIntentFilter);

		// 表情缓存
		emoticonCacheHelper = new DiskLruCacheHelper(this, AppExtUtils.getEmoticonCachePath(this));
		// 请求缓存
		this.cacheHelper = new DiskLruCacheHelper(this, AppExtUtils.getRequestCachePath(this));

		this.gson = new GsonBuilder().create();

		setContentView(R.layout.bargain_chat_list_layout);

		// Expects KEY_BARGAIN_ID in the bundle; without it the id is null, and subscribe and
		// unsubscribe then do nothing.
		restoreData(savedInstanceState);
		initView();
		subscribe();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onPause() {
		// Both disk caches are flushed on every pause, not only when they are closed in onDestroy.
		this.emoticonCacheHelper.flush();
		this.cacheHelper.flush();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes while bargainId is still set. Then the caches are closed, the receiver is
		// unregistered, requests tagged TAG are cancelled, and removeCallbacksAndMessages(null)
		// drops every pending message and runnable on the handler, including queued loads and
		// grabs.
		unsubscribe();
		this.emoticonCacheHelper.close();
		this.cacheHelper.close();
		if (this.socketReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.socketReceiver);
		}
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the resultCode is used; the returned intent is never read.
		switch (requestCode) {
		case REQUEST_SOLUTION_DETAIL: {
			backFromBargainSolutionDetailActivity(resultCode);
			break;
		}
		case REQUEST_PAY_DEPOSIT: {
			backFromPayDepositMoneyActivity(resultCode);
			break;
		}
		case REQUEST_SOLUTION_ADD: {
			backFromBidSolutionAddActivity(resultCode);
			break;
		}
		default:
			break;
		}
	}

	// --Method of Initial-----------------------------------------------------------------------------------------------------
	private void initData() {
		// The id may be missing from the intent, in which case subscribe and unsubscribe do
		// nothing because both check isNotBlank.
		this.bargainId = getIntent().getStringExtra(KEY_BARGAIN_ID);
		unsubscribe();
	}

	// --Method of RestoreState-----------------------------------------------------------------------------------------------------
	private void restoreData(Bundle savedInstanceState) {
		this.bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
	}

	// --Method of SaveState-----------------------------------------------------------------------------------------------------
	private void saveData(Bundle outState) {
		outState.putString(KEY_BARGAIN_ID, this.bargainId);
	}

	// --Method of Assigning-----------------------------------------------------------------------------------------------------
	// 记录rewardState((0:否,1:是))、status((0:未报价,1:待成交,2:已失效,3:已成交,4:已抢单,5:可抢单))、animateState((0:不动,1:动画))
	private void assignData(BargainChatListData listData) {
		// Only the reference is stored; callers pass the same object to assignView next, and a
		// LOAD later swaps its chat list for the adapter's full list.
		this.listData = listData;
	}

	// --Method of Initial-----------------------------------------------------------------------------------------------------
	private void initView() {
		setSlidingMenu(false);
		setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		this.contentLayout = findViewById(R.id.chat_list_content_layout);
		// Stays hidden until assignView first runs, so the screen shows nothing until a cache hit
		// or an init response arrives.
		this.contentLayout.setVisibility(View.GONE);

		this.rewardImage = (ImageView) findViewById(R.id.chat_list_reward_image);

		this.positiveText = (TextView) findViewById(R.id.chat_list_positive_text);
		this.negativeText = (TextView) findViewById(R.id.chat_list_negative_text);

		this.emoticonImage = (ImageView) findViewById(R.id.chat_list_emoticon_image);

		// Starts with no data. setAdapterData later supplies a list, and until then executeLoad
		// returns early because the count is 0.
		this.adapter = new BargainChatListAdapter(this, null);

		this.listView = (ListView) findViewById(R.id.chat_list_listview);
		this.listView.setOnTouchListener(this);
		this.listView.setAdapter(this.adapter);

		this.rewardImage.setOnClickListener(this);
		this.emoticonImage.setOnClickListener(this);

		// Runs last so the views and the adapter exist before cached data is painted into them.
		executeInit();
	}

	// --Method of Assigning-----------------------------------------------------------------------------------------------------
	// 此处 animateState((0:不动,1:动画))
	private void assignView(BargainChatListData listData, int requestType) {
		SeriesBean seriesBean = listData.getSeriesBean();
		// The title is the series name plus a fixed suffix, so seriesBean must be present in every
		// response.
		setTitle(seriesBean.getName() + "议价中");

		// 头部
		assignContentView(listData);
		// 列表
		assignListView(listData, requestType);

		this.contentLayout.setVisibility(View.VISIBLE);

		// Cached paints never start the animation, so a stale cached animateState cannot trigger
		// it. For INIT and LOAD the animation is posted through the handler when animateState is
		// "1", and showAnimationDialog's isPaused check then runs when the message is handled.
		if (requestType != REQUEST_TYPE_CACHE) {
			if ("1".equals(listData.getAnimateState())) {
				this.handler.sendEmptyMessage(MESSAGE_SHOW_ANIMATION);
			}
		}
	}

	private void assignContentView(BargainChatListData listData) {
		// 抢单有赏和红包
		if ("1".equals(listData.getRewardState())) {
			this.rewardImage.setVisibility(View.VISIBLE);
		} else {
			this.rewardImage.setVisibility(View.GONE);
		}
		// 0:未报价,1:待成交,2:已失效,3:已成交,4:已抢单,5:可抢单
		switch (listData.getStatus()) {
		// Status 0 is the only case with a fixed label and smaller 14sp text, and the only one
		// that shows the negative button, which leads to submitting a solution.
		case 0:
			this.positiveText.setBackgroundResource(R.drawable.shared_button_solid_red_selector);
			this.positiveText.setText("成交");
			this.positiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			this.positiveText.setEnabled(true);
			this.positiveText.setOnClickListener(this);
			this.negativeText.setVisibility(View.VISIBLE);
			this.negativeText.setOnClickListener(this);
			break;
		case 1: // 待成交
			this.positiveText.setBackgroundResource(R.drawable.shared_button_solid_green_selector);
			this.positiveText.setText(listData.getStatusDesc());
			this.positiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.positiveText.setEnabled(true);
			this.positiveText.setOnClickListener(this);
			this.negativeText.setVisibility(View.GONE);

			this.emoticonImage.setVisibility(View.GONE);
			break;
		case 2: // 已失效
		case 3: // 已成交
			this.positiveText.setBackgroundResource(R.drawable.shared_button_solid_red_selector);
			this.positiveText.setText(listData.getStatusDesc());
			this.positiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.positiveText.setEnabled(false);
			this.negativeText.setVisibility(View.GONE);

			this.emoticonImage.setVisibility(View.GONE);
			break;
		case 4: // 已抢单
			this.positiveText.setBackgroundResource(R.drawable.shared_button_solid_red_selector);
			this.positiveText.setText(listData.getStatusDesc());
			this.positiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.positiveText.setEnabled(true);
			this.positiveText.setOnClickListener(this);
			this.negativeText.setVisibility(View.GONE);
			break;
		case 5: // 可抢单
			this.positiveText.setBackgroundResource(R.drawable.shared_button_solid_red_selector);
			this.positiveText.setText(listData.getStatusDesc());
			this.positiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.positiveText.setEnabled(true);
			this.positiveText.setOnClickListener(this);
			this.negativeText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 根据requestType进行后期定位
	// REQUEST_TYPE_CACHE:实际上是缓存逻辑里面处理，初始化
	// REQUEST_TYPE_INIT:实际上是网络请求逻辑里面处理，缓存全部数据
	// REQUEST_TYPE_LOAD:实际上是网络请求逻辑里面处理，添加部分数据
	private void assignListView(BargainChatListData listData, int requestType) {
		List<BargainChatBean> data = listData.getChatList();
		// The cache key is the list API URL followed by the bargain id, so each bargain has its
		// own entry; executeInit builds the same key to read it.
		String key = GlobalVariable.getInstance().getBargainChatListAPI() + bargainId;
		switch (requestType) {
		// A cached list can hold placeholder rows, because LOAD caches the adapter's list
		// including unsent emoticons. Rows with a positive sendEmoticonTime are removed from the
		// back, so earlier indexes do not shift. For example, with send times [0, 0, 1700, 0],
		// only index 2 is dropped.
		case REQUEST_TYPE_CACHE:
			// 删除自己本地发送的临时表情
			if (data.size() > 0) {
				for (int i = data.size() - 1; i > -1; i--) {
					if (0 < data.get(i).getSendEmoticonTime()) {
						data.remove(i);
					}
				}
			}
			// 设置适配器数据，并发送滚动命令
			// 注：此为缓存数据，没必要缓存
			setAdapterData(data);
			break;
		// INIT replaces everything, so nothing is merged and the whole response is cached as
		// received.
		case REQUEST_TYPE_INIT:
			// 配置无效状态
			configResultData(data);
			// 设置适配器数据，并发送滚动命令
			setAdapterData(data);
			// 调用方法进行缓存
			String json1 = this.gson.toJson(listData, BargainChatListData.class);
			this.cacheHelper.dumpText(key, json1);
			break;
		// New rows are appended, not swapped in. Invalid flags are settled first, then sent
		// placeholders are cleared and the new rows added. Finally listData's chat list is pointed
		// at the adapter's full list, so the cached JSON covers the whole conversation and not
		// just the new slice.
		case REQUEST_TYPE_LOAD:
			// 配置新结果的无效逻辑
			boolean isAboveInvalid = configResultData(data);
			// 倘若有无效结果，那么配置原界面所有数据的无效逻辑
			configAdapterData(isAboveInvalid);
			// 添加适配器数据，并发送滚动命令
			addAdapterData(data);
			// 缓存数据
			listData.setChatList(this.adapter.getData());
			String json2 = this.gson.toJson(listData, BargainChatListData.class);
			this.cacheHelper.dumpText(key, json2);
			break;
		default:
			break;
		}
	}

	private void changeListViewEnd() {
		// Posted so the selection runs after the list has processed notifyDataSetChanged. count -
		// 1 is the last row, so with 12 rows the list moves to position 11.
		this.listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(adapter.getCount() - 1);
			}
		});
	}

	private void changeListViewEnd(int delayMillis) {
		// Same bottom scroll, but run after a delay given in milliseconds; onEmoticonItemClick
		// uses 200.
		this.listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(adapter.getCount());
			}
		}, delayMillis);
	}

	/**
	 * Walks from newest to oldest, so the newest cancellation row (type 5, 6 or 7) stays active
	 * and every older one is marked invalid. With types [5, 1, 7], index 2 sets the flag but stays
	 * valid, index 1 is skipped, and index 0 is marked invalid; the method returns true. It
	 * returns false when the list has none of these types.
	 */
	private boolean configResultData(List<BargainChatBean> data) {
		boolean isAboveInvalid = false;
		// 从最后一项，过滤、统一失效和否
		for (int i = data.size() - 1; i > -1; i--) {
			/*
			 * 5:buyer_invalid 买家取消 6:buyer_off_shelf 买家下架 7:bargain_over 系统取消
			 */
			BargainChatBean chatBean = data.get(i);
			switch (chatBean.getType()) {
			case 5: // buyer_invalid
			case 6: // buyer_off_shelf
			case 7: // bargain_over
			{
				if (isAboveInvalid) {
					chatBean.setInvalid(true);
				} else {
					isAboveInvalid = true;
				}
			}
				break;
			default:
				break;
			}
		}
		return isAboveInvalid;
	}

	/**
	 * When the new slice held a cancellation row, every cancellation row already shown becomes
	 * invalid, since all of them are older than the one arriving. It runs before addAdapterData,
	 * so the new rows, already settled by configResultData, are not touched. False does nothing.
	 */
	private void configAdapterData(boolean isInvalid) {
		if (isInvalid) {
			List<BargainChatBean> adapterData = this.adapter.getData();
			for (BargainChatBean chatBean : adapterData) {
				switch (chatBean.getType()) {
				case 5: // buyer_invalid
				case 6: // buyer_off_shelf
				case 7: // bargain_over
				{
					chatBean.setInvalid(isInvalid);
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Replaces the adapter content whole, redraws, and scrolls to the last row.
	 */
	private void setAdapterData(List<BargainChatBean> data) {
		this.adapter.setData(data);
		this.adapter.notifyDataSetChanged();
		changeListViewEnd();
	}

	private void addAdapterData(List<BargainChatBean> data) {
		// 从最后一项，逆向循环，删除自己发送成功的临时数据
		for (int i = adapter.getCount() - 1; i > -1; i--) {
			if (1 == ((BargainChatBean) adapter.getItem(i)).getSendEmoticonStatus()
					&& 0 < ((BargainChatBean) adapter.getItem(i)).getSendEmoticonTime()) {
				adapter.removeItem(i);
			}
		}
		// 添加数据，并滚动列表
		adapter.addData(data);
		adapter.notifyDataSetChanged();
		changeListViewEnd();
	}

	private void executeInit() {
		// 通过cacheHelper获取缓存
		String key = GlobalVariable.getInstance().getBargainChatListAPI() + bargainId;
		// Gson returns null for a null string, so when loadText yields null there is no early
		// paint and only the network result fills the screen.
		String json = this.cacheHelper.loadText(key);

		BargainChatListData listData = this.gson.fromJson(json, BargainChatListData.class);
		if (listData != null) {
			// 记录std对象，并加载布局
			assignData(listData);
			assignView(listData, REQUEST_TYPE_CACHE);
		}

		// The network request is always sent, even after a cache hit, under a waiting dialog that
		// initSuccess and initError both dismiss.
		showRequestWaitingDialog();
		BaseGsonParser gsonParser = new BaseGsonParser(BargainChatListData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBargainChatListAPI());
		requestBuilder.addParams("bargain_id", this.bargainId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_INIT)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void initSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();

		BargainChatListData listData = (BargainChatListData) baseBean.getBaseData();
		// 记录std对象，并加载布局
		assignData(listData);
		assignView(listData, REQUEST_TYPE_INIT);
	}

	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void executeLoad() {
		// Incremental fetch. It skips when the adapter is empty, since there is no baseline and
		// INIT supplies one, and when a load is already in flight.
		if (this.adapter.getCount() > 0) {
			if (!isLoading) {
				isLoading = true;
			} else {
				return;
			}
		} else {
			return;
		}
		BaseGsonParser gsonParser = new BaseGsonParser(BargainChatListData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBargainChatListAPI());
		requestBuilder.addParams("bargain_id", bargainId);
		// 另本地正在上传的未完成表情不予考虑在内
		int lastId = 0;
		for (int i = this.adapter.getCount() - 1; i > -1; i--) {
			if (0 >= (((BargainChatBean) this.adapter.getItem(i)).getSendEmoticonTime())) {
				lastId = ((BargainChatBean) this.adapter.getItem(i)).getId();
				break;
			}
		}
		requestBuilder.addParams("last_id", String.valueOf(lastId));
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new LiveViewRequestHandler(REQUEST_TYPE_LOAD)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void loadSuccess(BaseBean baseBean) {
		// Cleared before painting, so the next socket update can start a new load.
		this.isLoading = false;

		BargainChatListData listData = (BargainChatListData) baseBean.getBaseData();
		// 记录std对象，并加载布局
		assignData(listData);
		assignView(listData, REQUEST_TYPE_LOAD);
	}

	private void loadError(VolleyError error) {
		this.isLoading = false;

		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void executeTransaction2() {
		// Accepts the deal with the accepted demand and the ids stored in listData, and does
		// nothing when there is no accepted demand. It is reached from the confirm dialog for
		// verified dealers and from the deposit screen's result code 2.
		BargainDemandBean demandBean = listData.getAcceptedDemandBean();
		if (demandBean != null) {
			showRequestWaitingDialog();

			String offerPrice = demandBean.getOfferPrice();
			// The price is sent as a plain decimal. If parsing yields 12, "12.0" is sent. If
			// parsing throws, the original string is sent unchanged.
			try {
				offerPrice = BigDecimal.valueOf(FormatUtils.parseString(offerPrice).doubleValue()).toPlainString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String demandId = String.valueOf(listData.getAcceptedDemandId());
			String solutionId = String.valueOf(listData.getAcceptedSolutionId());

			BaseGsonParser gsonParser = new BaseGsonParser(BidResultData.class);
			RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
			requestBuilder.setUrl(GlobalVariable.getInstance().getBidBargainAcceptAPI());
			requestBuilder.addParams("bargain_id", bargainId); // 议价ID
			requestBuilder.addParams("price", offerPrice); // 成交价
			requestBuilder.addParams("bargain_demand_id", demandId); // 议价需求ID
			requestBuilder.addParams("bargain_solution_id", solutionId); // 议价方案ID
			requestBuilder.setRequestListener(new RequestListener<BaseBean>(new TransactionRequestHandler()));
			BaseRequest baseRequest = requestBuilder.build();
			GlobalVariable.getInstance().addRequest(baseRequest, TAG);
		}
	}

	private void executeTransaction() {
		List<BargainChatBean> chatList = listData.getChatList();
		if (chatList != null && !chatList.isEmpty()) {
			showRequestWaitingDialog();

			BargainChatBean lastChatBean = chatList.get(chatList.size() - 1);
			BargainChatBean.BargainChatBlockBean blockBean = lastChatBean.getBlockBean();

			BargainBean bargainBean = blockBean.getBargainBean();
			String offerPrice = bargainBean.getTransactionPrice();
			try {
				offerPrice = BigDecimal.valueOf(FormatUtils.parseString(offerPrice).doubleValue()).toPlainString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String demandId = String.valueOf(lastChatBean.getDemandId());
			String solutionId = String.valueOf(lastChatBean.getSolutionId());

			BaseGsonParser gsonParser = new BaseGsonParser(BidResultData.class);
			RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
			requestBuilder.setUrl(GlobalVariable.getInstance().getBidBargainAcceptAPI());
			requestBuilder.addParams("bargain_id", bargainId); // 议价ID
			requestBuilder.addParams("price", offerPrice); // 成交价
			requestBuilder.addParams("bargain_demand_id", demandId); // 议价需求ID
			requestBuilder.addParams("bargain_solution_id", solutionId); // 议价方案ID
			requestBuilder.setRequestListener(new RequestListener<BaseBean>(new TransactionRequestHandler()));
			BaseRequest baseRequest = requestBuilder.build();
			GlobalVariable.getInstance().addRequest(baseRequest, TAG);
		}
	}

	private void transactionSuccess(BaseBean baseBean) {
		// A successful response always opens the result screen, which also finishes this activity.
		dismissRequestWaitingDialog();

		BidResultData resultData = (BidResultData) baseBean.getBaseData();
		startBidOrderResultActivity(resultData);
	}

	private void transactionError(VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	// 混合抢红包和抢单有赏
	private void executePacketLoad() {
		// Only the bargain id is sent. The response decides between a dialog and a toast in
		// packetLoadSuccess.
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(PacketLoadData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getPacketClickAPI());
		requestBuilder.addParams("bargain_id", bargainId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new PacketLoadRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	// 混合抢红包和抢单有赏
	private void packetLoadSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();

		PacketLoadData data = (PacketLoadData) baseBean.getBaseData();
		// Status 1 opens a dialog whose positive button leads to the account screen; any other
		// status shows the server's message as a short toast.
		if (1 == data.getStatus()) {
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

	private void executeSendEmoticon(String emoticonId) {
		// The send request goes out first, then a local placeholder is added, keyed by the current
		// millisecond timestamp. The same value goes into the request handler so the response can
		// find this row. createTime is in seconds: 1700000123456 ms becomes 1700000123. Status 0
		// marks the row pending, and the callbacks set it to 1 or -1.
		long time = System.currentTimeMillis();

		BaseGsonParser gsonParser = new BaseGsonParser(BaseBean.BaseData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBargainEmoticonSendAPI());
		requestBuilder.addParams("bargain_id", bargainId);
		requestBuilder.addParams("expression_no", emoticonId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new SendEmoticonRequestHandler(time)));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);

		// 本地临时消息，发送时间作为标识
		BargainChatBean bargainChatTemp = new BargainChatBean();
		bargainChatTemp.setSelf(true); // 是否是自己发的消息
		bargainChatTemp.setType(1);
		bargainChatTemp.setSendEmoticonTime(time);
		bargainChatTemp.setCreateTime(time / 1000);
		bargainChatTemp.setSendEmoticonStatus(0);

		// The inner bean types need an enclosing BargainChatBean instance, which throwaway
		// instances provide. Category 2 and content type 9 make the adapter treat the row as an
		// emoticon message sent by this user.
		BargainChatBean.BargainChatBlockBean blockTemp = (new BargainChatBean()).new BargainChatBlockBean();
		blockTemp.setCategory(2);
		BargainChatBean.BargainChatContentBean contentTemp = (new BargainChatBean()).new BargainChatContentBean();
		contentTemp.setActionType(0);
		contentTemp.setContentType(9); // 9表情
		UserBean userTemp = new UserBean();
		userTemp.setName("我");
		// Requires a logged-in user with login data present.
		userTemp.setAvatarsUrl(GlobalVariable.getInstance().getLoginData().getUser().getAvatar());
		BargainChatBean.BargainChatContentEmoticonBean emoticonTemp = (new BargainChatBean()).new BargainChatContentEmoticonBean();
		emoticonTemp.setNo(emoticonId);
		contentTemp.setEmoticonBean(emoticonTemp);
		blockTemp.setContentBean(contentTemp);
		blockTemp.setSellerBean(userTemp);
		bargainChatTemp.setBlockBean(blockTemp);

		// Added straight to the adapter's backing list, so an unsent placeholder is also written
		// into the next LOAD cache, where a later CACHE paint strips it.
		adapter.getData().add(bargainChatTemp);
		adapter.notifyDataSetChanged();
		changeListViewEnd();
	}

	private void executeReSendEmoticon(long sendEmoticonTime) {
		// Finds the row by its old send time and sends its emoticon number again. The row is then
		// re-keyed with the new time and reset to pending, and the new handler carries that new
		// time, so a late response to the old request no longer matches any row. If no row
		// matches, nothing is sent.
		long time = System.currentTimeMillis();

		int position = -1;
		for (int i = adapter.getCount() - 1; i > -1; i--) {
			if (sendEmoticonTime == ((BargainChatBean) adapter.getItem(i)).getSendEmoticonTime()) {
				position = i;
				break;
			}
		}
		if (position >= 0) {
			BaseGsonParser gsonParser = new BaseGsonParser(BaseBean.BaseData.class);
			RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
			requestBuilder.setUrl(GlobalVariable.getInstance().getBargainEmoticonSendAPI());
			requestBuilder.addParams("bargain_id", bargainId);
			requestBuilder.addParams("expression_no", ((BargainChatBean) adapter.getItem(position)).getBlockBean().getContentBean().getEmoticonBean().getNo());
			requestBuilder.setRequestListener(new RequestListener<BaseBean>(new SendEmoticonRequestHandler(time)));
			BaseRequest baseRequest = requestBuilder.build();
			GlobalVariable.getInstance().addRequest(baseRequest, TAG);

			((BargainChatBean) adapter.getItem(position)).setSendEmoticonTime(time);
			((BargainChatBean) adapter.getItem(position)).setCreateTime(time / 1000);
			((BargainChatBean) adapter.getItem(position)).setSendEmoticonStatus(0);

			adapter.notifyDataSetChanged();
		}
	}

	// 只改变一部分数据
	private void sendEmoticonSuccess(BaseBean baseBean, long time) {
		// Marks the newest row with the matching time as sent (1). If that row is already gone,
		// only the redraw happens.
		long now = time;
		for (int i = adapter.getCount() - 1; i > -1; i--) {
			if (now == ((BargainChatBean) adapter.getItem(i)).getSendEmoticonTime()) {
				((BargainChatBean) adapter.getItem(i)).setSendEmoticonStatus(1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 只改变一部分数据
	private void sendEmoticonError(VolleyError error, long time) {
		// Failed rows get -1 and stay in the list, where reSendEmoticon can retry them by their
		// send time.
		long now = time;
		for (int i = adapter.getCount() - 1; i > -1; i--) {
			if (now == ((BargainChatBean) adapter.getItem(i)).getSendEmoticonTime()) {
				((BargainChatBean) adapter.getItem(i)).setSendEmoticonStatus(-1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void executeGrabPacket(String packetId) {
		// Sends the bargain id and the packet id; the waiting dialog is dismissed by whichever
		// callback runs.
		showRequestWaitingDialog();

		BaseGsonParser gsonParser = new BaseGsonParser(GrabPacketData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getBargainGrabPacketAPI());
		requestBuilder.addParams("bargain_id", bargainId);
		requestBuilder.addParams("red_id", packetId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new GrabPacketRequestHandler()));
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void grabPacketSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();

		GrabPacketData data = (GrabPacketData) baseBean.getBaseData();
		// The server's tips are shown with a single confirm button; the negative label is null.
		String message = data.getTips();
		String positive = "我知道了";
		showPacketDialog(TAG_GRAB_PACKET_DIALOG, message, positive, null);
	}

	private void grabPacketError(VolleyError error) {
		dismissRequestWaitingDialog();

		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void showPacketDialog(String tag, String message, String positive, String negative) {
		// A new dialog instance is built each time, with the listener attached before show and the
		// tag given to show().
		BargainPacketDialogFragment dialogFragment = BargainPacketDialogFragment.newInstance(message, positive, negative);
		dialogFragment.setOnBargainPacketDialogListener(new OnBargainPacketDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	private void onPacketDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();

		// The packet dialog's positive button opens the account screen; the grab dialog's is only
		// dismissed.
		String tag = resultBundle.getString("tag");
		if (TAG_PACKET_DIALOG.equals(tag)) {
			startAccountActivity();
		} else if (TAG_GRAB_PACKET_DIALOG.equals(tag)) {

		}
	}

	private void onPacketDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();

		String tag = resultBundle.getString("tag");
		if (TAG_PACKET_DIALOG.equals(tag)) {
		}
	}

	private void showAnimationDialog() {
		// A 185dp square, converted to pixels for the current density. At density 3.0 that is 555
		// px a side; the int cast drops any fraction.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		showAnimationDialog(R.drawable.bargain_chat_list_reward_animation, layoutParams);
	}

	private void showAnimationDialog(int animResId, FrameLayout.LayoutParams layoutParams) {
		// Skipped while paused. Any previous dialog is dismissed first, so at most one animation
		// dialog is shown, under TAG.
		if (!isPaused()) {
			if (animationDialogFragment != null) {
				animationDialogFragment.dismiss();
				animationDialogFragment = null;
			}
			animationDialogFragment = SharedAnimationDialogFragment.newInstance(animResId);
			animationDialogFragment.setAnimationViewLayoutParams(layoutParams);
			animationDialogFragment.show(getSupportFragmentManager(), TAG);
		}
	}

	private void dismissAnimationDialog() {
		if (!isPaused() && animationDialogFragment != null) {
			animationDialogFragment.dismiss();
		}
	}

	private void showConfirmDialog() {
		// Relies on listData having an accepted demand with a model, since neither is
		// null-checked. It shows the model's guide price next to the customer's offer.
		BargainDemandBean demandBean = this.listData.getAcceptedDemandBean();
		ModelBean modelBean = demandBean.getModelBean();
		String title = "确认以此价格成交";
		String content = modelBean.getFullName();
		String guidePrice = modelBean.getPrice();
		String offerTitle = "客户出价：";
		String offerPrice = demandBean.getOfferPrice();
		String cancel = "取消";
		String confirm = "确认成交";
		showConfirmDialog(TAG_CONFIRM_DIALOG, title, content, guidePrice, offerTitle, offerPrice, cancel, confirm);
	}

	private void showConfirmDialog(String tag, String title, String content, String guidePrice, String offerTitle, String offerPrice, String cancel, String confirm) {
		BargainConfirmDialogFragment dialogFragment = BargainConfirmDialogFragment.newInstance(title, content, guidePrice, offerTitle, offerPrice, cancel, confirm);
		dialogFragment.setOnBargainConfirmDialogListener(new OnBargainConfirmDialogListenerImpl());
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	private void onConfirmDialogConfirmClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();

		String tag = resultBundle.getString("tag");
		// Verified dealers (isVerified 1) accept at once. Others first go to the deposit screen,
		// whose result code 2 then calls executeTransaction2.
		if (TAG_CONFIRM_DIALOG.equals(tag)) {
			if (1 == this.listData.getIsVerified()) { // 该车商已交纳保证金
				executeTransaction2();
			} else { // 该车商待缴纳保证金
				startPayDepositMoneyActivity();
			}
		}
	}

	private void onConfirmDialogCancelClick(BaseDialogFragment dialogFragment, Bundle resultBundle) {
		dialogFragment.dismiss();
	}

	private void pushOrPopupEmoticonFragment() {
		// Toggles the emoticon panel. If the panel is the active fragment, everything is popped
		// and it stays closed. If another fragment is active, that one is popped and the panel is
		// pushed. If nothing is active, the panel is pushed. Every push creates a new panel
		// instance.
		boolean isOpened = false;
		boolean isCurrentOpened = false;

		Fragment activeFragment = activeFragment();
		if (activeFragment != null) {
			isOpened = true;
			if (activeFragment == emoticonFragment) {
				isCurrentOpened = true;
			}
		}
		if (isOpened) {
			popupAllFragment();
		}
		if (!isCurrentOpened) {
			emoticonFragment = FragmentBuilder.getFragment(BargainChatEmoticonFragment.class, null);
			pushFragment(R.id.chat_room_fragment_layout, emoticonFragment, true);
			this.emoticonImage.setImageResource(R.drawable.bargain_chat_emoticon_open);
			changeListViewEnd();
		}
	}

	private void popupAllFragment() {
		popupFragment();
		if (emoticonFragment != null) {
			emoticonFragment = null;
		}
		// The icon is reset to the closed image even when nothing was open, which is what each
		// list touch relies on.
		this.emoticonImage.setImageResource(R.drawable.bargain_chat_emoticon_close);
	}

	private void startRewardWebActivity() {
		// Opens the reward page in HomeWebView with a fixed title.
		String title = "抢单赢悬赏";
		String url = "http://api.carbid.example/topsales/bargain/bonus/";
		Intent intent = new Intent(this, HomeWebView.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void startSurveyWebActivity() {
		// Opens this bargain's survey page, titled like the activity; it needs listData to be
		// loaded.
		SeriesBean seriesBean = this.listData.getSeriesBean();
		String title = seriesBean.getName() + "议价中";
		String url = "http://api.carbid.example/topsales/bargain-wenjuan/" + this.bargainId;
		Intent intent = new Intent(this, HomeWebView.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void startBargainSolutionDetailActivity(BargainChatBean chatBean) {
		// owner is "1" when the message was sent by this user. The result comes back through
		// REQUEST_SOLUTION_DETAIL.
		String owner = "0";
		if (chatBean.isSelf()) {
			owner = "1";
		}
		String demandId = String.valueOf(chatBean.getDemandId());
		String solutionId = String.valueOf(chatBean.getSolutionId());
		Intent intent = new Intent(this, BargainSolutionDetailActivity.class);
		intent.putExtra("owner", owner);
		intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
		intent.putExtra("demand_id", demandId);
		intent.putExtra("solution_id", solutionId);
		startActivityForResult(intent, REQUEST_SOLUTION_DETAIL);
	}

	private void startAcceptedBargainSolutionDetailActivity() {
		// Opens the same detail screen for the accepted solution, always as owner.
		String owner = "1";
		String demandId = String.valueOf(this.listData.getAcceptedDemandId());
		String solutionId = String.valueOf(this.listData.getAcceptedSolutionId());
		Intent intent = new Intent(this, BargainSolutionDetailActivity.class);
		intent.putExtra("owner", owner);
		intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
		intent.putExtra("demand_id", demandId);
		intent.putExtra("solution_id", solutionId);
		startActivityForResult(intent, REQUEST_SOLUTION_DETAIL);
	}

	// 返回处理
	private void backFromBargainSolutionDetailActivity(int resultCode) {
		// RESULT_OK refreshes with an incremental load. Code 2 means the deal closed, so it is
		// passed up and this screen finishes.
		switch (resultCode) {
		case RESULT_OK: {
			executeLoad();
			break;
		}
		case 2: { // 已成交，关闭当前页
			setResult(2);
			finish();
			break;
		}
		default:
			break;
		}
	}

	public void startBargainSolutionTransactedActivity() {
		Intent intent = new Intent(this, BargainSolutionTransactedActivity.class);
		intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
		startActivity(intent);
	}

	public void startBargainBuyerActivity(BargainChatBean chatBean) {
		// The buyer id comes from the chat message's block, so that block must carry a buyer.
		BargainChatBean.BargainChatBlockBean blockBean = chatBean.getBlockBean();
		UserBean buyerBean = blockBean.getBuyerBean();
		String userId = String.valueOf(buyerBean.getId());
		Intent intent = new Intent(this, BargainBuyerActivity.class);
		intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
		intent.putExtra("user_id", userId);
		startActivity(intent);
	}

	public void startBargainSellerActivity(String userId) {
		Intent intent = new Intent(this, BargainSellerActivity.class);
		intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
		intent.putExtra("user_id", userId);
		startActivity(intent);
	}

	private void startPayDepositMoneyActivity() {
		// Pays against the accepted demand's offer price. The other variant takes the price from a
		// chat message; both return through REQUEST_PAY_DEPOSIT.
		BargainDemandBean demandBean = this.listData.getAcceptedDemandBean();
		if (demandBean != null) {
			String offerPrice = demandBean.getOfferPrice();
			String demandId = String.valueOf(this.listData.getAcceptedDemandId());
			String solutionId = String.valueOf(this.listData.getAcceptedSolutionId());

			Intent intent = new Intent(this, PayDepositMoneyActivity.class);
			intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
			intent.putExtra("price", offerPrice);
			intent.putExtra("demand_id", demandId);
			intent.putExtra("solution_id", solutionId);
			startActivityForResult(intent, REQUEST_PAY_DEPOSIT);
		}
	}

	private void startPayDepositMoneyActivity(BargainChatBean chatBean) {
		BargainChatBean.BargainChatBlockBean blockBean = chatBean.getBlockBean();
		BargainBean bargainBean = blockBean.getBargainBean();
		String offerPrice = bargainBean.getPrice();
		String demandId = String.valueOf(chatBean.getDemandId());
		String solutionId = String.valueOf(chatBean.getSolutionId());

		Intent intent = new Intent(this, PayDepositMoneyActivity.class);
		intent.putExtra(KEY_BARGAIN_ID, this.bargainId);
		intent.putExtra("price", offerPrice);
		intent.putExtra("demand_id", demandId);
		intent.putExtra("solution_id", solutionId);
		startActivityForResult(intent, REQUEST_PAY_DEPOSIT);
	}

	private void backFromPayDepositMoneyActivity(int resultCode) {
		// Only code 2 continues to acceptance; other results leave the chat as it is.
		switch (resultCode) {
		case 2: {
			executeTransaction2();
			break;
		}
		default:
			break;
		}
	}

	/* 跳转成交结果提交页 */
	private void startBidOrderResultActivity(BidResultData resultData) {
		// Status 2 fills the full success bundle and sets result 2 for the caller. Any other
		// status passes only text and desc, with is_expired false. In both cases this activity
		// finishes after starting the result screen.
		Intent intent = new Intent(this, BidOrderResultActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("status", resultData.getStatus()); // 2成功
		bundle.putInt("verify", resultData.getVerifyStatus()); // 审核状态
		if (2 == resultData.getStatus()) {
			BidBargainBean bargainBean = resultData.getBargainBean();
			UserBean buyerBean = resultData.getBuyerBean();
			UserBean sellerBean = resultData.getSellerBean();
			SeriesBean seriesBean = resultData.getSeriesBean();
			ModelBean modelBean = resultData.getModelBean();

			bundle.putString("buyer_name", buyerBean.getNickname());
			bundle.putString("buyer_avatars", buyerBean.getAvatarsUrl());
			bundle.putString("seller_name", sellerBean.getName());
			bundle.putString("seller_avatars", sellerBean.getAvatarsUrl());
			bundle.putString("series", seriesBean.getName());
			bundle.putString("model", modelBean.getFullName());

			bundle.putString("bargain_id", String.valueOf(bargainBean.getId()));
			bundle.putString("transacted_price", bargainBean.getTransactedPrice());

			bundle.putString("reward_status", resultData.getRewardState());
			bundle.putInt("packet_status", resultData.getPacketStatus());
			bundle.putParcelable("share_param", resultData.getShareParamBean());
			// packet_desc is added only when the packet status is 1.
			if (1 == resultData.getPacketStatus()) {
				bundle.putString("packet_desc", resultData.getPacketDesc());
			}
			setResult(2);
		} else {
			// 失败情况下，只传TEXT和DESC
			bundle.putBoolean("is_expired", false);
			bundle.putString("text", resultData.getText());
			bundle.putString("desc", resultData.getDesc());
		}

		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void startAccountActivity() {
		Intent intent = new Intent(this, AccountActivity.class);
		startActivity(intent);
	}

	private void startBidSolutionAddActivity() {
		// The bargain id travels under "id" here, not KEY_BARGAIN_ID, together with the accepted
		// demand id.
		String demandId = String.valueOf(this.listData.getAcceptedDemandId());
		Intent intent = new Intent(this, BidSolutionAddActivity.class);
		intent.putExtra("id", String.valueOf(this.bargainId));
		intent.putExtra("demand_id", demandId);
		startActivityForResult(intent, REQUEST_SOLUTION_ADD);
	}

	// 返回处理
	private void backFromBidSolutionAddActivity(int resultCode) {
		switch (resultCode) {
		// RESULT_OK triggers an incremental load so the submitted solution appears.
		case RESULT_OK: {
			executeLoad();
			break;
		}
		default:
			break;
		}
	}

	// --OpenMethod-----------------------------------------------------------------------------------------------------
	public DiskLruCacheHelper getEmoticonCacheHelper() {
		// Exposes the emoticon cache, which onDestroy closes, so callers must not use it after
		// that.
		return this.emoticonCacheHelper;
	}

	// 混合抢红包和抢单有赏
	public void getPacket() {
		// Queued so the request starts after the caller's event returns, and not at all if the
		// activity is already destroyed.
		this.handler.sendEmptyMessage(MESSAGE_EXECUTE_PACKET_LOAD);
	}

	// 混合抢红包和抢单有赏
	public void grabPacket(String packetId) {
		// The packet id travels in obj, and HandlerExt reads it back as a String.
		Message message = this.handler.obtainMessage();
		message.what = MESSAGE_EXECUTE_GRAB_PACKET;
		message.obj = packetId;
		this.handler.sendMessage(message);
	}

	public void reSendEmoticon(long sendEmoticonTime) {
		// Autoboxed to Long in obj, which HandlerExt unboxes.
		Message message = this.handler.obtainMessage();
		message.what = MESSAGE_RESEND_EMOTICON_PACKET;
		message.obj = sendEmoticonTime;
		this.handler.sendMessage(message);
	}

	public void contactBuyer() {
		// Needs listData with a buyer; the phone number is handed to GlobalVariable.callFun.
		UserBean buyerBean = this.listData.getBuyerBean();
		GlobalVariable.getInstance().callFun(this, buyerBean.getPhone());
	}

	private void subscribe() {
		// The channel name matches the event name SocketReceiver checks; a blank id subscribes
		// nothing.
		if (StringUtils.isNotBlank(bargainId)) {
			SocketIOHelper socketIOHelper = GlobalVariable.getInstance().getSocketIOHelper();
			socketIOHelper.subscribe("bargain_update_" + bargainId);
		}
	}

	private void unsubscribe() {
		// Mirrors subscribe with the same channel name and the same blank-id check.
		if (StringUtils.isNotBlank(bargainId)) {
			SocketIOHelper socketIOHelper = GlobalVariable.getInstance().getSocketIOHelper();
			socketIOHelper.unsubscribe("bargain_update_" + bargainId);
		}
	}

	private void onRewardClick() {
		startRewardWebActivity();
	}

	// status：0.未报价 => 确认成交
	// 1.待成交 => 联系对方
	// 4.已抢单 => 查看已接受的方案
	// 5.可抢单 => 提交方案
	private void onPositiveClick() {
		// Statuses 2 and 3 fall to default, and their button is disabled anyway. Statuses 1 and 4
		// log an analytics event before acting.
		switch (this.listData.getStatus()) {
		case 0:
			showConfirmDialog();
			break;
		case 1: // 待成交
			GlobalVariable.getInstance().umengEvent(this, "CHATROOM_CONTACT"); // 联系
			contactBuyer();
			break;
		case 4: // 已抢单
			GlobalVariable.getInstance().umengEvent(this, "CHATROOM_PAY"); // 支付
			startAcceptedBargainSolutionDetailActivity();
			break;
		case 5: // 可抢单
			startBidSolutionAddActivity();
			break;
		default:
			break;
		}
	}

	private void onNegativeClick() {
		// The negative button is visible only in status 0.
		startBidSolutionAddActivity();
	}

	private void onEmoticonClick() {
		pushOrPopupEmoticonFragment();
	}

	public void onEmoticonItemClick(String emoticonId) {
		// executeSendEmoticon already scrolls once after the next layout; a second scroll follows
		// after 200 ms.
		executeSendEmoticon(emoticonId);
		changeListViewEnd(200);
	}

	// --Method of OnViewClickListener-----------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view) {
		// Dispatches by view id. The bottom buttons only get this listener in the statuses that
		// set it.
		switch (view.getId()) {
		case R.id.chat_list_positive_text:
			onPositiveClick();
			break;
		case R.id.chat_list_negative_text: // 跳转至提交方案
			onNegativeClick();
			break;
		case R.id.chat_list_emoticon_image:
			GlobalVariable.getInstance().umengEvent(this, "EXPRESSION_CLICK"); // 表情
			onEmoticonClick();
			break;
		case R.id.chat_list_reward_image:
			onRewardClick();
			break;
		default:
			break;
		}
	}

	// --Method of OnTouchListener-----------------------------------------------------------------------------------------------------
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns false so the ListView still handles the touch and scrolls; each touch also
		// closes the emoticon panel.
		popupAllFragment();
		return false;
	}
}
