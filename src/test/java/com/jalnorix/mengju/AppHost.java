package com.jalnorix.mengju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.PersonalEditActivity;
import com.jalnorix.mengju.activity.RegisterActivity;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.activity.SplashActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The host's part: the replacement server on loopback, the base-URL setting, launching and idling. */
public final class AppHost {

    private static StubServer server;
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private AppHost() {
    }

    /** Starts the replacement server once per test class loader and points every base URL at it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        String base = server.baseUrl();
        AppConstants.MENGJU_API_PUBLISH = base;
        AppConstants.ACCESS_LINK = base + "api/";
        MainFactory.HOST = base;
        MainFactory2.HOST = base + "api/";
        return server;
    }

    /**
     * Runs what the main looper has queued, and its timers up to the given time, while giving the
     * app's background HTTP calls real time to answer (up to 2 s, in proportion to the time given).
     */
    public static void idle(long millis) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 20 + 1));
            try {
                Thread.sleep(Math.max(20, Math.min(millis, 2000) / 20));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A launcher tap on SplashActivity, then the Home screen it opens. */
    public static HomeActivity launchToHome() {
        return homeAfter(tapLauncher());
    }

    /** A launcher tap: SplashActivity in the real application, pointed at the replacement server. */
    public static SplashActivity tapLauncher() {
        server();
        clicksOn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Lets the splash run its course and starts the Home screen it opens. */
    public static HomeActivity homeAfter(SplashActivity splash) {
        idle(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return keep(Robolectric.buildActivity(HomeActivity.class, next).setup());
    }

    /**
     * ButterKnife's @OnClick ignores every click until a runnable it posts has run; a test that ends
     * before that (the looper is reset between tests) would leave clicks off for the next test.
     */
    private static void clicksOn() {
        try {
            java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            f.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        T activity = keep(Robolectric.buildActivity(type, next).setup());
        idle(500);
        return activity;
    }

    private static <T extends Activity> T keep(ActivityController<T> c) {
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to a screen (started by launchToHome or follow) from one it opened. */
    public static void back(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume().postResume();
        idle(300);
    }

    /** The phone is turned: the screen (started by launchToHome or follow) is made anew from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        T again = keep(((ActivityController<T>) controllers.get(activity)).recreate());
        idle(500);
        return again;
    }

    /** Idles the main looper until the condition holds, at most 50 rounds of idle(100) (~20 s). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /**
     * Logs in through the user tab's avatar and the real LoginActivity (the user must be logged
     * out); on success the user tab is shown again, resumed. Returns the login screen.
     */
    public static LoginActivity login(HomeActivity home, String phone, String password) {
        LoginActivity login = openLogin(home);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        if (login.isFinishing()) {
            back(home);
        }
        return login;
    }

    /**
     * Registers a new phone account (password 123456) through the user tab and the real
     * RegisterActivity, which logs it in; returns the user tab's nickname. For tests that need
     * server state of their own (per-user daily chances, one quiz answer, one like).
     */
    public static String registerNew(HomeActivity home) {
        RegisterActivity reg = openRegister(home);
        ((EditText) reg.findViewById(R.id.register_et_name)).setText("139" + (10000000 + System.nanoTime() % 90000000));
        ((EditText) reg.findViewById(R.id.register_et_pwd)).setText("123456");
        reg.findViewById(R.id.register_btn).performClick();
        idleUntil(reg::isFinishing);
        back(home);
        return text(home, R.id.tv_user_name);
    }

    /** The user tab's avatar of a logged-out user opens the real LoginActivity. */
    public static LoginActivity openLogin(HomeActivity home) {
        tab(home, R.id.ll_user).performClick();
        idle(300);
        home.findViewById(R.id.iv_avart).performClick();
        return follow(home, LoginActivity.class);
    }

    /** The login screen's 注册 opens the real RegisterActivity. */
    public static RegisterActivity openRegister(HomeActivity home) {
        LoginActivity login = openLogin(home);
        login.findViewById(R.id.register).performClick();
        return follow(login, RegisterActivity.class);
    }

    /** The logged-in user's avatar on the user tab opens the profile screen. */
    public static PersonalEditActivity openProfile(HomeActivity home) {
        home.findViewById(R.id.iv_avart).performClick();
        return follow(home, PersonalEditActivity.class);
    }

    /** A bottom tab of Home: ids such as ll_daily occur in the tabs' own pages too, which come first in the tree. */
    public static View tab(HomeActivity home, int id) {
        ViewGroup root = (ViewGroup) home.findViewById(R.id.frameContent).getParent();
        return root.getChildAt(root.getChildCount() - 1).findViewById(id);
    }

    /** The window content of the dialog shown last, which still shows. */
    public static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog shows");
        return d.getWindow().getDecorView();
    }

    /** Taps item POSITION of the list in the dialog shown last (a CommonDialog's choices). */
    public static void chooseInDialog(int position) {
        firstOfType(dialogView(), ListView.class).performItemClick(null, position, position);
        idle(500);
    }

    /** Taps the item TEXT of the list in the dialog shown last. */
    public static void chooseInDialog(String text) {
        ListAdapter choices = firstOfType(dialogView(), ListView.class).getAdapter();
        for (int i = 0; i < choices.getCount(); i++) {
            if (text.equals(String.valueOf(choices.getItem(i)))) {
                chooseInDialog(i);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Taps the button TEXT of the dialog shown last. */
    public static void tapDialogButton(String text) {
        click(dialogView(), text);
    }

    /** Clicks the view showing TEXT inside ROOT. */
    public static void click(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        v.performClick();
        idle(500);
    }

    /** The text the view ID inside ROOT shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text the view ID of SCREEN shows. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The view inside ROOT that shows exactly TEXT, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Every text shown inside V, each followed by a space. */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The first view of TYPE inside ROOT (ROOT itself included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T firstOfType(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = firstOfType(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The app's adapter behind a list, under the wrapper that header views add. */
    public static BaseListAdapter listAdapter(ListView list) {
        Object a = list.getAdapter();
        return (BaseListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The image address the code gave a drawee view (Fresco fetches no pixels on the JVM). */
    public static String imageUri(SimpleDraweeView view) {
        try {
            Object supplier = field(view.getController(), "mDataSourceSupplier");
            return ((ImageRequest) field(supplier, "val$imageRequest")).getSourceUri().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A plain HTTP call to the replacement server (PATH under its base URL), as another phone would make it. */
    public static JsonObject call(String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** A fresh account (password 123456) registered by another phone, so no test shares a seed user: {phone, nickname, ak}. */
    public static String[] newAccount() throws java.io.IOException {
        String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
        String atk = call("user/atk", null).get("atk").getAsString();
        JsonObject reg = call("user/register", "t=" + atk + "&identity=" + phone + "&password=" + com.jalnorix.mengju.util.MD5Util.getMD5Str("123456"));
        if (reg.get("code").getAsInt() != 1) throw new AssertionError(reg);
        return new String[]{phone, reg.getAsJsonObject("info").get("nickname").getAsString(), reg.get("ak").getAsString()};
    }

    /** Types TEXT into a search box and presses Enter. */
    public static void typeAndPressEnter(EditText box, String text) {
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The user scrolls the list (or grid) to its end: the last row in view, then a drag up. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(300);
        drag(list, 300, 200, 100);
    }

    /** Pull-to-refresh: a downward drag on the list from its top. */
    public static void pullToRefresh(AbsListView list) {
        drag(list, 10, 150, 400);
    }

    /** A finger down at the first height, moved through the next ones and lifted at the last; then the list settles. */
    private static void drag(View list, int... heights) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, heights[0], 0));
        for (int i = 1; i < heights.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, heights[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * heights.length, MotionEvent.ACTION_UP, 100, heights[heights.length - 1], 0));
        idle(1500);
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
     * HOST has just started SelectPictureActivity: the device's image store holds the photos NAMES
     * (made by photo), the user ticks them in the picker's grid and taps 完成, and HOST gets the
     * picker's result and comes to the front again.
     */
    public static void pickPhotos(Activity host, String... names) {
        File[] photos = new File[names.length];
        for (int i = 0; i < names.length; i++) photos[i] = photo(names[i]);
        galleryHolds(photos);
        Intent request = startedForResult(host, SelectPictureActivity.class.getName());
        SelectPictureActivity picker = follow(host, SelectPictureActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (File photo : photos) {
            int at = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (photo.getAbsolutePath().equals(grid.getAdapter().getItem(i))) at = i;
            }
            grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        }
        picker.findViewById(R.id.rl_right).performClick();
        if (!picker.isFinishing()) throw new AssertionError("the picker stays open");
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        back(host);
        idle(1000);
    }

    /** The last intent HOST started for a result whose component class or action is WHAT. */
    public static Intent startedForResult(Activity host, String what) {
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            Intent i = r.intent;
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) found = i;
        }
        if (found == null) throw new AssertionError("nothing started for a result: " + what);
        return found;
    }

    /** The device's image store holds these photos. */
    public static void galleryHolds(File... photos) {
        Gallery.paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) Gallery.paths[i] = photos[i].getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private static final Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private static Object servicesApp;

    /**
     * The system's part that Robolectric only records: fires the alarms due by now and hands each
     * started intent to the one running instance of its service (kept per application); returns
     * the class names of the services it started.
     */
    public static java.util.List<String> runServices() {
        java.util.List<String> ran = new java.util.ArrayList<>();
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            services.clear();
            servicesApp = app;
        }
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.triggerAtTime <= android.os.SystemClock.elapsedRealtime()) alarms.fireAlarm(a);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            final Intent started = i;
            // one started by action and package names no class: the manifest resolves it, as the system does
            String name = i.getComponent() != null ? i.getComponent().getClassName()
                    : app.getPackageManager().resolveService(i, 0).serviceInfo.name;
            ran.add(name);
            services.computeIfAbsent(name, n -> {
                try {
                    return Robolectric.buildService(Class.forName(n).asSubclass(android.app.Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }).withIntent(i).startCommand(0, 1);
        }
        return ran;
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int w = 480;
        int h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's image store as MediaStore answers it: the DATA column of each photo, and a
     * content address for a file the platform asks it to scan (a camera intent's file output).
     */
    public static class Gallery extends ContentProvider {
        public static String[] paths = new String[0];
        public static final Map<Uri, String> scanned = new java.util.HashMap<>();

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
