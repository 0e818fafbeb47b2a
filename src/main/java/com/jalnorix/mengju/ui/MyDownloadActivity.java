/*
 * Lists downloaded and in-progress collections in a grid, reading rows from
 * CollectionHelper.findDownload and redrawing them when download broadcasts arrive. The receiver
 * registered in onCreate and unregistered in onDestroy writes the latest byte count and file id
 * into shared fields. The adapter reads those fields on each redraw to decide which row shows live
 * progress. Finished rows open ImageListActivity on tap. Unfinished rows offer continue, which
 * marks the row state 0 in the database and starts DownloadService, or delete, which removes the
 * row and reloads the list.
 */
package com.jalnorix.mengju.ui;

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
import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.util.UiUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyDownloadActivity extends BaseActivity {
	private GridView gd;
	private List<CollectionInfo> listCollection;
	private DownloadAdater dAdapter;
	private CollectionHelper cHelper;
	
	/**
	 * Id of the file named in the latest ACTION_UPDATE; it stays -1 until one arrives, and while
	 * it is -1 getView falls back to each row's stored download size.
	 */
	private int downloadFileId=-1;
	/**
	 * Byte count from the latest ACTION_UPDATE; getView ignores it while it is 0.
	 */
	private double downloadSize;
	private DecimalFormat df;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		downloadSize = 0;
		// Progress text always has two decimals, so 75 is shown as 75.00.
		df = new DecimalFormat("0.00");
		initView();
		
		listCollection = new ArrayList<CollectionInfo>();
		cHelper = new CollectionHelper(context);
		// Replaces the empty list just created; the adapter and click handlers read whatever list
		// this field holds, so later reloads only reassign it and notify the adapter.
		listCollection =cHelper.findDownload();
		dAdapter = new DownloadAdater();
		gd.setAdapter(dAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_FINISH");
		filter.addAction("ACTION_DELETE");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, filter);
	}
	
	private void initView(){
		gd = (GridView) findViewById(R.id.gridview);
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CollectionInfo info = listCollection.get(position);
				// Only finished downloads open the viewer; unfinished rows act only through their
				// continue and delete buttons.
				if(info.getFinished()){
					Intent intent = new Intent(MyDownloadActivity.this,ImageListActivity.class);
					intent.putExtra("id", info.getId());
					intent.putExtra("fileName", info.getFileName());
					intent.putExtra("isDownload", true);
					intent.putExtra("title", info.getTitle());
					startActivity(intent);
				}
			}
		});
	}
	
	private void continueDownload(CollectionInfo cInfo){
		UiUtils.log("继续下载");
		Intent intent = new Intent(context,DownloadService.class);
		intent.setAction("ACTION_CONTINUE");
		// Writes state 0 to the database before the service starts, so a list reloaded by a later
		// broadcast shows the row as in progress rather than in error.
		cHelper.updateStateByFileName(cInfo.getFileName(),0);
		intent.putExtra("fileName", cInfo.getFileName());
		intent.putExtra("fileId", cInfo.getId());
		context.startService(intent);
	}
	
	private void deleteTask(CollectionInfo cInfo){
		UiUtils.log("删除");
		cHelper.deleteFileByFileName(cInfo.getFileName());
		// Reloads the whole list from the database rather than removing one element, so the grid
		// matches the stored rows.
		listCollection =cHelper.findDownload();
		dAdapter.notifyDataSetChanged();
	}

	class DownloadAdater extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final int index = position;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_download_item, null);
				holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
				holder.layout_progress = (RelativeLayout) convertView.findViewById(R.id.layout_progress);
				holder.layout_error = (LinearLayout) convertView.findViewById(R.id.layout_error);
				holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				holder.tv_continue = (TextView) convertView.findViewById(R.id.tv_continue);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder2 = holder;
			// Views are recycled, so the error layout is hidden first and shown again below only
			// for unfinished rows whose state is not 0.
			holder.layout_error.setVisibility(View.GONE);
			final CollectionInfo cInfo = listCollection.get(position);
			// Before any ACTION_UPDATE, progress comes from the stored download size: size 200 and
			// download size 50 give d = 0.25 and per = (1 - 0.25) * 100, shown as 75.00%.
			if(downloadFileId==-1&&cInfo.getDownload_size()!=0){
				int s = cInfo.getSize();
				double d = cInfo.getDownload_size()/Double.parseDouble(s+"");
				double per = (1-d)*100;
				holder.tv_progress.setText(df.format(per)+"%");
			}
			if(cInfo.getFinished()){
				holder.layout_progress.setVisibility(View.GONE);
			}else{
				
				if(cInfo.getState()==0){
					holder.layout_progress.setVisibility(View.VISIBLE);
					// Once updates arrive, only the row whose id matches the broadcast file id
					// gets the live figure, computed as above but from the broadcast size.
					if(downloadFileId==cInfo.getId()&&downloadSize!=0){
						double d = downloadSize/Double.parseDouble(cInfo.getSize()+"");
						double per = (1-d)*100;
						UiUtils.log("UI更新==== "+downloadSize+"  getSize  "+cInfo.getSize()+"=== per == "+per);
						holder.tv_progress.setText(df.format(per)+"%");
					}
				}else{
					// Any nonzero state is shown as an error, exposing the continue and delete
					// buttons.
					holder.layout_error.setVisibility(View.VISIBLE);
					holder.layout_progress.setVisibility(View.GONE);
				}
			}
			
			FrescoHelper.displayImageview(holder.img,UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, cInfo.getCoverImage()), null, getResources(), false, 0);
			holder.tv_continue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Setting state 0 on the in-memory item keeps the next redraw from showing the
					// error layout again before the list is reloaded from the database.
					listCollection.get(index).setState(0);
					holder2.layout_error.setVisibility(View.GONE);
					holder2.layout_progress.setVisibility(View.VISIBLE);
					continueDownload(cInfo);
				}
			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					deleteTask(cInfo);
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder{
		SimpleDraweeView img;
		RelativeLayout layout_progress;
		LinearLayout layout_error;
		TextView tv_progress;
		TextView tv_continue;
		TextView tv_delete;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch only updates the shared fields or reloads the list; the single notify
			// call at the end redraws the grid for all three actions.
			if("ACTION_UPDATE".equals(intent.getAction())){
				int size = intent.getIntExtra("size", 0);
				// Missing extras default to 0, which leaves downloadSize at 0 and so shows no live
				// figure.
				int fileID = intent.getIntExtra("fileID", 0);
				downloadSize = size;
				downloadFileId = fileID;
			}else if("ACTION_FINISH".equals(intent.getAction())){
				intent.getStringExtra("fileName");
				Toast.makeText(MyDownloadActivity.this, " 下载完成", 0).show();
				listCollection =cHelper.findDownload();
			}else if("ACTION_DELETE".equals(intent.getAction())){
				listCollection =cHelper.findDownload();
			}
			if(dAdapter!=null)
				dAdapter.notifyDataSetChanged();
		}
	};
	
}
