package com.jalnorix.mengju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.SplashActivity;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /** Runs what the main looper has queued, and its timers up to the given time. */
    public static void idle(long millis) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 20 + 1));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A launcher tap on SplashActivity, then the Home screen it opens. */
    public static HomeActivity launchToHome() {
        server();
        clicksOn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screenshot(splash, "splash");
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
        home.findViewById(R.id.ll_user).performClick();
        idle(300);
        home.findViewById(R.id.iv_avart).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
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
        tab(home, R.id.ll_user).performClick();
        idle(300);
        home.findViewById(R.id.iv_avart).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        Activity reg = follow(login, com.jalnorix.mengju.activity.RegisterActivity.class);
        ((EditText) reg.findViewById(R.id.register_et_name)).setText("139" + (10000000 + System.nanoTime() % 90000000));
        ((EditText) reg.findViewById(R.id.register_et_pwd)).setText("123456");
        reg.findViewById(R.id.register_btn).performClick();
        idleUntil(reg::isFinishing);
        back(home);
        return ((android.widget.TextView) home.findViewById(R.id.tv_user_name)).getText().toString();
    }

    /** A bottom tab of Home: ids such as ll_daily occur in the tabs' own pages too, which come first in the tree. */
    public static View tab(HomeActivity home, int id) {
        android.view.ViewGroup root = (android.view.ViewGroup) home.findViewById(R.id.frameContent).getParent();
        return root.getChildAt(root.getChildCount() - 1).findViewById(id);
    }

    /** Taps item POSITION of the list in the dialog shown last (a CommonDialog's choices). */
    public static void chooseInDialog(int position) {
        listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .performItemClick(null, position, position);
        idle(100);
    }

    private static android.widget.ListView listIn(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static final Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private static Object servicesApp;

    /**
     * The system's part that Robolectric only records: fires the alarms due by now and hands each
     * started intent to the one running instance of its service (kept per application).
     */
    public static void runServices() {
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
            services.computeIfAbsent(i.getComponent().getClassName(), n -> {
                try {
                    return Robolectric.buildService(Class.forName(n).asSubclass(android.app.Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }).withIntent(i).startCommand(0, 1);
        }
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
}
