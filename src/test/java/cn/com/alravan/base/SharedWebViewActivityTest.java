/*
 * Opens the shared web page screen with a title and a URL in its intent and checks what the
 * WebView gets: the URL loaded, the title on the action bar, and a user agent carrying the
 * logged-in token. It then calls the chrome and view clients by hand. This checks that the page's
 * own title is ignored and that links load in the same view.
 */
package cn.com.alravan.base;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.R;
import cn.com.alravan.WebLogin;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SharedWebViewActivityTest {

    @Test
    public void opensTheUrlUnderItsTitleAndFollowsLinksInPlace() throws Exception {
        StubServer.reset();
        // The user agent must carry the token returned here.
        String token = WebLogin.logIn();
        String url = "https://api.testing.example/topsales/reverse-bid/agreement";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SharedWebViewActivity.class)
                .putExtra("title", "竞价协议").putExtra("url", url);
        SharedWebViewActivity page = Robolectric.buildActivity(SharedWebViewActivity.class, it).setup().get();
        WebView view = (WebView) page.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("竞价协议", page.getActionBar().getTitle());
        String tk = WebLogin.tkPart(view.getSettings().getUserAgentString(), "CHANGEME");
        // The extracted part is passed as the message so that a failure shows the actual value.
        assertTrue(tk, tk.startsWith("1.0|1|" + token + "|"));

        // the page's own title does not replace the one given
        web.getWebChromeClient().onReceivedTitle(view, "协议");
        assertEquals("竞价协议", page.getActionBar().getTitle());
        // True means the client handled the link itself. The next check shows it did so by loading
        // the link into this same view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, url + "#2"));
        assertEquals(url + "#2", web.getLastLoadedUrl());
    }
}
