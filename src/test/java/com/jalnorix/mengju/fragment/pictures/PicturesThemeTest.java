/*
 * Covers the theme grid on page 主题. The first test taps a login-only theme while logged out and
 * expects a toast and the login screen. It then opens the free theme's set list and searches
 * inside it. The second test logs in and taps the paid theme: the list stays empty and a buy
 * dialog appears. 确认 closes the list and opens the store, display type 9. The @After method logs
 * out after each test.
 */
package com.jalnorix.mengju.fragment.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.PhotosDataInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicturesThemeTest {

    /**
     * Ends any login so the next test starts logged out.
     */
    @After
    public void logout() {
        MyApplication.getInstance().Logout();
    }

    /** Tab 0, page 主题: a free theme lists its sets, a keyword search inside it narrows them; a login theme asks for login. */
    @Test
    public void themeListsSetsSearchesAndAsksLogin() {
        HomeActivity home = AppHost.launchToHome();
        GridView grid = Pictures.openThemes(home);

        // While logged out, this tap only toasts and starts LoginActivity; no theme list opens.
        Pictures.clickTheme(grid, 1); // 古风 needs login
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Index 0 is the free theme; its list's title is the theme name in # marks.
        Pictures.clickTheme(grid, 0);
        UserInfoActivity list = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        assertEquals("#萌妹#", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        BaseListAdapter sets = AppHost.listAdapter((ListView) list.findViewById(R.id.base_list));
        assertEquals(16, sets.getDataSize()); // every set of theme 1 on the server
        assertEquals("少年与猫", ((PhotosDataInfo) sets.getData().get(0)).getTitle());

        // The search starts another UserInfoActivity from the list screen, holding only the sets
        // whose title matches. Here that is one set.
        AppHost.typeAndPressEnter((EditText) list.findViewById(R.id.search_edittext), "猫");
        UserInfoActivity found = AppHost.follow(list, UserInfoActivity.class);
        AppHost.idle(1000);
        BaseListAdapter hits = AppHost.listAdapter((ListView) found.findViewById(R.id.base_list));
        assertEquals(1, hits.getDataSize());
        assertEquals("少年与猫", ((PhotosDataInfo) hits.getData().get(0)).getTitle());
    }

    /** A paid theme not bought: the server answers 2003, the buy dialog shows, and 确认 leads to the store (type 9). */
    @Test
    public void unboughtThemeAnswers2003AndLeadsToStore() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        // After the login, tapping the tab brings the pictures tab back before the theme grid is
        // used.
        AppHost.tab(home, R.id.ll_picture).performClick();
        GridView grid = Pictures.openThemes(home);
        Pictures.clickTheme(grid, 3); // 限定
        UserInfoActivity list = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        // The server refuses the unbought theme, so no sets are listed and the buy dialog shows
        // instead.
        assertEquals(0, AppHost.listAdapter((ListView) list.findViewById(R.id.base_list)).getDataSize());
        assertTrue(AppHost.withText(AppHost.dialogView(), "该主题需要购买后才能查看，是否前往购买？") != null);
        AppHost.tapDialogButton("确认");
        // Confirming closes the list screen; the store is started after it, so the test idles
        // before following it.
        assertTrue(list.isFinishing());
        AppHost.idle(800);
        UserInfoActivity store = AppHost.follow(home, UserInfoActivity.class);
        // The store is a UserInfoActivity chosen by display type 9.
        assertEquals(9, store.getIntent().getIntExtra("USER_INFO_DISPLAY_TYPE", 0));
        assertEquals("商店", ((TextView) store.findViewById(R.id.tv_title)).getText().toString());
    }
}
