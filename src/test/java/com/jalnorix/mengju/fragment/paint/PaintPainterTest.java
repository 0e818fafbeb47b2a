/*
 * Opens a painter's page from an avatar in the feed and checks its name and works count. Once the
 * grid is scrolled to its end, the count matches the number of works loaded. Tapping the first
 * work then opens the same work that tops the feed.
 */
package com.jalnorix.mengju.fragment.paint;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintPainterTest {

    /** An avatar in the feed opens the painter's page: name, works count and grid; a work opens its detail. */
    @Test
    public void avatarOpensPainterWithWorks() {
        HomeActivity home = AppHost.launchToHome();
        ListView feed = PaintScreens.openFeed(home);
        // Kept to compare with the painter's first work, which assumes both lists put the newest
        // work first.
        String newest = ((TextView) feed.getChildAt(1).findViewById(R.id.comic_title)).getText().toString();
        feed.getChildAt(1).findViewById(R.id.img_user).performClick();
        UserInfoActivity painter = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(800);
        assertEquals("画师小萌", ((TextView) painter.findViewById(R.id.comicer_name)).getText().toString());
        Fragment page = painter.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String works = ((TextView) painter.findViewById(R.id.tv_comicer_num)).getText().toString();
        GridView grid = (GridView) painter.findViewById(R.id.list);
        // Scrolling to the end loads every page, so the adapter count can match the total shown in
        // the header.
        AppHost.scrollToEnd(grid); // the grid pages on as it is scrolled
        assertEquals(works, "" + ((PainterDetailFragment) page).getAdapter().getCount());
        grid.setSelection(0);
        AppHost.idle(300);
        // The header row fills getNumColumns cells, so with three columns child 3 is the first
        // work.
        grid.getChildAt(grid.getNumColumns()).performClick(); // the first cell after the header row
        DetailActivity detail = AppHost.follow(painter, DetailActivity.class);
        AppHost.idle(800);
        assertEquals(newest, ((TextView) detail.findViewById(R.id.tv_paint_title)).getText().toString());
    }
}
