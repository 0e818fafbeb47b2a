/*
 * Feeds MyReceiver the broadcasts the push SDK would send and checks the activity each one starts.
 * The `push` helper clears earlier activity starts, calls onReceive with the action and a JSON
 * extra, idles, and returns the next started intent. The first test builds the painter page from
 * that intent to check its header. The second checks the set and message intents. It then checks
 * that a received comment notice turns on the user-tab badge, which reading the messages turns
 * off.
 */
package com.jalnorix.mengju.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: what MyReceiver does with the notifications the push SDK hands it. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /** Hands MyReceiver what the push SDK broadcasts for a notification with the given extras. */
    private static Intent push(String action, String extra) {
        // Earlier starts are drained first, so the intent returned is the one this broadcast
        // caused. It can be null when nothing is started.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ; // forget earlier starts
        // The action is the push SDK's intent prefix plus the name passed in, e.g.
        // NOTIFICATION_OPENED; the JSON goes under its EXTRA key.
        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent." + action)
                .putExtra("cn.jpush.android.EXTRA", extra));
        AppHost.idle(300);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedPainterNotificationShowsThePainterPage() {
        AppHost.launchToHome();
        Intent next = push("NOTIFICATION_OPENED", "{\"type\":\"painter\",\"id\":1}");
        // The intent is only recorded, not run, so the painter page is built from it directly.
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        GridView grid = (GridView) page.findViewById(R.id.list);
        // The grid's adapter is set after the page loads, so the test waits for it.
        AppHost.idleUntil(() -> grid.getAdapter() != null);
        // Position 0 is the header row, which carries the painter's name.
        TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.comicer_name); // the header
        assertEquals("画师小萌", name.getText().toString());
    }

    @Test
    public void otherNotificationsOpenTheirScreensOrSetTheBadge() {
        HomeActivity home = AppHost.launchToHome();
        Intent set = push("NOTIFICATION_OPENED", "{\"type\":\"collection\",\"id\":3}");
        assertEquals(ImageListActivity.class.getName(), set.getComponent().getClassName());
        // A collection notice opens the set list with the notice's id as extra "id".
        assertEquals(3, set.getIntExtra("id", 0));

        Intent messages = push("NOTIFICATION_OPENED", "{\"type\":\"painter_liked\"}");
        // A painter_liked notice opens the message screen on its second page, VIEWPAGER_TYPE_NUM
        // 1.
        assertEquals(UserInfoActivity.NEWNS_MOREINFO, messages.getIntExtra("USER_INFO_DISPLAY_TYPE", 0));
        assertEquals("type_message", messages.getStringExtra(AppConfig.VIEWPAGER_TYPE));
        assertEquals(1, messages.getIntExtra(AppConfig.VIEWPAGER_TYPE_NUM, 0)); // the likes page

        // a comment notice arriving (not opened) puts the badge on the user tab
        AppHost.login(home, "13800000001", "123456");
        // A received notice starts nothing, so the returned intent is ignored; its effect is the
        // shared AppConstants.IsNotice flag.
        push("NOTIFICATION_RECEIVED", "{\"type\":\"painter_comment\"}");
        // Goes back to home before the badge on the user tab is checked.
        AppHost.back(home);
        assertTrue(AppConstants.IsNotice);
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_notice).getVisibility());
        // Tapping tv_message sets AppConstants.IsNotice back to false.
        home.findViewById(R.id.tv_message).performClick(); // reading the messages clears it
        assertEquals(false, AppConstants.IsNotice);
    }
}
