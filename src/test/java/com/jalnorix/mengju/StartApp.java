package com.jalnorix.mengju;

import android.view.View;

import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the replacement server on loopback, the app pointed at it, a launcher tap on
 * SplashActivity, and the Home screen with each of its five tabs written to target/screens/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        SplashActivity splash = AppHost.tapLauncher();
        AppHost.idle(1500);
        AppHost.screenshot(splash, "splash");
        HomeActivity home = AppHost.homeAfter(splash);
        AppHost.idle(1000);
        int[] tabs = {R.id.ll_picture, R.id.ll_paint, R.id.ll_daily, R.id.ll_info, R.id.ll_user};
        String[] names = {"home-pictures", "home-paintings", "home-daily", "home-news", "home-user"};
        for (int i = 0; i < tabs.length; i++) {
            View tab = AppHost.tab(home, tabs[i]);
            tab.performClick();
            AppHost.idle(1000);
            AppHost.screenshot(home, names[i]);
        }
        System.out.println("Screens written to target/screens/");
    }
}
