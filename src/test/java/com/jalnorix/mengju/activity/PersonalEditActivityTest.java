/*
 * Drives the profile editor end to end on a freshly registered account. It picks an album image,
 * hands a crop result back and waits for the upload toast. It then edits nickname, signature and
 * gender and saves. The avatar URL stored on the logged-in user must point at the test server and
 * serve at least one byte. After returning home, the user tab and the stored UserInfo must show
 * all four new values.
 */
package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PersonalEditActivityTest {

    @Test
    public void newAvatarNicknameSignatureAndGenderShowOnUserTab() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home); // an account of its own: the seed users stay as they are
        PersonalEditActivity edit = AppHost.openProfile(home);

        // avatar: album, then the crop screen hands back the 250x250 bitmap
        edit.findViewById(R.id.rl_edit_avatar).performClick();
        // Index 0 of the avatar source dialog is the album, as the ACTION_PICK check on the next
        // started activity confirms.
        AppHost.chooseInDialog(0);
        ShadowActivity shadow = shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked content URI as RESULT_OK is what makes the screen start the crop
        // activity that is read next; without it no crop intent would be queued.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        // The cropped bitmap goes back in the "data" extra, and the upload toast awaited next
        // shows the screen took it.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        AppHost.idleUntil(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = MyApplication.getInstance().getLoginUser().avatar;
        // The avatar string is the assertion message, so a failure prints the actual URL.
        assertTrue(avatar, avatar.startsWith(AppHost.server().baseUrl()));
        // Reading a byte proves the URL is really served, not just well formed; read returns -1 on
        // an empty stream, which fails the check.
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(in.read() >= 0);
        }

        ((EditText) edit.findViewById(R.id.et_edit_username)).setText("小画迷");
        ((EditText) edit.findViewById(R.id.et_edit_sign)).setText("每天一张图");
        edit.findViewById(R.id.rl_edit_gender).performClick();
        // Index 1 of the gender dialog shows as 女 on screen and is saved as "2", checked after the
        // save.
        AppHost.chooseInDialog(1);
        assertEquals("女", ((TextView) edit.findViewById(R.id.tv_gender)).getText().toString());
        edit.findViewById(R.id.tv_update).performClick();
        // Saving runs asynchronously; the screen finishing is the sign that the update reply was
        // handled.
        AppHost.idleUntil(edit::isFinishing);
        assertTrue(edit.isFinishing());

        // Back on home the user tab is re-read; the last check shows that saving the text fields
        // kept the uploaded avatar.
        AppHost.back(home);
        assertEquals("小画迷", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        UserInfo user = MyApplication.getInstance().getLoginUser();
        assertEquals("每天一张图", user.signature);
        assertEquals("2", user.gender);
        assertEquals(avatar, user.avatar);
    }
}
