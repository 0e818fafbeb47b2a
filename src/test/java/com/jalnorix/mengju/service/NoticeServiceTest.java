/*
 * Robolectric tests of the message screens and of the new-like badge, all driven through AppHost.
 * Each test launches to HomeActivity and logs in the seed user. A second account then likes a
 * painting by calling the server API directly, and AppHost.runServices fires the poll that the
 * login scheduled. The poll's verdict lands in AppConstants.IsNotice, read through the class,
 * which the tests wait on before checking the v_notice badge, so a like must come after login and
 * before runServices.
 */
package com.jalnorix.mengju.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.fragment.news.NoticeFragment;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Messages: likes and comments on the painter's works, and the badge the polling service puts on the user tab. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

    @Test
    public void messagesListLikesAndCommentsAndANewLikeBadgesTheUserTab() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        home.findViewById(R.id.tv_message).performClick();
        UserInfoActivity messages = AppHost.follow(home, UserInfoActivity.class);
        // Gives the message list time to load before its rows are read.
        AppHost.idle(1000);
        // The page whose islike_list argument is false must hold the comment text.
        assertTrue(rows(page(messages, false)).contains("好看！"));
        messages.findViewById(R.id.tv_topic).performClick();
        AppHost.idle(1000);
        assertTrue(rows(page(messages, true)).contains("Like你的画作"));

        // Painting 3 is liked by the other account, after the seed user has already seen the like
        // list above.
        likeFromAnotherPhone(3);
        AppHost.runServices(); // the polling alarm set at login fires
        // Polls the flag rather than idling a fixed time, since the poll finishes asynchronously.
        AppHost.idleUntil(() -> AppConstants.IsNotice);
        // Returns to HomeActivity so that its badge view reflects the flag.
        AppHost.back(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_notice).getVisibility());

        home.findViewById(R.id.tv_message).performClick(); // reading the messages takes the badge off
        AppHost.back(home);
        assertEquals(View.GONE, home.findViewById(R.id.v_notice).getVisibility());
    }

    @Test
    public void withoutAListSeenBeforeThePollRaisesNoBadge() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        likeFromAnotherPhone(2);
        AppHost.runServices();
        // A fixed wait is used here because the test checks that the flag is never raised, so
        // there is nothing to wait for.
        AppHost.idle(1000);
        assertFalse(AppConstants.IsNotice);
    }

    /** Ids are numbers: a like of 4 digits after a list last seen at 999 is new. */
    @Test
    public void aNewerIdWithMoreDigitsBadgesTheUserTab() throws Exception {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000001", "123456");
        // Seeds the cached like list as if it was last seen at id 999. Compared as strings, "1000"
        // sorts before "999", so only a numeric comparison makes a new four-digit id count as
        // newer.
        HttpClient.getInstance().saveCacheDataByName("notice_like", "{\"code\":1,\"data\":[{\"id\":\"999\"}]}");
        likeFromAnotherPhone(2);
        AppHost.runServices();
        AppHost.idleUntil(() -> AppConstants.IsNotice);
        assertTrue(AppConstants.IsNotice);
    }

    /**
     * Looks up the pager fragment in fragment_container, then picks the child whose islike_list
     * argument matches likes. Null slots in the child list are skipped, and an AssertionError is
     * thrown if no child matches.
     */
    private static NoticeFragment page(UserInfoActivity messages, boolean likes) {
        Fragment pager = messages.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getBoolean("islike_list") == likes) return (NoticeFragment) f;
        }
        throw new AssertionError("no page");
    }

    /** The text of each row the page shows. */
    private static List<String> rows(NoticeFragment page) {
        ZrcListView list = (ZrcListView) page.getView().findViewById(R.id.base_list);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row with no view to reuse, so every adapter position is inflated, not
            // only the rows on screen.
            View row = adapter.getView(i, null, list);
            // Rows without a tv_content view are left out instead of failing the cast.
            if (row.findViewById(R.id.tv_content) != null) out.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        }
        return out;
    }

    /** The seed user likes painting ID of the painter from another phone (a fresh like each time). */
    private static void likeFromAnotherPhone(int id) throws Exception {
        // Each login first takes a fresh atk from user/atk, which is then sent as t.
        String atk = AppHost.call("user/atk", null).get("atk").getAsString();
        String ak = AppHost.call("user/login", "t=" + atk + "&identity=13800000002&password=e14fcd72fc01736928c70c08a0328de5")
                .get("ak").getAsString();
        // Unlikes first, so that the like below is new even when the test repeats.
        AppHost.call("like?type=1&id=" + id + "&liked=0&ak=" + ak, null);
        // code 1 marks success in the server's replies.
        assertEquals(1, AppHost.call("like?type=1&id=" + id + "&liked=1&ak=" + ak, null).get("code").getAsInt());
    }
}
