package cn.com.alravan;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.info.AccountInfo;
import cn.com.alravan.info.AppInfo;
import cn.com.alravan.info.UrlInfo;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.EmoticonData;
import cn.com.alravan.model.PushExtraBean;
import cn.com.alravan.model.PushMessageBean;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.utils.SocketIOHelper;
import cn.com.alravan.utils.UmengUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 全局变量：登录状态、保存的设置、共用的请求队列和各接口地址
 */
public class GlobalVariable extends Application {

	/**
	 * 保存到SharedPreferences的对象
	 */
	public interface PreferencesStore {
		void writeToPreferences(SharedPreferences sharedPreferences);

		interface Builder<T> {
			T buildFromPreferences(SharedPreferences sharedPreferences);
			void clearToPreferences(SharedPreferences sharedPreferences);
		}
	}

	public static final String TENCENT_KEY = AppInfo.TENCENT_KEY;
	public static final String WECHAT_APP_ID = AppInfo.WECHAT_APP_ID;
	public static String TENCENT_SHARE_DEFAUL_IMG = UrlInfo.getTencentShareImageUrl();

	/** 图片缓存目录，以分隔符结尾 */
	public static String imgCacheDir;
	/** 为true时不下载图片 */
	public static boolean bImgLoaderLock = false;

	private static final String KEY_LOGIN_DATA = "LoginData";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_SHARE_VERSION_CODE = "shareVersionCode";

	private static GlobalVariable instance;

	private SharedPreferences preferences;
	private RequestQueue requestQueue;
	private UmengUtils umengUtils = new UmengUtils();
	private AsyncImageLoader asyncImageLoader;
	private PushMessageHelper pushMessageHelper = new PushMessageHelper();
	private SocketIOHelper socketIOHelper;
	private LoginBean.LoginDataBean loginData;
	private AccountInfo accountInfo;
	private AppInfo appInfo;
	private EmoticonData emoticonData;
	private long bargainListRefreshTime;
	private boolean show_bid_red_point;

