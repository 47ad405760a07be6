package cn.com.alravan.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.GiftsListBean;
import cn.com.alravan.bids.BidOrderDetailActivity;
import cn.com.alravan.mine.GiveCouponActivity;
import cn.com.alravan.util.BitmapUtil;
import cn.com.alravan.util.DESUtil;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

public class HomeWebView extends SubPageFragmentActivity {
    public static final String TAG = HomeWebView.class.getSimpleName();

    /**
     * Coupon data from the Intent; it is only forwarded to GiveCouponActivity when the page
     * follows a share-gift link.
     */
    private GiftsListBean.GiftsListDataBean bean;
    String url;
    /**
     * Latest non-empty page title, handed to the share dialog; until a title arrives the share
     * dialog gets a single space.
     */
    String title = " ";
    /**
     * Set to true whenever a title is received and reset to false on every intercepted navigation.
     */
    boolean isLoadFinish = false;
    WebView webview = null;
    private WebSettings ws = null;
    private MenuItem shareBtn=null;
    /**
     * A nonzero value, read from the "action" extra (default 0), turns on the share menu item and
     * its handling.
     */
    private int action= 0;
    private String shareImageUrl=null;
    private String shareContent="";
    /**
     * Title supplied by the caller; when non-null it wins over the page's own title in the action
     * bar.
     */
    private String _title="";
    private static final int FILECHOOSER_RESULTCODE = 101;
    /**
     * File path of the image picked in onActivityResult.
     */
    private String path = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (GiftsListBean.GiftsListDataBean) getIntent().getSerializableExtra("bean");
        action = getIntent().getIntExtra("action", 0);
        shareImageUrl = getIntent().getStringExtra("shareImageUrl");
        shareContent = getIntent().getStringExtra("shareContent");
        url = getIntent().getStringExtra("url");
        _title = getIntent().getStringExtra("title");
        setTitle("");
        setContentView(R.layout.home_webview);
        webview = (WebView) findViewById(R.id.web_view);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        /**
         * 注册供wap调用的javascript方法
         */
        webview.addJavascriptInterface(this, "androidJs");
        webview.setWebViewClient(new WeiboWebViewClient());
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAllowFileAccess(true);

        ws = webview.getSettings();
        ws.setAllowFileAccess(true);// 设置WebView能够查看文件
        ws.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
        ws.setBuiltInZoomControls(false);  //不使用自带的缩放控件
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        // Adding the identity suffix needs login data from the application object; if any lookup
        // throws, the error is logged and the page loads with the default user agent.
        try {
            ws.setUserAgentString(ws.getUserAgentString() + addUserAgentContent());
        }catch(Exception e){
            e.printStackTrace();
            FileUtil.saveLog("wap页登录错误:"  + Log.getStackTraceString(e));
        }

