/*
 * Drives the paintings tab's tag screen under Robolectric, as the account 13800000002. The test
 * opens the tag screen from the tab and reads the tag grid. It then opens one tag's work list and
 * checks the title and that every work contains the tag. It likes the first row and taps again to
 * undo the like. Last, it types a search in the tag screen, which is still open, and checks the
 * second list the same way. The `works` helper is package-visible, so other paint tests can reuse
 * it.
 */
package com.jalnorix.mengju.fragment.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.PaintListActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.entity.PaintList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintTagTest {

    /** 标签 in the paintings tab: the hot tags; a tag, and a typed search, list only that tag's works; a like shows on its row. */
    @Test
    public void tagAndSearchListTheTagsWorks() {
        HomeActivity home = AppHost.launchToHome();
        AppHost.login(home, "13800000002", "123456");
        PaintScreens.openTab(home).findViewById(R.id.tv_tag).performClick();
        UserInfoActivity tags = AppHost.follow(home, UserInfoActivity.class);
        AppHost.idle(1000);
        GridView grid = (GridView) tags.findViewById(R.id.gv_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof TextView) shown.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("#原创#") && shown.contains("#同人#"));

        // `shown` counts only the TextView cells, so adding the column count skips the grid's
        // first row and clicks the matching cell. For example, with 3 columns and 原创 as the first
        // text cell, this clicks child 3.
        grid.getChildAt(grid.getNumColumns() + shown.indexOf("#原创#")).performClick();
        PaintListActivity byTag = AppHost.follow(tags, PaintListActivity.class);
        AppHost.idle(1000);
        assertEquals("#原创#", ((TextView) byTag.findViewById(R.id.tv_title)).getText().toString());
        assertTagged(works(byTag), "#原创#");
        ListView rows = (ListView) byTag.findViewById(R.id.base_list);
        PaintList first = (PaintList) AppHost.listAdapter(rows).getData().get(0);
        // The expected label is computed before the tap, from the row's current data. A liked work
        // loses one like and an unliked one gains one: likedNum 5 with liked 0 expects "+6".
        String after = "+" + (first.likedNum + (first.liked == 1 ? -1 : 1));
        rows.getChildAt(0).findViewById(R.id.iv_like).performClick();
        AppHost.idle(300);
        assertEquals(after, AppHost.text(rows.getChildAt(0), R.id.like_btn));
        AppHost.idle(500);
        // The second tap reverses the first, so the work's like state ends as it began.
        rows.getChildAt(0).findViewById(R.id.iv_like).performClick(); // and back
        AppHost.idle(500);

        // The search box belongs to the tag screen, not the list screen. Typing the bare word 同人
        // still yields a list titled with the tag in # marks.
        AppHost.typeAndPressEnter((EditText) tags.findViewById(R.id.search_edittext), "同人");
        PaintListActivity found = AppHost.follow(tags, PaintListActivity.class);
        AppHost.idle(1000);
        assertEquals("#同人#", ((TextView) found.findViewById(R.id.tv_title)).getText().toString());
        assertTagged(works(found), "#同人#");
    }

    /**
     * Checks for an empty list first, because with no works the loop would pass without checking
     * anything. Each failure message shows the whole list, or the single work that lacks the tag.
     */
    private static void assertTagged(List<String> works, String tag) {
        assertTrue(works.toString(), !works.isEmpty());
        for (String w : works) assertTrue(w, w.contains(tag));
    }

    /** The texts of the works PaintListActivity lists (either list fragment it may hold). */
    static List<String> works(PaintListActivity a) {
        // Uses base_list when the activity holds it and falls back to comic_list. Each adapter
        // item is cast to PaintList and its content text is collected.
        ListView list = (ListView) (a.findViewById(R.id.base_list) != null
                ? a.findViewById(R.id.base_list) : a.findViewById(R.id.comic_list));
        List<String> out = new ArrayList<>();
        for (Object o : AppHost.listAdapter(list).getData()) out.add(((PaintList) o).content);
        return out;
    }
}
