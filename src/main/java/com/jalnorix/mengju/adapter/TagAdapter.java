/*
 * Grid or list adapter that shows each tag string as a centred single-line "#tag#" cell. Tapping a
 * cell starts PaintListActivity for that tag. Views are built in code and reused when the recycled
 * view is a TextView.
 */
package com.jalnorix.mengju.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorix.mengju.activity.PaintListActivity;

import java.util.List;

/**
 * 画作标签：每格一个“#标签#”，点击打开该标签下的画作列表
 */
public class TagAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;

    public TagAdapter(Context context, List<String> data) {
        mContext = context;
        list = data;
    }

    @Override
    public int getCount() {
        // A null list shows no cells instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Any other recycled view type is thrown away and a new TextView is built.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            // 10 dp in pixels, for example 30 px at density 3.0.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(pad, pad, pad, pad);
        }
        final String tag = list.get(position);
        // The tag "abc" displays as "#abc#", while the intent carries the plain "abc".
        tv.setText("#" + tag + "#");
        // The listener is set on every bind, so a recycled cell opens the tag it now shows rather
        // than its old one.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PaintListActivity的非搜索分支：paint_list按标签名列出画作
                Intent intent = new Intent(mContext, PaintListActivity.class);
                intent.putExtra("uri_click_type", "paint_list");
                intent.putExtra("type_paint", tag);
                mContext.startActivity(intent);
            }
        });
        return tv;
    }
}
