/*
 * Opens page 排行榜 and checks that the first three rows, in rank order, show their set titles and
 * visible rank badges numbered 1 to 3.
 */
package com.jalnorix.mengju.fragment.pictures;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturesRankTest {

    /** Page 排行榜: the sets ordered by the likes the server counts, with rank badges. */
    @Test
    public void rankingListsSetsByLikes() {
        HomeActivity home = AppHost.launchToHome();
        ListView list = (ListView) Pictures.page(home, RankFragment.class).getView().findViewById(R.id.base_list);
        assertEquals(20, AppHost.listAdapter(list).getDataSize()); // the server's top 20
        String[] titles = {"限定写真 上", "古风长裙", "春日少女"}; // 30, 20, 12 + 1 likes
        for (int i = 0; i < titles.length; i++) {
            // Selecting row i puts it at the top, so child 0 is that row and its badge must read
            // i+1. For example, i = 2 expects "3".
            list.setSelection(i);
            AppHost.idle(100);
            View row = list.getChildAt(0);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.home_title)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.layout_top).getVisibility());
            assertEquals("" + (i + 1), ((TextView) row.findViewById(R.id.tv_top)).getText().toString());
        }
    }
}