        webview.setInitialScale(100);
        webview.setWebChromeClient(new WeiboWebChromeClient());
        webview.loadUrl(url);
        // The view stays hidden until onPageFinished makes it visible, so a partly drawn page is
        // not shown.
        webview.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the one onOptionsItemSelected checks for. The item starts disabled and
        // onReceivedTitle enables it once a non-empty title arrives.
        if(action!=0) {
            shareBtn = menu.add(1, 2, 0, "分享");
            shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareBtn.setIcon(getResources().getDrawable(R.drawable.ic_menu_share));

            shareBtn.setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(action != 0) {
            if (item.getItemId() == 2) {
                ShareDialog shareDialog = new ShareDialog(HomeWebView.this);
                // Shares the URL from the Intent, because the url field is set only in onCreate
                // and is not updated when the page navigates.
                shareDialog.setShareContent(url, shareImageUrl, shareContent,title);
                shareDialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 这次什么都不干
    }

    private class WeiboWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String w_title) {
            // Empty titles are ignored, so sharing keeps the last real title.
            if(!StringUtils.isEmpty(w_title)){
                title = w_title;
                if(action != 0) {
                    shareBtn.setEnabled(true);
                }
            }
            // A caller-supplied title always takes precedence. The page title is shown only when
            // no "title" extra was passed.
            if(_title!=null){
                getActionBar().setTitle(_title);
            }else {
                getActionBar().setTitle(w_title);
            }
            isLoadFinish = true;
            super.onReceivedTitle(view, w_title);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers is process-wide and affects every WebView, which is why onResume must call
        // resumeTimers.
        webview.pauseTimers();
        // When the activity is closing, the blank page and the empty content view stop the page's
        // scripts and media from running on.
        if (isFinishing()) {
            webview.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.resumeTimers();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private class WeiboWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String _url) {
            if (_url.startsWith("tk-topsales://")) {
                try {
                    _url = URLDecoder.decode(_url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String[] arg = _url.substring("tk-topsales://".length()).split("/");
                String type = arg[0];
                if ("share-gift.topsales".equals(type)) {
                    //跳到赠送优惠券页面
                    Intent it = new Intent(HomeWebView.this, GiveCouponActivity.class);
                    it.putExtra("bean", bean);
                    startActivity(it);
                } else if ("tel.topsales".equals(type)) {
                    // Expects the phone number as the second path segment.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", arg[1], null));
                    startActivity(intent);
                }else if("reverse_bid_order_detail.topsales".equals(type)){

                    Intent intent = new Intent(HomeWebView.this, BidOrderDetailActivity.class);
                    // The second path segment is passed on as the bargain id.
                    intent.putExtra("bargain_id",arg[1]);
                    startActivity(intent);
                }
            } else {
                // 对于普通的url就在本WebView中打开
                if (_url == null || _url.contains("tel:") || _url.contains("tel:mailto:")) {

                } else {
                    view.loadUrl(_url);
                }

            }
            isLoadFinish = false;
            // Returning true means the WebView never handles the navigation itself; only the
            // loadUrl call above loads anything.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reveals the WebView that onCreate left invisible.
            webview.setVisibility(View.VISIBLE);

        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A final copy lets the anonymous click listener below reach the handler.
            final SslErrorHandler handler1 = handler;

            AlertDialog.Builder builder = new AlertDialog.Builder(HomeWebView.this);
            String message;
            // Only the primary error is mapped to a message; any other code falls to the generic
            // text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = "The date of the certificate is invalid";
                    break;
                default:
                    message = "A generic error occurred";
                    break;
            }

            message += " The page cannot be loaded.";
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            // The dialog has only a cancel button, and pressing it cancels the load through the
            // handler.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler1.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Builds the suffix " tk-topsales/<version>(<cipher>)", where the cipher is the DES encryption
     * of "uid|token|seconds". For uid 42 and token abc the plaintext is "42|abc|" followed by the
     * current Unix time in seconds. Throws if login data is missing; onCreate catches this.
     */
    private String addUserAgentContent() throws Exception {

        String uid = ((GlobalVariable) getApplication()).getLoginData().getUser().getId();
        String version = ((GlobalVariable) getApplication()).getVersion();
        String token = ((GlobalVariable) getApplication()).getToken();
        String encryptString =  uid + "|" + token + "|" + (System.currentTimeMillis() / 1000);

        StringBuilder sb = new StringBuilder();
        String base64Encrypt = "";

        sb.append(" ").append("tk-topsales/").append(version);

        base64Encrypt = DESUtil.encryptDES(encryptString, "<DES_KEY>");
        sb.append("(").append(base64Encrypt).append(")");

        String userAgent = sb.toString();
        return userAgent;
    }

    @JavascriptInterface
    public void showPicker(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Returns the image file at the path as a Base64 string. It returns null for a blank path, for
     * empty bitmap bytes or when an exception is thrown. The finally block recycles the decoded
     * bitmap on every path.
     */
    private String getImg(String path){
        String base64Str = null;
        Bitmap bitmap = null;

        try{
            if(!StringUtils.isNotBlank(path)){
                return null;
            }
            bitmap = BitmapFactory.decodeFile(path);
            byte[]  bitmapBytes = BitmapUtil.getBitmapData(bitmap);

            if((bitmapBytes == null) || (bitmapBytes.length == 0)){
                return null;
            }

            base64Str = Base64.encodeToString(bitmapBytes , Base64.DEFAULT);
        }catch(Exception e){
            e.printStackTrace();
            FileUtil.saveLog( "图片格式不对");
            return null;
        }finally{
            if((bitmap != null) && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        return base64Str;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked. A pick runs only when data is present, and a cancelled
        // chooser normally returns no data.
        if (requestCode == FILECHOOSER_RESULTCODE && (data != null)) {
            Uri uri = data.getData();
            path = Util.getPhotoPath(this, uri);
            // Hands the image to the page's tkTopsales.getBase64Img. If getImg returns null,
            // string concatenation passes the literal text "null".
            webview.loadUrl("javascript:tkTopsales.getBase64Img('" + getImg(path) + "')");
        }
    }
}
