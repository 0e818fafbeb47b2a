/*
 * A new user posts under kind 5 and opens the post from the 吐槽 tab. The detail must show the
 * title, the author and a visible delete action. The test then comments, likes, reports and
 * deletes, in that order, because deleting closes the detail screen. A final pull-to-refresh of
 * the list confirms the server no longer holds the post.
 */
package com.jalnorix.mengju.fragment.detail;

import static com.jalnorix.mengju.AppHost.text;
import static com.jalnorix.mengju.fragment.daily.DailyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: a daily post's detail with comments, a new comment, like, report and deleting one's own post. */
@RunWith(RobolectricTestRunner.class)
public class DailyDetailTest {

    @Test
    public void commentLikeReportAndDeleteOwnPost() {
        HomeActivity home = AppHost.launchToHome();
        String me = AppHost.registerNew(home);
        String mine = "detail " + System.nanoTime();
        post(mine, 5);
        Fragment rants = tab(tab(openDaily(home), "全部"), "吐槽");
        // The fresh post heads its kind's list, so the first laid-out child is the post just made.
        list(rants).getChildAt(0).performClick();
        DetailActivity detail = AppHost.follow(home, DetailActivity.class);
        View page = detail.findViewById(R.id.container);
        assertEquals(mine, text(page, R.id.tv_paint_title));
        assertEquals(me, text(page, R.id.tv_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_painter_delete).getVisibility());

        ((EditText) detail.findViewById(R.id.et_commit)).setText("好看");
        detail.findViewById(R.id.tv_send).performClick();
        // The wait lets the comment request answer before the toast and the comment list are read.
        AppHost.idle(1500);
        assertEquals("评论成功！！", ShadowToast.getTextOfLatestToast());
        assertTrue(rows((ListView) page.findViewById(R.id.base_list)).contains("好看"));

        page.findViewById(R.id.iv_paint_like).performClick();
        AppHost.idle(500);
        assertEquals("已点赞！", ShadowToast.getTextOfLatestToast());
        // A new post starts with no likes, so one like reads "+1".
        assertEquals("+1", text(page, R.id.like_btn));

        assertEquals("举报成功！", tapAndConfirm(page.findViewById(R.id.tv_painter_report)));

        assertEquals("日常删除成功！", tapAndConfirm(page.findViewById(R.id.tv_painter_delete)));
        // A successful delete closes the detail screen.
        assertTrue(detail.isFinishing());

        // back on the list, a refresh from the server no longer holds the post
        AppHost.pullToRefresh(list(rants));
        assertFalse(rows(list(rants)).contains(mine));
    }
}
