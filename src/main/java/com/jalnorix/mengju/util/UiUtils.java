/*
 * Gathers UI-side helpers used across screens: thread-aware toasts, resource and size lookups,
 * main-thread scheduling, network state, broadcast registration, storage of the login access key,
 * image URL sizing from the screen width, local picture listing and saving, and Activity launches
 * with their Intent extras. Most launches go through start, which adds NEW_TASK when the context
 * is not an Activity, and the DetailActivity and UserInfoActivity launches build their Intent from
 * a shared helper that sets the display-type extra, so one Activity serves many screens. The
 * receiving Activities read extras by the string keys set here, so a key changed on one side must
 * change on the other.
 */
package com.jalnorix.mengju.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.GuessActivity;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.activity.InfoDetailActivity;
import com.jalnorix.mengju.activity.PublicWebActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 界面相关的工具：Toast、广播、软键盘、图片地址裁剪、页面跳转等
 */
public class UiUtils {

    /**
     * 图片裁剪的用途，决定请求的宽度
     */
    public enum CutPhotoType {
        TYPE_FRONTCOVER, // 整屏宽的封面、背景
        TYPE_LARGEPHOTO, // 大图浏览
        TYPE_LISTTHUMBNAIL // 列表缩略图
    }

    /**
     * Key for the access key inside the AppConfig.USER_CACHE preferences file, shared by
     * saveUserInfo, getUserInfo and clearUserInfo.
     */
    private static final String USER_KEY_AK = "ak";

    public static Context getContext() {
        // Application context, used where the caller passes none.
        return MyApplication.getContext();
    }

    // ---------------------------------------------------------------- toast / 资源

    /** 可在任意线程调用（网络回调里也会用），不在主线程时转到主线程显示 */
    public static void toast(final Context context, final String msg) {
        // Looper.myLooper is null on a plain background thread, which also differs from the main
        // looper and so gets posted; the re-post runs this same method again on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MyApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    toast(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        // The string is resolved on the calling thread before any hand-off to the main thread.
        toast(context, context.getString(resId));
    }

    public static void DisplayToast(Context context, String msg) {
        toast(context, msg);
    }

