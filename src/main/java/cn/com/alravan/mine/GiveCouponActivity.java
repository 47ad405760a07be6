/*
 * Runs the gift-coupon screen for the gift bean passed in the "bean" intent extra. The screen
 * posts a recipient's phone number and name to the give-gifts API, and it can share the gift's
 * link to WeChat chat, the WeChat timeline or QQ. onCreate reads the bean and starts loading its
 * icon, then init wires the buttons. Each share button copies its own url, description and title
 * from the bean into shared fields before the share method reads them. A successful send posts
 * message 0 to the handler, which shows a confirmation dialog whose confirm button clears the
 * inputs.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ContactsBean;
import cn.com.alravan.beans.GiftsListBean;
import cn.com.alravan.beans.GiveCouponsBaseBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.BitmapUtil;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.wxapi.WXEntryActivity;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 *ClassName:GiveCouponActivity
 *
 *@Description 赠送礼券Activity
 */
public class GiveCouponActivity extends SubPageFragmentActivity implements IWXAPIEventHandler {
	//手机号码输入框
	private EditText phone_input;
	//昵称输入框
	private EditText name_input;
	//合约查询跳转按钮
	private TextView contract_btn;
	//赠送按钮
	private TextView send_btn;
	//微信按钮
	private TextView weichatTV;
	//微信朋友圈按钮
	private TextView weichat_friend_TV;
	//qq按钮
	private TextView qqTV;

	// 分享链接
	private String shareUrl;
	/**
	 * Starts empty and is replaced by the bean icon in onCreate. When it is empty or null, QQ gets
	 * the default image URL and WeChat gets the bundled ic_sell_share drawable.
	 */
	private String sharePicUrl = "";
	private String shareText = "";
	private String shareTitle = "";
	
	//进度条
	private CustomProgressDialog progressDialog;
	//昵称
	private String name;
	//手机号码
	private String phone;
	//handler
	private Handler handler;
	//自定义dialog
	private CustomDialog customDialog;
	//提示信息
	private String tip;
	//正在启动的分享客户端名称
	private String tips = null;
	//是否在分享
	private boolean isSharing = false;
	/**
	 * mWxApi is rebuilt on every WeChat share, and mTencent is created lazily once;
	 * onDetachedFromWindow clears both.
	 */
	private IWXAPI mWxApi = null;
	private Tencent mTencent = null;
	/**
	 * Created on the first send, reused by later sends, and stopped and cleared in onDestroy.
	 */
	private RequestQueue mRequestQueue = null;

