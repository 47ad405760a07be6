/*
 * Shows the outcome of a bid order: when status is 2, a success panel with buyer, seller, car,
 * price, optional packet text and a share menu; for any other status, a failure panel with text, a
 * description and an optional phone row. Fields come from the launching intent's extras on first
 * creation, or from the saved bundle after recreation, and saveData writes the same keys for the
 * same status branch. A handler that holds only a weak reference to the activity runs three
 * deferred actions: showing a one-time guide, dismissing the share dialog and loading a packet
 * from the server. Dialog results come back through inner listener classes that branch on a "tag"
 * entry in the result bundle, and work that arrives while the activity is paused waits in flags or
 * in pendingPacketMessage until onResume.
 */
package cn.com.alravan.bids;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.dialog.PacketGuideDialogFragment;
import cn.com.alravan.dialog.SharedShareDialogFragment;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.PacketLoadData;
import cn.com.alravan.model.ShareParamBean;
import cn.com.alravan.util.AsyncImageLoader;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.HomeWebView;
import cn.com.alravan.widget.ShareMenuActionbarProvider;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.lang.ref.WeakReference;

/**
 * Implements View.OnClickListener itself, so initView registers this for the verify banner, the
 * phone button and the success check button, and onClick dispatches on the view id.
 */
public class BidOrderResultActivity extends BaseSubPageFragmentActivity implements View.OnClickListener {
	
	public static final String TAG = BidOrderResultActivity.class.getSimpleName();
	/**
	 * Dialog tags let the shared callbacks tell dialogs apart: the same packet dialog class serves
	 * both the post-share result (TAG_PACKET_DIALOG) and the leave prompt (TAG_PROMPT_DIALOG), and
	 * its buttons act differently for each.
	 */
	private static final String TAG_PACKET_DIALOG = "packet_dialog";
	private static final String TAG_SHARE_DIALOG = "share_dialog";
	private static final String TAG_PROMPT_DIALOG = "prompt_dialog";
	
	/**
	 * What codes for HandlerExt; each one maps to one private action on the activity.
	 */
	private static final int MESSAGE_EXECUTE_PACKET_LOAD = 1000;
	private static final int MESSAGE_SHOW_GUIDE = 1001;
	private static final int MESSAGE_DISMISS_SHARE = 1002;

	/**
	 * The same keys are used for the intent extras read by initData and for the instance state
	 * written by saveData and read by restoreData, so a caller launching this screen must use
	 * these constants.
	 */
	public static final String KEY_STATUS = "status";
	public static final String KEY_VERIFY = "verify";
	public static final String KEY_IS_EXPIRED = "is_expired";
	public static final String KEY_TEXT = "text";
	public static final String KEY_DESC = "desc";
	public static final String KEY_BUYER_NAME = "buyer_name";
	public static final String KEY_BUYER_AVATARS = "buyer_avatars";
	public static final String KEY_SELLER_NAME = "seller_name";
	public static final String KEY_SELLER_AVATARS = "seller_avatars";
	public static final String KEY_SERIES = "series";
	public static final String KEY_MODEL = "model";
	public static final String KEY_BARGAIN_ID = "bargain_id";
	public static final String KEY_TRANSACTED_PRICE = "transacted_price";
	public static final String KEY_REWARD_STATUS = "reward_status";
	public static final String KEY_PACKET_STATUS = "packet_status";
	public static final String KEY_SHARE_PARAM = "share_param";
	public static final String KEY_PACKET_DESC = "packet_desc";
	
	/**
	 * Compared against verify: an unverified account sees the verification banner on success and
	 * the phone row on failure.
	 */
	public static final int STATUS_UNVERIFIED = 0;
	public static final int STATUS_VERIFIED = 1;
	
	/**
	 * rewardStatus is compared as a string; only "1" selects the reward wording in the leave
	 * prompt, and any other value, null included, gets the cash packet wording.
	 */
	public static final String REWARD_STATE_NON_REWARD = "0";
	public static final String REWARD_STATE_REWARD = "1";

	/**
	 * isShareShowing is set once a share dialog is actually shown; isShareNeedDismiss records a
	 * dismiss request that came while paused so onResume can repeat it; isShared turns off the
	 * leave prompt after a successful share.
	 */
	private boolean isShareShowing = false;
	private boolean isShareNeedDismiss = false;
	private boolean isShared = false;

