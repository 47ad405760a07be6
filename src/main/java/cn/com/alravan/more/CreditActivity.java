/*
 * Hosts a web-based points mall in a WebView and lets its pages drive native navigation through
 * special link markers and a JavaScript bridge. Every instance pushes itself onto a static stack
 * shared by all open instances. Links containing dbnewopen start another instance for result,
 * while dbback, dbbackroot and their refresh variants finish the current instance or every
 * instance above the bottom one. The ifRefresh and delayRefresh flags make a page reload when it
 * comes back to the front. Creation runs setContentView, then the data step, then initView, then
 * assignView, so the WebView exists before the URL is loaded.
 */
package cn.com.alravan.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.util.DESUtil;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.widget.ShareDialog;

import java.util.Stack;

/**
 * 积分商城页
 */
public class CreditActivity extends BaseSubPageFragmentActivity {

	public static final String TAG = CreditActivity.class.getSimpleName();

	public static final String KEY_URL = "url";
	/**
	 * Address this page was opened with; it is compared with each navigation in
	 * onShouldOverrideUrlLoading and saved across recreation.
	 */
	protected String url;
	protected String shareUrl;
	protected String shareThumbnail;
	protected String shareTitle;
	protected String shareSubtitle;
	/**
	 * Set on the bottom instance by a dbbackrootrefresh link; on its next onResume that instance
	 * reloads the URL from its launching intent.
	 */
	protected Boolean ifRefresh = false;
	/**
	 * Set on the other instances when a link containing autologin is followed; on their next
	 * onResume they reload their current page.
	 */
	protected Boolean delayRefresh = false;
	/**
	 * Request code for starting a child instance; its value is also used as the id of the
	 * credit-detail menu item.
	 */
	private final static int REQUEST_CODE = 100;
	/**
	 * Result code a child sends with a dbbackrefresh link; the plain back path sends RESULT_OK
	 * instead, which onActivityResult ignores.
	 */
	private final static int RESULT_CODE = 100;
	private final static String VERSION = "1.0.7";

	/**
	 * Static, so every instance in the process shares it, ordered from the first opened (index 0)
	 * to the newest.
	 */
	private static Stack<CreditActivity> activityStack;

