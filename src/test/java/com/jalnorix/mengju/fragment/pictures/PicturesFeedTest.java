/*
 * Covers page 全部 of the pictures tab. One test checks the banner header and the album rows under
 * it, and that tapping the second banner starts PublicWebActivity. The other drives paging with
 * `scrollToEnd`. Each call selects the last row and calls the fragment's scroll listener with an
 * idle state, so the fragment asks for the next page. The test then checks the adapter's size and
 * its load state after each step, and again after a pull to refresh.
 */
package com.jalnorix.mengju.fragment.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.PublicWebActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.widget.xlistview.ZrcAbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturesFeedTest {

    /** Home, tab 0, page 全部: banners over the album feed, newest first; an "ad" banner opens its page. */
    @Test
    public void feedShowsBannersAndAlbums() {
        HomeActivity home = AppHost.launchToHome();
        // A longer idle gives the banners and feed time to load before rows are read.
        AppHost.idle(1500);
        AllFragment all = Pictures.page(home, AllFragment.class);
        ListView list = (ListView) all.getView().findViewById(R.id.base_list);
        BaseListAdapter feed = AppHost.listAdapter(list);
        // Child 0 is the banner header, so the newest album is child 1.
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.home_title);
        assertEquals("限定写真 下", title.getText().toString());

        ViewGroup banners = (ViewGroup) list.getChildAt(0).findViewById(R.id.layout_banners);
        assertEquals(2, banners.getChildCount());
        // The second banner is the ad one; tapping it should start the web screen with its
        // redirect_url.
        banners.getChildAt(1).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("redirect_url").endsWith("/h5/ad/2"));
    }

    /** Paging sends the last set's id: the end of page 1 (20 sets) brings the 2 older ones once; a pull restarts from the top. */
    @Test
    public void feedPagesByLastItemAndPullRestarts() {
        HomeActivity home = AppHost.launchToHome();
        AllFragment all = Pictures.page(home, AllFragment.class);
        ListView list = (ListView) all.getView().findViewById(R.id.base_list);
        BaseListAdapter feed = AppHost.listAdapter(list);
        // The first page holds 20 sets; STATE_LOAD_MORE means the adapter still expects another
        // page.
        assertEquals(20, feed.getDataSize());
        assertEquals(BaseListAdapter.STATE_LOAD_MORE, feed.getState());

        scrollToEnd(all, list);
        // The second page appends the two older sets, giving 22 (20 + 2), in order at positions 20
        // and 21.
        assertEquals(22, feed.getDataSize());
        assertEquals("日常 远山", ((PictureListResponse.SpecialDataInfo) feed.getData().get(20)).title);
        assertEquals("日常 归途", ((PictureListResponse.SpecialDataInfo) feed.getData().get(21)).title);
        assertEquals(BaseListAdapter.STATE_NO_MORE, feed.getState());
        // With the state at STATE_NO_MORE, a second scroll to the end must not add rows.
        scrollToEnd(all, list); // nothing more is asked for
        assertEquals(22, feed.getDataSize());

        list.setSelection(0);
        AppHost.idle(300);
        // The pull reloads page one, replacing the data: the size falls back to 20 and the state
        // returns to load-more.
        AppHost.pullToRefresh(list);
        assertEquals(20, feed.getDataSize());
        assertEquals(BaseListAdapter.STATE_LOAD_MORE, feed.getState());
        scrollToEnd(all, list);
        // After the restart, paging again appends the same two sets, once.
        assertEquals(22, feed.getDataSize());
    }

    /** The user flings to the last row; the list reports the scroll coming to rest. */
    private static void scrollToEnd(AllFragment all, ListView list) {
        // Selects the last row, then calls the fragment's listener directly with
        // SCROLL_STATE_IDLE. The list is cast to ZrcAbsListView to fit the listener's parameter.
        // The final idle lets the page request finish.
        list.setSelection(list.getCount() - 1);
        AppHost.idle(300);
        all.mScrollListener.onScrollStateChanged((ZrcAbsListView) list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.idle(1000);
    }
}
