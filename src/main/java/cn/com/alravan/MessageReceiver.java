/*
 * Handles broadcasts from the JPush SDK: a registration ID is only logged, while a custom message
 * is packed into a PushMessageBean, handed to the GlobalVariable push helper and, when a login
 * token is present, posted as a system notification. The message's content type string picks a
 * builder that returns a PendingIntent restarting HomeActivity on a given tab and, for many types,
 * stacking one or two detail activities above it. Type 18 instead gets a custom-layout
 * notification whose button starts ReplyPriceService. Notification IDs and PendingIntent request
 * codes both come from the system clock, so each push gets its own entry and its own intents.
 */
package cn.com.alravan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.alravan.askprice.AskPriceDetailActivity;
import cn.com.alravan.bids.BargainChatListActivity;
import cn.com.alravan.bids.MyOrderDetailActivity;
import cn.com.alravan.bids.MyOrderListActivity;
import cn.com.alravan.customer.ClueCustomerDetailActivity;
import cn.com.alravan.customer.CustomerDetailActivity;
import cn.com.alravan.mine.AccountActivity;
import cn.com.alravan.mine.ActiveListActivity;
import cn.com.alravan.mine.ComplaintListActivity;
import cn.com.alravan.mine.MyAchievementActivity;
import cn.com.alravan.mine.NotificationListActivity;
import cn.com.alravan.mine.ReplySeriesListActivity;
import cn.com.alravan.mine.SpecialCarOrderListActivity;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageBean;
import cn.com.alravan.service.ReplyPriceService;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.utils.TimeExtUtils;
import cn.jpush.android.api.JPushInterface;

import org.apache.commons.lang.StringUtils;

/**
 * 接收push消息
 */
