/*
 * Hosts one list fragment chosen from the launching intent, under a title of the form #name#. A
 * search launch reads searchTag and uses PaintItemFragment. Otherwise the uri_click_type and
 * type_paint extras pick DailyItemFragment for daily_list or PaintItemFragment2 for paint_list.
 * The chosen fragment replaces whatever is in fl_container.
 */
package com.jalnorix.mengju.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.fragment.daily.DailyItemFragment;
import com.jalnorix.mengju.fragment.paint.PaintItemFragment;
import com.jalnorix.mengju.fragment.paint.PaintItemFragment2;

/**
 * 由tag或话题跳转过来的列表
 */
public class PaintListActivity extends BaseActivity{

    private static final Uri PROFILE_PAIN_URI = Uri.parse("mengju://paint_list");
    private static final Uri PROFILE_DAILY_URI = Uri.parse("mengju://daily_list");

    private TextView title;
    private String name,type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_list);

        boolean isSearch = getIntent().getBooleanExtra("isSearch", false);

        initView();
        BaseFragment baseFragment=null;
        // Search launches leave type null. The check below still runs, but neither equals test
        // matches null, so the search fragment is kept.
        if(isSearch){
            name = getIntent().getStringExtra("searchTag");
            //搜索
            title.setText("#"+name+"#");
            baseFragment = new PaintItemFragment(name,true);
        }else {
            // getExtras() is used directly, so a non-search launch must carry an extras bundle.
            type = getIntent().getExtras().getString("uri_click_type");
            name = getIntent().getExtras().getString("type_paint");
            title.setText("#" + name + "#");
        }

        if(!"".equals(type)) {
            // The daily list fragment is built with the fixed argument 4 and the name; the paint
            // list gets the name and true.
            if ("daily_list".equals(type)) {
                //每日漫画
                baseFragment = new DailyItemFragment(4, name);
            } else if ("paint_list".equals(type)) {
                //普通漫画
                baseFragment = new PaintItemFragment2(name, true);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.fl_container,baseFragment);
        trans.commit();
    }

    private void initView() {
         title = (TextView)findViewById(R.id.tv_title);

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
