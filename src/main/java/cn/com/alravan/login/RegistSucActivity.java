/*
 * Success screen shown after an application, with three buttons that share a link with fixed
 * title, text and picture to a chat session, to QQ or to the timeline. Each click records an event
 * through GlobalVariable, sets tips and isSharing, and calls initShareWeChat with a scene or
 * initShareQQ. The WeChat path checks that the client is installed and supports the scene, then
 * sendReq builds a webpage message with a thumbnail from getSharePic and registers this activity
 * through WXEntryActivity.listen, so the result comes back in onResp. The QQ path builds a Bundle
 * and receives its result in an IUiListener. The share fields can be replaced by setShareContent
 * and are cleared in onDetachedFromWindow.
 */
package cn.com.alravan.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.util.BitmapUtil;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.wxapi.WXEntryActivity;

import com.tencent.connect.share.QQShare;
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

public class RegistSucActivity extends SubPageFragmentActivity implements IWXAPIEventHandler{

	private TextView weichatTV;
	private TextView qqTV;
	private TextView weichat_friend_TV;

	// 分享参数区
	private String shareUrl;
	private String sharePicUrl = null;
	private String shareText = "把车卖掉才是硬道理";
	private static final String shareTitle = "卖车神器";
	private String tips = null;
	/**
	 * Checked by every share button; while true, a click only shows which client is being started,
	 * using tips.
	 */
	private boolean isSharing = false;

