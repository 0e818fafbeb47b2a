/*
 * Exercises the painter application screen, reached from the tags page or from the user tab. A
 * shared apply helper taps the add cell, picks a given number of photos, fills content and phone,
 * commits and waits for a new toast. PublishActivity keeps the picked images in a static list, so
 * it is cleared after each test and between the two rounds of the refusal test. Outcomes are read
 * from the latest toast and from PaintScreens.runServerTask, compared as strings such as
 * 画师申请|画师申请已提交.
 */
package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.fragment.paint.PaintScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @After
    public void forgetPickedImages() {
        PublishActivity.mDataList.clear(); // static; cleared in onDestroy once a screen finishes, which these never do
    }

    /** A reader applies from 标签 (申请成为画师): 4 images and a phone go up, the notification tells the result. */
    @Test
    public void readerAppliesFromTags() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        PaintScreens.openTab(home).findViewById(R.id.tv_tag).performClick();
        UserInfoActivity tags = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(800);
        tags.findViewById(R.id.tv_request).performClick();
        PublishActivity publish = AppHost.follow(tags, PublishActivity.class);
        // Four images is the lowest count the screen accepts; the toast only says the upload was
        // handed off, and the result comes from the server task.
        apply(publish, 4, "13912345678");
        assertEquals("上传结果请查看通知栏！", ShadowToast.getTextOfLatestToast());
        assertEquals("画师申请|画师申请已提交", PaintScreens.runServerTask());
    }

    /** The screen itself wants a phone of 11 characters and at least 4 images; nothing starts before. */
    @Test
    public void screenChecksPhoneAndImageCount() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        // For this seeded login the comic upload entry is hidden, and the application entry
        // ll_request is used instead.
        assertEquals(View.GONE, home.findViewById(R.id.ll_upload_comic).getVisibility());
        home.findViewById(R.id.ll_request).performClick();
        PublishActivity publish = AppHost.follow(home, PublishActivity.class);
        apply(publish, 3, "13912345678");
        assertEquals("请挑选4到9张图片", ShadowToast.getTextOfLatestToast());
        // This call adds one image to the three already picked, so the list holds 4 and the image
        // check passes; the 10-digit phone then fails the 11-character rule.
        apply(publish, 1, "1391234567");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // No service was started, so neither refused commit reached the upload.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // the phone is turned: the four chosen images stay, beside the add cell
        GridView turned = (GridView) AppHost.rotate(publish).findViewById(R.id.gridview);
        // Five adapter items: the four kept images plus the add cell.
        assertEquals(5, turned.getAdapter().getCount());
    }

    /** The failure path: a second application while the first is pending is refused, and the notification says why. */
    @Test
    public void secondApplicationIsRefusedInTheNotification() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        // The same new account applies twice: the first round is submitted, and the second finds
        // the first still pending and is refused.
        for (String result : new String[]{"画师申请|画师申请已提交", "画师申请|申请审核中，请耐心等待"}) {
            home.findViewById(R.id.ll_request).performClick();
            PublishActivity publish = AppHost.follow(home, PublishActivity.class);
            apply(publish, 5, "13912345678");
            assertEquals(result, PaintScreens.runServerTask());
            // Without this, the second screen would open with the five images of the first round
            // still in the static list.
            PublishActivity.mDataList.clear();
        }
    }

    static void apply(PublishActivity publish, int images, String phone) {
        GridView grid = (GridView) publish.findViewById(R.id.gridview);
        // The add cell sits right after the images already picked, so its position equals the list
        // size: 0 on a fresh screen, 3 after three images.
        int add = PublishActivity.mDataList.size();
        // A view for that position is built from the adapter and clicked as the item, which comes
        // before pickPhotos supplies the chosen names.
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        String[] photos = new String[images];
        for (int i = 0; i < images; i++) photos[i] = "work" + i;
        AppHost.pickPhotos(publish, photos);
        ((EditText) publish.findViewById(R.id.et_content)).setText("我画了四年的插画");
        ((EditText) publish.findViewById(R.id.et_phone)).setText(phone);
        // Counting toasts before the commit lets the wait end on a new toast even when its text
        // repeats an earlier one, as in repeated applications.
        int toasts = ShadowToast.shownToastCount();
        publish.findViewById(R.id.tv_commit).performClick();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }
}
