/*
 * Checks the paintings tab's ranking screen and then one painter's own work list. The two boards
 * are child fragments of the first fragment in the ranking activity. Their order is read from each
 * board's "islike" argument, not assumed. The top painter's work count is taken from the by-works
 * board. After logging in as that painter and scrolling 我的画作 to its end, the list's row count must
 * equal that number.
 */
package com.jalnorix.mengju.fragment.paint;

import static com.jalnorix.mengju.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintTopTest {

    /** 排行 in the paintings tab: painters by likes and by works; the painter's own 我的画作 holds that many works. */
    @Test
    public void leaderboardsAndMyWorks() {
        HomeActivity home = AppHost.launchToHome();
        PaintScreens.openTab(home).findViewById(R.id.tv_top).performClick();
        UserInfoActivity top = AppHost.follow(home, UserInfoActivity.class);
        top.findViewById(R.id.tv_topic).performClick();
        AppHost.idle(1000);
        // The boards are reached through the activity's first fragment and then its child fragment
        // manager. At least two boards are expected here.
        List<Fragment> boards = top.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        // The flag tells which board ranks by likes, so the test works whichever order the boards
        // are added in.
        boolean firstByLikes = boards.get(0).getArguments().getBoolean("islike");
        View byLikes = firstRow(boards.get(firstByLikes ? 0 : 1));
        View byWorks = firstRow(boards.get(firstByLikes ? 1 : 0));
        assertEquals("1", text(byLikes, R.id.tv_gtop_rank));
        assertEquals("画师小萌", text(byLikes, R.id.top_username));
        // The label is a number, two spaces, then Liked; the failure message shows the actual
        // text.
        assertTrue(text(byLikes, R.id.top_day), text(byLikes, R.id.top_day).matches("\\d+  Liked"));
        assertEquals("画师小萌", text(byWorks, R.id.top_username));
        String works = text(byWorks, R.id.top_day);
        assertTrue(works, works.matches("\\d+  张"));

        // This account must be the painter on top of the board, since its own work count is
        // compared with the board's number.
        AppHost.login(home, "13800000001", "123456");
        home.findViewById(R.id.ll_comic_comicer).performClick();
        UserInfoActivity mine = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(800);
        assertEquals("我的画作", text(mine, R.id.tv_title));
        MyPaintFragment list = (MyPaintFragment) mine.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Scrolls to the end so that paging has loaded every work before the rows are counted.
        AppHost.scrollToEnd((android.widget.AbsListView) mine.findViewById(R.id.list));
        // The label minus its suffix is compared as a string: "12  张" becomes "12" and must equal
        // the adapter count.
        assertEquals(works.replace("  张", ""), "" + list.getAdapter().getCount());
    }

    /**
     * Returns the first visible row of a board's base_list. The board's view must already exist,
     * or getView returns null.
     */
    private static View firstRow(Fragment board) {
        ListView list = (ListView) board.getView().findViewById(R.id.base_list);
        return list.getChildAt(0);
    }

}
