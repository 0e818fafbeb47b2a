/*
 * Shows comics recorded as downloaded or downloading in a grid and keeps the grid in step with
 * DownloadService. onCreate loads rows from CollectionHelper.findDownload into listCollection,
 * which DownloadAdater reads by index, and registers mReceiver for update, finish and delete
 * broadcasts. Update broadcasts store one file id and size in fields that getView uses to redraw
 * that file's percentage, while finish and delete broadcasts reload the list. A failed row offers
 * continue, which resets its stored state and restarts the service, and delete, which removes its
 * rows and reloads. Finished rows open ImageListActivity when tapped.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class MyDownloadActivity extends BaseActivity{

    /**
     * Rows from findDownload. The field is replaced wholesale on each reload, and the adapter
     * always reads the field, so a new list shows after notifyDataSetChanged.
     */
    private List<CollectionInfo> listCollection;
    private CollectionHelper cHelper;
    private GridView gd;
    private DownloadAdater dAdapter;
    /**
     * Id of the file named in the latest ACTION_UPDATE broadcast. The value -1 means none has
     * arrived yet, and that is the only case in which getView shows percentages from the stored
     * row values.
     */
    private int downloadFileId=-1;
    /**
     * Size from the latest ACTION_UPDATE. It is applied only to the row whose id equals
     * downloadFileId, and zero leaves that row's text unchanged.
     */
    private double downloadSize=0;
    /**
     * Formats the percentage with two fixed decimals, so 75 is shown as 75.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();

        listCollection = new ArrayList<CollectionInfo>();
        cHelper = new CollectionHelper(context);
        listCollection = cHelper.findDownload(); //查询出所有已下载和正在下载的漫画
        dAdapter = new DownloadAdater();
        gd.setAdapter(dAdapter);

        // 注册广播接收下载进度更新
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_DELETE");
        // Registered here and unregistered in onDestroy, so broadcasts reach the grid only while
        // the activity exists.
        registerReceiver(mReceiver, filter);
    }


    private void initView() {
        gd = (GridView) findViewById(R.id.gridview);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                CollectionInfo info = listCollection.get(position);
                // Taps on unfinished rows are ignored; those rows are handled through their
                // continue and delete buttons.
                if (info.getFinished()) {
                    Intent intent = new Intent(MyDownloadActivity.this, ImageListActivity.class);
                    intent.putExtra("id", info.getId());
                    intent.putExtra("fileName", info.getFileName());//压缩包文件名
                    intent.putExtra("isDownload", true);//下载
                    intent.putExtra("title", info.getTitle());
                    startActivity(intent);
                }
            }
        });
    }

    private void continueDownload(CollectionInfo cInfo) {
        Logger.e("继续下载");
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_CONTINUE");
        // State 0 is stored by file name before the service starts, so a later reload from
        // findDownload shows the row as downloading rather than failed.
        cHelper.updateStateByFileName(cInfo.getFileName(), 0);
        intent.putExtra("fileName", cInfo.getFileName());
        intent.putExtra("fileId", cInfo.getId());
        context.startService(intent);
    }

    private void deleteTask(CollectionInfo cInfo) {
        Logger.e("删除");
        cHelper.deleteFileByFileName(cInfo.getFileName());
        // Reloading the whole list, rather than removing one item, keeps positions in step with
        // the database after every row with that file name is deleted.
        listCollection = cHelper.findDownload();
        dAdapter.notifyDataSetChanged();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch ends in the notifyDataSetChanged below. Updates change only the two
            // progress fields, while finish and delete re-query the database.
            if ("ACTION_UPDATE".equals(intent.getAction())) {
                int size = intent.getIntExtra("size", 0);
                int fileID = intent.getIntExtra("fileID", 0);
                downloadSize = size;
                downloadFileId = fileID;
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                intent.getStringExtra("fileName");
                Toast.makeText(MyDownloadActivity.this, " 下载完成", Toast.LENGTH_SHORT)
                        .show();
                listCollection = cHelper.findDownload();
            } else if ("ACTION_DELETE".equals(intent.getAction())) {
                listCollection = cHelper.findDownload();
            }

            if (null != dAdapter)
                dAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Child views of one grid cell, cached in the cell's tag so that recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        SimpleDraweeView img;
        RelativeLayout layout_progress;
        LinearLayout layout_error;
        TextView tv_progress;
        TextView tv_continue;
        TextView tv_delete;
    }

    class DownloadAdater extends BaseAdapter {

        @Override
        public int getCount() {

            return listCollection.size();
        }

        @Override
        public Object getItem(int position) {

            return listCollection.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View conView, ViewGroup arg2) {
            final ViewHolder holder;
            if (null == conView) {
                holder = new ViewHolder();
                conView = LayoutInflater.from(context).inflate(R.layout.adapter_download_item, null);
                holder.img = (SimpleDraweeView) conView.findViewById(R.id.img);
                holder.layout_progress = (RelativeLayout) conView.findViewById(R.id.layout_progress);
                holder.layout_error = (LinearLayout)conView.findViewById(R.id.layout_error);
                holder.tv_progress = (TextView) conView.findViewById(R.id.tv_progress);
                holder.tv_continue = (TextView)conView.findViewById(R.id.tv_continue);
                holder.tv_delete = (TextView)conView.findViewById(R.id.tv_delete);

                conView.setTag(holder);
            } else {
                holder = (ViewHolder) conView.getTag();
            }

            // Reset here because cells are recycled; the error layout is shown again below only
            // for failed rows.
            holder.layout_error.setVisibility(View.GONE);

            final CollectionInfo cInfo = listCollection.get(position);

            // Until the first update broadcast, each row with a nonzero download_size shows (1 -
            // download_size / size) * 100. For example, size 200 and download_size 50 give 1 -
            // 0.25 = 0.75, which is shown as 75.00%.
            if(downloadFileId==-1) {
                if (cInfo.getDownload_size() != 0) {
                    int s = cInfo.getSize();
                    double d = (double) cInfo.getDownload_size() / Double.parseDouble("" + s);
                    double per = (1.0 - d) * 100;
                    holder.tv_progress.setText(df.format(per) + "%");
                }
            }

            if(cInfo.getFinished()){
                holder.layout_progress.setVisibility(View.GONE);
            } else {
                // State 0 means downloading. Any other state on an unfinished row shows the error
                // layout with continue and delete.
                if(cInfo.getState()==0){//下载中
                    holder.layout_progress.setVisibility(View.VISIBLE);
                    // Only the row whose id matches the latest broadcast gets live text, using the
                    // same formula with the broadcast size. For example, 30 of 120 is shown as
                    // 75.00%.
                    if (downloadFileId == cInfo.getId()) {
                        if (downloadSize != 0) {
                            double d = (double) downloadSize / Double.parseDouble("" + cInfo.getSize());
                            double per = (1.0 - d) * 100;
                            Logger.e("UI更新==== " + downloadSize + "  getSize  " + cInfo.getSize() + "=== per == " + per);
                            holder.tv_progress.setText(df.format(per) + "%");
                        }
                    }
                } else {//下载错误，重新下载
                    holder.layout_error.setVisibility(View.VISIBLE);
                    holder.layout_progress.setVisibility(View.GONE);

                }
            }

            FrescoHelper.displayImageview(holder.img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL,cInfo.getCoverImage()), false, 0.0F);

            // Listeners are set on every bind so they capture this position's row, not the row a
            // recycled cell showed before.
            holder.tv_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is changed in memory first so that a rebind before the next reload
                    // does not bring the error layout back.
                    listCollection.get(position).setState(0); //设置为下载中
                    holder.layout_error.setVisibility(View.GONE);
                    holder.layout_progress.setVisibility(View.VISIBLE);
                    continueDownload(cInfo);
                }
            });
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTask(cInfo);
                }
            });
            return conView;
        }

    }

}
