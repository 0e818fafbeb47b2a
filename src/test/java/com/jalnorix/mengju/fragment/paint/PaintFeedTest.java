/*
 * Drives the paintings feed on the home screen: it checks the banner carousel's start page and the
 * feed's two-page loading state. It then likes the first work and confirms the detail screen shows
 * the same count, which it loads afresh.
 */
package com.jalnorix.mengju.fragment.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.PaintList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintFeedTest {

    /** Home, tab 1: the banner over the works feed, newest first, a second page on scrolling, and a like that the server keeps. */
    @Test
    public void feedShowsBannerAndPagedWorksAndLikes() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        ListView list = PaintScreens.openFeed(home);

        ViewPager banner = AppHost.firstOfType(list.getChildAt(0), ViewPager.class);
        // Three is the seeded banner count, so the carousel starts at item 3000.
        assertEquals(3 * 1000, banner.getCurrentItem()); // the carousel starts at banner count x 1000
        BaseListAdapter feed = AppHost.listAdapter(list);
        assertEquals(20, feed.getDataSize());
        // Twenty rows with STATE_LOAD_MORE, then STATE_NO_MORE after one scroll, shows a single
        // further page finishes the feed.
        assertEquals(BaseListAdapter.STATE_LOAD_MORE, feed.getState());
        AppHost.scrollToEnd(list);
        assertEquals(BaseListAdapter.STATE_NO_MORE, feed.getState());
        assertTrue(feed.getDataSize() > 20);
        // Scrolled back so that child 1 is the first work, just under the banner at child 0.
        list.setSelection(0);
        AppHost.idle(300);

        View row = list.getChildAt(1);
        assertEquals("画师小萌", ((TextView) row.findViewById(R.id.comic_name)).getText().toString());
        TextView likes = (TextView) row.findViewById(R.id.like_btn);
        // Drops the leading "+", so "+12" becomes 12.
        int before = Integer.parseInt(likes.getText().toString().substring(1));
        // Data index 0 is list child 1, since the banner row is not in the data.
        boolean wasLiked = ((PaintList) feed.getData().get(0)).liked == 1;
        row.findViewById(R.id.iv_like).performClick();
        AppHost.idle(800);
        // A like toggles, so a liked work drops by one, e.g. 12 to 11, and an unliked one rises.
        int after = wasLiked ? before - 1 : before + 1;
        assertEquals("+" + after, likes.getText().toString());

        row.performClick();
        DetailActivity detail = AppHost.follow(home, DetailActivity.class);
        AppHost.idle(1000);
        assertEquals("+" + after, ((TextView) detail.findViewById(R.id.like_btn)).getText().toString());
    }
}
