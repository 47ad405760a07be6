/*
 * Shows a share menu with up to three targets (WeChat chat, WeChat timeline and QQ chat), sends
 * the chosen link to the matching SDK and reports the outcome to an OnShareDialogListener.
 * newInstance packs the arguments. onCreate unpacks them and sets up both SDK clients and a local
 * broadcast receiver, and onCreateView shows only the targets listed in the visible types. A tap
 * shows a waiting dialog, records shareType and starts the share; WeChat results come back as a
 * local broadcast and QQ results through this fragment's IUiListener methods. Each outcome hides
 * the waiting dialog through the handler, and onResume closes the whole menu if the waiting dialog
 * is still marked visible.
 */
package cn.com.alravan.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;
import cn.com.alravan.util.Util;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.WeixinUtil;
import cn.com.alravan.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 
 * 分享对话框
 * 
 */
public class SharedShareDialogFragment extends BaseDialogFragment implements
		View.OnClickListener, IUiListener {
	public static final String TAG = SharedShareDialogFragment.class.getSimpleName();

	/**
	 * 参数：标签
	 */
	public static final String KEY_TAG = "tag";
	/**
	 * 参数：分享类型
	 */
	public static final String KEY_SHARE_TYPE = "share_type";
	/**
	 * 参数：可见类型
	 */
	public static final String KEY_VISIBLE_TYPES = "visible_types";
	/**
	 * 参数：标题
	 */
	public static final String KEY_TITLE = "title";
	/**
	 * 参数：内容
	 */
	public static final String KEY_DESCRIPTION = "description";
	/**
	 * 参数：分享链接
	 */
	public static final String KEY_SHARE_URL = "share_url";
	/**
	 * 参数：缩略图地址
	 */
	public static final String KEY_THUMB_URL = "thumb_url";

	/**
	 * 分享类型：微信会话
	 */
	public static final int TYPE_WEIXIN_SESSION = 0x1;
	/**
	 * 分享类型：微信朋友圈
	 */
	public static final int TYPE_WEIXIN_TIMELINE = 0x2;
	/**
	 * 分享类型：QQ会话
	 */
	public static final int TYPE_QQ_SESSION = 0x3;

	private static final boolean DEFAULT_TOUCHABLE = true;
	private static final boolean DEFAULT_CANCELABLE = true;

	private Activity activity;
	private LocalBroadcastManager broadcastManager;
	private View dialogLayout, contentLayout;
	private View wxSessionLayout, wxTimelineLayout, qqSessionLayout;
	private ImageView wxSessionImage, wxTimelineImage, qqSessionImage;
	/**
	 * 分享类型
	 */
	private int shareType;
	/**
	 * 分享类型数组
	 */
	private int[] visibleTypes;
	/**
	 * 分享标题、内容、链接、图片
	 */
	private String title, description, shareUrl, thumbUrl;

	private IWXAPI weixin;
	private Tencent tencent;
	/**
	 * Registered in onCreate and unregistered only in onDestroy, so WeChat results are still
	 * received while the fragment is paused behind the WeChat app.
	 */
	private WXCallbackReceiver wxCallbackReceiver;
	private OnShareDialogListener onShareDialogListener;
	/**
	 * Set when the waiting dialog is shown and cleared only by a dismissal that runs while the
	 * fragment is not paused; onResume reads it to detect that a share round trip left the waiting
	 * dialog up.
	 */
	private boolean isWaitingVisible = false;
	private SharedWaitingDialogFragment waitingDialogFragment;

	/**
	 * Message codes handled by HandlerExt; posting them queues the work on the main looper instead
	 * of running it inside the SDK or broadcast callback.
	 */
	private static final int MESSAGE_SHOW_WAITING = 1000;
	private static final int MESSAGE_DISMISS_WAITING = 1001;
	private static final int MESSAGE_CLOSE = 1002;
	private Handler handler;

	/**
	 * 朋友圈支持的版本
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public SharedShareDialogFragment() {
		super(DEFAULT_TOUCHABLE, DEFAULT_CANCELABLE);
	}

	/**
	 * onCreate reads every value from the arguments Bundle set here, so the menu is expected to be
	 * built through this factory. A null visibleTypes hides every target, because
	 * ArrayUtils.contains returns false for a null array.
	 */
	public static SharedShareDialogFragment newInstance(int[] visibleTypes,
			String title, String description, String shareUrl, String thumbUrl) {
		SharedShareDialogFragment dialogFragment = new SharedShareDialogFragment();
		Bundle args = dialogFragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putIntArray(KEY_VISIBLE_TYPES, visibleTypes);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_DESCRIPTION, description);
		args.putString(KEY_SHARE_URL, shareUrl);
		args.putString(KEY_THUMB_URL, thumbUrl);
		dialogFragment.setArguments(args);

		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		visibleTypes = args.getIntArray(KEY_VISIBLE_TYPES);
		title = args.getString(KEY_TITLE);
		description = args.getString(KEY_DESCRIPTION);
		shareUrl = args.getString(KEY_SHARE_URL);
		thumbUrl = args.getString(KEY_THUMB_URL);

		// The handler holds this fragment only weakly; see HandlerExt.
		handler = new HandlerExt(this);
		activity = getBaseActivity();
		// savedInstanceState is null only on first creation, so the analytics event is logged once
		// per opened menu and not again when the fragment is recreated.
		if (savedInstanceState == null) {
			// 友盟事件：点击分享弹层
			GlobalVariable.getInstance().umengEvent(activity, "SHARE_CHOICE");
		}
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		wxCallbackReceiver = new WXCallbackReceiver();
		IntentFilter intentFilter = new IntentFilter(
				WXEntryActivity.BROADCAST_WX_SHARE);
		// Listens only for the WeChat share broadcast action; onDestroy undoes this registration.
		broadcastManager.registerReceiver(wxCallbackReceiver, intentFilter);
		weixin = WXAPIFactory.createWXAPI(activity,
				GlobalVariable.WECHAT_APP_ID);
		weixin.registerApp(GlobalVariable.WECHAT_APP_ID);
		tencent = Tencent.createInstance(GlobalVariable.TENCENT_KEY, activity);

		// Called in onCreate so the no-title style and theme are in place before the dialog window
		// is built.
		setStyle(STYLE_NO_TITLE, R.style.SharedBottomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shared_share_dialog,
				container, false);

		dialogLayout = rootView.findViewById(R.id.share_dialog_layout);
		contentLayout = rootView.findViewById(R.id.share_content_layout);

		// 微信会话
		wxSessionLayout = rootView.findViewById(R.id.share_wxsession_layout);
		wxSessionImage = (ImageView) rootView.findViewById(R.id.share_wxsession_image);
		// INVISIBLE rather than GONE keeps a hidden target's space in the layout; e.g.
		// visibleTypes {TYPE_WEIXIN_SESSION, TYPE_QQ_SESSION} leaves an empty slot where the
		// timeline target would be.
		if (ArrayUtils.contains(visibleTypes, TYPE_WEIXIN_SESSION)) {
			wxSessionLayout.setVisibility(View.VISIBLE);
		} else {
			wxSessionLayout.setVisibility(View.INVISIBLE);
		}

		// 微信朋友圈
		wxTimelineLayout = rootView.findViewById(R.id.share_wxtimeline_layout);
		wxTimelineImage = (ImageView) rootView.findViewById(R.id.share_wxtimeline_image);
		if (ArrayUtils.contains(visibleTypes, TYPE_WEIXIN_TIMELINE)) {
			wxTimelineLayout.setVisibility(View.VISIBLE);
		} else {
			wxTimelineLayout.setVisibility(View.INVISIBLE);
		}

		// QQ会话
		qqSessionLayout = rootView.findViewById(R.id.share_qqsession_layout);
		qqSessionImage = (ImageView) rootView.findViewById(R.id.share_qqsession_image);
		if (ArrayUtils.contains(visibleTypes, TYPE_QQ_SESSION)) {
			qqSessionLayout.setVisibility(View.VISIBLE);
		} else {
			qqSessionLayout.setVisibility(View.INVISIBLE);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The outer layout dismisses the menu, while the content layout gets a no-op handler so
		// taps on it are consumed and don't reach the outer layout. The share listeners go on the
		// images, and onClick dispatches on these view ids.
		dialogLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		wxSessionImage.setOnClickListener(this);
		wxTimelineImage.setOnClickListener(this);
		qqSessionImage.setOnClickListener(this);
	}

	@Override
	protected Bundle getResultBundle() {
		Bundle result = new Bundle();
		result.putString(KEY_TAG, getTag());
		result.putInt(KEY_SHARE_TYPE, shareType);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from WeChat or QQ, a still-visible waiting dialog means no result arrived or its
		// dismissal was skipped while paused, so the whole menu is closed. The close is posted, so
		// it runs after onResume returns.
		if (isWaitingVisible) {
			handler.sendEmptyMessage(MESSAGE_CLOSE);
		}
	}

	@Override
	public void onDestroy() {
		if (wxCallbackReceiver != null) {
			broadcastManager.unregisterReceiver(wxCallbackReceiver);
		}
		// Drops any queued dismiss or close message so none runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void setOnShareDialogListener(
			OnShareDialogListener onShareDialogListener) {
		this.onShareDialogListener = onShareDialogListener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	/**
	 * 获取分享图片
	 * 
	 * @return
	 */
	private Bitmap getSharePic(String imgUrl) {
		// A blank URL, or a URL whose cache file does not exist, falls back to the bundled
		// drawable; otherwise the file under imgCacheDir named by Util.convertUrlToFileName is
		// decoded. Nothing is downloaded here, so an uncached thumbnail yields the default, and a
		// failed decode returns null.
		Bitmap bitmap = null;
		if (StringUtils.isBlank(imgUrl)) {
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.ic_sell_share);
		} else {
			String filePath = GlobalVariable.imgCacheDir + File.separator
					+ Util.convertUrlToFileName(imgUrl);
			if (Util.isFileExists(filePath)) {
				// 已缓存图片
				bitmap = BitmapFactory.decodeFile(filePath);
			} else {
				// 未缓存图片-->使用默认图片
				bitmap = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.ic_sell_share);
			}
		}
		return bitmap;
	}

	/**
	 * 构造一个唯一的事务ID
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, e.g. "webpage" followed by the
		// clock value; a null type yields the bare time.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 微信分享
	 * 
	 * @param title
	 * @param description
	 * @param imgUrl
	 * @param isWeixinSession
	 *            true表示微信会话，否则朋友圈
	 */
	private void shareWeixin(String title, String description, String imgUrl,
			String thumbUrl, boolean isWeixinSession) {
		try {
			// 配置网页对象
			WXWebpageObject webpage = new WXWebpageObject();
			// Callers pass shareUrl in the imgUrl position, so this is the page link the shared
			// message opens.
			webpage.webpageUrl = imgUrl;

			// 配置消息
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			// Keeps the first 128 characters, e.g. a 200-character description keeps indices 0 to
			// 127. A null description throws here, and the catch below reports it as a failure.
			if (description.length() > 128) {
				msg.description = description.substring(0, 128);
			} else {
				msg.description = description;
			}

			// 配置缩略图
			Bitmap shareBitmap = getSharePic(thumbUrl);
			// getSharePic returns null when decoding fails, so this falls back to the bundled
			// drawable again.
			if (shareBitmap == null) {
				shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_sell_share);
			}
			// createScaledBitmap returns the source object itself when it is already 200x200, so
			// the source is recycled only when a new bitmap was made; recycling it otherwise would
			// also destroy the thumbnail.
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, 200,
					200, true);
			if (thumbBitmap != shareBitmap) {
				shareBitmap.recycle();
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumbBitmap, true);

			// 配置请求
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (isWeixinSession) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			// 发送请求
			weixin.sendReq(req);
		} catch (Exception e) {
			// Any exception while building or sending the request counts as a failed share: the
			// waiting dialog is hidden and the listener's onShareFailure is called.
			e.printStackTrace();
			onShareFailure();
		}
	}

	/**
	 * QQ分享
	 * 
	 * @param title
	 * @param description
	 * @param imgUrl
	 * @param thumbUrl
	 */
	private void shareQQ(String title, String description, String imgUrl,
			String thumbUrl) {
		// Builds the QQ SDK share Bundle. targetUrl carries shareUrl (passed as imgUrl), and the
		// result comes back to this fragment through onComplete, onCancel or onError.
		final Bundle bundle = new Bundle();
		// 标题
		bundle.putString("title", title);
		// 内容
		bundle.putString("summary", description);
		// H5链接
		bundle.putString("targetUrl", imgUrl);
		// 链接
		bundle.putString("site", "");
		// 标示
		bundle.putString("appName",
				activity.getString(R.string.app_name));
		// Uses isEmpty, not isBlank as in getSharePic, so a whitespace-only thumbUrl is sent as
		// is, while null or empty selects the default image.
		if (StringUtils.isEmpty(thumbUrl)) {
			bundle.putString("imageUrl",
					GlobalVariable.TENCENT_SHARE_DEFAUL_IMG);
		} else {
			bundle.putString("imageUrl", thumbUrl);
		}
		tencent.shareToQQ(activity, bundle, this);
	}

	/**
	 * 处理“对话框布局”点击
	 */
	private void onDialogLayoutClick() {
		// Tapping outside the content area closes the menu without calling any listener.
		dismiss();
	}

	/**
	 * 处理“内容布局”点击
	 */
	private void onContentLayoutClick() {
		// Do nothing
	}

	/**
	 * 处理“微信会话”点击
	 */
	private void onWXSessionClick() {
		// Without the client installed, only a toast appears; shareType and the waiting dialog are
		// left untouched.
		if (!weixin.isWXAppInstalled()) {
			AppExtUtils.showToastShort(getBaseActivity(), "未安装微信客户端，请下载安装");
		} else {
			showWaitingDialog();

			// 友盟事件：点击微信会话
			GlobalVariable.getInstance().umengEvent(activity, "SHARE_WECHAT");
			// Set before sending so the result bundle built later in the broadcast callback names
			// the chosen target.
			shareType = TYPE_WEIXIN_SESSION;
			shareWeixin(title, description, shareUrl, thumbUrl, true);
		}
	}

	/**
	 * 处理“微信朋友圈”点击
	 */
	private void onWXTimelineClick() {
		if (!weixin.isWXAppInstalled()) {
			AppExtUtils.showToastShort(getBaseActivity(), "未安装微信客户端，请下载安装");
		} else if (weixin.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			AppExtUtils.showToastShort(getBaseActivity(), "微信版本过低，不能分享到朋友圈");
		} else {
			showWaitingDialog();

			// 友盟事件：点击朋友圈
			GlobalVariable.getInstance().umengEvent(activity, "SHARE_CIRCLE");
			shareType = TYPE_WEIXIN_TIMELINE;
			shareWeixin(title, description, shareUrl, thumbUrl, false);
		}
	}

	/**
	 * 处理“QQ会话”点击
	 */
	private void onQQSessionClick() {
		// Unlike the WeChat handlers, this path does not check for an installed client before
		// showing the waiting dialog and calling the QQ SDK.
		showWaitingDialog();

		// 友盟事件：点击QQ会话
		GlobalVariable.getInstance().umengEvent(activity, "SHARE_FRIENDS");
		shareType = TYPE_QQ_SESSION;
		shareQQ(title, description, shareUrl, thumbUrl);
	}

	/**
	 * 处理分享成功
	 */
	private void onShareSuccess() {
		// The dismissal is queued on the handler while the listener is called at once, so the
		// listener runs before the waiting dialog goes away. The failure and cancel methods below
		// follow the same order and differ only in which listener method they call.
		handler.sendEmptyMessage(MESSAGE_DISMISS_WAITING);
		if (onShareDialogListener != null) {
			onShareDialogListener.onShareSuccess(this, getResultBundle());
		}
	}

	/**
	 * 处理分享失败（错误）
	 */
	private void onShareFailure() {
		handler.sendEmptyMessage(MESSAGE_DISMISS_WAITING);
		if (onShareDialogListener != null) {
			onShareDialogListener.onShareFailure(this, getResultBundle());
		}
	}

	/**
	 * 处理分享取消
	 */
	private void onShareCancel() {
		handler.sendEmptyMessage(MESSAGE_DISMISS_WAITING);
		if (onShareDialogListener != null) {
			onShareDialogListener.onShareCancel(this, getResultBundle());
		}
	}

	/**
	 * 显示等待框
	 */
	private void showWaitingDialog() {
		// While paused nothing is shown and isWaitingVisible keeps its old value. An earlier
		// waiting dialog is dismissed first so only one is tracked, and the new one lives in the
		// child fragment manager under this dialog.
		if (!isPaused()) {
			if (waitingDialogFragment != null) {
				waitingDialogFragment.dismiss();
				waitingDialogFragment = null;
			}

			waitingDialogFragment = SharedWaitingDialogFragment.newInstance();
			waitingDialogFragment.show(getChildFragmentManager(), TAG);
			isWaitingVisible = true;
		}
	}

	/**
	 * 关闭等待框
	 */
	private void dismissWaitingDialog() {
		// Skipped entirely while paused, which leaves isWaitingVisible true, so onResume later
		// posts MESSAGE_CLOSE. The field is not nulled; showWaitingDialog dismisses the old
		// instance again before replacing it.
		if (!isPaused()) {
			if (waitingDialogFragment != null) {
				waitingDialogFragment.dismiss();
			}
			isWaitingVisible = false;
		}
	}

	/**
	 * Reached only through MESSAGE_CLOSE; it hides the waiting dialog first, then this menu.
	 */
	private void close() {
		dismissWaitingDialog();
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_dialog_layout:
			onDialogLayoutClick();
			break;
		case R.id.share_content_layout:
			onContentLayoutClick();
			break;
		case R.id.share_wxsession_image:
			onWXSessionClick();
			break;
		case R.id.share_wxtimeline_image:
			onWXTimelineClick();
			break;
		case R.id.share_qqsession_image:
			onQQSessionClick();
			break;
		}
	}

	@Override
	public void onComplete(JSONObject arg0) {
		// QQ分享完成
		shareType = TYPE_QQ_SESSION;
		onShareSuccess();
	}

	@Override
	public void onCancel() {
		onShareCancel();
	}

	@Override
	public void onError(UiError arg0) {
		onShareFailure();
	}

	/**
	 * 微信回调消息接收器
	 */
	private class WXCallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A null intent is ignored. A missing code extra defaults to -4, which lands in
				// the failure branch; only 0 maps to success and only -2 to cancel.
				int errCode = intent.getIntExtra("code", -4);
				switch (errCode) {
				case 0:
					// 分享成功
					onShareSuccess();
					break;
				case -2:
					// 分享取消
					onShareCancel();
					break;
				default:
					// 分享失败
					onShareFailure();
					break;
				}
			}
		}
	}

	/**
	 * 分享窗口回调
	 */
	public interface OnShareDialogListener {
		/**
		 * 分享成功
		 * 
		 * @param dialog
		 * @param resultBundle
		 */
		public void onShareSuccess(final BaseDialogFragment dialog,
				final Bundle resultBundle);

		/**
		 * 分享失败（错误）
		 * 
		 * @param dialog
		 * @param resultBundle
		 */
		public void onShareFailure(final BaseDialogFragment dialog,
				final Bundle resultBundle);

		/**
		 * 分享取消
		 * 
		 * @param dialog
		 * @param resultBundle
		 */
		public void onShareCancel(final BaseDialogFragment dialog,
				final Bundle resultBundle);
	}

	/**
	 * Keeps the fragment through a WeakReference so queued messages don't keep it reachable; a
	 * message whose fragment has already been collected is dropped.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<SharedShareDialogFragment> weakReference;

		public HandlerExt(SharedShareDialogFragment shareDialog) {
			weakReference = new WeakReference<SharedShareDialogFragment>(
					shareDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			SharedShareDialogFragment shareDialog = weakReference.get();
			if (shareDialog != null) {
				switch (msg.what) {
				case MESSAGE_SHOW_WAITING:
					// 显示等待
					shareDialog.showWaitingDialog();
					break;
				case MESSAGE_DISMISS_WAITING:
					// 关闭等待
					shareDialog.dismissWaitingDialog();
					break;
				case MESSAGE_CLOSE:
					// 关闭分享界面
					shareDialog.close();
					break;
				}
			}
		}
	}
}