	private WebView webView;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.credit_layout);
		initData();
		initView();
		assignView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_layout);
		restoreData(savedInstanceState);
		initView();
		assignView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityStack != null) {
			// Removes this instance if it is still there; if finishActivity already removed it,
			// remove does nothing.
			activityStack.remove(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a child that closed through a dbbackrefresh link returns RESULT_CODE with a url
		// extra, the link with the marker replaced by none. The parent then loads that address in
		// place of its own.
		if (RESULT_CODE == resultCode && data.getStringExtra("url") != null) {
			this.url = data.getStringExtra("url");
			webView.loadUrl(this.url);
			this.ifRefresh = false;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The three cases exclude each other: a pending reload from the intent wins over a pending
		// plain reload. Only when neither is pending does the page get to react through its own
		// onDBNewOpenBack function.
		if (ifRefresh) {
			this.url = getIntent().getStringExtra("url");
			webView.loadUrl(this.url);
			this.ifRefresh = false;
		} else if (delayRefresh) {
			this.webView.reload();
			this.delayRefresh = false;
		} else if (Build.VERSION.SDK_INT >= 19) {
			// 生成js判断对象方法，是否存在onDBNewOpenBack的js参数
			webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new ValueCallback<String>() {
				// The script's result is not needed, so the callback ignores it.
				@Override
				public void onReceiveValue(String s) {

				}
			});
		} else {
			// 生成js判断对象方法，是否存在onDBNewOpenBack的js参数
			webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The detail menu item appears only when this page's URL is exactly the mall's credits
		// address, not on pages opened from it.
		if ("http://api.mall.example/topsales/credits".equals(this.url)) {
			menu.add(Menu.NONE, REQUEST_CODE, Menu.NONE, "积分详情")
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;

		switch (item.getItemId()) {
			case REQUEST_CODE:
				intent = new Intent(this, IntegralDetailActivity.class);
				this.startActivity(intent);
				break;
			case android.R.id.home:
				onBackClick();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the WebView's own history is not used and the page
		// is closed through onBackClick instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		if (activityStack == null) {
			activityStack = new Stack<CreditActivity>();
		}
		activityStack.push(this);
		// A missing url extra makes creation fail with a RuntimeException after the message is
		// logged.
		this.url = getIntent().getStringExtra(KEY_URL);
		if (this.url == null) {
			FileUtil.saveLog("无法取得积分商城URL");
			throw new RuntimeException("无法取得积分商城URL");
		}
	}

	private void restoreData(Bundle savedInstanceState) {
		// Same stack registration as initData, used when the activity is recreated, with the URL
		// taken from the saved state instead of the intent.
		if (activityStack == null) {
			activityStack = new Stack<CreditActivity>();
		}
		activityStack.push(this);
		this.url = savedInstanceState.getString(KEY_URL);
	}

	private void saveData(Bundle outState) {
		outState.putString(KEY_URL, this.url);
	}

	private void initView() {
		this.setTitle("积分商城");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);

		webView = (WebView) this.findViewById(R.id.credit_webview);
		webView.setDrawingCacheEnabled(true);
		// Methods exposed to page scripts under the object name given below. JavaScript calls them
		// on a background thread, so each one posts its work to the WebView's thread before it
		// touches views or the clipboard.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void login() {
				webView.post(new Runnable() {
					@Override
					public void run() {
						CreditActivity.this.onLoginClick(webView, webView.getUrl());
					}
				});
			}

			@JavascriptInterface
			public void copyCode(final String code) {
				webView.post(new Runnable() {
					@Override
					public void run() {

						onCopyCode(webView, code);
					}
				});
			}

			@JavascriptInterface
			public void localRefresh(final String credits) {
				webView.post(new Runnable() {
					@Override
					public void run() {

						onLocalRefresh(webView, credits);
					}
				});
			}
		}, "duiba_app");
		webView.setWebChromeClient(new WebChromeClientExt());
		webView.setWebViewClient(new WebViewClientExt());
		WebSettings webSetting = webView.getSettings();

		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSaveFormData(true);
		webSetting.setSavePassword(true);
		webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSetting.setSupportZoom(true);
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		// The user agent is the WebView default, then a marker carrying VERSION, then the
		// encrypted token from getTKUserAgent, which starts with its own space.
		StringBuilder userAgentBuilder = new StringBuilder(webSetting.getUserAgentString());
		userAgentBuilder.append(" Duiba/").append(VERSION);
		userAgentBuilder.append(getTKUserAgent());
		webSetting.setUserAgentString(userAgentBuilder.toString());
		CookieManager.getInstance().setAcceptCookie(true);
	}

	private void assignView() {
		this.webView.loadUrl(this.url);
	}

	// 返回时关闭当前页
	protected void onBackClick() {
		// Returns RESULT_OK with an empty intent, so a parent that started this for result finds
		// no url and does not reload.
		Intent intent = new Intent();
		// 设置返回数据
		this.setResult(Activity.RESULT_OK, intent);
		finishActivity(this);
	}

	// 自定义事件响应处理
	protected void onReceivedTitle(WebView webView, String title) {
		this.setTitle(title);
	}

	protected void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle) {
		ShareDialog shareDialog = new ShareDialog(this);
		// ShareDialog receives the subtitle before the title, so the argument order differs from
		// this method's.
		shareDialog.setShareContent(shareUrl, shareThumbnail, shareSubtitle, shareTitle);
		shareDialog.show();
	}

	protected void onLoginClick(WebView webView, String currentUrl){

	}

	protected void onCopyCode(WebView webView, String code) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("code", code));
		Toast.makeText(getApplicationContext(),
				"券码已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	protected void onLocalRefresh(WebView webView, String credits) {
		Toast.makeText(getApplicationContext(),
				"目前积分：" + credits, Toast.LENGTH_SHORT).show();
	}

	// 事件监听器定义
	protected boolean onShouldOverrideUrlLoading(WebView webView, String url) {
		// True means the navigation was handled here. False lets the WebView load it itself, which
		// happens for any URL other than this page's own when its scheme is not tel, http or
		// https.
		boolean overrided = false;
		Uri uri = Uri.parse(url);
		// A link back to this page's own URL is reloaded in place.
		if (this.url.equals(url)) {
			webView.loadUrl(url);
			overrided = true;
		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			overrided = true;
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			// 调用sdk提供的接口
			if ("/client/dbshare".equals(uri.getPath())) {
				String content = uri.getQueryParameter("content");

				if (content != null) {
					// content holds url|thumbnail|title|subtitle; for a|b|c|d the share URL is a
					// and the title is c. Any other part count shares nothing, but the link is
					// still consumed.
					String[] dd = content.split("\\|");
					if (dd.length == 4) {
						setShareInfo(dd[0], dd[1], dd[2], dd[3]);
						onShareClick(webView, shareUrl, shareThumbnail, shareTitle, shareSubtitle);
					}
				}
				overrided = true;
			} else if ("/client/dblogin".equals(uri.getPath())) {
				this.webView.post(new Runnable() {
					@Override
					public void run() {

						onLoginClick(CreditActivity.this.webView, CreditActivity.this.webView.getUrl());
					}
				});
				overrided = true;
			} else if (url.contains("dbnewopen")) {
				Intent intent = new Intent();
				intent.setClass(this, this.getClass());
				// The child gets the link with dbnewopen replaced by none, so loading that address
				// does not open yet another instance.
				intent.putExtra("url", url.replace("dbnewopen", "none"));
				startActivityForResult(intent, REQUEST_CODE);
				overrided = true;
			} else if (url.contains("dbbackrefresh")) {
				String urlString = url.replace("dbbackrefresh", "none");
				Intent intent = new Intent();
				intent.putExtra("url", urlString);
				// The parent's onActivityResult loads urlString because the result code is
				// RESULT_CODE.
				setResult(RESULT_CODE, intent);
				finishActivity(this);
				overrided = true;
			} else if (url.contains("dbbackrootrefresh")) {
				String urlString = url.replace("dbbackrootrefresh", "none");
				// With only this instance open, it simply closes. Otherwise the bottom instance is
				// flagged to reload from its intent, and every instance above it is finished, this
				// one included.
				if (this.activityStack.size() == 1) {
					finishActivity(this);
				} else {
					this.activityStack.get(0).ifRefresh = true;
					finishUpActivity();
				}
				overrided = true;
			} else if (url.contains("dbbackroot")) {
				String urlString = url.replace("dbbackroot", "none");
				// Same as the branch above but without the reload flag, so the bottom page comes
				// back as it was.
				if (this.activityStack.size() == 1) {
					finishActivity(this);
				} else {
					finishUpActivity();
				}
				overrided = true;
			} else if (url.contains("dbback")) {
				String urlString = url.replace("dbback", "none");
				finishActivity(this);
				overrided = true;
			} else if (url.endsWith(".apk") || url.contains(".apk?")) {
				// Installer packages are handed to the system viewer instead of the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			} else {
				// Following a link containing autologin while other instances are open flags them
				// all to reload on their next onResume.
				if (url.contains("autologin") && this.activityStack.size() > 1) {
					this.setAllActivityDelayRefresh();
				}
				webView.loadUrl(url);
				overrided = true;
			}
		}

		return overrided;
	}

	/**
	 * Builds uid|token|seconds, for example u1|t1|123, and encrypts it with DESUtil and a fixed
	 * key. If encryption throws, the plain text is kept and the error is logged. The result is
	 * wrapped with the app version and parentheses, with a leading space so it can be appended to
	 * the user agent.
	 */
	protected String getTKUserAgent() {
		GlobalVariable globalVariable = (GlobalVariable) getApplication();
		String uid = globalVariable.getLoginData().getUser().getId();
		String version = globalVariable.getVersion();
		String token = globalVariable.getToken();
		String userAgent = uid + "|" + token + "|"
				+ System.currentTimeMillis() / 1000;
		try {
			userAgent = DESUtil.encryptDES(userAgent, "KEY_HERE");
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog("取得UserAgent时加密出错：" + Log.getStackTraceString(e));
		}
		userAgent = " tk-topsales/" + version + "(" + userAgent + ")";
		return userAgent;
	}

	private class WebViewClientExt extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation decision goes through the protected onShouldOverrideUrlLoading, so
			// a subclass can change the routing there.
			return onShouldOverrideUrlLoading(view, url);
		}
	}

	private class WebChromeClientExt extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView webView, String title) {
			// Forwards page titles so the action bar title follows the loaded page.
			CreditActivity.this.onReceivedTitle(webView, title);
		}
	}

	// 设置分享内容
	protected void setShareInfo(String url, String thumbnail, String title,
								String subTitle) {
		shareUrl = url;
		shareThumbnail = thumbnail;
		shareSubtitle = subTitle;
		shareTitle = title;
	}

	// 关闭上层Activity，用于刷新
	public void finishUpActivity() {
		// The size is read once, before popping. For a stack of 3 the loop pops twice, finishing
		// the two newest instances and leaving index 0.
		int size = this.activityStack.size();
		for (int i = 0; i < size - 1; i++) {
			this.activityStack.pop().finish();
		}
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The entry is removed before finish, so the stack is already updated when onDestroy
			// later calls remove.
			this.activityStack.remove(activity);
			activity.finish();
		}
	}

	public void setAllActivityDelayRefresh() {

		int size = this.activityStack.size();
		for (int i = 0; i < size; i++) {
			// Marks every other instance; the current one loads the new link itself.
			if (this.activityStack.get(i) != this) {
				this.activityStack.get(i).delayRefresh = true;
			}
		}
	}

}
