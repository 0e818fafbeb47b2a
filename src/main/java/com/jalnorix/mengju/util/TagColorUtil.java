/*
 * Maps twelve fixed category labels to display styles: a background drawable on a TextView, a text
 * colour int, a background colour int, or a colour string from a resource array. Each lookup
 * compares the label by exact equals against the same list in the same order, and the first match
 * wins. Labels outside the list get the 原创文章 style, so new categories show that look until they
 * are added to every method here. Nothing is cached; each call reads Android resources again.
 */
package com.jalnorix.mengju.util;

import android.content.Context;
import android.widget.TextView;

import com.jalnorix.mengju.R;

public class TagColorUtil {

    // 设置标签类型和标签样式
    public static void setType(TextView tv_type, String type) {
        // The text is set before any check, so the TextView shows the label even when it falls
        // back to the default background.
        tv_type.setText(type);
        // Matching is exact and case-sensitive: "COS鉴赏" will not match "cos鉴赏". A null type throws
        // NullPointerException here, after setText has already run.
        if (type.equals("动画情报")) {
            tv_type.setBackgroundResource(R.drawable.btn_dhqb_bg);
        } else if (type.equals("漫画情报")) {
            tv_type.setBackgroundResource(R.drawable.btn_mhqb_bg);
        } else if (type.equals("声优动态")) {
            tv_type.setBackgroundResource(R.drawable.btn_sydt_bg);
        } else if (type.equals("新番相关")) {
            tv_type.setBackgroundResource(R.drawable.btn_xfxg_bg);
        } else if (type.equals("日常杂谈")) {
            tv_type.setBackgroundResource(R.drawable.btn_rczt_bg);
        } else if (type.equals("有爱周边")) {
            tv_type.setBackgroundResource(R.drawable.btn_yazb_bg);
        } else if (type.equals("原创文章")) {
            tv_type.setBackgroundResource(R.drawable.btn_ycwz_bg);
        } else if (type.equals("真人影视")) {
            tv_type.setBackgroundResource(R.drawable.btn_zrys_bg);
        } else if (type.equals("游戏相关")) {
            tv_type.setBackgroundResource(R.drawable.btn_yxxg_bg);
        } else if (type.equals("cos鉴赏")) {
            tv_type.setBackgroundResource(R.drawable.btn_cos_bg);
        } else if (type.equals("小说文库")) {
            tv_type.setBackgroundResource(R.drawable.btn_xswk_bg);
        } else if (type.equals("次元活动")) {
            tv_type.setBackgroundResource(R.drawable.btn_cyhd_bg);
        } else {
            // The fallback reuses the 原创文章 drawable, so an unknown label looks the same as 原创文章.
            tv_type.setBackgroundResource(R.drawable.btn_ycwz_bg);
        }
    }

    // 返回标签颜色
    public static int getColorType(Context context, String type) {
        // An empty type, as judged by StringUtils.isEmpty, returns the same 原创文章 colour as the
        // final fallback of the chain.
        if (StringUtils.isEmpty(type)) {
            return context.getResources().getColor(R.color.app_ycwz_tag_color);
        } else {
            // The ternaries are tested top-down and stop at the first match. For example, "游戏相关"
            // fails the first eight tests and returns app_yxxg_tag_color. An unlisted label such
            // as "其他" falls through to app_ycwz_tag_color.
            return type.equals("动画情报") ? context.getResources().getColor(R.color.app_dhqb_tag_color)
                    : type.equals("漫画情报") ? context.getResources().getColor(R.color.app_mhqb_tag_color)
                            : type.equals("声优动态") ? context.getResources().getColor(R.color.app_sydt_tag_color)
                                    : type.equals("新番相关") ? context.getResources().getColor(R.color.app_xfxg_tag_color)
                                            : type.equals("日常杂谈") ? context.getResources().getColor(R.color.app_rczt_tag_color)
                                                    : type.equals("有爱周边") ? context.getResources().getColor(R.color.app_yazb_tag_color)
                                                            : type.equals("原创文章") ? context.getResources().getColor(R.color.app_ycwz_tag_color)
                                                                    : type.equals("真人影视") ? context.getResources().getColor(R.color.app_zrys_tag_color)
                                                                            : type.equals("游戏相关") ? context.getResources().getColor(R.color.app_yxxg_tag_color)
                                                                                    : type.equals("cos鉴赏") ? context.getResources().getColor(R.color.app_cos_tag_color)
                                                                                            : type.equals("小说文库") ? context.getResources().getColor(R.color.app_xswk_tag_color)
                                                                                                    : type.equals("次元活动") ? context.getResources().getColor(R.color.app_cyhd_tag_color)
                                                                                                            : context.getResources().getColor(R.color.app_ycwz_tag_color);
        }
    }

