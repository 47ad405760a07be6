/*
 * Hosts a single WebView page whose title and URL come from the launching Intent, or from the
 * saved state after the Activity is recreated, and saves both again on save. initView wires in the
 * subclass's JavaScript bridges, two forwarding clients, the view and settings hooks and a
 * User-Agent suffix, then loads the URL. Subclasses decide link handling through
 * onShouldOverrideUrlLoading. The lifecycle callbacks pause, resume and destroy the WebView in
 * step with the Activity.
 */
package cn.com.alravan.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.dialog.SharedWaitingDialogFragment;
import cn.com.alravan.util.DESUtil;
import cn.com.alravan.util.FileUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：所有Web页面的基类
 */
public abstract class BaseWebViewActivity extends BaseSubPageFragmentActivity {
	private SharedWaitingDialogFragment waitingDialogFragment;

	public static final String TAG = BaseWebViewActivity.class.getSimpleName();
	/**
	 * Shared by initData, restoreData and saveData, so callers that start this Activity must put
	 * the title and URL extras under these exact keys.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";

	/**
	 * When non-empty, this title also overrides any title the page reports, as onReceivedTitle
	 * shows.
	 */
	protected String title;
	protected String url;

	protected WebView webView;
	protected WebSettings webSetting;

	/**
	 * Runs on a fresh start. The layout must be set first because initView looks up R.id.web_view
	 * in it, and initData must run before initView because initView shows title and loads url.
	 */
	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.home_webview);
		initData();
		initView();
	}

	/**
	 * Runs on recreation. It reads title and url from the bundle written by saveData instead of
	 * from the Intent, so the bundle must not be null.
	 */
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home_webview);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers acts on all WebViews in the process, not just this one, so it has to be
		// paired with the resumeTimers call in onResume.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy. The null check covers the case where
		// initView never ran.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	protected void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra(KEY_TITLE);
		url = intent.getStringExtra(KEY_URL);
	}

	protected void restoreData(Bundle savedInstanceState) {
		title = savedInstanceState.getString(KEY_TITLE);
		url = savedInstanceState.getString(KEY_URL);
	}

	protected void saveData(Bundle outState) {
		outState.putString(KEY_TITLE, title);
		outState.putString(KEY_URL, url);
	}

	/**
	 * 初始化主视图
	 */
	protected void initView() {
		// actionbar
		setTitle(title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// webview
		webView = (WebView) findViewById(R.id.web_view);
		// javascript接口
		Map<String, Object> jsMap = getJavascriptInterfaceMap();
		// A null map adds no bridges. Each key becomes the JavaScript global name under which its
		// value object is exposed, and this must happen before executeLoad so the first page can
		// use it.
		if (jsMap != null) {
			String key;
			Object value;
			for (Map.Entry<String, Object> entry : jsMap.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();
				webView.addJavascriptInterface(value, key);
			}
		}
		// chrome
		webView.setWebChromeClient(new WebChromeClientExt());
		// client
		webView.setWebViewClient(new WebViewClientExt());
		// webview，包含scroller bar等
		configWebView(webView);
		/* property */
		webSetting = webView.getSettings(); 
		// useragent,在原有的基础上加上TKUserAgent
		String oldUserAgent = webSetting.getUserAgentString();
		// The suffix starts with a space, so appending it keeps the stock agent intact. For
		// example, "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... tk-topsales/1.0(<cipher>)". This is
		// set before executeLoad so the first request already carries it.
		String tKUserAgent = getTKUserAgent();
		webSetting.setUserAgentString(oldUserAgent+tKUserAgent);
		// configuration
		configWebSetting(webSetting);
		// load url
		executeLoad();
	}
	
	/**
	 * 获取TK系统的特有的UserAgen
	 */
	protected String getTKUserAgent(){
		// 获取uid，token，version
		GlobalVariable globalVariable = GlobalVariable.getInstance();
		// This needs GlobalVariable to hold login data with a user. The timestamp below is in
		// seconds, so two calls within the same second give the same plain text.
		String uid = globalVariable.getLoginData().getUser().getId();
		String tokenPassword = globalVariable.getToken();
		String version = globalVariable.getVersion();
		// 将uid|Token｜时间戳  经过DES加密后得到tk-topsales
		String uidTokenStr = uid+"|"+tokenPassword+"|"+System.currentTimeMillis()/1000;
		// If encryption throws, the error is written to the file log and the plain
		// uid|token|seconds string goes into the agent instead.
		try {
			uidTokenStr = DESUtil.encryptDES(uidTokenStr, "CHANGEME");
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog("取得UserAgent时加密出错："+Log.getStackTraceString(e));
		}
		// User-Agent格式:tk-topsales/1.0(2438324938283423)
		String result = " tk-topsales/"+version+"("+uidTokenStr+")";
		
		// The finished suffix is written to the file log on every call.
		FileUtil.saveLog(result);
		return result;
	}

	/**
	 * Maps a JavaScript name to its bridge object. Returning null means no bridges.
	 */
	protected abstract Map<String, Object> getJavascriptInterfaceMap();

	/**
	 * A fixed title wins. For example, if the intent title is "Help" and the page title is
	 * "Index", "Help" is shown. With no intent title, "Index" is shown, and an empty page title
	 * leaves the action bar as it was.
	 */
	protected void onReceivedTitle(WebView webView, String title) {
		if (StringUtils.isNotEmpty(this.title)) {
			getActionBar().setTitle(this.title);
		} else {
			if (StringUtils.isNotEmpty(title)) {
				getActionBar().setTitle(title);
			}
		}
	}

	/**
	 * Return true to handle the navigation yourself, or false to let the WebView load the URL.
	 */
	protected abstract boolean onShouldOverrideUrlLoading(WebView webView,
			String url);

	/**
	 * An overridable hook, called after the clients are set and before the settings are
	 * configured.
	 */
	protected void configWebView(WebView webView) {
		// 垂直方向的scroll bar时禁用
		webView.setVerticalScrollBarEnabled(false);
		// 水平方向的scroll bar时禁用
		webView.setHorizontalScrollBarEnabled(false);
		// 初始缩放
		webView.setInitialScale(100);
	}

	/**
	 * An overridable hook that runs after the User-Agent is set and just before the URL loads, so
	 * overrides take effect for the first page.
	 */
	protected void configWebSetting(WebSettings webSetting) {
		// javascript:允许javascript脚本
		webSetting.setJavaScriptEnabled(true);
		// allow file: scheme:允许访问文件
		webSetting.setAllowFileAccess(true);
		// 设置内置的缩放方式：Ture:使用内置的缩放机制Flase:不使用(默认Flase)
		webSetting.setBuiltInZoomControls(false);
		// 设置是否支持缩放：True：支持缩放(默认True，如果setBuiltInZoomControls为False，那么此属性无意义)
		webSetting.setSupportZoom(true);
		// 支持Viewport meta tag.True:支持False:不支持
		webSetting.setUseWideViewPort(true);
		// 以概览模式加载页面，使内容宽度适应屏幕
		webSetting.setLoadWithOverviewMode(true);
		// 插件按需加载
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
	}

	/**
	 * Loads the url field unchanged, once, at the end of initView.
	 */
	private void executeLoad() {
		webView.loadUrl(url);
	}
	/**
	 * 弹出软键盘
	 */
	@Override
	protected void changeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, using SHOW_IMPLICIT when showing and
		// HIDE_NOT_ALWAYS when hiding. Nothing happens when isActive reports false.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 
			InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 关闭软键盘
	 */
	@Override
	protected void closeInputMethod() {
		// Hiding needs a window token from the focused view, so this does nothing when no view has
		// focus.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private class WebViewClientExt extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Passes every navigation to the subclass, whose boolean decides whether the WebView
			// loads the URL itself.
			return onShouldOverrideUrlLoading(webView, url);
		}
	}

	private class WebChromeClientExt extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView webView, String title) {
			// Sends each page title to the Activity's overridable onReceivedTitle.
			BaseWebViewActivity.this.onReceivedTitle(webView, title);
		}
	}
}