	private IWXAPI mWxApi = null;
	private Tencent mTencent = null; // QQ分享实例
	private MessageDialog messageDialog = null;
	/**
	 * Compared with getWXAppSupportAPI; a client reporting a lower value is refused timeline
	 * sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; // 微信版本支持朋友圈标记

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_suc);
		setTitle("申请成功");
		// 设置返回键
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		// 分享网页地址
		shareUrl = ((GlobalVariable) getApplication()).getWapIp()
				+ File.separator + "shared";
		messageDialog = new MessageDialog(this);

		// 分享按钮
		weichatTV = (TextView) findViewById(R.id.weichatTV);
		weichatTV.setOnClickListener(new View.OnClickListener() {//添加点击事件
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(RegistSucActivity.this, "SHARE_WECHAT");
				// The same guard-and-dispatch pattern repeats for all three buttons, differing
				// only in the tips text and the share target.
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "微信";
					initShareWeChat(SendMessageToWX.Req.WXSceneSession);
					isSharing = false;
				}
			}
		});
		
		qqTV = (TextView) findViewById(R.id.qqTV);//添加点击事件
		qqTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(RegistSucActivity.this, "SHARE_FRIENDS");
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "QQ";
					initShareQQ();
					isSharing = false;
				}
			}
		});
		weichat_friend_TV = (TextView) findViewById(R.id.weichat_friend_TV);//添加点击事件
		weichat_friend_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable) getApplication()).umengEvent(RegistSucActivity.this, "SHARE_CIRCLE");
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "微信";
					initShareWeChat(SendMessageToWX.Req.WXSceneTimeline);
					isSharing = false;
				}
			}
		});
	}
	
	/**
	 * 设置分享内容
	 * @param url 链接地址
	 * @param picUrl 图片地址
	 * @param text 分享描述
	 */
	public void setShareContent(String url, String picUrl, String text){
		shareUrl = url;
		sharePicUrl = picUrl;
		shareText = text;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the share content and both API references; initShareQQ recreates mTencent when it
		// is null, and initShareWeChat always creates a new mWxApi.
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
		String result = null;
		// Any errCode other than success, user cancel or auth denied falls to the unknown-result
		// message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = getString(R.string.share_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = getString(R.string.share_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = getString(R.string.share_error);
			break;
		default:
			result = getString(R.string.share_unknow);
			break;
		}
		messageDialog.showDialogMessage(result);
	}
	
	private void sendReq(String url, Bitmap bitmap, String descrip, int wxSceneTimeline) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		// Descriptions longer than 128 characters are cut, so a 200-character text keeps its first
		// 128.
		msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;

		if(bitmap!=null){
			// 40000 pixels equals 200x200; a 400x300 image (120000) is scaled down to 200x200,
			// while 150x150 (22500) is used as is.
			if(bitmap.getWidth()*bitmap.getHeight() > 40000){// 缩略图像素过多时压缩到200x200
				bitmap = BitmapUtil.compressBitmap(bitmap, 200, 200);
			}
			msg.setThumbImage(bitmap);
		}else{
			// Used when decoding fails or no picture was supplied, so the message always has a
			// thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_sell_share);
			msg.setThumbImage(thumb);
		}
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appends the current milliseconds to "webpage", giving each request its own transaction
		// string.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxSceneTimeline;
		// 调用api接口发送数据到微信
		WXEntryActivity.listen(this, this);
		mWxApi.sendReq(req);
	}

	private void initShareWeChat(int wxSceneTimeline) {
		// A new API object is created and registered on every share; mWxApi must be set here
		// before sendReq uses it.
		mWxApi = WXAPIFactory.createWXAPI(this, GlobalVariable.WECHAT_APP_ID,
				false);
		mWxApi.registerApp(GlobalVariable.WECHAT_APP_ID);
		if (mWxApi.isWXAppInstalled()) {
			if (wxSceneTimeline == SendMessageToWX.Req.WXSceneTimeline
					&& mWxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
				messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
				return;
			}
			// The thumbnail comes only from the local image cache or the bundled drawable.
			sendReq(shareUrl, getSharePic(sharePicUrl), shareText, wxSceneTimeline);
		} else {
			messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
		}
	}

	private void initShareQQ() {
		// Created once and reused for later shares until onDetachedFromWindow clears it.
		if (mTencent == null)
			mTencent = Tencent.createInstance(GlobalVariable.TENCENT_KEY, this);

		Bundle bundle = new Bundle();
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareText);
		bundle.putString(QQShare.SHARE_TO_QQ_SITE, "");
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
		// With no picture URL, or an empty one, the constant default image from GlobalVariable is
		// used.
		if (StringUtils.isEmpty(sharePicUrl)) {
			bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, GlobalVariable.TENCENT_SHARE_DEFAUL_IMG);
		} else {
			bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePicUrl);
		}
		mTencent.shareToQQ(this, bundle, new IUiListener() {
			// Each callback resets isSharing and shows the matching success, error or cancel
			// message.
			String result = null;

			@Override
			public void onError(UiError error) {
				isSharing = false;
				result = getString(R.string.share_error);
				messageDialog.showDialogMessage(result);
			}

			@Override
			public void onComplete(JSONObject response) {
				isSharing = false;
				result = getString(R.string.share_success);
				messageDialog.showDialogMessage(result);
			}

			@Override
			public void onCancel() {
				isSharing = false;
				result = getString(R.string.share_cancel);
				messageDialog.showDialogMessage(result);
			}
		});
	}

	/**
	 * Nothing is downloaded here: a non-blank URL is mapped to a file name in the image cache
	 * directory and decoded if that file exists; a missing file or a blank URL falls back to the
	 * bundled ic_sell_share drawable.
	 */
	private Bitmap getSharePic(String bitmapUrl) {
		Bitmap bitmap = null;
		if (StringUtils.isNotBlank(bitmapUrl)) {
			String cacheFilePath = GlobalVariable.imgCacheDir + File.separator
					+ Util.convertUrlToFileName(bitmapUrl);
			if (Util.isFileExists(cacheFilePath)) {
				bitmap = BitmapFactory.decodeFile(cacheFilePath);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_sell_share);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_sell_share);
		}
		return bitmap;
	}
	
	private String buildTransaction(final String type) {
		// A null type yields just the milliseconds; otherwise the type is prefixed, for example
		// "webpage" followed by the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