    // 返回标签背景颜色
    public static int getBgColorType(Context context, String type) {
        // Mirrors getColorType but reads the *_tag_bg_color resources, so the two methods must
        // list labels in step for text and background to pair up.
        if (StringUtils.isEmpty(type)) {
            return context.getResources().getColor(R.color.app_ycwz_tag_bg_color);
        } else {
            return type.equals("动画情报") ? context.getResources().getColor(R.color.app_dhqb_tag_bg_color)
                    : type.equals("漫画情报") ? context.getResources().getColor(R.color.app_mhqb_tag_bg_color)
                            : type.equals("声优动态") ? context.getResources().getColor(R.color.app_sydt_tag_bg_color)
                                    : type.equals("新番相关") ? context.getResources().getColor(R.color.app_xfxg_tag_bg_color)
                                            : type.equals("日常杂谈") ? context.getResources().getColor(R.color.app_rczt_tag_bg_color)
                                                    : type.equals("有爱周边") ? context.getResources().getColor(R.color.app_yazb_tag_bg_color)
                                                            : type.equals("原创文章") ? context.getResources().getColor(R.color.app_ycwz_tag_bg_color)
                                                                    : type.equals("真人影视") ? context.getResources().getColor(R.color.app_zrys_tag_bg_color)
                                                                            : type.equals("游戏相关") ? context.getResources().getColor(R.color.app_yxxg_tag_bg_color)
                                                                                    : type.equals("cos鉴赏") ? context.getResources().getColor(R.color.app_cos_tag_bg_color)
                                                                                            : type.equals("小说文库") ? context.getResources().getColor(R.color.app_xswk_tag_bg_color)
                                                                                                    : type.equals("次元活动") ? context.getResources().getColor(R.color.app_cyhd_tag_bg_color)
                                                                                                            : context.getResources().getColor(R.color.app_ycwz_tag_bg_color);
        }
    }

    /**
     * Returns a colour string rather than a resolved int. It relies on tag_colors listing one
     * entry per label in the same order as the checks below, at indexes 0 to 11.
     */
    public static String getColorByType(Context context, String type) {
        // The array is read on every call. If it has fewer entries than the index a label reaches,
        // that lookup throws ArrayIndexOutOfBoundsException.
        String[] colors = context.getResources().getStringArray(R.array.tag_colors);
        if (StringUtils.isEmpty(type)) {
            // Index 6 is the 原创文章 slot, so empty input matches the default used by the other
            // methods.
            return colors[6];
        } else {
            // The index is the label's position in the chain. For example, "cos鉴赏" is the tenth
            // test and returns colors[9], and any unlisted label returns colors[6].
            return type.equals("动画情报") ? colors[0]
                    : type.equals("漫画情报") ? colors[1]
                            : type.equals("声优动态") ? colors[2]
                                    : type.equals("新番相关") ? colors[3]
                                            : type.equals("日常杂谈") ? colors[4]
                                                    : type.equals("有爱周边") ? colors[5]
                                                            : type.equals("原创文章") ? colors[6]
                                                                    : type.equals("真人影视") ? colors[7]
                                                                            : type.equals("游戏相关") ? colors[8]
                                                                                    : type.equals("cos鉴赏") ? colors[9]
                                                                                            : type.equals("小说文库") ? colors[10]
                                                                                                    : type.equals("次元活动") ? colors[11]
                                                                                                            : colors[6];
        }
    }
}
