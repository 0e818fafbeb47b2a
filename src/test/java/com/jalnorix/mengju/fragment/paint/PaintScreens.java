package com.jalnorix.mengju.fragment.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.service.ServerTaskService;

import org.robolectric.RuntimeEnvironment;

/** Steps the paintings tests share: the tab, uploading a work, the upload service. */
public final class PaintScreens {

    private PaintScreens() {
    }

    /** Taps the paintings tab and returns its view (header with 标签 and 排行, the feed below). */
    public static View openTab(HomeActivity home) {
        home.findViewById(R.id.ll_paint).performClick();
        AppHost.idle(1500);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaintListFragment) return f.getView();
        }
        throw new AssertionError("no paintings tab");
    }

    /** Taps the paintings tab and returns the list of its works feed. */
    public static ListView openFeed(HomeActivity home) {
        return (ListView) openTab(home).findViewById(R.id.base_list);
    }

    /** On the user tab of a logged-in painter: 上传画作, a photo from the album, TEXT, 上传. Returns the upload screen. */
    public static UserInfoActivity uploadWork(HomeActivity home, String text) {
        home.findViewById(R.id.ll_upload_comic).performClick();
        UserInfoActivity upload = AppHost.follow(home, UserInfoActivity.class);
        AppHost.chooseInDialog("从相册选择");
        AppHost.pickPhotos(upload, "work0");
        View page = upload.findViewById(R.id.fragment_container);
        ((EditText) page.findViewById(R.id.et_content)).setText(text);
        page.findViewById(R.id.tv_commit).performClick();
        AppHost.idleUntil(upload::isFinishing);
        return upload;
    }

    /** Runs the services the app just started (ServerTaskService among them) and returns the notification it shows, "title|text". */
    public static String runServerTask() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        if (!AppHost.runServices().contains(ServerTaskService.class.getName())) throw new AssertionError("ServerTaskService not started");
        AppHost.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
