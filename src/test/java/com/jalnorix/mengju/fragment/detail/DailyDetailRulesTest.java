/*
 * Exercises the daily detail screen for another user's post and for one's own. The first test logs
 * in as the seeded account and opens a wall post. It replies to a comment through the comment's
 * pop-up, sends a picture comment and toggles a like both ways while the wall row follows the
 * count. It reports twice, then moves between the author's posts through the avatar while the same
 * detail screen stays open. The second test posts as a new user and deletes the post from that
 * user's page. row finds a row by text and fails with every row in the message; send types a
 * comment and waits.
 */
package com.jalnorix.mengju.fragment.detail;

import static com.jalnorix.mengju.AppHost.text;
import static com.jalnorix.mengju.fragment.daily.DailyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules the daily detail rests on: others' posts, replies, picture comments, a second report, likes, own-page deletes. */
@RunWith(RobolectricTestRunner.class)
public class DailyDetailRulesTest {

    /** The row of LIST that shows TEXT, as its adapter gives it to the screen. */
    static View row(ListView list, String text) {
        // getView builds each row from the adapter, so rows outside the laid-out window are found
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(v).contains(text)) return v;
        }
        // Listing every row in the failure message shows what the list held instead.
        throw new AssertionError("no row shows " + text + " in\n" + rows(list));
    }

    static void send(DetailActivity detail, String comment) {
        ((EditText) detail.findViewById(R.id.et_commit)).setText(comment);
        detail.findViewById(R.id.tv_send).performClick();
        // 1500 ms gives the server round trip time to finish before the caller reads the toast or
        // the list.
        AppHost.idle(1500);
    }

    @Test
    public void othersPostTakesRepliesPictureCommentsLikesAndOneReport() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        ListView wall = list(tab(openDaily(home), "上墙"));
        row(wall, "今天画了一整天").performClick();
        DetailActivity detail = AppHost.follow(home, DetailActivity.class);
        View page = detail.findViewById(R.id.container);
        ListView comments = (ListView) page.findViewById(R.id.base_list);
        // The delete action is hidden when the viewer is not the post's author.
        assertEquals(View.GONE, page.findViewById(R.id.tv_painter_delete).getVisibility()); // not the author's
        assertTrue(rows(comments), rows(comments).contains("辛苦了"));

        // An empty comment is refused with a toast.
        send(detail, "");
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

        // reply to the existing comment through its pop-up
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            // Only the row showing 辛苦了 is clicked. setSelection scrolls it into view, so its
            // laid-out child sits at i minus the first visible position; with i 3 and first
            // visible 2, that is child 1.
            if (!AppHost.texts(comments.getAdapter().getView(i, null, comments)).contains("辛苦了")) continue;
            comments.setSelection(i);
            AppHost.idle(300);
            comments.performItemClick(comments.getChildAt(i - comments.getFirstVisiblePosition()), i, i);
        }
        // The item click opens a pop-up window, and its reply button turns the comment box into a
        // reply to that comment.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_reply).performClick();
        // The hint names the commenter being answered.
        assertEquals("回复：萌友甲", ((EditText) detail.findViewById(R.id.et_commit)).getHint().toString());
        send(detail, "谢谢");
        // The new reply is read as row 1 and shows both its own text and the comment it answers.
        View reply = comments.getAdapter().getView(1, null, comments);
        assertTrue(AppHost.texts(reply), AppHost.texts(reply).contains("谢谢") && AppHost.texts(reply).contains("辛苦了"));

        // a picture comment goes out as "[图片]" with the photo, and shows the photo
        detail.findViewById(R.id.img_comment_picture).performClick();
        // Picking a photo sends the comment straight away. Row 1 then shows the picture, served
        // from the test server.
        AppHost.pickPhotos(detail, "comment");
        assertEquals("评论成功！！", ShadowToast.getTextOfLatestToast());
        View pic = comments.getAdapter().getView(1, null, comments);
        assertEquals(View.VISIBLE, pic.findViewById(R.id.simg_cover).getVisibility());
        assertTrue(AppHost.imageUri((SimpleDraweeView) pic.findViewById(R.id.simg_cover)).startsWith(AppHost.server().baseUrl()));

        // like toggles both ways: the count moves by one, in the wall's row too, and comes back
        String likes = text(page, R.id.like_btn);
        page.findViewById(R.id.iv_paint_like).performClick();
        AppHost.idle(300);
        String toast = ShadowToast.getTextOfLatestToast();
        String moved = text(page, R.id.like_btn);
        assertNotEquals(likes, moved);
        // The wall row, rebuilt from its adapter, must show the title followed by the same moved
        // count.
        assertTrue(AppHost.texts(row(wall, "今天画了一整天")).contains("今天画了一整天 " + moved + " "));
        page.findViewById(R.id.iv_paint_like).performClick();
        AppHost.idle(300);
        // The second click undoes the like. Its toast differs from the first, and the count is
        // back to where it started.
        assertNotEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(likes, text(page, R.id.like_btn));

        assertEquals("举报成功！", tapAndConfirm(page.findViewById(R.id.tv_painter_report)));
        // The second report by the same user is refused.
        assertEquals("举报失败！", tapAndConfirm(page.findViewById(R.id.tv_painter_report))); // the server takes one report per user

        // the author's other post, opened through the avatar here, takes its own like: the wall row keeps its count
        String wallRow = AppHost.texts(row(wall, "今天画了一整天"));
        page.findViewById(R.id.comic_user_img).performClick();
        UserInfoActivity author = AppHost.follow(detail, UserInfoActivity.class);
        AppHost.idle(800);
        row((ListView) author.findViewById(R.id.base_list), "追番记录").performClick();
        AppHost.idle(800);
        // The post chosen on the author's page loads into the same detail screen, so page is read
        // again rather than a new activity.
        assertEquals("追番记录", text(page, R.id.tv_paint_title));
        page.findViewById(R.id.iv_paint_like).performClick();
        AppHost.idle(300);
        assertEquals(wallRow, AppHost.texts(row(wall, "今天画了一整天")));
        page.findViewById(R.id.iv_paint_like).performClick(); // and back
        AppHost.idle(300);

        // back from that post, which nobody likes, to the first the same way: its likers row shows again
        assertEquals(View.GONE, page.findViewById(R.id.ll_content).getVisibility());
        page.findViewById(R.id.comic_user_img).performClick();
        author = AppHost.follow(detail, UserInfoActivity.class);
        AppHost.idle(800);
        row((ListView) author.findViewById(R.id.base_list), "今天画了一整天").performClick();
        AppHost.idle(800);
        assertEquals("今天画了一整天", text(page, R.id.tv_paint_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_content).getVisibility());
    }

    @Test
    public void deletingFromOnesOwnPageDropsItsRow() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        String mine = "番剧 " + System.nanoTime();
        post(mine, 6);
        row(list(tab(tab(openDaily(home), "全部"), "番剧")), mine).findViewById(R.id.img_user).performClick();
        UserInfoActivity user = AppHost.follow(home, UserInfoActivity.class);
        ListView posts = (ListView) user.findViewById(R.id.base_list);

        row(posts, mine).performClick();
        DetailActivity detail = AppHost.follow(user, DetailActivity.class);
        // On a detail opened from the user's own page, the avatar closes the detail instead of
        // opening a user page.
        detail.findViewById(R.id.comic_user_img).performClick(); // from the user's page the avatar leads back
        assertTrue(detail.isFinishing());

        row(posts, mine).performClick();
        detail = AppHost.follow(user, DetailActivity.class);
        // Deleting also updates the still-open user page, whose list no longer shows the post.
        assertEquals("日常删除成功！", tapAndConfirm(detail.findViewById(R.id.tv_painter_delete)));
        assertTrue(!rows(posts).contains(mine));
    }
}