    public static int Dp2Px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Same rounding as DisplayUtils.dip2px, but always with the application's metrics.
        return (int) (dp * density + 0.5f);
    }

    public static int getDimens(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    public static boolean isEmpty(String str) {
        // Unlike StringUtils.isEmpty this does not trim, so " " is not empty here.
        return TextUtils.isEmpty(str);
    }

    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window this view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyTextToBoard(String text) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        // A confirmation toast follows the copy.
        toast(getContext(), "已复制到剪贴板");
    }

    // ---------------------------------------------------------------- 主线程

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MyApplication.getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance on the shared main handler,
        // such as those made through postDelayed.
        MyApplication.getMainHandler().removeCallbacks(runnable);
    }

    // ---------------------------------------------------------------- 网络

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network is checked; a network still connecting counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean hasInternet() {
        return isNetworkConnected(getContext());
    }

    /**
     * 本应用的任务栈顶是否是本应用的页面。推送点开时据此决定返回键是否要先回首页（isTui）。
     */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first returned task's top activity is compared with this package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
        }
        return false;
    }

    // ---------------------------------------------------------------- 广播

    public static BroadcastReceiver registerReceiver(Context context, String action, final BroadcastReceiverCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The callback runs on the main thread, as onReceive does for receivers registered
                // without a handler.
                callback.receiver(context, intent);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(action));
        // The caller must keep this receiver and later pass it to destroyReceiver with the same
        // context.
        return receiver;
    }

    public static BroadcastReceiver registerReceiver(Context context, BroadcastReceiverCallback callback, String action) {
        return registerReceiver(context, action, callback);
    }

    /** 注销广播，未注册过的（null）跳过 */
    public static void destroyReceiver(Context context, BroadcastReceiver... receivers) {
        for (BroadcastReceiver receiver : receivers) {
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver not currently
                // registered, so each one may be destroyed only once.
                context.unregisterReceiver(receiver);
            }
        }
    }

    public static void sendReceiver(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /** 附带的值一律以字符串放入，接收方用 getStringExtra 读取 */
    public static void sendReceiver(Context context, String action, HashMap<String, Object> data) {
        Intent intent = new Intent(action);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Values become their String.valueOf text, so Integer 3 becomes "3"; a null value is
            // stored as a null String extra.
            intent.putExtra(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- 登录 ak

    /** 保存 AppConstants.AccessKey（登录成功后先赋值再调用） */
    public static void saveUserInfo(Context context) {
        // commit writes to disk synchronously on the calling thread.
        context.getSharedPreferences(AppConfig.USER_CACHE, Context.MODE_PRIVATE).edit()
                .putString(USER_KEY_AK, AppConstants.AccessKey).commit();
    }

    public static String getUserInfo(Context context) {
        // Returns an empty string when no key has been saved, as after clearUserInfo.
        return context.getSharedPreferences(AppConfig.USER_CACHE, Context.MODE_PRIVATE).getString(USER_KEY_AK, "");
    }

    public static void clearUserInfo(Context context) {
        context.getSharedPreferences(AppConfig.USER_CACHE, Context.MODE_PRIVATE).edit().remove(USER_KEY_AK).commit();
    }

    // ---------------------------------------------------------------- 统计

    public static void onUmengEvent(Context context, String value, String eventId) {
        // 统计未接入（无可用的统计 SDK），不做任何事
    }

    public static void onUmengEventCount(Context context, String eventId) {
        // 统计未接入（无可用的统计 SDK），不做任何事
    }

    public static void statisticalStartCount(Context context) {
        // 统计未接入（无可用的统计 SDK），不做任何事
    }

    // ---------------------------------------------------------------- 图片地址、文件

    /**
     * 给图片地址加上七牛式的缩放参数（已有的参数先去掉），宽度由用途决定。
     * 例：屏宽 1080 时 cutPhoto(TYPE_LISTTHUMBNAIL, "http://h/a_s100.jpg") 为 "http://h/a_s100.jpg?imageView2/2/w/360"
     */
    public static String cutPhoto(CutPhotoType type, String url) {
        // Any earlier query is dropped first, so calling this on an already processed URL does not
        // stack parameters.
        return stripQuery(url) + "?imageView2/2/w/" + getCutWidth(type);
    }

    /** 保持原图格式的缩放（下载"普通"尺寸、大图浏览） */
    public static String cutRealPhoto(CutPhotoType type, String url) {
        // Only the width is given: a 1080-pixel screen with TYPE_LARGEPHOTO yields
        // "?imageMogr2/thumbnail/2160x".
        return stripQuery(url) + "?imageMogr2/thumbnail/" + getCutWidth(type) + "x";
    }

    /** 本子列表是两列瀑布流，取一半宽度 */
    public static String cutBenPhoto(CutPhotoType type, String url) {
        // Integer halving: TYPE_FRONTCOVER on a 1080-pixel screen gives w/540.
        return stripQuery(url) + "?imageView2/2/w/" + getCutWidth(type) / 2;
    }

    private static String stripQuery(String url) {
        // url must not be null here, unlike StringUtils.getOrginPoctureUrl, which returns null for
        // null.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    private static int getCutWidth(CutPhotoType type) {
        // Physical screen width from system resources: a third for list thumbnails, double for
        // large photos, full width for covers.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        switch (type) {
            case TYPE_LISTTHUMBNAIL:
                return screenWidth / 3;
            case TYPE_LARGEPHOTO:
                return screenWidth * 2;
            default:
                return screenWidth;
        }
    }

    /** 目录下的图片文件路径（按文件名排序）；目录不存在或为空时返回 null */
    public static List<String> getPictures(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // File ordering compares path names, so the list follows file-name order within the
        // directory.
        Arrays.sort(files);
        List<String> list = new ArrayList<String>();
        for (File file : files) {
            // Subdirectories are skipped, so a directory holding only folders gives an empty list
            // rather than null.
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    /** 目录下文件名含 "cover" 的封面图路径，没有时返回 null */
    public static String getCoverPictures(String dirPath) {
        List<String> list = getPictures(dirPath);
        if (list != null) {
            for (String path : list) {
                // The first match in sorted order wins; the name test is case-sensitive.
                if (new File(path).getName().contains("cover")) {
                    return path;
                }
            }
        }
        return null;
    }

    public static String getSavePhotoPath(String fileName) {
        // FILE_BBS_AVATAR is appended with no separator before it, and ".jpg" is always added to
        // fileName.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.FILE_BBS_AVATAR
                + File.separator + fileName + ".jpg";
    }

    /** 以 JPEG 保存到 getSavePhotoPath(fileName) */
    public static boolean saveBitmap2file(Bitmap bmp, String fileName) {
        File file = new File(getSavePhotoPath(fileName));
        // Missing parent directories are created first; if that fails, opening the stream throws
        // and the catch below returns false.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100; the result is compress's own success flag.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** 清除 Fresco 的内存和磁盘图片缓存 */
    public static void clearCache(Context context) {
        Fresco.getImagePipeline().clearCaches();
    }

    // ---------------------------------------------------------------- 对话框

    /**
     * 显示网盘提取码：确定后复制提取码并用浏览器打开网盘链接
     */
    public static void showExamCode(final Context context, String tips, final String code, final String link) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setTitle("提取码");
        dialog.setMessage(tips);
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("复制并打开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes first and the code is always copied; the browser opens only
                // when a link is given.
                dialog.dismiss();
                copyTextToBoard(code);
                if (!TextUtils.isEmpty(link)) {
                    openBrowser(context, link);
                }
            }
        });
        dialog.show();
    }

    // ---------------------------------------------------------------- 页面跳转

    /** 非 Activity 的 Context（Application）启动页面需要 NEW_TASK */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Without NEW_TASK, startActivity from a non-Activity context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoHomeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    public static void openBrowser(Context context, String url) {
        // When no app can handle the URL, startActivity throws ActivityNotFoundException, which
        // reaches the caller.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openWebCenter(Context context, String url, boolean isTui) {
        Intent intent = new Intent(context, PublicWebActivity.class);
        // url_type selects how PublicWebActivity treats redirect_url.
        intent.putExtra("url_type", PublicWebActivity.URL_REDIRECT);
        intent.putExtra("redirect_url", url);
        intent.putExtra("isTui", isTui);
        start(context, intent);
    }

    public static void openWebCenter2Banner(Context context, String url, boolean isTui) {
        openWebCenter(context, url, isTui);
    }

    /** 已经猜对过今天的题，直接看奖励图集；否则进入猜图 */
    public static void showGuessActivity(Context context) {
        // AppConstants.IsGuess_Success is read at call time.
        if (AppConstants.IsGuess_Success) {
            Intent intent = new Intent(context, ImageListActivity.class);
            intent.putExtra("key", "from_right");
            start(context, intent);
        } else {
            start(context, new Intent(context, GuessActivity.class));
        }
    }

    public static void showNewsDetail(Context context, int id) {
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtra("id", id);
        start(context, intent);
    }

    public static void showNewsDetail2Banner(Context context, int id) {
        showNewsDetail(context, id);
    }

    /** 单张大图 */
    public static void show1PictureDetail(Context context, String url) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The pager takes an array, so one URL is wrapped as a single-element array shown at
        // position 0.
        intent.putExtra("images", new String[]{url});
        intent.putExtra("position", 0);
        start(context, intent);
    }

    /** 本子大图：下载按钮改为显示网盘提取码 */
    public static void showBenPictureDetail(Context context, String url, String tips, String panPw, String pan) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("images", new String[]{url});
        intent.putExtra("position", 0);
        intent.putExtra("isBen", false);
        intent.putExtra("tips", tips);
        intent.putExtra("panPw", panPw);
        intent.putExtra("pan", pan);
        start(context, intent);
    }

    // DetailActivity：displayType 为 DetailActivity.DISPLAY_*

    private static Intent detailIntent(Context context, int displayType, String id) {
        // Every detail screen receives its id under "comic_id", whatever the display type.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(DetailActivity.BUNDLE_KEY_DISPLAY_TYPE, displayType);
        intent.putExtra("comic_id", id);
        return intent;
    }

    public static void ShowDailyDetail(Context context, int displayType, String id) {
        start(context, detailIntent(context, displayType, id));
    }

    /** isUserCenter：从用户主页进入，点头像直接返回 */
    public static void showDailyUser2Detail(Context context, int displayType, String id, boolean isUserCenter) {
        Intent intent = detailIntent(context, displayType, id);
        intent.putExtra("isUserCenter", isUserCenter);
        start(context, intent);
    }

    public static void showPainter2Detail(Context context, int displayType, String id, boolean isUserCenter) {
        showDailyUser2Detail(context, displayType, id, isUserCenter);
    }

    /** 自己的画作：isAuthor 时显示删除 */
    public static void showUser2PaintDetail(Context context, int displayType, String id, boolean isAuthor) {
        Intent intent = detailIntent(context, displayType, id);
        intent.putExtra("isAuthor", isAuthor);
        start(context, intent);
    }

    /** 从列表进入，position/category 用于点赞后回传列表刷新 */
    public static void showList2Detail(Context context, int displayType, String id, int position, String category) {
        Intent intent = detailIntent(context, displayType, id);
        intent.putExtra("position", position);
        intent.putExtra("category", category);
        start(context, intent);
    }

    /** 活动详情；eventType 不需要传，详情页从接口读取 */
    public static void showEventDetail(Context context, int displayType, int eventId, int eventType) {
        // Built without detailIntent because an event carries eventId, not comic_id.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(DetailActivity.BUNDLE_KEY_DISPLAY_TYPE, displayType);
        intent.putExtra("eventId", eventId);
        start(context, intent);
    }

    public static void showEventDetail2Banner(Context context, int displayType, int eventId, int eventType) {
        showEventDetail(context, displayType, eventId, eventType);
    }

    // UserInfoActivity：type 为 UserInfoActivity 的 USER_INFO_DISPLAY_TYPE 常量

    private static Intent userInfoIntent(Context context, int type) {
        // This int extra selects which of UserInfoActivity's screens is shown.
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("USER_INFO_DISPLAY_TYPE", type);
        return intent;
    }

    public static void showUserInfo(Context context, int type) {
        start(context, userInfoIntent(context, type));
    }

    /** 画手主页；isList 为 false 时点作品会通知详情页刷新并关闭主页 */
    public static void showUserInfo2Param(Context context, int type, String painterId, boolean isList) {
        Intent intent = userInfoIntent(context, type);
        intent.putExtra("painter_id", painterId);
        intent.putExtra("isList", isList);
        start(context, intent);
    }

    /** 用户日常主页 */
    public static void showDailyUser2Param(Context context, int type, String uid, boolean isList) {
        Intent intent = userInfoIntent(context, type);
        intent.putExtra("dailyId", uid);
        intent.putExtra("isList", isList);
        start(context, intent);
    }

    public static void showDailyUser(Context context, int type, String uid) {
        // Shortcut with isList set to false.
        showDailyUser2Param(context, type, uid, false);
    }

    public static void showEventQuess(Context context, int type, int guessId, int eventId) {
        Intent intent = userInfoIntent(context, type);
        intent.putExtra("guessId", guessId);
        intent.putExtra("eventId", eventId);
        start(context, intent);
    }

    /** uploadType："paint" 画作 / "daily" 日常 */
    public static void showUpLoadImg(Context context, String uploadType) {
        Intent intent = userInfoIntent(context, UserInfoActivity.UPLOAD_IMG);
        intent.putExtra("uploadType", uploadType);
        start(context, intent);
    }

    /** 参加日常话题活动：发日常，内容预填话题 */
    public static void showEvent2Daily(Context context, String tag) {
        Intent intent = userInfoIntent(context, UserInfoActivity.UPLOAD_IMG);
        // Fixed to daily; tag carries the topic text to prefill.
        intent.putExtra("uploadType", "daily");
        intent.putExtra("tag", tag);
        start(context, intent);
    }

    public static void showUserTest(Context context, int type, boolean isSetting) {
        Intent intent = userInfoIntent(context, type);
        intent.putExtra("isSetting", isSetting);
        start(context, intent);
    }

    /** 资讯/消息等多页面，pagerType 如 "type_news"、"type_message" */
    public static void showViewPagerInfo(Context context, int type, String pagerType) {
        Intent intent = userInfoIntent(context, type);
        intent.putExtra(AppConfig.VIEWPAGER_TYPE, pagerType);
        start(context, intent);
    }

    /** 推送点开的消息页，currentNum 为打开的页签；应用不在前台时返回键回首页 */
    public static void showNotice(Context context, int type, String pagerType, int currentNum) {
        Intent intent = userInfoIntent(context, type);
        intent.putExtra(AppConfig.VIEWPAGER_TYPE, pagerType);
        intent.putExtra(AppConfig.VIEWPAGER_TYPE_NUM, currentNum);
        // Computed before the launch, so it reflects whether the app was in front when the notice
        // was opened.
        intent.putExtra("isTui", !isTopActivity(context));
        // setFlags replaces any flags already set; NEW_TASK is always present, so start is
        // bypassed, and CLEAR_TOP closes activities above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 图集搜索列表
     *
     * @param isThemeId     按主题 id 查询
     * @param isThemeSearch 是否显示搜索框
     */
    public static void showSearchList(Context context, String tag, int themeId, boolean isThemeId, boolean isThemeSearch) {
        Intent intent = userInfoIntent(context, UserInfoActivity.SEARCHLIST);
        intent.putExtra("searchTag", tag);
        intent.putExtra("themeId", themeId);
        // The extra key is spelled isThemeID, and the receiver must read that exact key.
        intent.putExtra("isThemeID", isThemeId);
        intent.putExtra("isThemeSearch", isThemeSearch);
        start(context, intent);
    }

    /** 本子主题列表 */
    public static void showThemeBen(Context context, String tag, int themeId, boolean isThemeSearch) {
        // Same extras as showSearchList apart from isThemeID, for the THEME_LIST_BEN screen.
        Intent intent = userInfoIntent(context, UserInfoActivity.THEME_LIST_BEN);
        intent.putExtra("searchTag", tag);
        intent.putExtra("themeId", themeId);
        intent.putExtra("isThemeSearch", isThemeSearch);
        start(context, intent);
    }
}
