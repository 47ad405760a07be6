/*
 * Shows a share sheet anchored to the bottom of the screen with three targets: WeChat chat, WeChat
 * timeline and QQ. Callers pass the link, picture URL and text through setShareContent before the
 * user taps. The WeChat taps go through initShareWeChat, getSharePic and sendReq, and the result
 * comes back through onResp. The QQ tap goes through initShareQQ, and the anonymous IUiListener
 * there reports the result. The isSharing flag and the tips name are shared by all three click
 * handlers. When the dialog detaches, the content and both SDK handles are cleared, so content has
 * to be set again before the next share.
 */
package cn.com.alravan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.util.BitmapUtil;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareDialog extends Dialog implements IWXAPIEventHandler {
	/**
	 * Minimum value of getWXAppSupportAPI() that initShareWeChat accepts before sharing to the
	 * timeline scene.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// 微信分享
	private TextView weichatTV;
	// QQ分享
	private TextView qqTV;
	// 朋友圈分享
	private TextView weichat_friend_TV;

	private String shareUrl = null;
	private String sharePicUrl = null;
	private String shareText = null;
	/**
	 * Both the WeChat and QQ paths use this title. Only the four-argument setShareContent replaces
	 * it, and onDetachedFromWindow does not reset it, so a title set once stays for later shares
	 * from the same instance.
	 */
	private String shareTitle = "来自卖车达人的分享";
	/**
	 * Client name shown in the busy message. It is set just before each share starts.
	 */
	private String tips = null;

	private Activity mActivity;

	// 是否正在分享
	private boolean isSharing = false;

	/**
	 * A new handle is created and registered on every WeChat share.
	 */
	private IWXAPI mWxApi = null;
	/**
	 * Created on the first QQ share and reused until the dialog detaches.
	 */
	private Tencent mTencent = null;

	/**
	 * Created in onCreate, so every click handler and result callback depends on onCreate having
	 * run first.
	 */
	private MessageDialog messageDialog = null;

	public ShareDialog(Activity activity) {
		super(activity, R.style.shareDialog);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		weichatTV = (TextView) findViewById(R.id.weichatTV);
		weichatTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) mActivity.getApplication()).umengEvent(mActivity, "SHARE_WECHAT");
				if (isSharing == true) { // 正在分享弹框
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					// isSharing is raised only while initShareWeChat runs and is cleared as soon
					// as it returns. The dialog is then dismissed; the WeChat result arrives later
					// through onResp.
					isSharing = true;
					tips = "微信";
					initShareWeChat(SendMessageToWX.Req.WXSceneSession);
					isSharing = false;
					dismiss();
				}

			}
		});
		qqTV = (TextView) findViewById(R.id.qqTV);
		qqTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) mActivity.getApplication()).umengEvent(mActivity, "SHARE_FRIENDS");

				if (isSharing == true) { // 正在分享弹框
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					// Unlike the WeChat handlers, this one leaves the dialog open. The IUiListener
					// callbacks in initShareQQ dismiss it.
					isSharing = true;
					tips = "QQ";
					initShareQQ();
					isSharing = false;
				}
			}
		});
		weichat_friend_TV = (TextView) findViewById(R.id.weichat_friend_TV);
		weichat_friend_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) mActivity.getApplication()).umengEvent(mActivity, "SHARE_CIRCLE");
				if (isSharing == true) { // 正在分享弹框
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "微信";
					initShareWeChat(SendMessageToWX.Req.WXSceneTimeline);
					isSharing = false;
					dismiss();
				}

			}
		});
		// These window changes come after setContentView, which is why they sit at the end of
		// onCreate.
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		// The width is taken from the application object, so the sheet spans the full screen
		// width.
		lp.width = ((GlobalVariable) mActivity.getApplicationContext()).getScreenWidth();
		window.setAttributes(lp);
		messageDialog = new MessageDialog(mActivity);

	}

	/**
	 * 设置分享内容
	 * 
	 * @param shareUrl
	 * @param sharePicUrl
	 * @param shareText
	 */
	public void setShareContent(String shareUrl, String sharePicUrl, String shareText) {
		// This overload leaves shareTitle alone, so the default title or one from an earlier
		// four-argument call is still used.
		this.shareUrl = shareUrl;
		this.sharePicUrl = sharePicUrl;
		this.shareText = shareText;
	}

	/**
	 * 设置分享内容
	 * 
	 * @param shareUrl
	 * @param sharePicUrl
	 * @param shareText
	 * @param shareTitle
	 */
	public void setShareContent(String shareUrl, String sharePicUrl, String shareText, String shareTitle) {
		this.shareUrl = shareUrl;
		this.sharePicUrl = sharePicUrl;
		this.shareText = shareText;
		this.shareTitle = shareTitle;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// shareTitle is not reset here.
		shareUrl = null;
		sharePicUrl = null;
		shareText = null;
		mTencent = null;
		mWxApi = null;
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		// Only OK, user-cancel and auth-denied have their own messages. Any other error code shows
		// the "unknown" string.
		switch (resp.errCode) {
		case (BaseResp.ErrCode.ERR_OK): {
			result = mActivity.getString(R.string.share_success);
			break;
		}
		case (BaseResp.ErrCode.ERR_USER_CANCEL): {
			result = mActivity.getString(R.string.share_cancel);
			break;
		}
		case (BaseResp.ErrCode.ERR_AUTH_DENIED): {
			result = mActivity.getString(R.string.share_error);
			break;
		}
		default: {
			result = mActivity.getString(R.string.share_unknow);
			break;
		}
		}
		messageDialog.showDialogMessage(result);
		dismiss();
	}

	private void sendReq(String url, Bitmap bmp, String descrip, int sence) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		// The description is limited to its first 128 characters. For example, 200 characters of
		// text are sent as characters 0 to 127.
		msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;
		if (bmp != null) {
			// 压缩图片后再发送
			if (bmp.getWidth() * bmp.getHeight() > 40000) {
				// Only pictures larger than 40000 pixels are compressed. A 300x300 picture (90000
				// pixels) goes to compressBitmap with a 200x200 target, while exactly 200x200
				// (40000 pixels) is sent unchanged.
				bmp = BitmapUtil.compressBitmap(bmp, 200, 200);
			}
		} else {
			// A null picture, for example when decoding failed in getSharePic, is replaced by the
			// bundled default drawable.
			bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_sell_share);
		}
		msg.setThumbImage(bmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = sence; // 发送到朋友圈;SendMessageToWX.Req.WXSceneTimeline;
							// 发送给好友; SendMessageToWX.Req.WXSceneSession;
		WXEntryActivity.listen(mActivity, this);
		// The dialog first passes itself to WXEntryActivity.listen. The onResp method of this
		// IWXAPIEventHandler is what shows the outcome and dismisses the dialog.
		mWxApi.sendReq(req);
	}

	/**
	 * 初始化、注册微信
	 */
	private void initShareWeChat(int sence) {
		mWxApi = WXAPIFactory.createWXAPI(mActivity, GlobalVariable.WECHAT_APP_ID, false);
		mWxApi.registerApp(GlobalVariable.WECHAT_APP_ID);

		// Nothing is sent when WeChat is not installed. A message is shown instead.
		if (mWxApi.isWXAppInstalled()) {
			if (sence == SendMessageToWX.Req.WXSceneTimeline) { // 分享到朋友圈
				// The version check applies only to the timeline scene. On failure it returns
				// before any picture is decoded.
				if (mWxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) { // 微信版本过低
					messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
					return;
				}
			}
			// 发送到微信
			Bitmap bitmap = getSharePic(sharePicUrl);
			// getSharePic can still return null if the cached file fails to decode. sendReq
			// handles that by using the default picture.
			sendReq(shareUrl, bitmap, shareText, sence);
		} else {
			messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
		}
	}

	/**
	 * 初始化并分享到QQ
	 */
	private void initShareQQ() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(GlobalVariable.TENCENT_KEY, mActivity);
		}
		Bundle bundle = new Bundle();
		bundle.putString("title", shareTitle); // 标题
		bundle.putString("targetUrl", shareUrl); // 链接
		bundle.putString("summary", shareText); // 摘要
		// The source site is sent as an empty string.
		bundle.putString("site", ""); // 来源
		bundle.putString("appName", mActivity.getString(R.string.app_name)); // 应用名
		// Only a null or empty URL selects the default image. getSharePic uses isNotBlank instead,
		// so a whitespace-only URL counts as "no picture" for WeChat but is passed to QQ
		// unchanged.
		if (StringUtils.isEmpty(sharePicUrl)) { // 没有图片时显示默认图片
			bundle.putString("imageUrl", GlobalVariable.TENCENT_SHARE_DEFAUL_IMG);
		} else {
			bundle.putString("imageUrl", sharePicUrl);
		}

		// Each of the three callbacks does the same steps: clear isSharing, show the matching
		// result string, and dismiss the dialog.
		mTencent.shareToQQ(mActivity, bundle, new IUiListener() {
			String result = null;

			@Override
			public void onCancel() {
				isSharing = false;
				result = mActivity.getString(R.string.share_cancel);
				messageDialog.showDialogMessage(result);
				dismiss();
			}

			@Override
			public void onComplete(JSONObject arg0) {
				isSharing = false;
				result = mActivity.getString(R.string.share_success);
				messageDialog.showDialogMessage(result);
				dismiss();
			}

			@Override
			public void onError(UiError arg0) {
				isSharing = false;
				result = mActivity.getString(R.string.share_error);
				messageDialog.showDialogMessage(result);
				dismiss();
			}
		});
	}

	/**
	 * 获得要分享的图片
	 * 
	 * @param sharePicUrl
	 * @return
	 */
	private Bitmap getSharePic(String sharePicUrl) {
		Bitmap bitmap;
		if (StringUtils.isNotBlank(sharePicUrl)) {// 有图片信息
			// The picture is read only from the local image cache, using a file name derived from
			// the URL. Nothing is downloaded here.
			String path = GlobalVariable.imgCacheDir + File.separator + Util.convertUrlToFileName(sharePicUrl);
			// A URL whose file is not in the cache falls back to the default drawable, just as an
			// empty URL does.
			if (Util.isFileExists(path)) {
				bitmap = BitmapFactory.decodeFile(path);
			} else {
				bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_sell_share);
			}
		} else {
			// 没有图片信息
			bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_sell_share);
		}

		return bitmap;
	}

	private String buildTransaction(final String type) {
		// The ID is the type followed by the current millisecond count, for example "webpage" plus
		// the digits. A null type gives the digits alone.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void show() {
		// The event is recorded after the base show, which calls onCreate on first display.
		super.show();
		((GlobalVariable) mActivity.getApplication()).umengEvent(mActivity, "SHARE_CHOICE");
	}

}
