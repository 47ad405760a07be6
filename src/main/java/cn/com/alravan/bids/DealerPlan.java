/*
 * Activity that shows the dealer plan web page in a WebView with scroll bars and zoom off, under a
 * fixed title.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.webkit.WebView;

import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;

public class DealerPlan extends SubPageFragmentActivity {
	private WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerplan_layout);
		
		mWebView = (WebView) findViewById(R.id.wv_veiw);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setSupportZoom(false);
		
		
		mWebView.loadUrl("http://api.carsales.example/topsales/reverse-bid/dealer-plan");

		setTitle("认证商家介绍");

	}
}
