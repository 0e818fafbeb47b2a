/*
 * Opens a user's daily page from a post's avatar and checks its name, post count and post list. On
 * one's own page it then changes the cover and confirms that the server keeps the change after the
 * page is reopened. A second test opens the page of a uid not yet registered and sees the error
 * layout. It then registers that very uid and retries from the layout, which loads the header.
 * openAuthor finds rows by text through the adapter, clicks the matching avatar and follows the
 * started UserInfoActivity.
 */
package com.jalnorix.mengju.fragment.daily;

import static com.jalnorix.mengju.fragment.daily.DailyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a user's daily page from a post's avatar; on one's own page, a new cover. */
@RunWith(RobolectricTestRunner.class)
public class DailyUserTest {

    /**
     * Rows come fresh from the adapter, so off-screen rows are searched too. Every row showing
     * POST gets its avatar clicked.
     */
    static UserInfoActivity openAuthor(HomeActivity home, ListView list, String post) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(post)) row.findViewById(R.id.img_user).performClick();
        }
        return AppHost.follow(home, UserInfoActivity.class);
    }

    @Test
    public void ownPageListsPostsAndTakesANewCover() {
        HomeActivity home = AppHost.launchToHome();
        String me = AppHost.registerNew(home);
        String mine = "我的COS " + System.nanoTime();
        // Kind 3 is read back below from the COS tab.
        post(mine, 3);
        ListView cos = list(tab(tab(openDaily(home), "全部"), "COS"));
        UserInfoActivity user = openAuthor(home, cos, mine);
        View page = user.findViewById(R.id.fragment_container);
        assertEquals(me, ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        // The user was just registered and has posted once, so the page counts 1.
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_daily_num)).getText().toString());
        String posts = rows((ListView) page.findViewById(R.id.base_list));
        // Each row starts with its kind name, hence "COS " before the text. 第一次出角色 is a wall post
        // by another account and must not appear on this page.
        assertTrue(posts, posts.contains("COS " + mine) && !posts.contains("第一次出角色"));

        // The cover change goes through a confirm dialog and then the photo picker. The success
        // toast follows the upload.
        page.findViewById(R.id.ll_bg).performClick();
        AppHost.tapDialogButton("确定");
        AppHost.pickPhotos(user, "cover");
        assertEquals("更改成功！", ShadowToast.getTextOfLatestToast());
        String cover = AppHost.imageUri((SimpleDraweeView) page.findViewById(R.id.adv_daily_user_bg));
        assertTrue(cover, cover.startsWith(AppHost.server().baseUrl()));

        // the server keeps it: the page opened again shows the new cover
        user.findViewById(R.id.rl_back).performClick();
        UserInfoActivity again = openAuthor(home, cos, mine);
        String shown = AppHost.imageUri((SimpleDraweeView) again.findViewById(R.id.adv_daily_user_bg));
        // The reopened page shows the same cover path with a query string after "?", which proves
        // the server stored the new cover.
        assertTrue(shown, shown.startsWith(cover + "?"));
    }

    /** A page whose first load found no such user: 点击重新加载 loads the header, then the posts. */
    @Test
    public void retryAfterAFailedLoadBringsTheHeader() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.registerNew(home);
        // The next registration is expected to take the current uid plus one, as the check after
        // re-registering asserts. Opening that uid now finds no user.
        String next = "" + (Integer.parseInt(MyApplication.getInstance().getLoginUser().uid) + 1); // not registered yet
        UiUtils.showDailyUser(home, UserInfoActivity.USER_DAILY, next);
        UserInfoActivity user = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        EmptyLayout empty = (EmptyLayout) user.findViewById(R.id.error_layout);
        // A failed first load leaves the error layout in NETWORK_ERROR state.
        assertEquals(EmptyLayout.NETWORK_ERROR, empty.getErrorState());

        // Logging out and registering again creates the user behind that uid. Clicking the same
        // error layout then reloads the still-open page, whose header now shows the new name.
        MyApplication.getInstance().Logout();
        String name = AppHost.registerNew(AppHost.launchToHome()); // the user now exists
        assertEquals(next, MyApplication.getInstance().getLoginUser().uid);
        empty.performClick();
        AppHost.idle(1000);
        assertEquals(name, AppHost.text(user, R.id.tv_name));
    }
}
