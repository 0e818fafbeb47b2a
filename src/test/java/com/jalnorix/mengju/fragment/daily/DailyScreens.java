package com.jalnorix.mengju.fragment.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.retrofit.MainFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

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

    public static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.base_list);
    }

    /** The texts of every row the list's adapter gives the screen, one line per row. */
    public static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            b.append(texts(a.getView(i, null, list))).append('\n');
        }
        return b.toString();
    }

    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the view showing TEXT inside ROOT. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text + " in " + texts(root), v != null);
        v.performClick();
        AppHost.idle(500);
    }

    /** Taps the item TEXT of the first list inside ROOT (a dialog's choices). */
    public static void choose(View root, String text) {
        ListView list = (ListView) first(root, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.idle(500);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The dialog shown last, by its window's content. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d.getWindow().getDecorView();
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

    /** The image address the code gave a drawee view. */
    public static String uri(SimpleDraweeView view) {
        try {
            Object controller = view.getController();
            Field f = controller.getClass().getDeclaredField("mDataSourceSupplier");
            f.setAccessible(true);
            Object supplier = f.get(controller);
            Field r = supplier.getClass().getDeclaredField("val$imageRequest");
            r.setAccessible(true);
            return ((ImageRequest) r.get(supplier)).getSourceUri().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The logged-in user posts through the app's own client (set-up for the screens under test). */
    public static void post(String content, int type) {
        AtkInfo atk = MainFactory.getInstance().getAtk().toBlocking().first();
        TypedFile f = new TypedFile("image/jpg", photo("post"));
        assertEquals(1, MainFactory.getInstance().uploadDaily(content, atk.atk, "" + type, f).toBlocking().first().code);
    }

    /** The user scrolls the list to its end (a drag up once the last row is in view). */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle(300);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHost.idle(1500);
    }

    /** A small JPEG photo in the app's external files, as the camera or gallery would hold it. */
    public static File photo(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffe0607e);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /**
     * The user picks PHOTO in the SelectPictureActivity that HOST just started (its grid lists the
     * device's MediaStore images), taps 完成, and HOST receives the picker's result.
     */
    public static void pick(Activity host, File photo) {
        gallery(photo);
        Intent request = startedForResult(host, SelectPictureActivity.class.getName());
        SelectPictureActivity picker = AppHost.follow(host, SelectPictureActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (photo.getAbsolutePath().equals(grid.getAdapter().getItem(i))) at = i;
        }
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        picker.findViewById(R.id.rl_right).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idle(1000);
    }

    /** The last intent HOST started for a result whose component class or action is WHAT. */
    public static Intent startedForResult(Activity host, String what) {
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            Intent i = r.intent;
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) found = i;
        }
        assertTrue("nothing started for a result: " + what, found != null);
        return found;
    }

    /** The device's image store holds these photos. */
    public static void gallery(File... photos) {
        Gallery.paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) Gallery.paths[i] = photos[i].getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's image store as MediaStore answers it: the DATA column of each photo, and a
     * content address for a file the platform asks it to scan (a camera intent's file output).
     */
    public static class Gallery extends ContentProvider {
        public static String[] paths = new String[0];
        public static final Map<Uri, String> scanned = new HashMap<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (1000 + scanned.size()));
            scanned.put(uri, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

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
