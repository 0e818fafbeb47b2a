package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.fragment.pictures.AllFragment;
import com.jalnorix.mengju.fragment.pictures.Pictures;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Job 4: in-app web pages, opened from a banner or an article link, closed by the page's tq://close. */
@RunWith(RobolectricTestRunner.class)
public class PublicWebActivityTest {

    @Test
    public void bannerOpensItsPageAndThePageClosesIt() {
        HomeActivity home = AppHost.launchToHome();
        // Waits for the list to load, so that its first child, the banner row, exists before it is
        // read.
        AppHost.idle(1000);
        AllFragment all = Pictures.page(home, AllFragment.class);
        ListView list = (ListView) all.getView().findViewById(R.id.base_list);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.layout_banners)).getChildAt(1).performClick();
        // The second banner (child index 1) must load h5/ad/2 from the test server with JavaScript
        // enabled.
        PublicWebActivity web = AppHost.follow(home, PublicWebActivity.class);
        WebView page = (WebView) web.findViewById(R.id.center_webcenter_webview);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(AppHost.server().baseUrl() + "h5/ad/2", shadow.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tq://close"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void articleLinksRedirectsLoadErrorsAndBack() {
        // a link in a news article opens in the in-app page
        HomeActivity home = AppHost.launchToHome();
        AppHost.tab(home, R.id.ll_info).performClick();
        AppHost.idle(1000);
        ((ZrcListView) home.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Item position 1 is passed as both position and id; the article screen it opens is then
        // followed.
        InfoDetailActivity article = AppHost.follow(home, InfoDetailActivity.class);
        WebView text = (WebView) article.findViewById(R.id.content_webview);
        String link = AppHost.server().baseUrl() + "h5/link/1";
        // The article's client claims this link (true) and opens it in PublicWebActivity instead
        // of loading it in place.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, link));
        PublicWebActivity web = AppHost.follow(article, PublicWebActivity.class);
        WebView page = (WebView) web.findViewById(R.id.center_webcenter_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        // other links stay in the page; a redirect broadcast loads the address it carries
        assertFalse(client.shouldOverrideUrlLoading(page, link + "?next"));
        String other = AppHost.server().baseUrl() + "h5/link/2";
        // The screen reloads the redirect_url extra; the short idle lets the broadcast arrive
        // before the loaded URL is checked.
        web.sendBroadcast(new Intent(PublicWebActivity.BroadCast_RedirectUrl).putExtra("redirect_url", other));
        AppHost.idle(300);
        assertEquals(other, shadowOf(page).getLastLoadedUrl());

        // a failed load shows an error page whose links carry the address escaped, and tq://close to leave
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", other + "?q='<x>\"");
        // The failing URL carries quote and angle characters; the error page must hold it
        // percent-escaped (' < > " become %27 %3C %3E %22), so it cannot break out of the
        // surrounding quotes.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(other + "?q=%27%3Cx%3E%22';"));
        assertTrue(html.contains("href='tq://close'"));
        client.onReceivedError(page, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "scheme", "tq://close");
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);

        // back goes back in the page while it has history (and offers 退出), then leaves
        shadowOf(page).setCanGoBack(true);
        // While history exists, back calls goBack exactly once and shows the 退出 control, and the
        // activity stays open.
        web.findViewById(R.id.webcenter_head_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_exit).getVisibility());
        assertFalse(web.isFinishing());
        // Once the history is gone, the same back button finishes the activity.
        shadowOf(page).setCanGoBack(false);
        web.findViewById(R.id.webcenter_head_back).performClick();
        assertTrue(web.isFinishing());
    }
}
