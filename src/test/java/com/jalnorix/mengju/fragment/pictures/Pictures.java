package com.jalnorix.mengju.fragment.pictures;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.base.BaseListAdapter;

import org.robolectric.shadows.ShadowDialog;

/** Screen steps the pictures-tab tests share. */
public final class Pictures {

    private Pictures() {
    }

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
        throw new AssertionError("no page " + type.getSimpleName());
    }

    public static GridView openThemes(HomeActivity home) {
        return (GridView) page(home, ThemeFragment.class).getView().findViewById(R.id.gv_list);
    }

    /** The theme grid's first row is the search header (two cells). */
    public static void clickTheme(GridView grid, int index) {
        grid.performItemClick(null, 2 + index, index);
        AppHost.idle(300);
    }

    public static BaseListAdapter listAdapter(ListView list) {
        Object a = list.getAdapter();
        return (BaseListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The dialog shown last, if it still shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps the button with this text in the dialog shown last. */
    public static void tapDialog(String text) {
        withText(dialog().getWindow().getDecorView(), text).performClick();
        AppHost.idle(300);
    }

    /** The image address the code gave a drawee view (Fresco fetches no pixels on the JVM). */
    public static String uri(com.facebook.drawee.view.SimpleDraweeView view) {
        try {
            Object supplier = field(view.getController(), "mDataSourceSupplier");
            return ((com.facebook.imagepipeline.request.ImageRequest) field(supplier, "val$imageRequest")).getSourceUri().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
