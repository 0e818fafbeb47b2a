/*
 * Runs a multiple-choice personality quiz inside UserInfoActivity. Each question's text and its
 * four option labels come from string-array resources, and a round avatar image is shown beside
 * each option. Tapping an option selects it; the fragment's onClick clears the other three first,
 * so at most one is selected. The next button adds that option's fixed weights to six running type
 * scores and then advances the shared index i. After the last question, the index returned by
 * StringUtils.getMaxIndex over the scores picks a result image, is saved under "test_type" and is
 * broadcast, and the result overlay lets the user restart or close the host activity.
 */
package com.jalnorix.mengju.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class UserTestFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach. It serves as the Context for resources, preferences,
     * toasts-free broadcasts and the title.
     */
    private UserInfoActivity mAcrivity;
    private TextView tv_head;
    private TextView tv_optiona;
    private TextView tv_optionb;
    private TextView tv_optionc;
    private TextView tv_optiond;
    private SimpleDraweeView adv_test_a;
    private SimpleDraweeView adv_test_b;
    private SimpleDraweeView adv_test_c;
    private SimpleDraweeView adv_test_d;
    /**
     * Parallel arrays loaded in initData. showTest reads the same index from all five, so each
     * needs at least as many entries as user_test_heads.
     */
    private String[] user_test_heads;
    private String[] user_test_as;
    private String[] user_test_bs;
    private String[] user_test_cs;
    private String[] user_test_ds;
    private TextView tv_next;
    private TextView tv_total;
    /**
     * Running totals for the six result types. Their order in nestItem's array (moe, heat, zai,
     * prin, dai, fu) is the index order showUserType maps to images. Only reAgainTest resets them.
     */
    private int moeScore;
    private int heatScore;
    private int zaiScore;
    private int prinScore;
    private int daiScore;
    private int fuScore;
    private FrameLayout fl_test_result;
    /**
     * Index of the question on screen, shared by onCreateView, nestItem and reAgainTest. showTest
     * and calaulate take a parameter of the same name.
     */
    private int i=0;
    private TextView tv_again;
    private TextView tv_quit;
    /**
     * Read from the host intent's "isSetting" extra. When true, quitting also sends the
     * APP_DESTORY_TEST broadcast.
     */
    private boolean isSetting;
    /**
     * Avatar drawables for option a, one per question. Together with the b, c and d arrays below,
     * each holds eight entries, so showTest only works for question indices 0 to 7.
     */
    private int[] testAvarata = new int[]{R.drawable.test1_shana,R.drawable.test2_2333,R.drawable.test3_pika,
            R.drawable.test4_bianshen,R.drawable.test5_chakela,R.drawable.test6_daxiong,R.drawable.test7_diantu,R.drawable.test8_fff};
    private int[] testAvaratb = new int[]{R.drawable.test1_yuan,R.drawable.test2_nico,R.drawable.test3_cater,
            R.drawable.test4_gress,R.drawable.test5_onion,R.drawable.test6_luluxiu,R.drawable.test7_yeliangs,R.drawable.test8_yamendie};
    private int[] testAvaratc = new int[]{R.drawable.test1_jing,R.drawable.test2_poi,R.drawable.test3_jiaoba,
            R.drawable.test4_zhujiao,R.drawable.test5_cander,R.drawable.test6_tongren,R.drawable.test7_k2,R.drawable.test8_meng};
    private int[] testAvaratd = new int[]{R.drawable.test1_shamu,R.drawable.test2_yooo,R.drawable.test3_bawei,
            R.drawable.test4_zhaohuan,R.drawable.test5_milk,R.drawable.test6_xiaolang,R.drawable.test7_yiquan,R.drawable.test8_gong};
    private ImageView iv_test_type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting the host means attaching this fragment to any other activity type throws
        // ClassCastException.
        mAcrivity = (UserInfoActivity) activity;
        mAcrivity.setFragmentTitle("测试");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_test, container, false);
        // Reads the flag from the host activity's launch intent, defaulting to false when the
        // extra is absent.
        isSetting = getActivity().getIntent().getBooleanExtra("isSetting", false);
        // initView must run first because initData writes tv_total. initData must run before
        // showTest because showTest reads the loaded arrays.
        initView(view);
        initData();
        showTest(i);
        return view;
    }

    private void initView(View view) {
        tv_head = ((TextView) view.findViewById(R.id.tv_head));
        tv_optiona = ((TextView) view.findViewById(R.id.tv_optiona));
        tv_optionb = ((TextView) view.findViewById(R.id.tv_optionb));
        tv_optionc = ((TextView) view.findViewById(R.id.tv_optionc));
        tv_optiond = ((TextView) view.findViewById(R.id.tv_optiond));
        adv_test_a = ((SimpleDraweeView) view.findViewById(R.id.adv_test_a));
        adv_test_b = ((SimpleDraweeView) view.findViewById(R.id.adv_test_b));
        adv_test_c = ((SimpleDraweeView) view.findViewById(R.id.adv_test_c));
        adv_test_d = ((SimpleDraweeView) view.findViewById(R.id.adv_test_d));

        tv_next = ((TextView) view.findViewById(R.id.tv_next));
        iv_test_type = ((ImageView) view.findViewById(R.id.iv_test_type));
        fl_test_result = ((FrameLayout) view.findViewById(R.id.fl_test_result));
        tv_again = ((TextView) view.findViewById(R.id.tv_again));
        tv_quit = ((TextView) view.findViewById(R.id.tv_quit));
        // Restart button on the result overlay.
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reAgainTest();
            }
        });
        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a launch with isSetting broadcasts APP_DESTORY_TEST; in both cases the host
                // activity is finished.
                if (isSetting) {
                    UiUtils.sendReceiver(mAcrivity, AppConfig.APP_DESTORY_TEST);
                }
                getActivity().finish();
            }
        });
        // The four option labels share the fragment's own onClick, which keeps the selection
        // exclusive.
        tv_optiona.setOnClickListener(this);
        tv_optionb.setOnClickListener(this);
        tv_optionc.setOnClickListener(this);
        tv_optiond.setOnClickListener(this);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestItem();
            }
        });
        tv_total = ((TextView) view.findViewById(R.id.tv_total));
    }

    /**
     * Returns to question 0. It hides the result overlay, zeroes all six scores and the index, and
     * restores the button label and counter text that nestItem changed. The selection is already
     * clear, because nestItem cleared it after the last answer.
     */
    protected void reAgainTest() {
        fl_test_result.setVisibility(View.GONE);
        moeScore = 0;
        heatScore = 0;
        zaiScore = 0;
        prinScore = 0;
        daiScore = 0;
        fuScore = 0;
        i = 0;
        tv_next.setText("下一题>");
        tv_total.setText("第1题，共" + user_test_heads.length + "题");
        showTest(i);
    }

    /**
     * Handles the next button. With no option selected it only shows a toast. Otherwise it scores
     * the current question, then either finishes the quiz or shows the following question, and
     * finally clears the selection for the next round.
     */
    private void nestItem() {
        if (tv_optiona.isSelected()||tv_optionb.isSelected()||tv_optionc.isSelected()||tv_optiond.isSelected()) {
            // Scoring must happen before clearSelectItem below, since calaulate reads which option
            // is selected.
            calaulate(i);
            // The last question is index length - 1. On this branch i is not advanced, so it stays
            // on that question while the overlay is shown.
            if (i >= user_test_heads.length - 1) {
                // The order here must match showUserType: index 0 moe, 1 heat, 2 zai, 3 prin, 4
                // dai, 5 fu.
                int[] arr = new int[]{moeScore, heatScore, zaiScore, prinScore, daiScore, fuScore};
                int maxIndex = StringUtils.getMaxIndex(arr);
                fl_test_result.setVisibility(View.VISIBLE);
                showUserType(maxIndex);
                // Stored as a decimal string; for example, index 3 is saved as "3".
                SharedPreferencesUtils.saveString(mAcrivity, "test_type", maxIndex+"");
                UiUtils.sendReceiver(mAcrivity, AppConfig.APP_RECOMMEND_TYPE_BROADCAST);
                //测试完成
            } else {
                // Pre-increment means the new index is displayed and then used for the counter.
                // For example, going from i = 0 to 1 shows "第2题" followed by the total count.
                showTest(++i);
                tv_total.setText("第" + (i + 1) + "题，共" + user_test_heads.length + "题");
            }
            // This runs after either branch, so the label becomes "完成" once i is 7. That happens
            // both when advancing to index 7 and when staying on index 7 after the last answer.
            if (7 == i) {
                tv_next.setText("完成");
            }
            clearSelectItem();
        } else {
            // Nothing is scored or advanced until an option is chosen.
            UiUtils.toast(getActivity(), "请选择一项！");
        }
    }

    /**
     * Maps the result index to a type image. Any index outside 0 to 5 leaves the current image
     * unchanged.
     */
    protected void showUserType(int maxIndex) {
       switch (maxIndex){
           case 0:
               iv_test_type.setImageResource(R.drawable.test_moe);
               break;
           case 1:
               iv_test_type.setImageResource(R.drawable.test_heat);
               break;
           case 2:
               iv_test_type.setImageResource(R.drawable.test_zai);
               break;
           case 3:
               iv_test_type.setImageResource(R.drawable.test_pri);
               break;
           case 4:
               iv_test_type.setImageResource(R.drawable.test_dai);
               break;
           case 5:
               iv_test_type.setImageResource(R.drawable.test_fu);
               break;
       }
    }

    /**
     * Loads the question text arrays through the host activity's resources and sets the initial
     * counter. tv_total must already be bound by initView.
     */
    private void initData() {
        user_test_heads = mAcrivity.getResources().getStringArray(R.array.user_test_tip);
        user_test_as = mAcrivity.getResources().getStringArray(R.array.user_test_a);
        user_test_bs = mAcrivity.getResources().getStringArray(R.array.user_test_b);
        user_test_cs = mAcrivity.getResources().getStringArray(R.array.user_test_c);
        user_test_ds = mAcrivity.getResources().getStringArray(R.array.user_test_d);
        tv_total.setText("第1题，共" + user_test_heads.length + "题");
    }

    private void showTest(int i) {
        tv_head.setText(user_test_heads[i]);
        tv_optiona.setText(user_test_as[i]);
        tv_optionb.setText(user_test_bs[i]);
        tv_optionc.setText(user_test_cs[i]);
        tv_optiond.setText(user_test_ds[i]);
        FrescoHelper.displayImage2Cir(adv_test_a, "res://drawable-hdpi/"+testAvarata[i] ,true);
        FrescoHelper.displayImage2Cir(adv_test_b, "res://drawable-hdpi/"+testAvaratb[i] ,true);
        FrescoHelper.displayImage2Cir(adv_test_c, "res://drawable-hdpi/"+testAvaratc[i] ,true);
        FrescoHelper.displayImage2Cir(adv_test_d, "res://drawable-hdpi/"+testAvaratd[i] ,true);
        // Logs the displayed index at error level each time a question is shown.
        Log.e("showTest", "" + i);
    }

    // Adds the selected option's weights for question i to the type scores
    protected void calaulate(int i) {
        // Each question index has its own weight table. An index outside 0 to 7 adds nothing.
        switch (i) {
            case 0:
                calaulateItem_0();
                break;
            case 1:
                calaulateItem_1();
                break;
            case 2:
                calaulateItem_2();
                break;
            case 3:
                calaulateItem_3();
                break;
            case 4:
                calaulateItem_4();
                break;
            case 5:
                calaulateItem_5();
                break;
            case 6:
                calaulateItem_6();
                break;
            case 7:
                calaulateItem_7();
                break;
        }
    }

    /**
     * Weights for question 0. The selected option gives 5, 4, 3, 2 and 1 points to five types and
     * nothing to the sixth. For example, option a raises moe by 5, prin by 4, heat by 3, zai by 2
     * and dai by 1, and leaves fu unchanged. With nothing selected no score changes, though
     * nestItem only calls here after checking for a selection.
     */
    private void calaulateItem_0() {
        if (tv_optiona.isSelected()) {
            moeScore = moeScore + 5;
            prinScore = prinScore + 4;
            heatScore = heatScore + 3;
            zaiScore = zaiScore + 2;
            daiScore = daiScore + 1;
        } else if (tv_optionb.isSelected()) {
            zaiScore = zaiScore + 5;
            moeScore = moeScore + 4;
            heatScore = heatScore + 3;
            prinScore = prinScore + 2;
            daiScore = daiScore + 1;
        } else if (tv_optionc.isSelected()) {
            fuScore = fuScore + 5;
            daiScore = daiScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;

        } else if (tv_optiond.isSelected()) {
            daiScore = daiScore + 5;
            fuScore = fuScore + 4;
            prinScore = prinScore + 3;
            zaiScore = zaiScore + 2;
            heatScore = heatScore + 1;
        }
    }

    /**
     * Question 1. Option c breaks the 5-4-3-2-1 pattern by giving heat and dai 2 each, so it
     * totals 14 instead of 15.
     */
    private void calaulateItem_1() {
        if (tv_optiona.isSelected()) {
            prinScore = prinScore + 5;
            zaiScore = zaiScore + 4;
            fuScore = fuScore + 3;
            heatScore = heatScore + 2;
            moeScore = moeScore + 1;
        } else if (tv_optionb.isSelected()) {
            zaiScore = zaiScore + 5;
            moeScore = moeScore + 4;
            heatScore = heatScore + 3;
            daiScore = daiScore + 2;
            prinScore = prinScore + 1;
        } else if (tv_optionc.isSelected()) {
            moeScore = moeScore + 5;
            zaiScore = zaiScore + 4;
            heatScore = heatScore + 2;
            daiScore = daiScore + 2;
            fuScore = fuScore + 1;

        } else if (tv_optiond.isSelected()) {
            fuScore = fuScore + 5;
            daiScore = daiScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        }
    }

    /**
     * Question 2. Options b and d both give dai 5, fu 4 and prin 3, and split 2 and 1 between heat
     * and zai in opposite order.
     */
    private void calaulateItem_2() {
        if (tv_optiona.isSelected()) {
            heatScore = heatScore + 5;
            zaiScore = zaiScore + 4;
            daiScore = daiScore + 3;
            prinScore = prinScore + 2;
            moeScore = moeScore + 1;
        } else if (tv_optionb.isSelected()) {
            daiScore = daiScore + 5;
            fuScore = fuScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        } else if (tv_optionc.isSelected()) {
            prinScore = prinScore + 5;
            daiScore = daiScore + 4;
            fuScore = fuScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        } else if (tv_optiond.isSelected()) {
            daiScore = daiScore + 5;
            fuScore = fuScore + 4;
            prinScore = prinScore + 3;
            zaiScore = zaiScore + 2;
            heatScore = heatScore + 1;
        }
    }

    /**
     * Question 3. Every option follows 5-4-3-2-1 and leaves out one type: fu for a, prin for b and
     * d, and dai for c.
     */
    private void calaulateItem_3() {
        if (tv_optiona.isSelected()) {
            zaiScore = zaiScore + 5;
            heatScore = heatScore + 4;
            daiScore = daiScore + 3;
            moeScore = moeScore + 2;
            prinScore = prinScore + 1;
        } else if (tv_optionb.isSelected()) {
            heatScore = heatScore + 5;
            daiScore = daiScore + 4;
            zaiScore = zaiScore + 3;
            fuScore = fuScore + 2;
            moeScore = moeScore + 1;
        } else if (tv_optionc.isSelected()) {
            prinScore = prinScore + 5;
            heatScore = heatScore + 4;
            zaiScore = zaiScore + 3;
            fuScore = fuScore + 2;
            moeScore = moeScore + 1;
        } else if (tv_optiond.isSelected()) {
            moeScore = moeScore + 5;
            fuScore = fuScore + 4;
            heatScore = heatScore + 3;
            zaiScore = zaiScore + 2;
            daiScore = daiScore + 1;
        }
    }

    /**
     * Question 4. Option b totals 14 because dai and heat both get 2.
     */
    private void calaulateItem_4() {
        if (tv_optiona.isSelected()) {
            heatScore = heatScore + 5;
            zaiScore = zaiScore + 4;
            daiScore = daiScore + 3;
            prinScore = prinScore + 2;
            moeScore = moeScore + 1;
        } else if (tv_optionb.isSelected()) {
            moeScore = moeScore + 5;
            zaiScore = zaiScore + 4;
            daiScore = daiScore + 2;
            heatScore = heatScore + 2;
            fuScore = fuScore + 1;
        } else if (tv_optionc.isSelected()) {
            prinScore = prinScore + 5;
            heatScore = heatScore + 4;
            zaiScore = zaiScore + 3;
            fuScore = fuScore + 2;
            daiScore = daiScore + 1;
        } else if (tv_optiond.isSelected()) {
            daiScore = daiScore + 5;
            heatScore = heatScore + 4;
            fuScore = fuScore + 3;
            zaiScore = zaiScore + 2;
            moeScore = moeScore + 1;
        }
    }

    /**
     * Question 5. Options a and b use the same five types (fu, dai, prin, heat, zai) and differ
     * only in which of fu and dai gets 5 and which gets 4.
     */
    private void calaulateItem_5() {
        if (tv_optiona.isSelected()) {
            fuScore = fuScore + 5;
            daiScore = daiScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        } else if (tv_optionb.isSelected()) {
            daiScore = daiScore + 5;
            fuScore = fuScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        } else if (tv_optionc.isSelected()) {
            heatScore = heatScore + 5;
            moeScore = moeScore + 4;
            zaiScore = zaiScore + 3;
            daiScore = daiScore + 2;
            prinScore = prinScore + 1;
        } else if (tv_optiond.isSelected()) {
            prinScore = prinScore + 5;
            daiScore = daiScore + 4;
            fuScore = fuScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        }
    }

    /**
     * Question 6. Options a and c each give 2 to two types, so each totals 14.
     */
    private void calaulateItem_6() {
        if (tv_optiona.isSelected()) {
            zaiScore = zaiScore + 5;
            moeScore = moeScore + 4;
            heatScore = heatScore + 2;
            prinScore = prinScore + 2;
            daiScore = daiScore + 1;
        } else if (tv_optionb.isSelected()) {
            daiScore = daiScore + 5;
            fuScore = fuScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        } else if (tv_optionc.isSelected()) {
            fuScore = fuScore + 5;
            daiScore = daiScore + 4;
            prinScore = prinScore + 2;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;

        } else if (tv_optiond.isSelected()) {
            heatScore = heatScore + 5;
            zaiScore = zaiScore + 4;
            daiScore = daiScore + 3;
            moeScore = moeScore + 2;
            fuScore = fuScore + 1;
        }
    }

    /**
     * Question 7, the last case in calaulate's switch. Option c totals 14 (fu and heat get 2
     * each). Across all eight questions, any single option adds either 14 or 15 points in total.
     */
    private void calaulateItem_7() {
        if (tv_optiona.isSelected()) {
            zaiScore = zaiScore + 5;
            heatScore = heatScore + 4;
            daiScore = daiScore + 3;
            moeScore = moeScore + 2;
            prinScore = prinScore + 1;
        } else if (tv_optionb.isSelected()) {
            zaiScore = zaiScore + 5;
            prinScore = prinScore + 4;
            moeScore = moeScore + 3;
            fuScore = fuScore + 2;
            heatScore = heatScore + 1;
        } else if (tv_optionc.isSelected()) {
            moeScore = moeScore + 5;
            zaiScore = zaiScore + 4;
            fuScore = fuScore + 2;
            heatScore = heatScore + 2;
            daiScore = daiScore + 1;

        } else if (tv_optiond.isSelected()) {
            fuScore = fuScore + 5;
            daiScore = daiScore + 4;
            prinScore = prinScore + 3;
            heatScore = heatScore + 2;
            zaiScore = zaiScore + 1;
        }
    }


    /**
     * Click handler for the four option labels. Clearing first and then selecting the tapped view
     * keeps at most one option selected, and that selected state is what nestItem and the
     * calaulateItem methods read.
     */
    @Override
    public void onClick(View v) {
        clearSelectItem();
        v.setSelected(true);
    }

    /**
     * Also called by nestItem after scoring, so each new question starts with no option selected.
     */
    private void clearSelectItem() {
        tv_optiona.setSelected(false);
        tv_optionb.setSelected(false);
        tv_optionc.setSelected(false);
        tv_optiond.setSelected(false);
    }
}
