/*
 * Holds screen steps that the pictures-tab tests share. `page` finds the wanted page among the
 * child fragments of the home screen's first fragment and moves the ViewPager to that page's
 * position in PAGES. It then idles so the page can load. `openThemes` and `clickTheme` build on
 * `page` to reach and tap the theme grid.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;

/** Screen steps the pictures-tab tests share. */
public final class Pictures {

    private Pictures() {
    }

    /**
     * The order must match the pager's page positions, because a class's index in this array is
     * used as its pager position.
     */
    private static final Class<?>[] PAGES = {AllFragment.class, ThemeFragment.class, RecommendFragment.class, RankFragment.class};

    /** One of the four pages of tab 0 (全部, 主题, 推荐, 排行榜), shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        Fragment pictures = home.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : pictures.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
                pager.setCurrentItem(java.util.Arrays.asList(PAGES).indexOf(type));
                AppHost.idle(1000);
                return (T) f;
            }
        }
        // Reached when no child fragment of the requested type exists.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    public static GridView openThemes(HomeActivity home) {
        return (GridView) page(home, ThemeFragment.class).getView().findViewById(R.id.gv_list);
    }

    /** The theme grid's first row is the search header (two cells). */
    public static void clickTheme(GridView grid, int index) {
        // Adds two to skip the two search-header cells, so theme index 3 clicks grid position 5.
        // The item id passed is the bare index.
        grid.performItemClick(null, 2 + index, index);
        AppHost.idle(300);
    }
}