	/**
	 * Minimum getWXAppSupportAPI value that initShareWeChat accepts for scene 1 (timeline); older
	 * clients are refused with a message.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	//消息Dialog
	private MessageDialog messageDialog = null;

	//礼券详情Bean
	private GiftsListBean.GiftsListDataBean bean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.give_coupon);
		progressDialog = new CustomProgressDialog(this);
		messageDialog = new MessageDialog(this);
		setTitle("赠送礼券");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		// The screen depends on this extra: the next line and every button listener call methods
		// on bean, so a missing extra (null) fails with a NullPointerException.
		bean = (GiftsListBean.GiftsListDataBean)getIntent().getSerializableExtra("bean");
		sharePicUrl = bean.getIcon();
		loadImage(sharePicUrl);
		// Built on the main thread, so a send response routed through message 0 opens the dialog
		// on the UI thread; other message codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						showTipDialog();
						break;
					default:
						break;
				}
			}
		};
		// Runs last because the listeners it installs read bean, handler and the dialogs set
		// above.
		init();
	}

	private void init(){
		phone_input = (EditText) findViewById(R.id.phone_input);
		name_input = (EditText) findViewById(R.id.name_input);
		//合约查询跳转按钮
		contract_btn = (TextView) findViewById(R.id.contract_btn);
		contract_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GiveCouponActivity.this,GiveCouponsActivity.class);
				it.putExtra("id",bean.getGift_id());
				startActivity(it);
			}
		});
		//赠送按钮
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is checked; the name may be empty and is read separately
				// in sendCoupon.
				phone = phone_input.getText().toString();
				//手机号码为空时提示输入
				if(StringUtils.isNotBlank(phone)){
					// Both the success and the error listener in sendCoupon dismiss this dialog.
					progressDialog.show();
					sendCoupon();
				}else {
					Toast.makeText(GiveCouponActivity.this,"请输入客户的手机号",Toast.LENGTH_LONG).show();
				}
			}
		});
		//微信按钮
		weichatTV = (TextView) findViewById(R.id.weichatTV);
		weichatTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(GiveCouponActivity.this, "SHARE_WECHAT");
				
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					// The url, description and title must be assigned before the share call,
					// because sendReq and initShareQQ read these fields rather than taking
					// parameters.
					shareUrl = bean.getWeixin().getUrl();
					shareText = bean.getWeixin().getDescription();
					shareTitle = bean.getWeixin().getTitle();
					isSharing = true;
					tips = "微信";
					// Scene 0 sends to a WeChat chat; the timeline button passes 1, which also
					// triggers the version check.
					initShareWeChat(0);
					isSharing = false;
				}
			}
		});
		//微信朋友圈按钮
		weichat_friend_TV = (TextView) findViewById(R.id.weichat_friend_TV);
		weichat_friend_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(GiveCouponActivity.this, "SHARE_CIRCLE");
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					shareUrl = bean.getFriend().getUrl();
					shareText = bean.getFriend().getDescription();
					shareTitle = bean.getFriend().getTitle();
					isSharing = true;
					tips = "微信";
					initShareWeChat(1);
					isSharing = false;
				}
			}
		});
		//qq按钮
		qqTV = (TextView) findViewById(R.id.qqTV);
		qqTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(GiveCouponActivity.this, "SHARE_FRIENDS");
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					shareUrl = bean.getQq().getUrl();
					shareText = bean.getQq().getDescription();
					shareTitle = bean.getQq().getTitle();
					isSharing = true;
					tips = "QQ";
					initShareQQ();
					isSharing = false;
				}
			}
		});
	}

	/**
	 * The content is a JSON array holding one contact: the name and a one-element phone list. It
	 * is posted with the gift id on one request queue that all sends share.
	 */
	private void sendCoupon(){
		name = name_input.getText().toString();
		ArrayList<String> phones = new ArrayList<String>();
		phones.add(phone);
		ContactsBean contact = new ContactsBean(name,phones);
		ArrayList<ContactsBean> contacts = new ArrayList<ContactsBean>();
		contacts.add(contact);
		Gson gson = new Gson();
		String content = gson.toJson(contacts);
		// 使用Volley需要先创建一个RequestQueue
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", bean.getGift_id());
		params.put("content", content);
		// 1 = POST
		GsonRequest<GiveCouponsBaseBean> gsonRequest = new GsonRequest<GiveCouponsBaseBean>(
				this, 1, ((GlobalVariable)getApplication()).getGiveGiftsAPI(), GiveCouponsBaseBean.class,
				new Response.Listener<GiveCouponsBaseBean>() {
					@Override
					public void onResponse(GiveCouponsBaseBean response) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The tip is stored, but the dialog shows its own fixed text.
						tip = response.getData().getTip();
						handler.sendEmptyMessage(0);
					}
				}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// On failure only the progress dialog closes; the typed phone and name stay so the
				// user can send again.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}, params);
		mRequestQueue.add(gsonRequest);
	}

