/*
 * Drives the daily tab's publish flow under Robolectric. A newly registered user opens the post
 * screen from the tab's button, picks a gallery photo through the chooser dialog, types a unique
 * text, picks a kind by its button label and commits. The test waits for the screen to close and
 * checks the success toast. It then reads the 吐槽 kind list and expects the new post at its head,
 * with an image URL that starts with the test server's base URL.
 */
package com.jalnorix.mengju.fragment.daily;

import static com.jalnorix.mengju.fragment.daily.DailyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: publishing a daily post from the tab's button, with a photo from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class DailyPostTest {

    @Test
    public void postWithGalleryPhotoShowsInItsKind() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        Fragment daily = openDaily(home);
        UserInfoActivity upload = openPostScreen(home, daily);
        View page = upload.findViewById(R.id.fragment_container);
        assertEquals("发日常", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // The chooser dialog is answered first so that pickPhotos can supply the gallery image.
        // The upload preview turning visible is how the test sees that the photo was taken in.
        AppHost.chooseInDialog("从相册选择");
        AppHost.pickPhotos(upload, "gallery");
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_upload).getVisibility());
        // nanoTime makes the text unique, so the later contains check cannot match an older post
        // left on the shared server.
        String text = "今天的吐槽 " + System.nanoTime();
        ((EditText) page.findViewById(R.id.et_content)).setText(text);
        AppHost.click(page, "吐槽"); // the kind as its button reads
        page.findViewById(R.id.tv_commit).performClick();
        // The commit is asynchronous. Waiting on isFinishing, not a fixed delay, ties the toast
        // check to the screen closing once the upload has answered.
        AppHost.idleUntil(upload::isFinishing);
        assertEquals("日常发布成功！", ShadowToast.getTextOfLatestToast());

        // the new post heads its kind's list, with the photo now served by the server
        ListView rants = list(tab(tab(daily, "全部"), "吐槽"));
        // getView(0, null, ...) builds row 0 straight from the adapter, so the check does not
        // depend on which rows the ListView has laid out.
        View row = rants.getAdapter().getView(0, null, rants);
        assertTrue(AppHost.texts(row), AppHost.texts(row).contains(text));
        String photo = AppHost.imageUri((SimpleDraweeView) row.findViewById(R.id.comic_img));
        assertTrue(photo, photo.startsWith(AppHost.server().baseUrl()));
    }
}
