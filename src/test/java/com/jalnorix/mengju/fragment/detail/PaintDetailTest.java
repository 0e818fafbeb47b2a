package com.jalnorix.mengju.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.entity.PaintList;
import com.jalnorix.mengju.fragment.paint.PainterDetailFragment;
import com.jalnorix.mengju.fragment.paint.PaintScreens;
import com.jalnorix.mengju.widget.EmptyLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintDetailTest {

    /** A work from the feed: picture, text, its comments, and a new comment that the server keeps; its header row opens nothing. */
    @Test
    public void detailShowsWorkAndCommentsAndTakesAComment() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        DetailActivity detail = openWork(home, "1");
        ListView list = (ListView) detail.findViewById(R.id.base_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("画师小萌", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("#原创# 春天的女孩", ((TextView) detail.findViewById(R.id.tv_paint_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_painter_delete).getVisibility());
        assertTrue(comments(detail).contains("好看！"));

        String text = "线条真好 " + System.nanoTime();
        ((EditText) detail.findViewById(R.id.et_commit)).setText(text);
        detail.findViewById(R.id.tv_send).performClick();
        AppHost.idleUntil(() -> "评论成功！！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, comments(detail).get(0));

        detail.finish();
        DetailActivity again = openWork(home, "1");
        assertEquals(text, comments(again).get(0));
    }

    /** The comment bar refuses an empty comment; a picture chosen from the album is posted as an image comment. */
    @Test
    public void emptyCommentIsRefusedAndAPictureIsPosted() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        DetailActivity detail = openWork(home, "2");
        int before = comments(detail).size();
        detail.findViewById(R.id.tv_send).performClick();
        AppHost.idle(500);
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments(detail).size());

        detail.findViewById(R.id.img_comment_picture).performClick();
        AppHost.pickPhotos(detail, "work0");
        AppHost.idleUntil(() -> "评论成功！！".equals(ShadowToast.getTextOfLatestToast()));
        MyCommentFix posted = (MyCommentFix) adapter(detail).getData().get(0);
        assertEquals("[图片]", posted.content);
        assertTrue(posted.image, posted.image.startsWith(AppHost.server().baseUrl()));
    }

    /** Liking on the detail, the likers list, the share panel (the share SDK stand-in shares nothing) and reporting a comment. */
    @Test
    public void likeLikersShareAndReport() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        DetailActivity detail = openWork(home, "1"); // liked by this user in the seed
        TextView count = (TextView) detail.findViewById(R.id.like_btn);
        String liked = count.getText().toString();
        detail.findViewById(R.id.iv_paint_like).performClick();
        assertEquals("取消点赞！", ShadowToast.getTextOfLatestToast());
        assertEquals("+" + (Integer.parseInt(liked.substring(1)) - 1), count.getText().toString());
        AppHost.idle(500); // the unlike reaches the server before the like
        detail.findViewById(R.id.iv_paint_like).performClick();
        assertEquals("已点赞！", ShadowToast.getTextOfLatestToast());
        assertEquals(liked, count.getText().toString());
        AppHost.idle(500);
        detail.finish();
        detail = openWork(home, "1");
        assertEquals(liked, ((TextView) detail.findViewById(R.id.like_btn)).getText().toString());

        detail.findViewById(R.id.like_btn).performClick();
        AppHost.idle(800);
        DialogFragment likers = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("paint_detail_dialog");
        ListView zan = (ListView) likers.getDialog().findViewById(R.id.list);
        assertTrue(AppHost.texts(zan.getChildAt(0)), AppHost.texts(zan.getChildAt(0)).contains("萌友甲"));
        // the phone is turned: the likers dialog comes back with the same work's likers
        detail = AppHost.rotate(detail);
        likers = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("paint_detail_dialog");
        zan = (ListView) likers.getDialog().findViewById(R.id.list);
        assertTrue(AppHost.texts(zan.getChildAt(0)), AppHost.texts(zan.getChildAt(0)).contains("萌友甲"));
        likers.dismiss();

        detail.findViewById(R.id.rl_right).performClick();
        AppHost.idle(500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_share_content).getVisibility());
        detail.findViewById(R.id.share_wx).performClick();
        AppHost.idle(800);
        assertTrue(!"分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_share_content).getVisibility());

        ListView list = (ListView) detail.findViewById(R.id.base_list);
        int row = list.getHeaderViewsCount() + comments(detail).indexOf("好看！");
        list.setSelection(row);
        AppHost.idle(300);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_report).performClick();
        AppHost.idleUntil(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());

        // 50 likers: the dialog reads them in a page of 50 and shows them all; at its end it asks once more, finds none and stops loading
        int all = AppHost.call("painting/originalDetail?id=3", null).getAsJsonObject("data").get("likedNum").getAsInt();
        for (int i = all; i < 50; i++) {
            String ak = AppHost.newAccount()[2];
            assertEquals(1, AppHost.call("like?type=1&id=3&liked=1&ak=" + ak, null).get("code").getAsInt());
        }
        detail.finish();
        detail = openWork(home, "3");
        detail.findViewById(R.id.like_btn).performClick();
        AppHost.idle(800);
        likers = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("paint_detail_dialog");
        ListView fifty = (ListView) likers.getDialog().findViewById(R.id.list);
        assertEquals(50, AppHost.listAdapter(fifty).getDataSize());
        AppHost.scrollToEnd(fifty);
        assertEquals(50, AppHost.listAdapter(fifty).getDataSize());
        assertEquals(BaseListAdapter.STATE_NO_MORE, AppHost.listAdapter(fifty).getState());
        likers.dismiss();

        // the painter's other work, opened through the avatar on work 1, takes its own like: work 1's feed row keeps its count
        detail.finish();
        DetailActivity first = openWork(home, "1");
        int count1 = feedWork(home, "1").likedNum;
        throughPainter(first, "3", "#练习# 速写一张");
        first.findViewById(R.id.iv_paint_like).performClick();
        AppHost.idle(500);
        assertEquals(count1, feedWork(home, "1").likedNum);
        AppHost.idle(500);
        first.findViewById(R.id.iv_paint_like).performClick(); // and back, for the feed's own test
        AppHost.idle(500);

        // from a work nobody likes to one with likers the same way: the likers row shows again
        first.finish();
        DetailActivity second = openWork(home, "2");
        assertEquals(View.GONE, second.findViewById(R.id.ll_content).getVisibility());
        throughPainter(second, "1", "#原创# 春天的女孩");
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_content).getVisibility());
    }

    /** From a work's detail, the painter's avatar, then the painter's work with this id: the same detail switches to it. */
    static void throughPainter(DetailActivity detail, String oid, String title) {
        detail.findViewById(R.id.comic_user_img).performClick();
        UserInfoActivity painter = AppHost.follow(detail, UserInfoActivity.class);
        AppHost.idle(800);
        PainterDetailFragment works = (PainterDetailFragment) painter.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (int i = 0; i < works.getAdapter().getCount(); i++) {
            if (oid.equals(((PainterDetail.PainterInfo) works.getAdapter().getItem(i)).id)) works.getAdapter().getView(i, null, works.getGridView()).performClick();
        }
        AppHost.idleUntil(() -> title.equals(AppHost.text(detail, R.id.tv_paint_title)));
    }

    /** Only the author sees 删除 on a work; deleting it there takes it off the feed once refreshed. */
    @Test
    public void onlyTheAuthorDeletes() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        String text = "#练习# 要删的 " + System.nanoTime();
        PaintScreens.uploadWork(home, text);
        ListView feed = PaintScreens.openFeed(home);
        AppHost.pullToRefresh(feed);
        String oid = ((PaintList) AppHost.listAdapter(feed).getData().get(0)).oid;
        DetailActivity own = openWork(home, oid);
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_painter_delete).getVisibility());
        own.findViewById(R.id.tv_painter_delete).performClick();
        AppHost.tapDialogButton("确定");
        AppHost.idleUntil(own::isFinishing);
        assertEquals("画作删除成功！", ShadowToast.getTextOfLatestToast());
        // until the feed is refreshed its row stays: a like there is refused and changes nothing
        feed.setSelection(0);
        AppHost.idle(300);
        TextView likes = (TextView) feed.getChildAt(1).findViewById(R.id.like_btn);
        String before = likes.getText().toString();
        feed.getChildAt(1).findViewById(R.id.iv_like).performClick();
        AppHost.idle(800);
        assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, likes.getText().toString());
        AppHost.pullToRefresh(feed);
        assertTrue(!text.equals(((PaintList) AppHost.listAdapter(feed).getData().get(0)).content));
    }

    static BaseListAdapter adapter(Activity detail) {
        return AppHost.listAdapter((ListView) detail.findViewById(R.id.base_list));
    }

    static List<String> comments(DetailActivity detail) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter(detail).getData()) out.add(((MyCommentFix) o).content);
        return out;
    }

    /** Where the work with this id stands in the paintings feed's data. */
    static int feedIndex(BaseListAdapter feed, String oid) {
        for (int i = 0; i < feed.getDataSize(); i++) {
            if (oid.equals(((PaintList) feed.getData().get(i)).oid)) return i;
        }
        throw new AssertionError("no work " + oid + " in the feed");
    }

    static PaintList feedWork(HomeActivity home, String oid) {
        BaseListAdapter feed = AppHost.listAdapter(PaintScreens.openFeed(home));
        return (PaintList) feed.getData().get(feedIndex(feed, oid));
    }

    /** Scrolls the paintings feed to the work with this id and taps it. */
    static DetailActivity openWork(HomeActivity home, String oid) {
        ListView list = PaintScreens.openFeed(home);
        BaseListAdapter feed = AppHost.listAdapter(list);
        int pos = feedIndex(feed, oid) + 1; // after the banner row
        list.setSelection(pos);
        AppHost.idle(300);
        list.getChildAt(pos - list.getFirstVisiblePosition()).performClick();
        DetailActivity detail = AppHost.follow(home, DetailActivity.class);
        EmptyLayout loading = (EmptyLayout) detail.findViewById(R.id.error_layout);
        AppHost.idleUntil(() -> loading.getErrorState() == EmptyLayout.HIDE_LAYOUT); // the work and its comments are in
        return detail;
    }
}
