/*
 * Exercises the news tab end to end under Robolectric. A shadow on WebView records every URL
 * passed to loadUrl, so the article screen's rendering can be checked as the ordered list of pages
 * and javascript: calls it issued. The first test pages the tab's list by scrolling, opens an
 * article in InfoDetailActivity, and confirms the bundled index.html defines the functions it
 * calls. It then walks the "more" screen's two child fragments. The second test forces the error
 * state and then retries, and the third opens an unknown id directly and checks how the back key
 * behaves.
 */
package com.jalnorix.mengju.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.InfoDetailActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.ComicNewsItemList;
import com.jalnorix.mengju.entity.InfoEntity;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** Job 1: the news tab, an article in the WebView page, and the "more" pages of both categories. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsArticleTest.RecordingWebView.class)
public class NewsArticleTest {

    /** Keeps every URL a WebView is asked to load (Robolectric runs no JavaScript). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so entries pile up across loads and tests until cleared; each test that reads it
         * clears it before launching anything.
         */
        static final List<String> LOADED = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            LOADED.add(url);
            // Delegating after recording keeps ShadowWebView's own handling of the call.
            super.loadUrl(url);
        }
    }

    private static NewsFragment openNewsTab(HomeActivity home) {
        home.findViewById(R.id.ll_info).performClick();
        AppHost.idle(1000);
        // Assumes the news fragment is the fourth one the activity's fragment manager holds; any
        // other order makes this cast fail.
        return (NewsFragment) home.getSupportFragmentManager().getFragments().get(3);
    }

    @Test
    public void newsTabArticleAndMorePages() throws Exception {
        // Cleared first so that index 0 is the first URL this test's WebView loads.
        RecordingWebView.LOADED.clear();
        HomeActivity home = AppHost.launchToHome();
        NewsFragment news = openNewsTab(home);
        ZrcListView list = (ZrcListView) news.getView().findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter();
        // Position 0 is the header row, so the newest article sits at 1.
        assertEquals("声优访谈", ((InfoEntity) rows.getItem(1)).title); // newest first
        int firstPage = rows.getCount(); // the header, then ten days of articles
        AppHost.scrollToEnd(list); // the next days come without a pull first
        // More rows arrive asynchronously after the scroll, so this waits until the count grows
        // rather than for a fixed time.
        AppHost.idleUntil(() -> rows.getCount() > firstPage);
        assertEquals("漫画周报 第1期", ((InfoEntity) rows.getItem(rows.getCount() - 1)).title); // the oldest

        // Position 1 with a null view taps the first article below the header.
        list.performItemClick(null, 1, 1);
        InfoDetailActivity detail = AppHost.follow(home, InfoDetailActivity.class);
        AppHost.idle(1000);
        List<String> loaded = RecordingWebView.LOADED;
        assertEquals("file:///android_asset/index.html", loaded.get(0));
        // The article reaches the page only as a javascript: call carrying it as JSON, issued
        // after the asset page.
        assertTrue(loaded.get(1), loaded.get(1).startsWith("javascript:showArticle({\"title\":\"声优访谈\""));
        assertTrue(loaded.get(1), loaded.get(1).contains("一次轻松的访谈。"));
        // The colour may have 6 to 8 hex digits, so both RGB and ARGB forms pass.
        assertTrue(loaded.get(2), loaded.get(2).matches("javascript:setlinkcolor\\('#[0-9a-fA-F]{6,8}'\\);"));
        assertEquals("ACG精品文章", ((android.widget.TextView) detail.findViewById(R.id.tv_type)).getText().toString());

        // the page the code loads defines both functions it calls
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("index.html");
             Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            // With the \A delimiter the whole file comes back as one token.
            String html = sc.next();
            assertTrue(html.contains("function showArticle("));
            assertTrue(html.contains("function setlinkcolor("));
        }

        // "more": the two category pages, each opening its own articles
        news.getView().findViewById(R.id.news_more).performClick();
        UserInfoActivity more = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        MoreNewsFragment pages = (MoreNewsFragment) more.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsInfoFragment latest = null;
        NewsThemeFragment topics = null;
        // Keeps the last fragment of each type; if either page is absent, the later dereference
        // throws.
        for (Object f : pages.getChildFragmentManager().getFragments()) {
            if (f instanceof NewsInfoFragment) latest = (NewsInfoFragment) f;
            if (f instanceof NewsThemeFragment) topics = (NewsThemeFragment) f;
        }
        ListAdapter newsRows = ((ZrcListView) latest.getView().findViewById(R.id.base_list)).getAdapter();
        assertEquals("同人展开幕", ((ComicNewsItemList) newsRows.getItem(0)).title);
        assertEquals("春季新番一览", ((ComicNewsItemList) newsRows.getItem(1)).title);
        // A null at position 2 shows only the two news items precede it.
        assertEquals(null, newsRows.getItem(2));

        more.findViewById(R.id.tv_topic).performClick();
        AppHost.idle(500);
        assertEquals(2, topics.getAdapter().getCount());
        HeaderFooterGridView grid = topics.getGridView();
        // Builds the second cell straight from the adapter and taps it; its listener starts the
        // activity without the grid laying it out.
        topics.getAdapter().getView(1, null, grid).performClick();
        // Reads and removes the next intent recorded for this activity.
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("id", 0)); // 上色技巧十则
        assertEquals("ACG精品文章", open.getStringExtra("category"));
    }

    /** The news cannot be had: the tab says so, and a tap loads them once they can. */
    @Test
    public void failedNewsTapToRetry() {
        AppHost.server();
        String link = AppConstants.ACCESS_LINK;
        // Port 1 on loopback refuses the connection, so the request fails at once.
        AppConstants.ACCESS_LINK = "http://127.0.0.1:1/api/"; // nothing listens there
        // Clearing the cache stops the tab from showing earlier stored news instead of the error.
        HttpClient.getInstance().deleteCacheDataByName("mengju_info"); // nor is anything kept from before
        NewsFragment news = openNewsTab(Robolectric.buildActivity(HomeActivity.class).setup().get());
        EmptyLayout empty = (EmptyLayout) news.getView().findViewById(R.id.error_layout);
        assertEquals(EmptyLayout.NETWORK_ERROR, empty.getErrorState());
        // The link must be restored before the tap, or the retry fails the same way.
        AppConstants.ACCESS_LINK = link;
        // Tapping the error layout is what triggers the reload.
        empty.performClick();
        AppHost.idle(1000);
        assertEquals(EmptyLayout.HIDE_LAYOUT, empty.getErrorState());
        ListAdapter rows = ((ZrcListView) news.getView().findViewById(R.id.listView)).getAdapter();
        assertEquals("声优访谈", ((InfoEntity) rows.getItem(1)).title);
    }

    @Test
    public void missingArticleRendersNothingAndBackFirstClosesTheSharePanel() {
        RecordingWebView.LOADED.clear();
        AppHost.server();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("id", 999).putExtra("category", "动漫资讯");
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
        AppHost.idle(1000);
        // For id 999 only the asset page loads; no showArticle call follows.
        assertEquals(Collections.singletonList("file:///android_asset/index.html"), RecordingWebView.LOADED);
        // Expects today's date in MM/dd form, so a date of March 5 reads "03/05".
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()),
                ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());

        detail.findViewById(R.id.img_share_bg).performClick();
        AppHost.idle(300);
        ShareView share = (ShareView) detail.findViewById(R.id.layout_shareView);
        assertTrue(share.isVisible());
        // Returning true means the key was consumed: the panel closes and the activity stays open.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppHost.idle(300);
        assertFalse(share.isVisible());
        assertFalse(detail.isFinishing());
    }
}
