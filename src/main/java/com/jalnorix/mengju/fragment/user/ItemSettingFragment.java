/*
 * Shows a settings panel with a label for the user's type and entries for the type test,
 * suggestions, about and cache clearing. The type is stored as a number under the preference key
 * "test_type". The label is set once when the view is built and again whenever the recommend-type
 * broadcast arrives, both times through handleType. Cache clearing runs in a background AsyncTask
 * while the three cache views switch to a clearing state, then to a finished state, then back to
 * hidden. The receiver is registered in onCreateView and released in onDestroy.
 */
package com.jalnorix.mengju.fragment.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

public class ItemSettingFragment extends BaseFragment  implements View.OnClickListener{

    /**
     * These three views work as one indicator: the progress bar and in-progress text while
     * clearing, the finish text afterwards, and all hidden when idle.
     */
    private ProgressBar setting_cache_progressBar;
    private TextView setting_cache_ing;
    private TextView setting_cache_finish;
    /**
     * Kept so it can be unregistered before a re-registration and in onDestroy.
     */
    private BroadcastReceiver userTypeReciver;
    private TextView tv_user_type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_login, container ,false);

        // Views are bound before the receiver is registered, so tv_user_type exists by the time a
        // broadcast can call handleType.
        initView(view);

        initReciver();
        return view;
    }

    private void initReciver() {
        // Unregisters a receiver left from an earlier onCreateView, so two receivers do not both
        // update the label.
        if (userTypeReciver != null) {
            UiUtils.destroyReceiver(getActivity(), userTypeReciver);
        }
        userTypeReciver = UiUtils.registerReceiver(getActivity(), new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // Nothing is read from the intent; the type is re-read from preferences with a
                // default of "1", which shows 热血. A stored value that is not an integer makes
                // parseInt throw NumberFormatException.
                String type = SharedPreferencesUtils.getString(context, "test_type", "1");
                handleType(Integer.parseInt(type));
            }
        }, AppConfig.APP_RECOMMEND_TYPE_BROADCAST);
    }

    private void initView(View view) {
        view.findViewById(R.id.setting_clear).setOnClickListener(this);
        view.findViewById(R.id.setting_suggest).setOnClickListener(this);
        view.findViewById(R.id.setting_about).setOnClickListener(this);
        view.findViewById(R.id.setting_type).setOnClickListener(this);

        setting_cache_ing = (TextView)view.findViewById(R.id.setting_cache_ing);
        tv_user_type = (TextView)view.findViewById(R.id.tv_user_type);
        setting_cache_finish = (TextView)view.findViewById(R.id.setting_cache_finish);
        setting_cache_progressBar = (ProgressBar)view.findViewById(R.id.setting_cache_progressBar);
        // Here the default is "6", which matches no case in handleType, so a user with no stored
        // type sees the generic label 属性.
        String type = SharedPreferencesUtils.getString(getActivity(), "test_type", "6");
        handleType(Integer.parseInt(type));
    }

    /**
     * Maps type numbers 0 to 5 to their labels; any other number, negative or above 5, gets the
     * default label.
     */
    private void handleType(int type_value) {
        switch (type_value){
            case 1:
                tv_user_type.setText("热血");
                break;
            case 2:
                tv_user_type.setText("宅男");
                break;
            case 3:
                tv_user_type.setText("公主");
                break;
            case 4:
                tv_user_type.setText("乙女");
                break;
            case 0:
                tv_user_type.setText("萌王");
                break;
            case 5:
                tv_user_type.setText("腐女");
                break;
            default:
                tv_user_type.setText("属性");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_type:
                UiUtils.showUserTest(getActivity(),17,true);
                break;
            case R.id.setting_suggest:
                // Suggestions and about both open UserInfoActivity and differ only in the
                // USER_INFO_DISPLAY_TYPE extra (8 or 4).
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("USER_INFO_DISPLAY_TYPE", 8);
                startActivity(intent);
                break;
            case R.id.setting_about:
                Intent i = new Intent(getActivity(), UserInfoActivity.class);
                i.putExtra("USER_INFO_DISPLAY_TYPE", 4);
                startActivity(i);
                break;
            case R.id.setting_clear:
                WipeClear();
                break;
            default:
                break;
        }
    }

    private void WipeClear() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UiUtils.clearCache(getActivity());
                return null;
            }

            @Override
            protected void onPreExecute() {
                setting_cache_progressBar.setVisibility(View.VISIBLE);
                setting_cache_ing.setVisibility(View.VISIBLE);
                setting_cache_finish.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so this Handler posts there. Timeline: if
                // clearing ends at time t, the finish text appears at t+800 ms and the nested post
                // hides it at t+1600 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setting_cache_progressBar.setVisibility(View.GONE);
                        setting_cache_ing.setVisibility(View.GONE);
                        setting_cache_finish.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setting_cache_finish.setVisibility(View.GONE);
                            }
                        }, 800);
                    }
                }, 800);
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the type receiver so broadcasts no longer reach this fragment's views after
        // destruction.
        UiUtils.destroyReceiver(getActivity(),userTypeReciver);
    }
}
