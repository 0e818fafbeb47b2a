/*
 * Folder picker built in code with no layout file. The path shows at the top, the folder list
 * fills the middle and a choose button sits at the bottom. showDir refills the list each time the
 * user taps a row, and the chosen folder is whatever showDir displayed last.
 */
package com.jalnorix.mengju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.mengju.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择下载文件夹：从存储卡根目录开始逐级进入子文件夹，点“选择此文件夹”后以RESULT_OK返回，
 * 文件夹的绝对路径放在"file"里。按返回键不返回数据。
 */
public class FileManagerActivity extends BaseActivity {

    private File root;
    private File current;
    private TextView tvPath;
    private ArrayAdapter<String> mAdapter;
    /**
     * Row i of the adapter is the folder dirs.get(i). showDir fills both in the same order, so
     * they must change together.
     */
    private final ArrayList<File> dirs = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 12 dp in pixels. At density 2.0 this gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tvPath = new TextView(this);
        tvPath.setPadding(pad, pad, pad, pad);
        layout.addView(tvPath);
        ListView listView = new ListView(this);
        // Height 0 with weight 1 gives the list all leftover space, which keeps the button at the
        // bottom.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button choose = new Button(this);
        choose.setText("选择此文件夹");
        layout.addView(choose);
        setContentView(layout);

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDir(dirs.get(position));
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // current is the folder on screen, and it is set before the button can be tapped.
                data.putExtra("file", current.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        root = Environment.getExternalStorageDirectory();
        showDir(root);
    }

    /** 列出dir下的子文件夹，不在根目录时第一项“..”回到上一级 */
    private void showDir(File dir) {
        current = dir;
        tvPath.setText(dir.getAbsolutePath());
        dirs.clear();
        mAdapter.clear();
        // The ".." row is left out at the storage root, so the user cannot climb above it. The
        // null check covers a folder with no parent.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            dirs.add(dir.getParentFile());
            mAdapter.add("..");
        }
        // listFiles gives null for an unreadable folder. The list then stays empty, or holds only
        // "..", while the path is still shown.
        File[] children = dir.listFiles();
        if (children != null) {
            // Files sort by pathname, so within one folder the order is by name.
            Arrays.sort(children);
            for (File child : children) {
                // Plain files and hidden folders are skipped. Only visible folders can be entered
                // or chosen.
                if (child.isDirectory() && !child.isHidden()) {
                    dirs.add(child);
                    mAdapter.add(child.getName());
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
