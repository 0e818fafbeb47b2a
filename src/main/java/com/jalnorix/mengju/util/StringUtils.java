/*
 * Collects string helpers: blank checks and number parsing, image URL rewriting and size reading,
 * friendly and formatted times for text in yyyy-MM-dd HH:mm:ss, clickable #topic# text, and
 * changes to the logged-in user's local counts. The URL helpers cut off any query and append fresh
 * processing parameters, or read width and height back from existing ones to get an aspect ratio.
 * Time helpers build a new SimpleDateFormat on each call and return an empty string for text they
 * cannot parse.
 */
package com.jalnorix.mengju.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.activity.PaintListActivity;
import com.jalnorix.mengju.entity.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、图片地址、时间和屏幕尺寸的工具方法。
 * <p>
 * 图片地址：服务器给出的原图为 ".../<hash>_s<字节数>.jpg"，可带七牛式处理参数
 * "?imageView2/<mode>/w/<宽>/h/<高>" 或 "?imageMogr2/thumbnail/<宽>x<高>"；画作、日常图片的地址
 * 以这种参数带上原图宽高，宽高比由此得出。缩放后的地址都是 "原图地址?imageView2/..."。
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern SIZE_WH = Pattern.compile("/w/(\\d+)/h/(\\d+)");
    /**
     * The optional ! lets "thumbnail/!600x900" match as well as "thumbnail/600x900".
     */
    private static final Pattern SIZE_X = Pattern.compile("thumbnail/!?(\\d+)x(\\d+)");
    /**
     * A topic is text between two # signs with no whitespace or # inside: "画 #猫# 好" yields 猫,
     * while "#a b#" yields nothing.
     */
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEmpty(String input) {
        // Whitespace-only input counts as empty.
        return input == null || input.trim().length() == 0;
    }

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    /** 输入框内容（如搜索标签）是否可用：非空且不全是空白 */
    public static boolean checkEditText(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static int toInt(String str, int defValue) {
        try {
            // Null input throws inside the try and yields defValue like any other unparseable
            // text; " 12 " parses to 12.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** 最大值所在下标，相同时取靠前的一个 */
    public static int getMaxIndex(int[] arr) {
        // Starts at 0, so an empty array returns 0; the strict > keeps the earlier index on ties,
        // so {3, 5, 5} gives 1.
        int index = 0;
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] > arr[index]) {
                index = i;
            }
        }
        return index;
    }

    // ---------------------------------------------------------------- 屏幕

    public static DisplayMetrics getDisplayMetrics() {
        // System resources give the physical display metrics, not those of any particular Context.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /** 按该界面的屏幕密度把 dp 值换算成像素 */
    public static float getWindowWidth(Activity activity, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- 图片地址

    private static boolean hasImageOp(String url) {
        // Either processing marker anywhere in the URL counts, including inside the path.
        return url.contains("imageMogr2") || url.contains("imageView2");
    }

    /** 去掉处理参数后的原图地址 */
    public static String getOrginPoctureUrl(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        // Everything from the first ? is dropped, including query parameters that are not image
        // processing.
        return q == -1 ? url : url.substring(0, q);
    }

    /** 宽不超过 width 像素、等比缩放的地址 */
    public static String getScalePicture(String url, float width) {
        if (isEmpty(url)) {
            return url;
        }
        // The width is truncated, so 1080.0 becomes "?imageView2/2/w/1080".
        return getOrginPoctureUrl(url) + "?imageView2/2/w/" + (int) width;
    }

    /** 按屏幕宽度等比缩放的地址 */
    public static String getScaleUrl(String url) {
        return getScalePicture(url, getScreenWidth());
    }

    /** 边长为屏幕宽度四分之一的方形缩略图 */
    public static String getPaintThumbUrl(String url) {
        if (isEmpty(url)) {
            return url;
        }
        // The cast applies before the division, so a 1081-pixel screen gives 1081 / 4 = 270, i.e.
        // "?imageView2/1/w/270/h/270".
        int side = (int) getScreenWidth() / 4;
        return getOrginPoctureUrl(url) + "?imageView2/1/w/" + side + "/h/" + side;
    }

    public static String getNoticePicture(String url) {
        return getPaintThumbUrl(url);
    }

    /** 图集封面：已带处理参数的原样使用，否则裁成封面 */
    public static String getPicturesCover(String url) {
        // URLs that already carry processing parameters keep them, so the width and height they
        // hold stay readable by getAspectRatio.
        if (isEmpty(url) || hasImageOp(url)) {
            return url;
        }
        return UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, url);
    }

    public static String getThemeListPicture(String url) {
        return getPicturesCover(url);
    }

    /** 图集内的缩略图：已带处理参数的原样使用，否则裁成列表缩略图 */
    public static String getImageListCover(String url) {
        if (isEmpty(url) || hasImageOp(url)) {
            return url;
        }
        return UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, url);
    }

    /**
     * 宽高比（宽/高），取自地址中的 "/w/宽/h/高" 或 "thumbnail/宽x高"；地址中没有尺寸时为 1。
     */
    public static float getAspectRatio(String url) {
        if (url != null) {
            // The /w/…/h/… form is tried first: "?imageView2/2/w/800/h/600" gives 800 / 600 ≈
            // 1.33, and "thumbnail/!600x900" gives about 0.67.
            Matcher m = SIZE_WH.matcher(url);
            if (!m.find()) {
                m = SIZE_X.matcher(url);
                if (!m.find()) {
                    return 1f;
                }
            }
            float w = Float.parseFloat(m.group(1));
            float h = Float.parseFloat(m.group(2));
            // A zero width or height falls through to 1 instead of giving an infinite or zero
            // ratio.
            if (w > 0 && h > 0) {
                return w / h;
            }
        }
        return 1f;
    }

    /** 本子主题列表中图片的宽高比，同 getAspectRatio */
    public static float getThemeBenAspectRatio(String url) {
        return getAspectRatio(url);
    }

    // ---------------------------------------------------------------- 时间（参数为 yyyy-MM-dd HH:mm:ss）

    private static Date toDate(String sdate) {
        if (isEmpty(sdate)) {
            return null;
        }
        try {
            // A fresh SimpleDateFormat per call is needed because the class is not thread-safe;
            // parsing uses the device's default time zone.
            return new SimpleDateFormat(DATE_TIME).parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String sdate, String pattern) {
        Date date = toDate(sdate);
        // Unparseable or blank input gives an empty string, not an exception.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** 友好时间：刚刚、N分钟前、N小时前、昨天、前天、N天前，更早为日期 */
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);
        if (time == null) {
            return "";
        }
        // A time in the future gives a negative diff and shows as 刚刚.
        long diff = System.currentTimeMillis() - time.getTime();
        Calendar today = Calendar.getInstance();
        // today is reset to local midnight so day boundaries follow the calendar, not 24-hour
        // spans.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayMs = 24L * 60 * 60 * 1000;
        // The minute checks come before the day checks, so 23:30 yesterday seen at 00:10 today
        // shows 40分钟前, not 昨天.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (time.getTime() >= today.getTimeInMillis()) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // The -1 makes a time exactly at midnight count as that day: yesterday 00:00 gives
        // (86,400,000 - 1) / 86,400,000 + 1 = 1 (昨天), as does any other time yesterday.
        long days = (today.getTimeInMillis() - time.getTime() - 1) / dayMs + 1;
        if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days < 10) {
            return days + "天前";
        }
        return format(sdate, "yyyy-MM-dd");
    }

    /** 日期 yyyy-MM-dd */
    public static String getCalarTime(String sdate) {
        return format(sdate, "yyyy-MM-dd");
    }

    /** 画作时间 yyyy-MM-dd HH:mm */
    public static String getCalTime(String sdate) {
        return format(sdate, "yyyy-MM-dd HH:mm");
    }

    /** 日常时间 MM-dd HH:mm */
    public static String getDailyCalTime(String sdate) {
        return format(sdate, "MM-dd HH:mm");
    }

    // ---------------------------------------------------------------- 话题链接

    /** 显示画作内容，其中的 #话题# 可点，打开该话题的画作列表 */
    public static void setPainterTitle(TextView tv, String content) {
        setTopicText(tv, content, "paint_list");
    }

    /** 显示日常内容，其中的 #话题# 可点，打开该话题的日常列表 */
    public static void setDailyTitle(TextView tv, String content) {
        setTopicText(tv, content, "daily_list");
    }

    private static void setTopicText(TextView tv, String content, final String listType) {
        if (content == null) {
            content = "";
        }
        SpannableString text = new SpannableString(content);
        Matcher m = TOPIC.matcher(content);
        boolean found = false;
        while (m.find()) {
            found = true;
            final String topic = m.group(1);
            // Each match gets its own span over the whole #…# text, while the topic passed on is
            // the inner text without # signs.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(widget.getContext(), PaintListActivity.class);
                    intent.putExtra("uri_click_type", listType);
                    intent.putExtra("type_paint", topic);
                    // Starting an Activity from a non-Activity context requires NEW_TASK.
                    if (!(widget.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    widget.getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link keeps the default link color but loses the underline.
                    ds.setUnderlineText(false);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
        if (found) {
            // LinkMovementMethod is what delivers taps to ClickableSpans; it is set only when a
            // topic exists, so plain text keeps its default handling.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // ---------------------------------------------------------------- 本地用户计数

    /** 发布（true）或删除（false）一条日常后，本地保存的日常数加减一 */
    public static void updateUserDaily(boolean add) {
        MyApplication app = MyApplication.getInstance();
        UserInfo user = app.getLoginUser();
        // The stored count is a string; unparseable text counts as 0 and the result never goes
        // below 0, so removing from "0" stays "0".
        app.updateDailyCount(String.valueOf(Math.max(0, toInt(user.dailyCount, 0) + (add ? 1 : -1))));
    }

    /** 上传（true）或删除（false）一幅画作后，本地保存的原创数加减一 */
    public static void updateUserPaint(boolean add) {
        MyApplication app = MyApplication.getInstance();
        UserInfo user = app.getLoginUser();
        // Same rule as updateUserDaily, applied to the original-work count.
        app.updateOriginalNum(String.valueOf(Math.max(0, toInt(user.originalNum, 0) + (add ? 1 : -1))));
    }
}
