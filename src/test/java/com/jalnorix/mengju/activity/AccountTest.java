/*
 * Drives the account screens through AppHost. Each test launches to HomeActivity, types and clicks
 * on real views, then idles the looper until a toast, a finish or a started activity shows the
 * server's answer. Assertions check both visible text and the app's global state: the
 * MyApplication login user, AppConstants.AccessKey and shared preferences. Because that state
 * lives on the application, a test learns what would survive a restart as well as what the screen
 * shows. submitRegister counts toasts before each click so a wait ends on the new toast, not an
 * earlier one.
 */
package com.jalnorix.mengju.activity;

import static com.jalnorix.mengju.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: splash restore, register, log in (password and social), log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void splashRestoresLoggedInUser() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        // newAccount's first element is the login name; every account it makes uses the password
        // "123456", as the other tests assume.
        AppHost.login(home, AppHost.newAccount()[0], "123456");
        // The key is captured here so it can be compared after the simulated restart has to
        // rebuild it from saved data.
        String ak = AppConstants.AccessKey;
        // another device renames the account on the server
        String atk = AppHost.call("user/atk", null).get("atk").getAsString();
        // The rename goes straight to the server with a token from user/atk, bypassing the app, so
        // the nickname can only reach the app through a fresh fetch at splash; code 1 is the
        // server's success answer.
        assertEquals(1, AppHost.call("api/updateUserInfo", "t=" + atk + "&nickname=Mika&signature=&gender=2&ak=" + ak).get("code").getAsInt());

        // a new process: statics are gone, the saved ak and user stay
        AppConstants.AccessKey = "";
        // Blanking the static key and rerunning onCreate imitates a new process while keeping
        // preferences, so only what was saved can restore the login.
        MyApplication.getInstance().onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The title is read before any idling, so it can only come from open-screen info cached by
        // the earlier launch.
        assertEquals("春日少女", text(splash, R.id.tv_title)); // cached open-screen info
        // Idling lets the splash finish its timed wait and start HomeActivity, which follow then
        // picks up.
        AppHost.idle(3500);
        home = AppHost.follow(splash, HomeActivity.class);

        assertEquals(ak, AppConstants.AccessKey);
        assertTrue(SharedPreferencesUtils.getBoolean(splash, "is_post_token", false));
        // The expected name is the one set behind the app's back, proving the splash re-fetched
        // the user rather than reusing the stored one.
        assertEquals("Mika", MyApplication.getInstance().getLoginUser().nickname);
        home.findViewById(R.id.ll_user).performClick();
        AppHost.idle(300);
        assertEquals("Mika", text(home, R.id.tv_user_name));
    }

    @Test
    public void registerCreatesAndLogsIn() {
        HomeActivity home = AppHost.launchToHome();
        RegisterActivity reg = AppHost.openRegister(home);
        // The modulo keeps the suffix under 90000000 and the offset lifts it to eight digits, e.g.
        // a nanoTime ending in 12345678 gives 13922345678, so each run normally registers an
        // unused number.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000);
        submitRegister(reg, phone, "abc123");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());
        // Going back to Home lets its user tab refresh with the new login.
        AppHost.back(home);
        assertTrue(MyApplication.getInstance().isLogin());
        assertTrue(text(home, R.id.tv_user_name).startsWith("萌友"));
    }

    @Test
    public void registerRefusesEmptyFieldAndTakenName() {
        RegisterActivity reg = AppHost.openRegister(AppHost.launchToHome());
        // The three cases fail at growing depth: an empty name and a five-character password are
        // rejected locally, while 13800000001 is refused by the server as already taken.
        submitRegister(reg, "", "abc123");
        assertEquals("手机号/邮箱不能为空", ShadowToast.getTextOfLatestToast());
        submitRegister(reg, "13900000000", "abc12");
        assertEquals("密码长度为6-18位字符", ShadowToast.getTextOfLatestToast());
        submitRegister(reg, "13800000001", "abc123");
        assertEquals("该账号已注册", ShadowToast.getTextOfLatestToast());
        // After all three refusals the screen stays open and nobody is logged in.
        assertFalse(reg.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin());
    }

    @Test
    public void loginShowsNicknameOnUserTab() throws Exception {
        String[] account = AppHost.newAccount();
        HomeActivity home = AppHost.launchToHome();
        LoginActivity login = AppHost.login(home, account[0], "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(account[1], text(home, R.id.tv_user_name));
        // When logged in the login prompt view is hidden; the logout test checks that it returns.
        assertEquals(View.GONE, home.findViewById(R.id.tv_game_time).getVisibility());
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() throws Exception {
        // With an empty password the app refuses before sending anything, so no wait is needed
        // here.
        LoginActivity login = AppHost.login(AppHost.launchToHome(), AppHost.newAccount()[0], "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText("654321");
        login.findViewById(R.id.login).performClick();
        // A wrong password needs a server round trip, hence waiting for the toast instead of a
        // fixed idle.
        AppHost.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin());
    }

    @Test
    public void socialLoginFailsAndScreenStaysUsable() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        LoginActivity login = AppHost.openLogin(home);
        for (int id : new int[]{R.id.weixin_login, R.id.sina_login}) {
            login.findViewById(id).performClick();
            AppHost.idle(300);
            assertEquals("授权失败：没有可用的社交平台", ShadowToast.getTextOfLatestToast());
            // After each failed authorization the progress dialog must be dismissed, leaving the
            // form usable.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        }
        ((EditText) login.findViewById(R.id.et_user_name)).setText(AppHost.newAccount()[0]);
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Password login still succeeds after both social failures, the point of the test's name.
        AppHost.idleUntil(login::isFinishing);
        assertTrue(MyApplication.getInstance().isLogin());
    }

    @Test
    public void logoutClearsUserAndShowsLoggedOutTab() throws Exception {
        String[] account = AppHost.newAccount();
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, account[0], "123456");
        home.findViewById(R.id.ll_setting).performClick();
        // The settings entry opens UserInfoActivity, which shows the logged-in nickname beside the
        // logout button.
        UserInfoActivity settings = AppHost.follow(home, UserInfoActivity.class);
        assertEquals(account[1], text(settings, R.id.tv_logoutname));
        settings.findViewById(R.id.setting_logout).performClick();
        // Logout asks for confirmation; only the OK button proceeds.
        AppHost.tapDialogButton(settings.getString(R.string.ok));
        AppHost.idleUntil(settings::isFinishing);

        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.getInstance().isLogin());
        // Logout has to clear both the saved user info and the nickname property, not just the
        // login flag.
        assertEquals("", UiUtils.getUserInfo(settings));
        assertNull(MyApplication.getInstance().getProperty("user.nickname"));
        AppHost.back(home);
        assertEquals(View.GONE, home.findViewById(R.id.tv_user_name).getVisibility());
        // Logged out, the tab hides the nickname and turns the same view into a login prompt that
        // opens LoginActivity.
        assertEquals("点击登录", text(home, R.id.tv_game_time));
        home.findViewById(R.id.tv_game_time).performClick();
        AppHost.follow(home, LoginActivity.class);
    }

    private static void submitRegister(RegisterActivity reg, String name, String pwd) {
        ((EditText) reg.findViewById(R.id.register_et_name)).setText(name);
        ((EditText) reg.findViewById(R.id.register_et_pwd)).setText(pwd);
        // The count is taken before the click because the latest toast may already match the
        // expected text from an earlier submit.
        int toasts = ShadowToast.shownToastCount();
        reg.findViewById(R.id.register_btn).performClick();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }
}
