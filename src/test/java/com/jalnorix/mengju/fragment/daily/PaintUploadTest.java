/*
 * Covers a painter's upload from the user tab. The seeded painter account sees the upload entry,
 * uploads a described photo through PaintScreens.uploadWork and, after a refresh, finds the work
 * heading the feed. The second test checks the order of the commit checks: an empty description is
 * refused first, then a missing picture, and the screen never closes.
 */
package com.jalnorix.mengju.fragment.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.fragment.paint.PaintScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintUploadTest {

    /** A painter's 上传画作 on the user tab: a photo from the album and a text; the new work heads the feed. */
    @Test
    public void painterUploadsAWork() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        // The upload entry must be visible for this logged-in account before any upload is tried.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_upload_comic).getVisibility());
        String text = "#练习# 新作 " + System.nanoTime();
        // uploadWork returns the upload screen after submitting. The title and the latest toast
        // are read from it afterwards.
        UserInfoActivity upload = PaintScreens.uploadWork(home, text);
        View page = upload.findViewById(R.id.fragment_container);
        assertEquals("上传画作", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("上传画作成功！", ShadowToast.getTextOfLatestToast());

        ListView feed = PaintScreens.openFeed(home);
        AppHost.pullToRefresh(feed);
        // The pull-to-refresh reloads the feed from the server. The new work is then read from
        // child 1 of the feed, not child 0.
        assertEquals(text, ((TextView) feed.getChildAt(1).findViewById(R.id.comic_title)).getText().toString());
    }

    /** The painting upload screen wants a description first, then a picture; nothing is sent without both. */
    @Test
    public void uploadNeedsTextThenPicture() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        home.findViewById(R.id.ll_upload_comic).performClick();
        UserInfoActivity upload = AppHost.follow(home, UserInfoActivity.class);
        View page = upload.findViewById(R.id.fragment_container);
        // Cancelling the chooser that opens with the screen leaves no picture chosen.
        ShadowDialog.getLatestDialog().cancel(); // no picture chosen
        page.findViewById(R.id.tv_commit).performClick();
        // With both fields empty the description is the one reported, so it is checked before the
        // picture.
        assertEquals("画作描述不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_content)).setText("#练习# 没有图");
        page.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
        // The wait lets any queued work run. The screen still open shows that nothing was sent.
        AppHost.idle(500);
        assertFalse(upload.isFinishing());
    }
}
