package com.jalnorix.mengju.fragment.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalnorix.mengju.fragment.daily.DailyScreens.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the daily tab's wall, categories and rankings, and a like from the wall. */
@RunWith(RobolectricTestRunner.class)
public class DailyBrowseTest {

    @Test
    public void wallCategoriesRankingsAndLike() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        Fragment daily = openDaily(home);
        ListView wall = list(tab(daily, "上墙"));
        String shown = rows(wall);
        assertTrue(shown, shown.contains("第一次出角色") && shown.contains("今天画了一整天"));
        assertFalse(shown.contains("新番太好看了")); // not on the wall

        // like the newest wall post from its row
        View row = wall.getChildAt(0);
        assertTrue(AppHost.texts(row).contains("第一次出角色"));
        TextView likes = (TextView) row.findViewById(R.id.tv_likenum);
        int before = Integer.parseInt(likes.getText().toString().substring(1));
        row.findViewById(R.id.ll_like).performClick();
        AppHost.idle(1000);
        assertEquals("+" + (before + 1), likes.getText().toString());

        Fragment all = tab(daily, "全部");
        String kind4 = rows(list(tab(all, "日常")));
        assertTrue(kind4, kind4.contains("今天画了一整天") && !kind4.contains("第一次出角色"));
        String cos = rows(list(tab(all, "COS")));
        assertTrue(cos, cos.contains("第一次出角色") && !cos.contains("今天画了一整天"));

        // the day board ranks by the likes the server now holds, the one just given included
        String day = rows(list(tab(tab(daily, "排行榜"), "日排行")));
        assertTrue(day, day.contains("COS #COS# 第一次出角色 +" + (before + 1) + " "));
    }
}
