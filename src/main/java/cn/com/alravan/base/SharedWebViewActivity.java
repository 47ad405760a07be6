/*
 * A concrete web page with no JavaScript bridges that keeps every followed link inside the same
 * WebView by loading it itself and reporting it as handled.
 */
package cn.com.alravan.base;

import android.webkit.WebView;

import java.util.Map;

/**
 * 描述：Web页面 Activity， 其他地方肯能共用
 */
public class SharedWebViewActivity extends BaseWebViewActivity {

	public static final String TAG = SharedWebViewActivity.class.getSimpleName();

	@Override
	protected Map<String, Object> getJavascriptInterfaceMap() {
		return null;
	}

	@Override
	protected boolean onShouldOverrideUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
		return true;
	}

}