	private void showTipDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(GiveCouponActivity.this,"","确定");
		builder.content("赠送成功，客户将会收到礼券短信！");
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		// The dialog cannot be dismissed by touch or back, so the user must press confirm, which
		// resets the inputs and focus for the next recipient.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override public void onConfirmClick() {
				customDialog.dismiss();
				//初始清空，初始焦点切换
				phone_input.setText("");
				name_input.setText("");
				phone = "";
				name = "";
				phone_input.requestFocus();
			}

			@Override public void onCancelClick() {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending sends from calling back after destroy; clearing it
		// means a later sendCoupon would create a new queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Sets url, picture and text but not the title. The next share button press overwrites url and
	 * text from the bean again, while the picture set here remains.
	 */
	public void setShareContent(String shareUrl, String picUrl, String shareText) {
		this.shareUrl = shareUrl;
		this.sharePicUrl = picUrl;
		this.shareText = shareText;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After this, a share finds sharePicUrl null: getSharePic's isNotBlank check fails and
		// returns the bundled drawable, and initShareQQ's isEmpty check sends the default image
		// URL.
		this.shareUrl = null;
		this.sharePicUrl = null;
		this.shareText = null;
		mTencent = null;
		mWxApi = null;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		// ERR_AUTH_DENIED is reported as share_error, and any code not listed falls to
		// share_unknow.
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

	private void sendReq(String url, Bitmap bitmap, String descrip, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		// Longer descriptions are cut to their first 128 characters; a 150-character text keeps
		// characters 0 to 127.
		if (descrip.length() > 128) {
			descrip = descrip.substring(0, 128);
		}
		msg.description = descrip;
		Bitmap thumb = null;
		if (bitmap != null) {
			// The size test counts pixels. A 300x300 icon (90000 pixels) exceeds 40000 and is
			// compressed with 200x200 bounds, while a 200x150 icon (30000 pixels) is used as is.
			int bitmapsize = bitmap.getWidth() * bitmap.getHeight();

			if (bitmapsize > 200 * 200) {
				thumb = BitmapUtil.compressBitmap(bitmap, 200, 200);
			} else {
				thumb = bitmap;
			}
		} else {
			// Reached when getSharePic returns null, for example when decodeFile cannot decode the
			// cached file.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sell_share);
			thumb = bmp;
		}
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Yields "webpage" followed by the current milliseconds, so requests sent in different
		// milliseconds get different transaction ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;

		// Registers this activity before sending, so WXEntryActivity can route the WeChat result
		// to onResp.
		WXEntryActivity.listen(this, this);
		mWxApi.sendReq(req);
	}

	private void initShareWeChat(int scene) {
		// The app is registered before the install check, and this happens on each share because
		// mWxApi is recreated every time.
		mWxApi = WXAPIFactory.createWXAPI(this, GlobalVariable.WECHAT_APP_ID, false);
		mWxApi.registerApp(GlobalVariable.WECHAT_APP_ID);
		boolean isInstalled = mWxApi.isWXAppInstalled();
		if (isInstalled) {
			// Only timeline sharing needs the version check; chat sharing proceeds on any
			// installed client.
			if (scene == 1
					&& mWxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
				messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
				return;
			}
			sendReq(shareUrl, getSharePic(sharePicUrl), shareText, scene);
		} else {
			messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
		}
	}

	private void initShareQQ() {
		// Created only once per activity until onDetachedFromWindow clears it.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(GlobalVariable.TENCENT_KEY, this);
		}
		final Bundle bundle = new Bundle();
		bundle.putString("title", shareTitle);
		bundle.putString("targetUrl", shareUrl);
		bundle.putString("summary", shareText);
		bundle.putString("site", "");
		bundle.putString("appName", getString(R.string.app_name));
		// StringUtils.isEmpty treats null the same as an empty string, so both choose the default
		// image URL.
		if (StringUtils.isEmpty(sharePicUrl)) {
			bundle.putString("imageUrl", GlobalVariable.TENCENT_SHARE_DEFAUL_IMG);
		} else {
			bundle.putString("imageUrl", sharePicUrl);
		}

		mTencent.shareToQQ(this, bundle, new IUiListener() {
			// Each callback clears isSharing and shows the matching share_* string in the message
			// dialog.
			String result = null;

			@Override
			public void onError(UiError error) {
				isSharing = false;
				result = getString(R.string.share_error);
				messageDialog.showDialogMessage(result);
			}

			@Override
			public void onComplete(JSONObject values) {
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

	private Bitmap getSharePic(String bitmapUrl) {
		Bitmap bitmap = null;
		if (StringUtils.isNotBlank(bitmapUrl)) {
			// The cache path is imgCacheDir plus the file name derived from the URL. If no file
			// exists there, the bundled drawable is used instead, as it is for a blank URL.
			String fileName = Util.convertUrlToFileName(bitmapUrl);
			String filePath = GlobalVariable.imgCacheDir + File.separator + fileName;
			if (Util.isFileExists(filePath)) {
				bitmap = BitmapFactory.decodeFile(filePath);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_sell_share);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sell_share);
		}
		return bitmap;
	}

	private String buildTransaction(final String type) {
		// The conditional operator binds looser than +, so the else branch is type plus the
		// millisecond count; a null type yields the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	// 预加载分享图片到缓存
	private void loadImage(String url) {
		// The callback is empty, so this call only starts loading the icon and discards the
		// result.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable)getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override public void imageLoaded(Drawable imageDrawable) {

			}
		});
	}
}
