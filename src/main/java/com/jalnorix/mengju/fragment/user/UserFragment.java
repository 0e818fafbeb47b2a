/*
 * Builds the user tab: a header with avatar and name, count rows for guesses, dailies, likes and
 * original works, and entries for messages, store, settings, requests and uploads. onResume
 * re-reads the login user and login flag from MyApplication. It then switches the layout between
 * its logged-in and logged-out states, including which child settings fragment is placed. Two
 * broadcast receivers update the guess and daily counts while logged in; they are registered when
 * the view is created and released in onDestroy. onClick uses the user and login values cached by
 * the latest onResume.
 */
package com.jalnorix.mengju.fragment.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.PersonalEditActivity;
import com.jalnorix.mengju.activity.PublishActivity;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.fragment.UserLoginSettingFragment;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

public class UserFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private View mView;

    private LinearLayout user_setting;//设置
    /**
     * fl_setting holds ItemSettingFragment when logged out, and fl_login_setting holds
     * UserLoginSettingFragment when logged in.
     */
    private FrameLayout fl_setting;//设置
    private FrameLayout fl_login_setting;//设置
    private TextView game_time;
    private TextView user_name;//如果登陆成功就显示用户名

    private LinearLayout ll_daily;
    private TextView tv_daily_num;

    private LinearLayout ll_setting;
    private LinearLayout ll_store;
    private ImageView badgeView;
    private LinearLayout ll_comer;
    private LinearLayout ll_comic_guess;
    private TextView tv_comic_guess_num;

    private LinearLayout ll_comic_comicer;
    private TextView tv_comicer_num;
    private TextView tv_comic_like_num;

    private LinearLayout ll_upload_comic;
    private LinearLayout ll_request;

    private BroadcastReceiver guesstopReceiver;
    private BroadcastReceiver uploadImagReceiver;
    private BroadcastReceiver postDailyReciver;

    /**
     * Cached in onResume together with login; the guess receiver and onClick read these instead of
     * asking MyApplication again.
     */
    private UserInfo user;
    private View v_painter;
    private View v_notice;
    private TextView tv_message;
    private boolean login;

    private SimpleDraweeView uaer_avart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with a null parent, so the root's XML layout attributes are not turned into
        // layout parameters for a container.
        mView = View.inflate(mContext, R.layout.fragment_user, null);
        initView();
        initReceiver();
        return mView;
    }

    private void initView() {
        user_name = (TextView) mView.findViewById(R.id.tv_user_name);
        game_time = (TextView) mView.findViewById(R.id.tv_game_time);
        tv_message = (TextView) mView.findViewById(R.id.tv_message);
        tv_daily_num = (TextView) mView.findViewById(R.id.tv_daily_num);

        uaer_avart = (SimpleDraweeView) mView.findViewById(R.id.iv_avart);
        fl_setting = (FrameLayout) mView.findViewById(R.id.fl_setting);
        fl_login_setting = (FrameLayout) mView.findViewById(R.id.fl_login_setting);
        user_setting = (LinearLayout) mView.findViewById(R.id.user_setting);
        ll_setting = (LinearLayout) mView.findViewById(R.id.ll_setting);
        ll_store = (LinearLayout) mView.findViewById(R.id.ll_store);
        ll_comer = (LinearLayout) mView.findViewById(R.id.ll_comer);
        ll_request = (LinearLayout) mView.findViewById(R.id.ll_request);
        ll_daily = (LinearLayout) mView.findViewById(R.id.ll_daily);
        badgeView = (ImageView) mView.findViewById(R.id.badge);
        v_painter = mView.findViewById(R.id.v_painter);
        v_notice = mView.findViewById(R.id.v_notice);

        ll_comic_guess = (LinearLayout) mView.findViewById(R.id.ll_comic_guess);
        ll_comic_comicer = (LinearLayout) mView.findViewById(R.id.ll_comic_comicer);
        ll_upload_comic = (LinearLayout) mView.findViewById(R.id.ll_upload_comic);
        tv_comic_guess_num = (TextView) mView.findViewById(R.id.tv_comic_guess_num);
        tv_comicer_num = (TextView) mView.findViewById(R.id.tv_comicer_num);
        tv_comic_like_num = (TextView) mView.findViewById(R.id.tv_comic_like_num);

        tv_message.setOnClickListener(this);
        ll_request.setOnClickListener(this);
        ll_comic_guess.setOnClickListener(this);
        ll_daily.setOnClickListener(this);
        ll_comic_comicer.setOnClickListener(this);
        ll_upload_comic.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_store.setOnClickListener(this);
        game_time.setOnClickListener(this);
        user_name.setOnClickListener(this);
        uaer_avart.setOnClickListener(this);
    }

    private void initReceiver() {
        // Releases receivers from an earlier onCreateView before registering new ones, so a
        // recreated view does not leave two of each listening.
        UiUtils.destroyReceiver(mContext, guesstopReceiver);
        UiUtils.destroyReceiver(mContext, postDailyReciver);
        guesstopReceiver = UiUtils.registerReceiver(mContext, AppConfig.APP_GUESSTOP_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // Acts only while logged in, and uses the user cached at the last onResume rather
                // than a fresh lookup.
                if (null != tv_comic_guess_num && login) {
                    tv_comic_guess_num.setText(user.guess_pass);
                }

            }
        });

        postDailyReciver = UiUtils.registerReceiver(mContext, AppConfig.APP_POST_DAILY, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                if (null != tv_daily_num && login) {
                    // Unlike the guess receiver, this reads the current login user from
                    // MyApplication, so a dailyCount changed since the last resume is shown.
                    String dailyCount = MyApplication.getInstance().getLoginUser().dailyCount;
                    Logger.d("dailyCount" + dailyCount);
                    tv_daily_num.setText(dailyCount);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so returning from LoginActivity or PersonalEditActivity shows
        // the new state without rebuilding the view.
        user = MyApplication.getInstance().getLoginUser();
        login = MyApplication.getInstance().isLogin();

        if (login) {
            fl_login_setting.setVisibility(View.VISIBLE);
            user_setting.setVisibility(View.VISIBLE);
            fl_setting.setVisibility(View.GONE);
            game_time.setVisibility(View.GONE);
            ll_comer.setVisibility(View.VISIBLE);
            tv_message.setVisibility(View.VISIBLE);
            // The name is shown only for a non-empty nickname; otherwise user_name keeps whatever
            // visibility it had before.
            if (user.nickname != null && !TextUtils.isEmpty(user.nickname)) {
                user_name.setText(user.nickname);
                game_time.setTextColor(getResources().getColor(R.color.black_info_title));
                user_name.setVisibility(View.VISIBLE);
            }
            if (user.avatar != null && !TextUtils.isEmpty(user.avatar)) {
                FrescoHelper.displayImage2Cir(uaer_avart, user.avatar,true);
            } else {
                uaer_avart.setImageResource(R.drawable.defalut_avatar);
            }
            // AppConstants.IsNotice drives the unread dot; tapping tv_message clears the flag.
            if (AppConstants.IsNotice) {
                v_notice.setVisibility(View.VISIBLE);
            } else {
                v_notice.setVisibility(View.GONE);
            }

            // Concatenating with "" turns each count into a String before setText.
            tv_comic_guess_num.setText("" + user.guess_pass);
            tv_daily_num.setText("" + user.dailyCount);

            tv_comic_like_num.setText("" + user.likedNum);
            // Example: role "painter" hides the request entry and shows the badge, the upload
            // entry and the original-work count. Any other role, or null, shows the request entry
            // and hides the painter items.
            if (user.role != null && user.role.equals("painter")) {
                ll_request.setVisibility(View.GONE);
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBackgroundResource(R.drawable.icon_comic);
                ll_upload_comic.setVisibility(View.VISIBLE);
                v_painter.setVisibility(View.VISIBLE);
                tv_comicer_num.setText("" + user.originalNum);
                ll_comic_comicer.setVisibility(View.VISIBLE);
            } else {
                ll_upload_comic.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
                ll_request.setVisibility(View.VISIBLE);
                ll_comic_comicer.setVisibility(View.GONE);
                v_painter.setVisibility(View.GONE);
            }
            // A new child fragment replaces the container's content on each resume, so the
            // settings area is rebuilt whenever the tab comes back.
            FragmentManager fm = getChildFragmentManager();
            UserLoginSettingFragment fragment = new UserLoginSettingFragment();
            fm.beginTransaction().replace(R.id.fl_login_setting, fragment).commit();

        } else {
            fl_login_setting.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            user_name.setVisibility(View.GONE);
            fl_setting.setVisibility(View.VISIBLE);
            game_time.setVisibility(View.VISIBLE);
            tv_message.setVisibility(View.GONE);
            v_notice.setVisibility(View.GONE);
            // When logged out, game_time becomes a 点击登录 prompt, and its click opens LoginActivity
            // only in this state.
            game_time.setText("点击登录");
            uaer_avart.setImageResource(R.drawable.defalut_avatar);
            user_setting.setVisibility(View.GONE);
            FragmentManager fm = getChildFragmentManager();
            ItemSettingFragment fragment = new ItemSettingFragment();
            // Logged-out settings come from ItemSettingFragment in fl_setting, while the logged-in
            // containers are hidden.
            fm.beginTransaction().replace(R.id.fl_setting, fragment).commit();
            ll_comer.setVisibility(View.GONE);
            ll_request.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_daily:
                // Opens the daily list for the uid of the user cached at the last resume.
                UiUtils.showDailyUser2Param(mContext, 19, user.uid + "", true);
                break;
            case R.id.tv_message:
                UiUtils.showViewPagerInfo(mContext, 12, "type_message");
                // Clears the notice flag both in memory and in preferences under "IsNotice", so
                // the dot stays hidden at the next onResume.
                AppConstants.IsNotice = false;
                SharedPreferencesUtils.saveBoolean(mContext, "IsNotice", false);
                break;
            case R.id.iv_avart:
                // An avatar tap opens profile editing when logged in, and login otherwise.
                if (login) {
                    startActivity(new Intent(getActivity(), PersonalEditActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_request://发布求画
                Intent i = new Intent(mContext, PublishActivity.class);
                startActivity(i);
                break;
            case R.id.ll_comic_comicer:
                // Each of these rows opens a UserInfo screen chosen by its own numeric display
                // type.
                UiUtils.showUserInfo(mContext, 14);
                break;
            case R.id.ll_comic_guess:
                UiUtils.showUserInfo(mContext, 5);
                break;
            case R.id.ll_upload_comic:
                UiUtils.showUpLoadImg(mContext, "paint");
                break;
            case R.id.ll_store:
                UiUtils.showUserInfo(mContext, 9);
                break;
            case R.id.ll_setting:
                UiUtils.showUserInfo(mContext, 1);
                break;
            case R.id.tv_game_time:
                // Acts only when logged out, which is when the 点击登录 text is visible.
                if (!login) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers so broadcasts stop reaching this fragment after destruction.
        UiUtils.destroyReceiver(mContext, guesstopReceiver);
        UiUtils.destroyReceiver(mContext, uploadImagReceiver);
        UiUtils.destroyReceiver(mContext, postDailyReciver);
    }
}
