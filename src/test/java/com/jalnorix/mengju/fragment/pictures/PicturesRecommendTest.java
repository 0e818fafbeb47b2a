/*
 * Checks page 推荐 before and after the personality test. With no test taken, the test banner shows
 * and the feed uses gender 0. Answering the eight questions stores type "2" under "test_type".
 * Back on the page, the banner is gone and the feed has reloaded with the other gender's sets.
 */
package com.jalnorix.mengju.fragment.pictures;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturesRecommendTest {

    /** Page 推荐 asks for the personality test first; its result picks the gender the feed asks the server for. */
    @Test
    public void testResultChoosesTheFeed() {
        HomeActivity home = AppHost.launchToHome();
        View page = Pictures.page(home, RecommendFragment.class).getView();
        // The banner shows while no test result has been stored.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_test).getVisibility());
        BaseListAdapter feed = AppHost.listAdapter((ListView) page.findViewById(R.id.base_list));
        assertEquals("限定写真 下", ((PictureListResponse.SpecialDataInfo) feed.getData().get(0)).title); // no type yet: gender 0

        page.findViewById(R.id.tv_test).performClick();
        UserInfoActivity test = AppHost.follow(home, UserInfoActivity.class);
        // One answer per question, each followed by tv_next; the last tv_next shows the result
        // panel.
        int[] picks = {R.id.tv_optiona, R.id.tv_optiona, R.id.tv_optiond, R.id.tv_optionb, R.id.tv_optiona, R.id.tv_optiona, R.id.tv_optiona, R.id.tv_optiona};
        for (int pick : picks) {
            test.findViewById(pick).performClick(); // 在 (type 2) wins by 26 to 热's 24
            test.findViewById(R.id.tv_next).performClick();
        }
        assertEquals(View.VISIBLE, test.findViewById(R.id.fl_test_result).getVisibility());
        // The result is stored as a string in shared preferences, which is where the page reads
        // the type from.
        assertEquals("2", SharedPreferencesUtils.getString(test, "test_type", ""));
        // Gives the page time to reload its feed for the new type before the checks below.
        AppHost.idle(1500);

        // Once a type is stored, the page hides the banner.
        assertEquals(View.GONE, page.findViewById(R.id.fl_test).getVisibility());
        assertEquals(11, feed.getDataSize()); // type < 3 asks for gender 1: the server's 11 such sets
        // The first set changes from 限定写真 下 to 限定写真 上, showing that the list came from the
        // gender-1 request.
        assertEquals("限定写真 上", ((PictureListResponse.SpecialDataInfo) feed.getData().get(0)).title);
    }
}