	public static GlobalVariable getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences("topsales", Context.MODE_PRIVATE);
		String imagesPath = AppInfo.getImagesPath(this);
		imgCacheDir = (imagesPath != null ? imagesPath : new File(getCacheDir(), "imageCache").getPath()) + File.separator;
		String json = preferences.getString(KEY_LOGIN_DATA, "");
		if (StringUtils.isNotEmpty(json)) {
			loginData = new Gson().fromJson(json, LoginBean.LoginDataBean.class);
		}
		accountInfo = AccountInfo.BUILDER.buildFromPreferences(preferences);
		appInfo = AppInfo.BUILDER.buildFromPreferences(preferences);
		if (appInfo == null) {
			appInfo = new AppInfo();
		}
		emoticonData = EmoticonData.BUILDER.buildFromPreferences(preferences);
		if (emoticonData == null) {
			emoticonData = new EmoticonData();
		}
		PushExtraBean pushExtraBean = PushExtraBean.BUILDER.buildFromPreferences(preferences);
		if (pushExtraBean != null) {
			pushMessageHelper.configState(null, pushExtraBean);
		}
		requestQueue = Volley.newRequestQueue(this);
		asyncImageLoader = new AsyncImageLoader(this);
		socketIOHelper = new SocketIOHelper(this);
	}

	// ---------------- 登录状态 ----------------

	public LoginBean.LoginDataBean getLoginData() {
		return loginData;
	}

	/** 保存登录数据（登录后及修改后） */
	public void setLoginData(LoginBean.LoginDataBean loginData) {
		this.loginData = loginData;
		preferences.edit().putString(KEY_LOGIN_DATA, new Gson().toJson(loginData)).commit();
	}

	public String getToken() {
		return loginData != null && loginData.getToken() != null ? loginData.getToken() : "";
	}

	public boolean isLogin() {
		return StringUtils.isNotEmpty(getToken());
	}

	/** 清除帐户相关全局变量（退出登录） */
	public void clearGlobalVariable() {
		loginData = null;
		preferences.edit().remove(KEY_LOGIN_DATA).commit();
		PushExtraBean.BUILDER.clearToPreferences(preferences);
		pushMessageHelper = new PushMessageHelper();
		bargainListRefreshTime = 0;
		getNm().cancelAll();
	}

	public String getAccount() {
		return preferences.getString(KEY_ACCOUNT, "");
	}

	public void setAccount(String account) {
		preferences.edit().putString(KEY_ACCOUNT, account).commit();
	}

	public String getClient_secret() {
		return AppInfo.APP_KEY;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void saveAccountInfo() {
		accountInfo.writeToPreferences(preferences);
	}

	public EmoticonData getEmoticonData() {
		return emoticonData;
	}

	// ---------------- 版本 ----------------

	public String getVersion() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionName : "";
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 记录已看过引导页的版本 */
	public void setShareVersionCode(int versionCode) {
		preferences.edit().putInt(KEY_SHARE_VERSION_CODE, versionCode).commit();
	}

	public boolean isNewUpdate() {
		return appInfo.isHasUpdate();
	}

	public void setNewUpdate(boolean newUpdate) {
		appInfo.setHasUpdate(newUpdate);
		appInfo.writeToPreferences(preferences);
	}

	/** 打开新版本下载地址 */
	public void updateApp(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void uninstallApp() {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// ---------------- 电话 ----------------

	/** 设备能否拨打电话 */
	public boolean getSimState() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 一键呼叫 */
	public void callFun(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 呼叫客户，并记录此次呼叫 */
	public void callFun(Context context, String phone, Map<String, String> params) {
		RequestBuilder requestBuilder = new RequestBuilder(context, new BaseGsonParser(BaseBean.BaseData.class));
		requestBuilder.setUrl(UrlInfo.getCallSaveUrl());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			requestBuilder.addParams(entry.getKey(), entry.getValue());
		}
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new RequestListener.RequestHandler<BaseBean>() {
			@Override
			public void onResponse(BaseBean result) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
		addRequest(requestBuilder.build(), "callFun");
		callFun(context, phone);
	}

	// ---------------- 请求 ----------------

	public void addRequest(BaseRequest request, String tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelAllRequests(String tag) {
		requestQueue.cancelAll(tag);
	}

	// ---------------- 推送 ----------------

	public PushMessageHelper getPushMessageHelper() {
		return pushMessageHelper;
	}

	/** 统一处理和记录推送消息，并通知各界面 */
	public void configPushMessageHelper(PushMessageBean pushMessageBean) {
		pushMessageHelper.config(pushMessageBean);
		pushMessageHelper.getPushExtraBean().writeToPreferences(preferences);
		getLbm().sendBroadcast(new Intent("jpush_message_broadcast"));
	}

	public void configPushMessageHelper(String messageType, PushExtraBean pushExtraBean) {
		pushMessageHelper.configState(messageType, pushExtraBean);
		pushMessageHelper.getPushExtraBean().writeToPreferences(preferences);
	}

	public SocketIOHelper getSocketIOHelper() {
		return socketIOHelper;
	}

	public LocalBroadcastManager getLbm() {
		return LocalBroadcastManager.getInstance(this);
	}

	public NotificationManager getNm() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public AsyncImageLoader getAsyncImageLoader() {
		return asyncImageLoader;
	}

	// ---------------- 统计 ----------------

	public void umengEvent(Context context, String umengTag) {
		umengUtils.umengEvent(context, umengTag);
	}

	public void umengOnResume(Context context) {
		umengUtils.umengOnResume(context);
	}

	public void umengOnPause(Context context) {
		umengUtils.umengOnPause(context);
	}

	public void umengOnPageStart(String pageName) {
		umengUtils.umengOnPageStart(pageName);
	}

	public void umengOnPageEnd(String pageName) {
		umengUtils.umengOnPageEnd(pageName);
	}

	// ---------------- 缓存与界面 ----------------

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public File getImgCacheDir() {
		return new File(imgCacheDir);
	}

	/** 删除保存的序列化文件 */
	public void delSerFile() {
		for (String name : fileList()) {
			if (name.endsWith(".ser") || name.endsWith(".dser")) {
				deleteFile(name);
			}
		}
	}

	public void delSerFile(String name) {
		deleteFile(name);
	}

	/** 删除图片缓存 */
	public void delImgCacheDataFile() {
		File[] files = getImgCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public long getBargainListRefreshTime() {
		return bargainListRefreshTime;
	}

	public void setBargainListRefreshTime(long bargainListRefreshTime) {
		this.bargainListRefreshTime = bargainListRefreshTime;
	}

	public boolean isShow_bid_red_point() {
		return show_bid_red_point;
	}

	public void setShow_bid_red_point(boolean show_bid_red_point) {
		this.show_bid_red_point = show_bid_red_point;
	}

	// ---------------- 接口地址 ----------------

	public String getIp() {
		return UrlInfo.getIpUrl();
	}

	public String getWapIp() {
		return UrlInfo.getIpUrl();
	}

	public String getAccountAPI() {
		return UrlInfo.getAccountUrl();
	}

	public String getAccountBonusAPI() {
		return UrlInfo.getAccountBonusUrl();
	}

	public String getAccountInfoAPI() {
		return UrlInfo.getAccountInfoUrl();
	}

	public String getActiveListAPI() {
		return UrlInfo.getActiveListUrl();
	}

	public String getAddApplyIdcardAPI() {
		return UrlInfo.getAddApplyIdcardUrl();
	}

	public String getAddPromotionTemplateAPI() {
		return UrlInfo.getAddPromotionTemplateUrl();
	}

	public String getAddReplyPromotionTemplateAPI() {
		return UrlInfo.getAddReplyPromotionTemplateUrl();
	}

	public String getApplyAccountAPI() {
		return UrlInfo.getApplyAccountUrl();
	}

	public String getApplyCompensationAPI() {
		return UrlInfo.getApplyCompensationUrl();
	}

	public String getApplyWithdrawAPI() {
		return UrlInfo.getApplyWithdrawUrl();
	}

	public String getAskPriceDetailAPI() {
		return UrlInfo.getAskPriceDetailUrl();
	}

	public String getAskPriceHistoryAPI() {
		return UrlInfo.getAskPriceHistoryUrl();
	}

	public String getAskPriceReplyAPI() {
		return UrlInfo.getAskPriceReplyUrl();
	}

	public String getAskPriceTodayAPI() {
		return UrlInfo.getAskPriceTodayUrl();
	}

	public String getAskReplyAPI() {
		return UrlInfo.getAskReplyUrl();
	}

	public String getAskReplyExtensionAPI() {
		return UrlInfo.getAskReplyExtensionUrl();
	}

	public String getAuthPhoneAPI() {
		return UrlInfo.getAuthPhoneUrl();
	}

	public String getBalanceAPI() {
		return UrlInfo.getBalanceUrl();
	}

	public String getBargainChatListAPI() {
		return UrlInfo.getBargainChatListUrl();
	}

	public String getBargainEmoticonSendAPI() {
		return UrlInfo.getBargainEmoticonSendUrl();
	}

	public String getBargainGrabPacketAPI() {
		return UrlInfo.getBargainGrabPacketUrl();
	}

	public String getBargainIndexAPI() {
		return UrlInfo.getBidBargainListUrl();
	}

	public String getBargainOrderListAPI() {
		return UrlInfo.getBargainOrderListUrl();
	}

	public String getBargainSolutionAddAPI() {
		return UrlInfo.getBidSolutionAddUrl();
	}

	public String getBargainSolutionDetailAPI() {
		return UrlInfo.getBidSolutionDetailUrl();
	}

	public String getBargainSolutionTransactedAPI() {
		return UrlInfo.getBidOrderDetailUrl();
	}

	public String getBargainUserAPI() {
		return UrlInfo.getBargainUserUrl();
	}

	public String getBidAgree() {
		return UrlInfo.getBidAgreeUrl();
	}

	public String getBidBargainAcceptAPI() {
		return UrlInfo.getBidBargainAcceptUrl();
	}

	public String getBidBargainDetailAPI() {
		return UrlInfo.getBidBargainDetailUrl();
	}

	public String getBidBargainTransactedAPI() {
		return UrlInfo.getBidBargainTransactedUrl();
	}

	public String getBidListAPI() {
		return UrlInfo.getBidListUrl();
	}

	public String getBidReasonAPI() {
		return UrlInfo.getBidReasonUrl();
	}

	public String getBidsPayPageAPI() {
		return UrlInfo.getBidsPayPageUrl();
	}

	public String getBidsPayActionAPI() {
		return UrlInfo.getBidsPayActionUrl();
	}

	public String getBidSolutionListAPI() {
		return UrlInfo.getBidSolutionListUrl();
	}

	public String getBidSolutionRejectAPI() {
		return UrlInfo.getBidSolutionRejectUrl();
	}

	public String getBidSolutionSubmitAPI() {
		return UrlInfo.getBidSolutionSubmitUrl();
	}

	public String getBidSolutionTitlesAPI() {
		return UrlInfo.getBidSolutionTitlesUrl();
	}

	public String getCancelAccountAPI() {
		return UrlInfo.getCancelAccountUrl();
	}

	public String getCarSeriesListAPI() {
		return UrlInfo.getCarSeriesListUrl();
	}

	public String getClueAcceptAPI() {
		return UrlInfo.getClueAcceptUrl();
	}

	public String getClueDetailAPI() {
		return UrlInfo.getClueDetailUrl();
	}

	public String getClueListAPI() {
		return UrlInfo.getClueListUrl();
	}

	public String getClueRecordAPI() {
		return UrlInfo.getClueRecordUrl();
	}

	public String getComplaintDetailAPI() {
		return UrlInfo.getComplaintDetailUrl();
	}

	public String getComplaintListAPI() {
		return UrlInfo.getComplaintListUrl();
	}

	public String getCustomerDetailAPI() {
		return UrlInfo.getCustomerDetailUrl();
	}

	public String getCustomerFlagAPI() {
		return UrlInfo.getCustomerStarUrl();
	}

	public String getCustomerGetBrandsAPI() {
		return UrlInfo.getCustomerGetBrandsUrl();
	}

	public String getCustomerMainAPI() {
		return UrlInfo.getCustomerMainUrl();
	}

	public String getCustomerModifyModelAPI() {
		return UrlInfo.getCustomerModifyModelUrl();
	}

	public String getCustomerModifyPriceAPI() {
		return UrlInfo.getCustomerModifyPriceUrl();
	}

	public String getCustomerRemarkAPI() {
		return UrlInfo.getCustomerRemarkUrl();
	}

	public String getCustomerStatusAPI() {
		return UrlInfo.getCustomerStatusUrl();
	}

	public String getCustomerUnreadAPI() {
		return UrlInfo.getNewCustomerUrl();
	}

	public String getDeletePromotionTemplateAPI() {
		return UrlInfo.getDeletePromotionTemplateUrl();
	}

	public String getFeedbackAPI() {
		return UrlInfo.getFeedbackUrl();
	}

	public String getGiftsListAPI() {
		return UrlInfo.getGiftsListUrl();
	}

	public String getGiveGiftsAPI() {
		return UrlInfo.getGiveGiftsUrl();
	}

	public String getIntegralDetailAPI() {
		return UrlInfo.getIntegralDetailUrl();
	}

	public String getIntegralExchangeAPI() {
		return UrlInfo.getIntegralExchangeUrl();
	}

	public String getIntegralIndexAPI() {
		return UrlInfo.getIntegralIndexUrl();
	}

	public String getIntegralMallAPI() {
		return UrlInfo.getIntegralMallUrl();
	}

	public String getIntegralOrdersAPI() {
		return UrlInfo.getIntegralOrdersUrl();
	}

	public String getLoginAPI() {
		return UrlInfo.getLoginUrl();
	}

	public String getLogoutAPI() {
		return UrlInfo.getLogoutUrl();
	}

	public String getModifyAvatarAPI() {
		return UrlInfo.getModifyAvatarUrl();
	}

	public String getModifyCarsAPI() {
		return UrlInfo.getGetModifyCarsUrl();
	}

	public String getModifyPromotionTemplateAPI() {
		return UrlInfo.getModifyPromotionTemplateUrl();
	}

	public String getModifyPswAPI() {
		return UrlInfo.getModifyPassUrl();
	}

	public String getMyOrderDetailAPI() {
		return UrlInfo.getMyOrderDetailUrl();
	}

	public String getNopushSwitchAPI() {
		return UrlInfo.getNopushSwitchUrl();
	}

	public String getNotificationListAPI() {
		return UrlInfo.getNotificationListUrl();
	}

	public String getOpenCityAPI() {
		return UrlInfo.getOpenCityUrl();
	}

	public String getOrderListAPI() {
		return UrlInfo.getOrderListUrl();
	}

	public String getOrderModifyCarAPI() {
		return UrlInfo.getOrderModifyCarUrl();
	}

	public String getPacketClickAPI() {
		return UrlInfo.getPacketClickUrl();
	}

	public String getPacketLoadAPI() {
		return UrlInfo.getPacketLoadUrl();
	}

	public String getPersonalInfoAPI() {
		return UrlInfo.getPersonalInfoUrl();
	}

	public String getPromotionTemplateListAPI() {
		return UrlInfo.getPromotionTemplateListUrl();
	}

	public String getReplyModelDetailAPI() {
		return UrlInfo.getReplyModelDetailUrl();
	}

	public String getReplyModelListAPI() {
		return UrlInfo.getReplyModelListUrl();
	}

	public String getReplyModelSubmitAPI() {
		return UrlInfo.getReplyModelSubmitUrl();
	}

	public String getReplyNoPromptAPI() {
		return UrlInfo.getReplyNoPromptUrl();
	}

	public String getReplySeriesListAPI() {
		return UrlInfo.getReplySeriesListUrl();
	}

	public String getResetPswAPI() {
		return UrlInfo.getResetPassUrl();
	}

	public String getResponseRecordAPI() {
		return UrlInfo.getBidAbateListUrl();
	}

	public String getSalesPerformanceAPI() {
		return UrlInfo.getSalesPerformanceUrl();
	}

	public String getSchoolsListAPI() {
		return UrlInfo.getSchoolsListUrl();
	}

	public String getSendCodeAPI() {
		return UrlInfo.getSendCodeUrl();
	}

	public String getSendCodeUseApplyWithdrawAPI() {
		return UrlInfo.getSendCodeUseApplyWithdrawUrl();
	}

	public String getSetCarSeriesListAPI() {
		return UrlInfo.getSetCarSeriesListUrl();
	}

	public String getSetPswAPI() {
		return UrlInfo.getSetPassUrl();
	}

	public String getSmsSwitchAPI() {
		return UrlInfo.getSmsSwitchUrl();
	}

	public String getSpecialCarOrderAPI() {
		return UrlInfo.getSpecialCarOrderUrl();
	}

	public String getSpecialModifyCarAPI() {
		return UrlInfo.getSpecialModifyCarUrl();
	}

	public String getSpecialOrderPollAPI() {
		return UrlInfo.getSpecialOrderPollUrl();
	}

	public String getSpecialSweepAPI() {
		return UrlInfo.getSpecialSweepUrl();
	}

	public String getSubcityAPI() {
		return UrlInfo.getSubcityUrl();
	}

	public String getTrailDetailAPI() {
		return UrlInfo.getTrailDetailUrl();
	}

	public String getUnrealReplyPriceRuleAPI() {
		return UrlInfo.getUnrealReplyPriceRuleUrl();
	}

	public String getVersionAPI() {
		return UrlInfo.getVersionUrl();
	}

	public String getWithdrawsAPI() {
		return UrlInfo.getWithdrawsUrl();
	}

	public String getWithdrawsDetailAPI() {
		return UrlInfo.getWithdrawsDetailUrl();
	}
}
