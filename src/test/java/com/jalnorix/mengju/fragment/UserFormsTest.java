/*
 * Covers the password change and feedback forms, both hosted in UserInfoActivity and submitted
 * through tv_commit. Each outcome is read as the next toast. Password changes open from the
 * profile editor on a registered or seeded account. Feedback opens from the settings entry on the
 * user tab without a login. Refusal tests chain two bad submissions: each password call opens a
 * fresh screen, while the feedback test reuses one form.
 */
package com.jalnorix.mengju.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.PersonalEditActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** User tab: change password (EditPwdFragment) and feedback (FeedBackFragment). */
@RunWith(RobolectricTestRunner.class)
public class UserFormsTest {

    @Test
    public void passwordChangeIsCheckedByServerAgainstTheNewOne() {
        HomeActivity home = AppHost.launchToHome();
        // A new account keeps the seeded password 123456 unchanged for the other tests that log in
        // with it.
        AppHost.registerNew(home);
        PersonalEditActivity edit = AppHost.openProfile(home);
        assertEquals("密码修改成功", changePassword(edit, "123456", "654321", "654321"));
        // the server now holds 654321: it is accepted as the old password
        assertEquals("密码修改成功", changePassword(edit, "654321", "abcdef", "abcdef"));
    }

    @Test
    public void passwordScreenRefusesMismatchedRepeatAndShowsServerMsgForWrongOld() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        PersonalEditActivity edit = AppHost.openProfile(home);
        // The repeat differs from the new password only in its last digit.
        assertEquals("两次输入密码不一致", changePassword(edit, "123456", "654321", "654322"));
        // A wrong old password with a matching repeat passes the form checks and is refused with
        // the server's message.
        assertEquals("原密码错误", changePassword(edit, "111111", "654321", "654321"));
    }

    @Test
    public void feedbackFromLoggedOutSettingsIsAccepted() {
        UserInfoActivity form = openFeedback();
        // A well-formed email with content is accepted, and the form finishes after the thank-you
        // toast.
        assertEquals("反馈意见已经提交，感谢您的反馈！", submit(form, "fan@mail.test", "希望多一些壁纸"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackFormRefusesBadEmailAndEmptyContent() {
        UserInfoActivity form = openFeedback();
        // Content is filled in, so only the email without an @ can be at fault.
        assertEquals("请输入正确的email地址", submit(form, "fan-at-example", "内容"));
        // A valid email with empty content isolates the empty-content message; the form stays open
        // after both refusals.
        assertEquals("反馈内容不能为空", submit(form, "fan@mail.test", ""));
        assertFalse(form.isFinishing());
    }

    /** Opens the password screen from the profile screen, fills it in and returns the toast it ends with. */
    private static String changePassword(PersonalEditActivity edit, String old, String pwd, String repeat) {
        // Each call taps the password row again and follows the new screen, so every change is
        // submitted from a fresh form.
        edit.findViewById(R.id.rl_edit_pwd).performClick();
        UserInfoActivity screen = AppHost.follow(edit, UserInfoActivity.class);
        ((EditText) screen.findViewById(R.id.et_orp_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_ren_pwd)).setText(repeat);
        return commit(screen);
    }

    private static UserInfoActivity openFeedback() {
        HomeActivity home = AppHost.launchToHome();
        // The idle lets the user tab show before its feedback entry is tapped.
        home.findViewById(R.id.ll_user).performClick();
        AppHost.idle(300);
        home.findViewById(R.id.setting_suggest).performClick();
        return AppHost.follow(home, UserInfoActivity.class);
    }

    private static String submit(UserInfoActivity form, String email, String content) {
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_content)).setText(content);
        return commit(form);
    }

    private static String commit(UserInfoActivity screen) {
        // The count taken before the click lets the wait end on a new toast even when its text
        // repeats the previous one.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.tv_commit).performClick();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }
}
