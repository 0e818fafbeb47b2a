/*
 * Opens picture sets from the home feed and from a theme search, checking what ImageListActivity
 * shows and how it answers likes, shares and an unbought theme. open scrolls the feed so the
 * wanted row is the first child, clicks it and waits for the set screen. Login state lives on the
 * shared application, so logout runs after every test. dp turns density-independent sizes into
 * pixels so cell heights can be compared on any screen density.
 */
package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.fragment.pictures.AllFragment;
import com.jalnorix.mengju.fragment.pictures.Pictures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {

    @After
    public void logout() {
        // Without this, a login from the like test would carry into whichever test runs next.
        MyApplication.getInstance().Logout();
    }

    /** A set from the feed: cover and thumbnails; a like (logged in) the server keeps; share reports no success. */
    @Test
    public void setShowsPicturesLikesAndShares() {
        HomeActivity home = AppHost.launchToHome();
        ListView feed = (ListView) Pictures.page(home, AllFragment.class).getView().findViewById(R.id.base_list);
        // Feed position 3 is the seeded set whose title is asserted on the next line.
        ImageListActivity set = open(home, feed, 3); // 同人本 第二册
        assertEquals("同人本 第二册", ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(AppHost.imageUri((SimpleDraweeView) set.findViewById(R.id.iv_cover)).contains("/img/p5_s340.jpg"));
        GridView grid = (GridView) set.findViewById(R.id.gv_photos);
        // The grid's first row is a header filling numColumns cells, so subtracting them leaves
        // only picture cells, here 2.
        assertEquals(2, grid.getAdapter().getCount() - grid.getNumColumns()); // a header row, then the 2 pictures
        // The child at index numColumns is the first picture cell after the header row; its image
        // must be 120 dp tall.
        assertEquals(dp(set, 120), grid.getChildAt(grid.getNumColumns()).findViewById(R.id.iv_img).getHeight());
        set.findViewById(R.id.iv_praise).performClick(); // logged out: login first
        // Liking while logged out does not reach the server; it starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        AppHost.login(home, "13800000002", "123456");
        // Returning to the pictures tab puts the feed back on screen so the set can be reopened,
        // now logged in.
        AppHost.tab(home, R.id.ll_picture).performClick();
        set = open(home, feed, 3);
        set.findViewById(R.id.iv_praise).performClick();
        AppHost.idle(800);
        assertEquals("已点赞！", ShadowToast.getTextOfLatestToast());
        feed.setSelection(3);
        AppHost.idle(300);
        // After the like, the feed row's like count reads 3; setSelection makes that row child 0
        // so its counter can be read.
        assertEquals("3", ((TextView) feed.getChildAt(0).findViewById(R.id.home_great_number)).getText().toString());
        ImageListActivity again = open(home, feed, 3); // the server now says liked
        // The reopened set draws the red liked icon because its state comes from the server, not
        // from the previous screen.
        assertEquals(R.drawable.liked_red2x, shadowOf(((ImageView) again.findViewById(R.id.iv_praise)).getDrawable()).getCreatedFromResId());

        again.findViewById(R.id.rl_share).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_share_content).getVisibility());
        again.findViewById(R.id.share_wx).performClick();
        AppHost.idle(500);
        // The share panel opens, but the share attempt must not report success.
        assertNotEquals("分享成功", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.iv_praise).performClick(); // and takes the like back
        AppHost.idle(800);
        // A second tap on the like icon withdraws the like.
        assertEquals("取消点赞！", ShadowToast.getTextOfLatestToast());
    }

    /** A set of a theme not bought (found by a search over all themes): 2003, the buy dialog, then the store (type 9). */
    @Test
    public void unboughtSetAnswers2003AndLeadsToStore() {
        HomeActivity home = AppHost.launchToHome();
        // Searching the themes screen for a keyword opens results in UserInfoActivity; two themes
        // match.
        AppHost.typeAndPressEnter((EditText) Pictures.openThemes(home).findViewById(R.id.search_edittext), "限定");
        UserInfoActivity found = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        ListView list = (ListView) found.findViewById(R.id.base_list);
        assertEquals(2, AppHost.listAdapter(list).getDataSize());
        list.getChildAt(0).performClick();
        ImageListActivity set = AppHost.follow(found, ImageListActivity.class);
        AppHost.idle(800);
        // The server refuses the set with 2003, so no picture adapter is ever attached.
        assertNull(((GridView) set.findViewById(R.id.gv_photos)).getAdapter()); // no pictures shown
        assertTrue(AppHost.withText(AppHost.dialogView(), "该主题需要购买后才能查看，是否前往购买？") != null);
        AppHost.tapDialogButton("确认");
        assertTrue(set.isFinishing());
        AppHost.idle(800);
        UserInfoActivity store = AppHost.follow(found, UserInfoActivity.class);
        // Confirming the buy dialog closes the set and opens the store, recognisable by display
        // type 9 in its intent.
        assertEquals(9, store.getIntent().getIntExtra("USER_INFO_DISPLAY_TYPE", 0));
    }

    static int dp(android.app.Activity a, int dp) {
        // Rounds to the nearest pixel, e.g. 120 dp at density 1.5 is 180 + 0.5, cast down to 180.
        return (int) (dp * a.getResources().getDisplayMetrics().density + 0.5f);
    }

    static ImageListActivity open(HomeActivity home, ListView feed, int position) {
        // setSelection scrolls the row to the top, which is why the caller's click goes to
        // getChildAt(0).
        feed.setSelection(position);
        AppHost.idle(300);
        feed.getChildAt(0).performClick();
        ImageListActivity set = AppHost.follow(home, ImageListActivity.class);
        AppHost.idle(800);
        return set;
    }
}
