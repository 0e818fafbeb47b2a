/*
 * Logs in and opens theme 本, the third theme cell, from the pictures tab. It checks the book list,
 * then the download-code dialog. Tapping 复制并打开 puts the code on the clipboard and starts a VIEW
 * intent for the pan link. Opening a book's big picture and tapping its download button shows the
 * same dialog. The @After method logs out so no login state is left behind.
 */
package com.jalnorix.mengju.fragment.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.photoview.ImagePagerActivity;

@RunWith(RobolectricTestRunner.class)
public class PicturesBenTest {

    /**
     * Runs after each test and ends the login the test made.
     */
    @After
    public void logout() {
        MyApplication.getInstance().Logout();
    }

    /** Theme 本 (logged in): its books, the download-code dialog copies the code and opens the pan link; the big picture offers the same code. */
    @Test
    public void benThemeShowsBooksAndDownloadCode() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        AppHost.tab(home, R.id.ll_picture).performClick();
        Pictures.clickTheme(Pictures.openThemes(home), 2);
        UserInfoActivity ben = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        ListView list = (ListView) ben.findViewById(R.id.list);
        assertEquals(1 + 2, list.getCount()); // search header + the two books on the server
        // Selecting position 2 brings the second book into view. Its row view is the adapter
        // position minus the first visible position.
        list.setSelection(2);
        AppHost.idle(300);
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals("同人本 第一册", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.tv_down).performClick();
        // The dialog shows the code and a second line, joined by a newline.
        assertEquals("ab12\nCP-A", ((TextView) AppHost.withText(AppHost.dialogView(), "ab12\nCP-A")).getText().toString());
        AppHost.tapDialogButton("复制并打开");
        ClipboardManager clip = (ClipboardManager) ben.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first line, the code itself, is copied.
        assertEquals("ab12", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Intent pan = shadowOf(ben).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pan.getAction());
        // The link opens through ACTION_VIEW, not an in-app screen; its address ends with the pan
        // path for id 5.
        assertTrue(pan.getDataString().endsWith("/h5/pan/5"));

        row.performClick();
        ImagePagerActivity big = AppHost.follow(ben, ImagePagerActivity.class);
        big.findViewById(R.id.iv_down_load).performClick();
        // A non-null match means the big-picture screen shows the same code dialog.
        assertTrue(AppHost.withText(AppHost.dialogView(), "ab12\nCP-A") != null);
    }
}