public class MessageReceiver extends BroadcastReceiver {
	public static final String TAG = MessageReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras hold the JPush payload; both branches below read from this bundle, and
		// printBundle walks all of its keys for the log line.
		Bundle bundle = intent.getExtras();
		FileUtil.saveLog("[MessageReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// Only two actions are handled: a new registration ID is logged, and a custom message is
		// processed; any other action ends after the log line above.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// The registration ID is written to the log and not stored anywhere by this receiver.
			FileUtil.saveLog("[MessageReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			FileUtil
					.saveLog("[MessageReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Processing runs synchronously inside onReceive, so building the notification,
			// including decoding the large icon bitmap, happens on the receiver's thread.
			processCustomMessage(context, bundle);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID is stored as an int and the connection change as a boolean, so
			// each is read with the matching getter; every other key is read as a String, which
			// yields null for values of other types.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 处理自定义消息
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		// Login state is read once, before the helper call below, so a message that arrives while
		// no token is set is still recorded but is not shown as a notification.
		boolean is_show_flag = StringUtils.isNotEmpty(GlobalVariable.getInstance().getToken());
		// The notification ID is derived from the clock; the same value is stored in the bean,
		// passed to NotificationManager.notify and, for type 18, sent to ReplyPriceService, so all
		// three refer to one notification.
		int notificationId = (int) System.currentTimeMillis()/1000;
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message  = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String messageType  = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// The raw extra JSON is written to the log file before it is parsed.
		FileUtil.saveLog(extra);
		Log.e(TAG, "extra: " + extra);
		PushMessageBean pushMessageBean = new PushMessageBean();
		pushMessageBean.setNotifactionId(notificationId);
		pushMessageBean.setTitle(title);
		pushMessageBean.setMessage(message);
		pushMessageBean.setMessageType(messageType);
		// setExtraBean takes the raw extra string, while getNotification reads it back as a
		// PushExtraBean, so the conversion between the two is done by the bean.
		pushMessageBean.setExtraBean(extra);
		// 统一处理和记录消息
		GlobalVariable.getInstance().configPushMessageHelper(pushMessageBean);
		// 如果已经登陆通知
		if (is_show_flag) {
			// getNotification returns null for a content type it does not map, and in that case
			// nothing is posted.
			Notification nf = getNotification(context, notificationId, pushMessageBean);

			// The application object must be a GlobalVariable, as this cast assumes; its
			// NotificationManager is used instead of fetching the system service here.
			NotificationManager nm = ((GlobalVariable) context.getApplicationContext()).getNm();
			if (nm != null && nf != null) {
				// Posting under a fresh ID adds a new entry instead of replacing the notification
				// of an earlier push.
				nm.notify(notificationId, nf);
			}
		}

	}

	/**
	 * Maps the message's content type to a tap target and a notification style. Several types
	 * share targets: 1 and 18 open the ask-price detail, 2 and 17 the home tab 0, 7, 12 and 13 the
	 * bid tab, and 3 and 4 the customer detail, differing only in the follow dialog flag. Only
	 * type 18 uses getReplyNotification; an unknown or null type leaves nf null.
	 */
	private Notification getNotification(Context context, int notificationId, PushMessageBean pushMessageBean) {
		String title = pushMessageBean.getTitle();
		String message = pushMessageBean.getMessage();
		String messageType = pushMessageBean.getMessageType();
		PushExtraBean pushExtraBean = pushMessageBean.getExtraBean();
		// Lights only by default; when isDisFree is set the flag is widened to DEFAULT_ALL, which
		// adds the default sound and vibration.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (pushExtraBean.isDisFree()) {
			defaults = Notification.DEFAULT_ALL;
		}
		PendingIntent pendingIntent = null;
		Notification nf = null;
		// openId is the single identifier taken from the extras; depending on the type it is
		// passed on as an ask id, buyer id, bid id or bargain id.
		String openId = pushExtraBean.getOpenId();
		// 1:有新的询价消息、 打开询价详情
		if ("1".equals(messageType)) {
			pendingIntent = getPendingIntentForAskPrice(context, openId);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 2:有未回复询价 打开待跟进的客户
		}else if ("2".equals(messageType)) {
			pendingIntent = getPendingIntentForNewCustomer(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 3:待回复新客户:跳转到客户详情
		}else if ("3".equals(messageType)) {
			pendingIntent = getPendingIntentForCustomerDetail(context, openId, false);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 4:待回复的客户消息:跳转到客户详情页
		}else if ("4".equals(messageType)) {
			pendingIntent = getPendingIntentForCustomerDetail(context, openId, true);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 5:跳转到投诉列表页
		}else if ("5".equals(messageType)) {
			pendingIntent = getPendingIntentForComplaintList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 6:跳转到活动列表页
		}else if ("6".equals(messageType)) {
			pendingIntent = getPendingIntentForActiveList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 7:跳转到投标列表的待投标列表tab页
		}else if ("7".equals(messageType)) {
			pendingIntent = getPendingIntentForBidList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 8:打开订单详情
		}else if ("8".equals(messageType)) {
			pendingIntent = getPendingIntentForOrderDetail(context, openId);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 9:打开账户页
		}else if ("9".equals(messageType)) {
			pendingIntent = getPendingIntentForAccount(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 10:打开特价车订单列表
		}else if ("10".equals(messageType)) {
			pendingIntent = getPendingIntentForMySpecial(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 11:打开我的业绩页
		}else if ("11".equals(messageType)) {
			pendingIntent = getPendingIntentForMyAchievement(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 12:打开我的投标列表
		}else if ("12".equals(messageType)) {
			pendingIntent = getPendingIntentForBidList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		// 13:投标价格下调
		}else if ("13".equals(messageType)) {
			pendingIntent = getPendingIntentForBidList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 14:通知列表
		}else if ("14".equals(messageType)) {
			pendingIntent = getPendingIntentForNotificationList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 【15】打开新系列车申请（热门车型）
		}else if ("15".equals(messageType)) {
			pendingIntent = getPendingIntentForReplySeriesList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 【16】跳转到首页
		}else if ("16".equals(messageType)) {
			pendingIntent = getPendingIntentForHome(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 【17】待回复链接 跳到待跟进客户
		}else if ("17".equals(messageType)) {
			pendingIntent = getPendingIntentForNewCustomer(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 【18】新询价通知
		}else if ("18".equals(messageType)) {
			pendingIntent = getPendingIntentForAskPrice(context, openId);
			// Type 18 is the only reply-capable notification; openId serves both as the detail id
			// for a tap and as the ask id sent to ReplyPriceService.
			nf = getReplyNotification(context, notificationId, title, message, defaults, pendingIntent, openId);
			// 【19】打开聊天详情
		}else if ("19".equals(messageType)) {
			pendingIntent = getPendingIntentForBargainChatList(context, openId);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 【20】打开线索
		}else if ("20".equals(messageType)) {
			pendingIntent = getPendingIntentForClueList(context);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
			// 【21】打开线索客户详情
		}else if ("21".equals(messageType)) {
			pendingIntent = getPendingIntentForClueCustomerDetail(context, openId);
			nf = getNormalNotification(context, notificationId, title, message, defaults, pendingIntent);
		}

		return nf;

	}

	/**
	 * Builds a back stack of two: intents[0] clears the task and restarts HomeActivity on tab
	 * index 3, and intents[1] opens AskPriceDetailActivity for the given id above it, so Back from
	 * the detail lands on that home tab. FLAG_CANCEL_CURRENT cancels any existing matching
	 * PendingIntent before creating the new one.
	 */
	private PendingIntent getPendingIntentForAskPrice(Context context, String openid){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 3);
		intents[1] = new Intent(context, AskPriceDetailActivity.class);
		intents[1].putExtra("id", openid);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Single-intent stack: only HomeActivity is restarted, on tab 0, with no page above it.
	 */
	private PendingIntent getPendingIntentForNewCustomer(Context context){
		Intent[] intents = new Intent[1];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * HomeActivity tab 0 under CustomerDetailActivity; show_tipbar is always false here, and
	 * isShowFollowDialog passes through from the caller, true for type 4 and false for type 3.
	 */
	private PendingIntent getPendingIntentForCustomerDetail(Context context, String openid, boolean isShowFollowDialog){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		intents[1] = new Intent(context, CustomerDetailActivity.class);
		intents[1].putExtra("buyer_id", openid);
		intents[1].putExtra("show_tipbar", false);
		intents[1].putExtra("isShowFollowDialog", isShowFollowDialog);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForClueCustomerDetail(Context context, String openid){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		// home_customer_index 1 travels with tab 0, so HomeActivity receives both values; the clue
		// customer detail then opens above it.
		intents[0].putExtra("home_customer_index", 1);
		intents[1] = new Intent(context, ClueCustomerDetailActivity.class);
		intents[1].putExtra("buyer_id", openid);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Tab 4 under the complaint list; like the other tab-4 builders with one page above home, the
	 * page above takes no extras.
	 */
	private PendingIntent getPendingIntentForComplaintList(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, ComplaintListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForActiveList(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, ActiveListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * The only three-level stack: HomeActivity tab 4, then MyOrderListActivity, then
	 * MyOrderDetailActivity for bid_id, so Back steps from the detail to the order list before
	 * reaching home.
	 */
	private PendingIntent getPendingIntentForOrderDetail(Context context, String openid){
		Intent[] intents = new Intent[3];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, MyOrderListActivity.class);
		intents[2] = new Intent(context, MyOrderDetailActivity.class);
		intents[2].putExtra("bid_id", openid);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForAccount(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, AccountActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForMySpecial(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, SpecialCarOrderListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForMyAchievement(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, MyAchievementActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Shared by types 7, 12 and 13: just HomeActivity on tab 1.
	 */
	private PendingIntent getPendingIntentForBidList(Context context){
		Intent[] intents = new Intent[1];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 1);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForNotificationList(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, NotificationListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getPendingIntentForReplySeriesList(Context context){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 4);
		intents[1] = new Intent(context, ReplySeriesListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Same stack as getPendingIntentForNewCustomer, HomeActivity alone on tab 0, used for type 16.
	 */
	private PendingIntent getPendingIntentForHome(Context context){
		Intent[] intents = new Intent[1];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 0);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Tab 1 under BargainChatListActivity, with openId passed as bargain_id.
	 */
	private PendingIntent getPendingIntentForBargainChatList(Context context, String openid){
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 1);
		intents[1] = new Intent(context, BargainChatListActivity.class);
		intents[1].putExtra("bargain_id", openid);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * HomeActivity alone on tab 2, used for type 20.
	 */
	private PendingIntent getPendingIntentForClueList(Context context){
		Intent[] intents = new Intent[1];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
		intents[0].putExtra("index", 2);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, getRequestCode(), intents,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Standard notification with title and text, the launcher bitmap as large icon and nf_icon as
	 * small icon; auto-cancel removes the entry once its content intent is tapped.
	 */
	private Notification getNormalNotification(Context context, int notificationId, String title, String message, int defaults, PendingIntent pendingIntent){
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker("卖车达人新消息提示");
		builder.setDefaults(defaults);
		// The large icon is decoded from resources anew on every call.
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		builder.setSmallIcon(R.drawable.nf_icon);
		builder.setContentIntent(pendingIntent);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		return builder.build();
	}

	/**
	 * Builds the custom layout for type 18: title, message and the current time formatted as HH:mm
	 * go into RemoteViews, and the reply_submit_text view fires ReplyPriceService, while a tap on
	 * the rest of the notification still opens the ask-price stack.
	 */
	private Notification getReplyNotification(Context context, int notificationId, String title, String message, int defaults, PendingIntent pendingIntent, String askId){
		Intent serviceIntnet = new Intent(context, ReplyPriceService.class);
		// The service receives the same ID given to notify and the ask id taken from openId.
		serviceIntnet.putExtra("notification_id", notificationId);
		serviceIntnet.putExtra("ask_id", askId);
		PendingIntent servicePendingIntent = PendingIntent.getService(context, getRequestCode(), serviceIntnet, PendingIntent.FLAG_CANCEL_CURRENT);
		final RemoteViews contentView;
		// The custom view replaces the standard title and text, which is why no content title or
		// large icon is set on this builder.
		contentView = new RemoteViews(context.getPackageName(), R.layout.bid_reply_price_notification_layout);
		contentView.setTextViewText(R.id.reply_title_text, title);
		contentView.setTextViewText(R.id.reply_content_text, message);
		contentView.setTextViewText(R.id.reply_time_text, TimeExtUtils.getDateTimeStr(System.currentTimeMillis(), "HH:mm"));
		contentView.setOnClickPendingIntent(R.id.reply_submit_text, servicePendingIntent);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(contentView);
		builder.setTicker("卖车达人新消息提示");
		builder.setDefaults(defaults);
		builder.setSmallIcon(R.drawable.nf_icon);
		builder.setContentIntent(pendingIntent);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		return builder.build();
	}

	/**
	 * Request codes come from the clock; the cast keeps the low 32 bits of the millisecond count,
	 * so PendingIntents made in different milliseconds get different codes and FLAG_CANCEL_CURRENT
	 * does not cancel the one held by an earlier notification that is still showing.
	 */
	private int getRequestCode() {
		return (int) (System.currentTimeMillis());
	}
}
