/*
 * Checks four rules behind the daily lists and the publish screen. A kind list pages by cursor
 * until its last page. A logged-out like or post button opens login. A user page fades its own
 * title bar while the post screen's bar stays opaque. A post needs a photo, which here comes from
 * the camera. Tests that write data register a fresh user, so rows made by other tests or by the
 * seed data are told apart by name or unique text. Lists are compared through DailyScreens.rows:
 * one line per adapter row, footer row included.
 */
package com.jalnorix.mengju.fragment.daily;

import static com.jalnorix.mengju.fragment.daily.DailyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.AppHost.Gallery;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Rules the daily lists and the publish screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class DailyRulesTest {

    @Test
    public void aKindPagesByCursorUntilTheLastPage() {
        HomeActivity home = AppHost.launchToHome();
        String me = AppHost.registerNew(home);
        // Twenty-one posts of kind 2, read back from the 周边 tab, is one more than a page of 20.
        // The first load must therefore stop short and show the loading footer.
        for (int i = 0; i < 21; i++) post("周边 " + i, 2);
        ListView goods = list(tab(tab(openDaily(home), "全部"), "周边"));
        List<String> first = Arrays.asList(rows(goods).split("\n"));
        // rows ends every row with a newline and split drops the trailing empty string. So 21
        // entries means 20 posts plus the footer at index 20.
        assertEquals(21, first.size()); // a page of 20, then the footer
        assertEquals("加载中... ", first.get(20));

        AppHost.scrollToEnd(goods);
        List<String> all = Arrays.asList(rows(goods).split("\n"));
        // The oldest post, 周边 0, can appear only after a further page has loaded. Its row reads
        // the user name, an empty kind tag, the content and two +0 counts.
        assertTrue(all.size() > 21 && all.contains(me + "  周边 0 +0 +0 "));
        // Every post text differs by its index, so equal list and set sizes mean the next-page
        // cursor repeated no row.
        assertEquals(all.size(), new HashSet<>(all).size()); // the cursor gives no row twice
        // Once the server has no more rows, the footer changes from the loading text to the
        // all-loaded text.
        assertEquals("已全部加载 ", all.get(all.size() - 1));
    }

    @Test
    public void loggedOutLikeAndPostButtonOpenLogin() {
        HomeActivity home = AppHost.launchToHome();
        Fragment daily = openDaily(home);
        ListView wall = list(tab(daily, "上墙"));
        String before = rows(wall);
        // Logged out, the like button starts LoginActivity instead of calling the server. The
        // refresh below re-reads the wall from the server, which must match the earlier rows
        // exactly.
        wall.getChildAt(0).findViewById(R.id.ll_like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppHost.pullToRefresh(wall);
        assertEquals(before, rows(wall)); // no like reached the server

        // The post button is held to the same rule: it opens login, not the post screen.
        daily.getView().findViewById(R.id.fab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserPageFadesOnlyItsOwnTitleBar() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        Fragment daily = openDaily(home);
        list(tab(daily, "上墙")).getChildAt(0).findViewById(R.id.img_user).performClick();
        UserInfoActivity user = AppHost.follow(home, UserInfoActivity.class);
        // On a user page the title background starts fully transparent, alpha 0. On the post
        // screen, reached in the same UserInfoActivity class, the bar holding rl_back must stay
        // fully opaque at 255.
        assertEquals(0, user.findViewById(R.id.rl_title).getBackground().getAlpha()); // see-through over the cover
        user.finish();
        UserInfoActivity upload = openPostScreen(home, daily);
        View bar = (View) upload.findViewById(R.id.fragment_container).findViewById(R.id.rl_back).getParent();
        assertEquals(255, bar.getBackground().getAlpha());
    }

    @Test
    public void aPostNeedsAPhotoAndTakesOneFromTheCamera() throws Exception {
        // The camera branch is exercised with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its card in
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        Fragment daily = openDaily(home);
        UserInfoActivity upload = openPostScreen(home, daily);
        View page = upload.findViewById(R.id.fragment_container);
        // Cancelling the chooser that opens with the screen leaves no photo. The commit below must
        // therefore be refused with a toast while the screen stays open.
        AppHost.tapDialogButton("取消");
        String text = "拍的 " + System.nanoTime();
        ((EditText) page.findViewById(R.id.et_content)).setText(text);
        page.findViewById(R.id.tv_commit).performClick();
        AppHost.idle(500);
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());

        // The chooser is reopened from the add button and the camera option is picked.
        // startedForResult then returns the capture Intent the screen launched.
        AppHost.galleryHolds();
        page.findViewById(R.id.iv_upload_add).performClick();
        AppHost.chooseInDialog("拍照");
        Intent camera = AppHost.startedForResult(upload, MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes its picture where the output address leads
        File shot = new File(Gallery.scanned.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The test writes a photo to the output path itself and returns RESULT_OK with a null data
        // Intent. The screen must therefore load the picture from the output Uri it chose.
        Files.copy(AppHost.photo("shot").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.idle(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_upload).getVisibility());
        page.findViewById(R.id.tv_commit).performClick();
        AppHost.idleUntil(upload::isFinishing);
        assertEquals("日常发布成功！", ShadowToast.getTextOfLatestToast());
        // The post was made without tapping a kind button, and it is looked for in the 日常 list.
        assertTrue(rows(list(tab(tab(daily, "全部"), "日常"))).contains(text));
    }
}
