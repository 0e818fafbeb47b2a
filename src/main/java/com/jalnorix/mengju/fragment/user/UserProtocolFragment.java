/*
 * Reuses AboutFragment's scrolling text page, replacing only the title and the body text with the
 * terms of use.
 */
package com.jalnorix.mengju.fragment.user;

import com.jalnorix.mengju.fragment.AboutFragment;

/**
 * 用户协议。宿主必须是UserInfoActivity。
 */
public class UserProtocolFragment extends AboutFragment {

    /**
     * Read by AboutFragment.onCreateView to set the host activity's title.
     */
    @Override
    protected String title() {
        return "用户协议";
    }

    @Override
    protected String text() {
        return "注册和使用本应用即表示你同意以下约定：\n\n"
                + "1. 你发布的图片、画作、日常和评论，应当是你有权发布的内容，不得违反法律法规，不得侵犯他人的权益。\n\n"
                + "2. 请妥善保管账号和密码，账号下的操作由你本人负责。\n\n"
                + "3. 违反以上约定的内容可能被删除，相关账号可能被限制使用。\n\n"
                + "4. 我们保存你提供的账号信息和你发布的内容，只用于提供本应用的服务。";
    }
}
