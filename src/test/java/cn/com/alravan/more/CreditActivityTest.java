/*
 * Follows the points mall from the mine tab. The mall's web page loads with a user agent that
 * carries the login token. Its WebViewClient is then called by hand with several kinds of URL to
 * check how each is handled. Afterwards the test opens the points detail from the menu and the
 * explanation page from there. Mine.openTab logs consultant 1 in first, so the token read next
 * belongs to that login.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.WebLogin;
import cn.com.alravan.mine.Mine;
import cn.com.alravan.widget.HomeWebView;
import cn.com.alravan.widget.ShareDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CreditActivityTest {

    /**
     * The first page the mall's web view is expected to load.
     */
    private static final String MALL = "http://api.mall.example/topsales/credits";

    @Test
    public void theMallOpensWithTheTokenAndHandlesItsLinks() throws Exception {
        StubServer.reset();
        HomeActivity home = Mine.openTab();
        // Read after the login so the user agent check below compares against the current
        // session's token.
        String token = GlobalVariable.getInstance().getToken();
        CreditActivity credit = Mine.start(home, home.findViewById(R.id.integral_layout), CreditActivity.class);
        WebView view = credit.findViewById(R.id.credit_webview);
        ShadowWebView web = shadowOf(view);
        assertEquals(MALL, web.getLastLoadedUrl());
        String userAgent = view.getSettings().getUserAgentString();
        assertTrue(userAgent.contains(" Duiba/1.0.7 tk-topsales/"));
        // The part that WebLogin.tkPart returns must begin with "1.0|1|", followed by the token
        // and a '|'.
        assertTrue(WebLogin.tkPart(userAgent, "KEY_HERE").startsWith("1.0|1|" + token + "|"));

        WebViewClient client = web.getWebViewClient();
        // Each true return means the client handled the URL itself. A tel link starts a dial. A
        // dbnewopen link opens a new CreditActivity for a result, with that marker replaced by
        // "none". A dbshare link shows a ShareDialog built from its encoded content. A plain link
        // loads in the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008001234"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(credit).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://api.mall.example/topsales/goods/1?dbnewopen"));
        Intent opened = shadowOf(credit).getNextStartedActivityForResult().intent;
        assertEquals(CreditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://api.mall.example/topsales/goods/1?none", opened.getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://api.mall.example/client/dbshare?content="
                + Uri.encode("http://api.mall.example/topsales/goods/1|http://api.mall.example/1.png|车载充电器|500积分即可兑换")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://api.mall.example/topsales/goods/2"));
        assertEquals("http://api.mall.example/topsales/goods/2", web.getLastLoadedUrl());

        // Menu item 100 opens the points detail.
        shadowOf(credit).clickMenuItem(100); // 积分详情
        IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class,
                shadowOf(credit).getNextStartedActivity()).setup().get();
        ListView list = detail.findViewById(R.id.list);
        // Six adapter rows: two month headers, three records and the footer.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 6); // two months, three records, the footer
        // Row 0 is a month header, and its count is that month's total.
        assertEquals("2024年06月", Mine.text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals("+80", Mine.text(list.getAdapter().getView(0, null, list), R.id.cnt));
        assertEquals("回复询价", Mine.text(list.getAdapter().getView(1, null, list), R.id.name));
        assertEquals("+1200", Mine.text(list.getAdapter().getView(3, null, list), R.id.cnt));

        // Menu item 0 of the detail screen opens the explanation in HomeWebView.
        shadowOf(detail).clickMenuItem(0); // 积分说明
        Intent explain = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), explain.getComponent().getClassName());
        assertEquals("https://api.testing.example/topsales/integral/integral-explain", explain.getStringExtra("url"));
    }
}