	/**
	 * The initial 1 is always overwritten by initData or restoreData; any value other than 2 takes
	 * the failure path everywhere status is tested.
	 */
	private int status = 1;// 2: 抢单成功
	private int verify = 0;
	private boolean isExpired = false;
	private String text;
	private String desc;
	private String buyerName;
	private String buyerAvatars;
	private String sellerName;
	private String sellerAvatars;
	private String seriesName;
	private String modelName;
	private String bargainId;
	private String transactedPrice;
	private String packetDesc;
	private String rewardStatus;
	/**
	 * A value of 1 turns on the packet text, the prize icon in the share menu, the leave prompt
	 * and the server packet load after a share on platform 2.
	 */
	private int packetStatus;
	private ShareParamBean shareParamBean;
	/**
	 * Holds only the latest packet message received while paused; a second one before onResume
	 * replaces the first.
	 */
	private String pendingPacketMessage;

	private View result_failed_layout;
	private ImageView result_failed_avatar;
	private TextView result_failed_text;
	private TextView result_failed_info;
	private LinearLayout phone_layout;
	private TextView phone_btn;

	private View result_success_layout;
	private View result_success_verify_layout;
	private TextView packet_text;
	private TextView result_success_customer_name;
	private TextView series_name;
	private TextView model_name;
	private TextView bid_price;
	private ImageView customer_avatar;
	private TextView customer_name;
	private ImageView sales_avatar;
	private TextView sales_name;
	private TextView success_check_btn;

	private CustomDialog phoneDialog;
	
	private Handler handler;
	private SharedShareDialogFragment shareDialogFragment;
	private PacketGuideDialogFragment guideDialogFragment;

	@Override
	protected void onBaseCreate() {
		// The handler must exist before initView, because the success branch of initView posts
		// MESSAGE_SHOW_GUIDE; initData must run before initView, which reads status and the other
		// fields.
		handler = new HandlerExt(this);
		setContentView(R.layout.bid_order_detail_result_view);
		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Same order as the fresh start, but the fields come from the saved bundle, so the intent
		// extras are not read again.
		handler = new HandlerExt(this);
		setContentView(R.layout.bid_order_detail_result_view);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both flags are needed: a dismiss request made while paused only sets isShareNeedDismiss,
		// and it is posted again here once the activity can touch fragments.
		if(isShareShowing && isShareNeedDismiss) {
			handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
		}
		// Shows a packet result that arrived while the activity was paused.
		if(pendingPacketMessage != null) {
			String content = pendingPacketMessage;
			// Cleared before showing so that a later resume does not show the same message a
			// second time.
			pendingPacketMessage = null;
			showPacketDialog(TAG_PACKET_DIALOG, content, "去聊天室", "我知道了");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops queued guide, dismiss and packet-load messages, so none of them runs against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share menu exists only on the success screen, which is also the only path where
		// shareParamBean is read, so onShareItemClick never runs for a failed order.
		if (2 == status) {
			getMenuInflater().inflate(R.menu.share_menu, menu);
			MenuItem shareItem = menu.findItem(R.id.shareItem);
			ShareMenuActionbarProvider shareProvider = (ShareMenuActionbarProvider) shareItem.getActionProvider();
			shareProvider.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onShareItemClick();
				}
			});
			
