/*
 * Opens HomeWebView, the in-app browser, in Robolectric and checks what it loads, the user agent
 * it sends, how its WebViewClient routes tk-topsales links to native screens, and its share menu.
 * Most tests log in through WebLogin first; the user agent then carries a tk part that
 * WebLogin.tkPart reads back with the key given. The WebView is read through Robolectric's
 * ShadowWebView, so loads are recorded rather than fetched. The chrome client's title callback is
 * called by hand to play a page that has finished loading.
 */
package cn.com.alravan.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.WebLogin;
import cn.com.alravan.beans.GiftsListBean;
import cn.com.alravan.bids.BidOrderDetailActivity;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.mine.GiveCouponActivity;
import cn.com.alravan.wxapi.WXEntryActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeWebViewTest {

    private static final String URL = "https://api.testing.example/topsales/gifts/1";

    @Before
    public void setUp() {
        StubServer.reset();
    }

    private static HomeWebView open(Intent it) {
        return Robolectric.buildActivity(HomeWebView.class, it).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeWebView.class).putExtra("url", URL);
    }

    private static ShadowWebView web(HomeWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view));
    }

    @Test
    public void opensTheUrlWithTheUserAgentOfTheLoggedInUser() throws Exception {
        String token = WebLogin.logIn();
        HomeWebView page = open(intent());
        assertEquals(URL, web(page).getLastLoadedUrl());
        String tk = WebLogin.tkPart(((WebView) page.findViewById(R.id.web_view)).getSettings().getUserAgentString(), "<DES_KEY>");
        // The tk part is a string of fields joined by '|'. It starts with 1.0, the user id 1 and
        // the token the login returned, and its last field is a time in seconds.
        assertTrue(tk, tk.startsWith("1.0|1|" + token + "|"));
        long seconds = Long.parseLong(tk.substring(tk.lastIndexOf('|') + 1));
        // The time must lie within 60 seconds of now, so the user agent is built when the page
        // opens, not cached from an earlier login.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
    }

    @Test
    public void agreementFromLoginOpensWithThePlainUserAgent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tx2 on the login screen opens the agreement page in HomeWebView.
        login.findViewById(R.id.tx2).performClick();
        HomeWebView page = open(shadowOf(login).getNextStartedActivity());
        assertEquals("http://api.portal.example/sales/agreement", web(page).getLastLoadedUrl());
        // This test never logs in, so the user agent carries no tk part and tkPart gives null.
        assertNull(WebLogin.tkPart(((WebView) page.findViewById(R.id.web_view)).getSettings().getUserAgentString(), "<DES_KEY>"));
    }

    @Test
    public void tkTopsalesLinksStartTheirScreensAndOtherLinksStayInThePage() {
        WebLogin.logIn();
        // The bean is parsed from JSON with gift id 7 and handed to the page as the "bean" extra.
        GiftsListBean.GiftsListDataBean bean = new Gson().fromJson("{\"gift_id\":\"7\",\"title\":\"保养券\"}",
                GiftsListBean.GiftsListDataBean.class);
        HomeWebView page = open(intent().putExtra("bean", bean));
        WebView view = (WebView) page.findViewById(R.id.web_view);
        WebViewClient client = web(page).getWebViewClient();

        // Each tk-topsales link is consumed by the client (it returns true) and starts a native
        // screen. The intent for share-gift carries a bean whose gift id is 7.
        assertTrue(client.shouldOverrideUrlLoading(view, "tk-topsales://share-gift.topsales/7"));
        Intent gift = shadowOf(page).getNextStartedActivity();
        assertEquals(GiveCouponActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("7", ((GiftsListBean.GiftsListDataBean) gift.getSerializableExtra("bean")).getGift_id());

        assertTrue(client.shouldOverrideUrlLoading(view, "tk-topsales://tel.topsales/4008001234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number after tel.topsales/ becomes the tel: data of an ACTION_DIAL intent.
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());

        // Here the separator arrives encoded as %2F; the order id 88 after it still reaches the
        // bargain_id extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "tk-topsales://reverse_bid_order_detail.topsales%2F88"));
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(BidOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("88", order.getStringExtra("bargain_id"));

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008001234"));
        // A plain tel: link is also consumed, but it loads nothing, so the last loaded URL is
        // still URL.
        assertEquals(URL, web(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://api.testing.example/topsales/gifts/2"));
        // An ordinary https link is loaded into the same WebView by the client itself, which also
        // returns true.
        assertEquals("https://api.testing.example/topsales/gifts/2", web(page).getLastLoadedUrl());
        // Neither of the last two links started a screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void shareIsOfferedOnceThePageHasATitle() throws Exception {
        WebLogin.logIn();
        // With action 1 and shareContent, the page's options menu holds share item 2.
        HomeWebView page = open(intent().putExtra("action", 1).putExtra("shareContent", "卖车达人火爆来袭"));
        Menu menu = shadowOf(page).getOptionsMenu();
        assertFalse(menu.findItem(2).isEnabled());
        web(page).getWebChromeClient().onReceivedTitle((WebView) page.findViewById(R.id.web_view), "五一活动");
        assertEquals("五一活动", page.getActionBar().getTitle());
        // Item 2 stays disabled until onReceivedTitle arrives. That same callback also sets the
        // action bar title to the page title.
        assertTrue(menu.findItem(2).isEnabled());

        page.onOptionsItemSelected(menu.findItem(2));
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.qqTV).performClick();
        // Tencent.shareToQQ posts onComplete to the main looper, so the test waits for the toast
        // that callback shows.
        AppTestRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // After the share reports back, the share dialog has been dismissed.
        assertFalse(share.isShowing());
    }

    @Test
    public void aWeChatShareFromThePageIsTold() {
        WebLogin.logIn();
        HomeWebView page = open(intent().putExtra("action", 1).putExtra("shareContent", "卖车达人火爆来袭"));
        web(page).getWebChromeClient().onReceivedTitle((WebView) page.findViewById(R.id.web_view), "五一活动");
        page.onOptionsItemSelected(shadowOf(page).getOptionsMenu().findItem(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.weichatTV).performClick();
        // The WeChat target starts WXEntryActivity with the answer. Creating that activity from
        // the same intent and idling the looper lets it report back to the page.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(page).getNextStartedActivity()).create();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
