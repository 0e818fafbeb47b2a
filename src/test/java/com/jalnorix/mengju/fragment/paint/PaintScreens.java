package com.jalnorix.mengju.fragment.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.RegisterActivity;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.service.ServerTaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Steps the paintings tests share: the tab, a fresh account, the phone's photos, the upload service. */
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

    /** Registers a fresh account (a reader) through the user tab's login and register screens. */
    public static void registerReader(HomeActivity home) {
        home.findViewById(R.id.ll_user).performClick();
        AppHost.idle(300);
        home.findViewById(R.id.iv_avart).performClick();
        LoginActivity login = AppHost.follow(home, LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = AppHost.follow(login, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_et_name)).setText("139" + (10000000 + System.nanoTime() % 90000000));
        ((EditText) register.findViewById(R.id.register_et_pwd)).setText("123456");
        register.findViewById(R.id.register_btn).performClick();
        AppHost.idleUntil(register::isFinishing);
        AppHost.back(home);
    }

    /**
     * HOST has just started SelectPictureActivity: the phone holds COUNT photos, the user ticks
     * them all in the picker's grid and taps 完成, and HOST gets the picker's result back.
     */
    public static void pick(Activity host, int count) {
        Gallery.paths.clear();
        for (int i = 0; i < count; i++) Gallery.paths.add(photo("work" + i).getAbsolutePath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        SelectPictureActivity picker = AppHost.follow(host, SelectPictureActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int i = 0; i < count; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        picker.findViewById(R.id.rl_right).performClick();
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.back(host);
    }

    /** On the user tab of a logged-in painter: 上传画作, a photo from the album, TEXT, 上传. Returns the upload screen. */
    public static UserInfoActivity uploadWork(HomeActivity home, String text) {
        home.findViewById(R.id.ll_upload_comic).performClick();
        UserInfoActivity upload = AppHost.follow(home, UserInfoActivity.class);
        chooseAlbum();
        pick(upload, 1);
        View page = upload.findViewById(R.id.fragment_container);
        ((EditText) page.findViewById(R.id.et_content)).setText(text);
        page.findViewById(R.id.tv_commit).performClick();
        AppHost.idleUntil(upload::isFinishing);
        return upload;
    }

    /** Taps the first choice (从相册选择) of the choose-picture dialog shown last. */
    public static void chooseAlbum() {
        ListView choices = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        AppHost.idle(300);
    }

    /** Pull-to-refresh: a downward drag on the list from its top. */
    public static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        AppHost.idle(1500);
    }

    /** Clicks the view showing TEXT inside ROOT. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** All texts shown inside V, joined by "|". */
    public static String texts(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The user scrolls the list (or grid) to its end: the last row in view, then a drag up. */
    public static void scrollToEnd(android.widget.AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle(300);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHost.idle(1500);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The system's part: resolves the service intent the app just started (action and package)
     * through the manifest, runs that service, and returns the notification it shows, "title|text".
     */
    public static String runServerTask() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0);
        if (!ServerTaskService.class.getName().equals(target.serviceInfo.name)) throw new AssertionError(target);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Robolectric.buildService(ServerTaskService.class, start).create().startCommand(0, 1);
        AppHost.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static File photo(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff6090e0);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** The phone's image store as MediaStore answers the picker: the DATA column of each photo. */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