			ImageView image = shareProvider.getPrizeIv();
			// Prize icon visibility follows packetStatus: 1 shows it, any other value hides it.
			if (1 == packetStatus) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackItemClick();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// The hardware back key and the action bar home button both go through onBackItemClick, so
		// the leave prompt cannot be skipped either way.
		onBackItemClick();
	}
	
	/**
	 * Reads only the keys for the current branch; the other branch's fields keep their defaults.
	 * For example, with status 3 only is_expired, text and desc are read, packetStatus stays 0,
	 * and onBackItemClick then finishes at once.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		status = bundle.getInt(KEY_STATUS);
		verify = bundle.getInt(KEY_VERIFY);
		if (2 == status) {
			buyerName = bundle.getString(KEY_BUYER_NAME);
			buyerAvatars = bundle.getString(KEY_BUYER_AVATARS);
			sellerName = bundle.getString(KEY_SELLER_NAME);
			sellerAvatars = bundle.getString(KEY_SELLER_AVATARS);
			seriesName = bundle.getString(KEY_SERIES);
			modelName = bundle.getString(KEY_MODEL);
			bargainId = bundle.getString(KEY_BARGAIN_ID);
			transactedPrice = bundle.getString(KEY_TRANSACTED_PRICE);
			rewardStatus = bundle.getString(KEY_REWARD_STATUS);
			packetStatus = bundle.getInt(KEY_PACKET_STATUS);
			shareParamBean = bundle.getParcelable(KEY_SHARE_PARAM);
			packetDesc = bundle.getString(KEY_PACKET_DESC);
		} else {
			isExpired = bundle.getBoolean(KEY_IS_EXPIRED);
			text = bundle.getString(KEY_TEXT);
			desc = bundle.getString(KEY_DESC);
		}
	}

	/**
	 * Mirror of initData over the saved bundle; any key added here must also be written in
	 * saveData, or it comes back as null or 0 after recreation.
	 */
	private void restoreData(Bundle savedInstanceState) {
		status = savedInstanceState.getInt(KEY_STATUS);
		verify = savedInstanceState.getInt(KEY_VERIFY);
		if (2 == status) {
			buyerName = savedInstanceState.getString(KEY_BUYER_NAME);
			buyerAvatars = savedInstanceState.getString(KEY_BUYER_AVATARS);
			sellerName = savedInstanceState.getString(KEY_SELLER_NAME);
			sellerAvatars = savedInstanceState.getString(KEY_SELLER_AVATARS);
			seriesName = savedInstanceState.getString(KEY_SERIES);
			modelName = savedInstanceState.getString(KEY_MODEL);
			bargainId = savedInstanceState.getString(KEY_BARGAIN_ID);
			transactedPrice = savedInstanceState.getString(KEY_TRANSACTED_PRICE);
			rewardStatus = savedInstanceState.getString(KEY_REWARD_STATUS);
			packetStatus = savedInstanceState.getInt(KEY_PACKET_STATUS);
			shareParamBean = savedInstanceState.getParcelable(KEY_SHARE_PARAM);
			packetDesc = savedInstanceState.getString(KEY_PACKET_DESC);
		} else {
			isExpired = savedInstanceState.getBoolean(KEY_IS_EXPIRED);
			text = savedInstanceState.getString(KEY_TEXT);
			desc = savedInstanceState.getString(KEY_DESC);
		}
	}

	/**
	 * Writes the same per-branch subset that restoreData reads; fields outside the branch are not
	 * saved.
	 */
	private void saveData(Bundle outState) {
		outState.putInt(KEY_STATUS, status);
		outState.putInt(KEY_VERIFY, verify);
		if (2 == status) {
			outState.putString(KEY_BUYER_NAME, buyerName);
			outState.putString(KEY_BUYER_AVATARS, buyerAvatars);
			outState.putString(KEY_SELLER_NAME, sellerName);
			outState.putString(KEY_SELLER_AVATARS, sellerAvatars);
			outState.putString(KEY_SERIES, seriesName);
			outState.putString(KEY_MODEL, modelName);
			outState.putString(KEY_BARGAIN_ID, bargainId);
			outState.putString(KEY_TRANSACTED_PRICE, transactedPrice);
			outState.putString(KEY_REWARD_STATUS, rewardStatus);
			outState.putInt(KEY_PACKET_STATUS, packetStatus);
			outState.putParcelable(KEY_SHARE_PARAM, shareParamBean);
			outState.putString(KEY_PACKET_DESC, packetDesc);
		} else {
			outState.putBoolean(KEY_IS_EXPIRED, isExpired);
			outState.putString(KEY_TEXT, text);
			outState.putString(KEY_DESC, desc);
		}
	}

	private void initView() {
		setTitle("抢单结果");
		// Shows the up arrow in the action bar; its clicks arrive as android.R.id.home in
		// onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		result_failed_layout = findViewById(R.id.result_failed_layout);
		result_failed_avatar = (ImageView) findViewById(R.id.result_failed_avatar);
		result_failed_text = (TextView) findViewById(R.id.result_failed_text);
		result_failed_info = (TextView) findViewById(R.id.result_failed_info);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		phone_btn = (TextView) findViewById(R.id.phone_btn);

		result_success_layout = findViewById(R.id.result_success_layout);
		result_success_verify_layout = findViewById(R.id.result_success_verify_layout);
		packet_text = (TextView) findViewById(R.id.result_success_packet_text);
		result_success_customer_name = (TextView) findViewById(R.id.result_success_customer_name);
		series_name = (TextView) findViewById(R.id.series_name);
		model_name = (TextView) findViewById(R.id.model_name);
		bid_price = (TextView) findViewById(R.id.bid_price);
		customer_avatar = (ImageView) findViewById(R.id.customer_avatar);
		customer_name = (TextView) findViewById(R.id.customer_name);
		sales_avatar = (ImageView) findViewById(R.id.sales_avatar);
		sales_name = (TextView) findViewById(R.id.sales_name);
		success_check_btn = (TextView) findViewById(R.id.success_check_btn);

		// The two result layouts are exclusive: one is made visible and the other gone, so the
		// layout file may declare both visible.
		if (2 == status) {
			result_failed_layout.setVisibility(View.GONE);
			result_success_layout.setVisibility(View.VISIBLE);
			if (verify == STATUS_UNVERIFIED) {
				result_success_verify_layout.setVisibility(View.VISIBLE);
				result_success_verify_layout.setOnClickListener(this);
			} else {
				result_success_verify_layout.setVisibility(View.GONE);
			}
			if (1 == packetStatus) {
				packet_text.setText(packetDesc);
				packet_text.setVisibility(View.VISIBLE);
			} else {
				packet_text.setVisibility(View.GONE);
			}
			result_success_customer_name.setText(buyerName + " 已加入您的客户列表");
			series_name.setText(seriesName);
			model_name.setText(modelName);
			bid_price.setText(transactedPrice);
			// Avatars stay as declared in the layout until loadImage's callback delivers a
			// drawable and makes the view visible.
			loadImage(buyerAvatars, customer_avatar);
			customer_name.setText(buyerName);
			loadImage(sellerAvatars, sales_avatar);
			sales_name.setText(sellerName);
			success_check_btn.setOnClickListener(this);

			// Posted rather than called directly, so the guide dialog is shown from a later pass
			// of the message loop, after creation has finished.
			handler.sendEmptyMessage(MESSAGE_SHOW_GUIDE);
		} else {
			result_failed_layout.setVisibility(View.VISIBLE);
			result_success_layout.setVisibility(View.GONE);

			// An expired order hides the failure avatar; any other failure shows it.
			if (isExpired) {
				// 过期
				result_failed_avatar.setVisibility(View.GONE);
			} else {
				result_failed_avatar.setVisibility(View.VISIBLE);
			}
			
			result_failed_text.setText(text);
			result_failed_info.setText(desc);
			
			if(verify == STATUS_UNVERIFIED) {
				phone_layout.setVisibility(View.VISIBLE);
				phone_btn.setOnClickListener(this);
			} else {
				phone_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows a waiting dialog, then queues a request of type "bargain" with share_id set to
	 * bargainId and tagged with TAG; PacketLoadRequestHandler routes both the response and the
	 * error to methods that dismiss the waiting dialog.
	 */
	private void executePacketLoad() {
		showRequestWaitingDialog();
		BaseGsonParser gsonParser = new BaseGsonParser(PacketLoadData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getPacketLoadAPI());
		requestBuilder.addParams("type", "bargain");
		requestBuilder.addParams("share_id", bargainId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new PacketLoadRequestHandler()));
		
		BaseRequest baseRequest = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}
	
	/**
	 * A response status of 0 shows the server's message in a packet dialog that offers the chat
	 * room; any other status shows the same message field as a short toast. While paused, the
	 * message is stored for onResume instead of being shown.
	 */
	private void packetLoadSuccess(BaseBean bean) {
		dismissRequestWaitingDialog();
		
		PacketLoadData packetLoadData = (PacketLoadData) bean.getBaseData();
		if(packetLoadData.getStatus() == 0) {
			String content = packetLoadData.getMessage();
			String positiveCaption = "去聊天室";
			String negativeCaption = "我知道了";
			if(isPaused()) {
				pendingPacketMessage = content;
			} else {
				showPacketDialog(TAG_PACKET_DIALOG, content, positiveCaption, negativeCaption);
			}
		} else {
			AppExtUtils.showToastShort(BidOrderResultActivity.this, packetLoadData.getMessage());
		}
	}

	/**
	 * Clears the waiting dialog first, so a failed request does not leave it up, then toasts the
	 * error's message.
	 */
	private void packetLoadError(VolleyError error) {
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }

	/**
	 * Uses the application-wide loader; the target view is made visible only inside the callback,
	 * so a load that never calls back leaves the view as it was.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader imageLoader = ((GlobalVariable) getApplication()).getAsyncImageLoader();
		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	/**
	 * The flag is set and saved before the dialog is shown, so the guide appears only once per
	 * account even if the user leaves before closing it.
	 */
	private void showGuideDialog() {
		AccountInfo accountInfo = GlobalVariable.getInstance().getAccountInfo();
		if(!accountInfo.isKnownResultPacket()) {
			accountInfo.setKnownResultPacket(true);
			GlobalVariable.getInstance().saveAccountInfo();
			
			showGuideDialog(R.drawable.packet_guide_order);
		}
	}
	
	private void showGuideDialog(int resId) {
		// Dismisses any guide still open, so at most one guide fragment is tracked at a time.
		if (guideDialogFragment != null) {
			guideDialogFragment.dismiss();
			guideDialogFragment = null;
		}
		guideDialogFragment = PacketGuideDialogFragment.newInstance(resId);
		guideDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * Builds a new fragment on each call; the tag is passed to show, and the shared listener
	 * branches on the "tag" entry of the result bundle, compared against the tag constants above.
	 */
	private void showPacketDialog(String tag, String content, String positiveCaption, String negativeCaption) {
		BargainPacketDialogFragment fragment = BargainPacketDialogFragment.newInstance(content, positiveCaption, negativeCaption);
		fragment.setOnBargainPacketDialogListener(new OnBargainPacketDialogListenerImpl());
		fragment.show(getSupportFragmentManager(), tag);
	}
	
	/**
	 * For the post-share packet dialog, the positive button opens the chat list for this bargain
	 * and closes this screen; for the leave prompt it only dismisses, so the user stays and can
	 * still share.
	 */
	private void onPacketDialogPositiveClick(BaseDialogFragment dialogFragment, Bundle bundle) {
		dialogFragment.dismiss();
		String tag = bundle.getString("tag");
		if(TAG_PROMPT_DIALOG.equals(tag)) {
			
		} else if(TAG_PACKET_DIALOG.equals(tag)) {// 去聊天室
			startBargainChatListActivity(bargainId);
			finish();
		}
	}
	
	/**
	 * The negative button on the leave prompt means leave and finishes the activity; on the packet
	 * dialog it only dismisses it.
	 */
	private void onPacketDialogNegativeClick(BaseDialogFragment dialogFragment, Bundle bundle) {
		dialogFragment.dismiss();
		String tag = bundle.getString("tag");
		if(TAG_PROMPT_DIALOG.equals(tag)) {
			finish();
		} else if(TAG_PACKET_DIALOG.equals(tag)) {
			
		}
	}
	
	/**
	 * Does nothing while paused, so no fragment transaction happens after state is saved; an open
	 * share dialog is dismissed before the new one, with platform codes 1 and 2, is shown.
	 */
	private void showShareDialog(String tag, String title, String content, String targetUrl, String imageUrl) {
		if(!isPaused()) {
			if(shareDialogFragment != null) {
				shareDialogFragment.dismiss();
				shareDialogFragment = null;
			}
			int[] platforms = new int[] {
				1,
				2
			};
			shareDialogFragment = SharedShareDialogFragment.newInstance(platforms, title, content, targetUrl, imageUrl);
			shareDialogFragment.setOnShareDialogListener(new OnShareDialogListenerImpl());
			shareDialogFragment.show(getSupportFragmentManager(), tag);
			isShareShowing = true;
		}
	}
	
	/**
	 * While paused, only the request is recorded and onResume posts it again; otherwise the dialog
	 * is dismissed and both flags are reset.
	 */
	private void dismissShareDialog() {
		if(isPaused()) {
			isShareNeedDismiss = true;
		} else {
			if (shareDialogFragment != null) {
				shareDialogFragment.dismiss();
			}
			isShareShowing = false;
			isShareNeedDismiss = false;
		}
	}
	
	/**
	 * Example: with packetStatus 1 and platform 2, MESSAGE_EXECUTE_PACKET_LOAD is posted and
	 * executePacketLoad asks the server for a packet; with platform 1, or when packetStatus is not
	 * 1, only a success toast appears. isShared is set only for TAG_SHARE_DIALOG.
	 */
	private void onShareSuccess(BaseDialogFragment dialogFragment, Bundle bundle) {
		handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
		
		String tag = bundle.getString("tag");
		int platform = bundle.getInt("share_type");
		if (TAG_SHARE_DIALOG.equals(tag)) {
			isShared = true;
				
			if(1 == packetStatus) {
				if(1 == platform) {
					AppExtUtils.showToastShort(BidOrderResultActivity.this, "分享成功");
				} else if(2 == platform) {
					handler.sendEmptyMessage(MESSAGE_EXECUTE_PACKET_LOAD);
				}
			} else {
				AppExtUtils.showToastShort(BidOrderResultActivity.this, "分享成功");
			}
		}
	}
	
	/**
	 * Posts the dismiss through the handler, so it goes through the paused check in
	 * dismissShareDialog, then toasts only for the share dialog's tag.
	 */
	private void onShareFailure(BaseDialogFragment dialogFragment, Bundle bundle) {
		handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
		String tag = bundle.getString("tag");
		if (TAG_SHARE_DIALOG.equals(tag)) {
			AppExtUtils.showToastShort(BidOrderResultActivity.this, "分享取消");
		}
	}
	
	/**
	 * Handled the same way as a failure: a deferred dismiss and the same toast text.
	 */
	private void onShareCancel(BaseDialogFragment dialogFragment, Bundle bundle) {
		handler.sendEmptyMessage(MESSAGE_DISMISS_SHARE);
		String tag = bundle.getString("tag");
		if (TAG_SHARE_DIALOG.equals(tag)) {
			AppExtUtils.showToastShort(BidOrderResultActivity.this, "分享取消");
		}
	}
	
	/**
	 * Opens HomeWebView with the title and URL passed as extras named "title" and "url".
	 */
	private void startSharedWebViewActivity(String title, String url) {
		Intent intent = new Intent(BidOrderResultActivity.this, HomeWebView.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	public void startBargainChatListActivity(String bargainId) {
		Intent intent = new Intent(BidOrderResultActivity.this, BargainChatListActivity.class);
		intent.putExtra("bargain_id", bargainId);
		startActivity(intent);
	}
	
	/**
	 * Passes is_disable_guide as true together with the bargain id to the transacted screen.
	 */
	public void startBargainSolutionTransactedActivity() {
		Intent intent = new Intent(BidOrderResultActivity.this, BargainSolutionTransactedActivity.class);
		intent.putExtra("bargain_id", bargainId);
		intent.putExtra("is_disable_guide", true);
		startActivity(intent);
	}
	
	/**
	 * Example: packetStatus 1, isShared false and rewardStatus "1" gives the reward prompt;
	 * rewardStatus "0" gives the cash packet prompt; after a successful share, or with
	 * packetStatus 0, back finishes directly.
	 */
	private void onBackItemClick() {
		if(1 == packetStatus && !isShared) {
			if(REWARD_STATE_REWARD.equals(rewardStatus)) {
				String content = "您还未领取悬赏金，确认要离开吗";
				String positiveCaption = "我要得悬赏";
				String negativeCaption = "我要离开";
				showPacketDialog(TAG_PROMPT_DIALOG, content, positiveCaption, negativeCaption);
			} else {
				String content = "您还未领取现金红包，确认要离开吗";
				String positiveCaption = "我要得红包";
				String negativeCaption = "我要离开";
				showPacketDialog(TAG_PROMPT_DIALOG, content, positiveCaption, negativeCaption);
			}
		} else {
			finish();
		}
	}
	
	/**
	 * No image URL is passed to the share dialog; the title, description and link all come from
	 * shareParamBean, which only the success path loads.
	 */
	private void onShareItemClick() {
		String subject = shareParamBean.getTitle();
		String content = shareParamBean.getDescription();
		String sourceUrl = shareParamBean.getUrl();
		showShareDialog(TAG_SHARE_DIALOG, subject, content, sourceUrl, null);
	}
	
	/**
	 * Records an analytics event under the name "RESULT_VIP" before opening the fixed verification
	 * plan page in the web view.
	 */
	private void onVerifyItemClick() {
		GlobalVariable.getInstance().umengEvent(BidOrderResultActivity.this, "RESULT_VIP");
		
		String title = "认证商家计划";
		String url = "http://api.dealerplan.example/dealer-auth/plan";
		startSharedWebViewActivity(title, url);
	}
	
	/**
	 * The prompt text uses the phone button's label, while the confirmed call dials the number
	 * from the topka_tel_num string resource. Without a SIM, a plain alert shows the number
	 * instead of offering to call.
	 */
	private void onPhoneItemClick() {
		String phoneNum = phone_btn.getText().toString();
		boolean simState = GlobalVariable.getInstance().getSimState();
		if (simState) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this, "", "确定");
			builder.content("确定要呼叫" + phoneNum);
			builder.contentColor(getResources().getColor(R.color.gray_color2));
			builder.negativeText("取消");
			builder.negativeColor(getResources().getColor(R.color.gray_color2));
			builder.positiveColor(getResources().getColor(R.color.red_color));
			phoneDialog = builder.build();
			phoneDialog.setClickListener(new CustomDialog.ClickListener() {
				@Override
				public void onConfirmClick() {
					phoneDialog.dismiss();
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getResources().getString(R.string.topka_tel_num)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				@Override
				public void onCancelClick() {
					phoneDialog.dismiss();
				}
			});
			phoneDialog.show();
		} else {
			new AlertDialog.Builder(this)
					.setMessage("您使用的设备不能拨打电话，请用电话拨打" + phoneNum + ";").show();
		}
	}
	
	/**
	 * Opens the transacted screen for this bargain and finishes, so back from there does not
	 * return to this result.
	 */
	private void onSuccessItemClick() {
		startBargainSolutionTransactedActivity();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.result_success_verify_layout:
			onVerifyItemClick();
			break;
		case R.id.phone_btn:
			onPhoneItemClick();
			break;
		case R.id.success_check_btn:
			onSuccessItemClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Forwards share dialog results to the activity's methods of the same names.
	 */
	private class OnShareDialogListenerImpl implements SharedShareDialogFragment.OnShareDialogListener {

		@Override
		public void onShareSuccess(BaseDialogFragment dialogFragment, Bundle bundle) {
			BidOrderResultActivity.this.onShareSuccess(dialogFragment, bundle);
		}

		@Override
		public void onShareFailure(BaseDialogFragment dialogFragment, Bundle bundle) {
			BidOrderResultActivity.this.onShareFailure(dialogFragment, bundle);
		}

		@Override
		public void onShareCancel(BaseDialogFragment dialogFragment, Bundle bundle) {
			BidOrderResultActivity.this.onShareCancel(dialogFragment, bundle);
		}
		
	}
	
	/**
	 * Adapts the request listener to the activity's success and error handlers.
	 */
	private class PacketLoadRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean bean) {
            packetLoadSuccess(bean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            packetLoadError(error);
        }
    }
	
	/**
	 * Static and holding only a weak reference, so a queued message does not keep the activity
	 * alive; a message handled after the activity has been collected is dropped.
	 */
	private static class HandlerExt extends Handler {

		private WeakReference<BidOrderResultActivity> activityWeakReference;

		public HandlerExt(BidOrderResultActivity activity) {
			activityWeakReference = new WeakReference<BidOrderResultActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BidOrderResultActivity activity = activityWeakReference.get();
			if(activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_PACKET_LOAD:
					activity.executePacketLoad();
					break;
				case MESSAGE_SHOW_GUIDE:
					activity.showGuideDialog();
					break;
				case MESSAGE_DISMISS_SHARE:
					activity.dismissShareDialog();
					break;
				default:
					break;
				}
			}
		}

	}
	
	/**
	 * Forwards packet dialog button clicks to the activity, which branches on the bundle's tag.
	 */
	private class OnBargainPacketDialogListenerImpl implements BargainPacketDialogFragment.OnBargainPacketDialogListener {

		@Override
		public void onPositiveClick(BaseDialogFragment dialogFragment, Bundle bundle) {
			onPacketDialogPositiveClick(dialogFragment, bundle);
		}

		@Override
		public void onNegativeClick(BaseDialogFragment dialogFragment, Bundle bundle) {
			onPacketDialogNegativeClick(dialogFragment, bundle);
		}
		
	}

}
