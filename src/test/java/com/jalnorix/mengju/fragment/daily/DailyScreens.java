package com.jalnorix.mengju.fragment.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.retrofit.MainFactory;

import org.robolectric.shadows.ShadowToast;

import retrofit.mime.TypedFile;

/** Screen helpers shared by the daily-tab tests. */
public final class DailyScreens {

    private DailyScreens() {
    }

    /** Opens Home's daily tab and returns it. */
    public static Fragment openDaily(HomeActivity home) {
        AppHost.tab(home, R.id.ll_daily).performClick();
        AppHost.idle(1000);
        Fragment daily = home.getSupportFragmentManager().getFragments().get(2);
        assertTrue(daily instanceof DailyFragment && daily.isVisible());
        return daily;
    }

    /** Clicks the tab titled NAME in the strip of the given page; returns the page it shows. */
    public static Fragment tab(Fragment page, String name) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (name.equals(((TextView) strip.getChildAt(i)).getText().toString())) strip.getChildAt(i).performClick();
        }
        AppHost.idle(1000);
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.viewpager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The daily tab's 发日常 button opens the post screen. */
    public static UserInfoActivity openPostScreen(HomeActivity home, Fragment daily) {
        daily.getView().findViewById(R.id.fab).performClick();
        return AppHost.follow(home, UserInfoActivity.class);
    }

    public static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.base_list);
    }

    /** The texts of every row the list's adapter gives the screen, one line per row. */
    public static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            b.append(AppHost.texts(a.getView(i, null, list))).append('\n');
        }
        return b.toString();
    }

    /** Taps BUTTON, confirms its dialog with 确定, and returns the toast that follows. */
    public static String tapAndConfirm(View button) {
        button.performClick();
        AppHost.tapDialogButton("确定");
        AppHost.idle(1000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The logged-in user posts through the app's own client (set-up for the screens under test). */
    public static void post(String content, int type) {
        AtkInfo atk = MainFactory.getInstance().getAtk().toBlocking().first();
        TypedFile f = new TypedFile("image/jpg", AppHost.photo("post"));
        assertEquals(1, MainFactory.getInstance().uploadDaily(content, atk.atk, "" + type, f).toBlocking().first().code);
    }
}
