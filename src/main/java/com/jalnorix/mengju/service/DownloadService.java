/*
 * Android started service that runs image downloads, one DownloadTask per fileId. onStartCommand
 * reads the intent extras, with a FileInfo extra overriding the separate fileName and fileId
 * extras. ACTION_START saves the FileInfo first, then START and CONTINUE post a DOWN_INIT message
 * whose handler builds the task, starts it and registers it in the static mTasks map. ACTION_STOP
 * flags the task for the current fileId as paused and unregisters it. Destroying the service
 * pauses every registered task.
 */
package com.jalnorix.mengju.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.db.ThreadHelper;
import com.jalnorix.mengju.entity.FileInfo;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;

/**
 * 下载图片服务类
 */
public class DownloadService extends Service {
    /**
     * The default folder, used until a down_load_path is picked in settings.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/18touch_mengju/images_down";
    /**
     * The only message what-code that mHandler handles.
     */
    public static final int DOWN_INIT = 0;
    /**
     * START, CONTINUE and STOP are handled in onStartCommand; UPDATE and FINISH are the broadcast
     * actions DownloadTask sends when a picture or a whole file completes.
     */
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_DELETE = "ACTION_DELETE";
    public static final String ACTION_CONTINUE = "ACTION_CONTINUE";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_FINISH = "ACTION_FINISH";
    /**
     * Static and keyed by fileId, so tasks outlive a single service instance and destroyTasks() can
     * pause them without one.
     */
    private static SparseArray<DownloadTask> mTasks = new SparseArray<DownloadTask>();
    /**
     * These fields are overwritten by every command, so stopDownload acts on the fileId of the
     * most recent intent.
     */
    private ThreadHelper tHelper;
    private String actionType;
    private String fileName;
    private int fileId;
    private FileInfo fileInfo;

    /**
     * For example, fileCode "abc" gives the down_load_path folder + "/abc/thumbnail/" when isSmall
     * is true and the folder + "/abc/" otherwise. The preference is read on every call.
     */
    public static String getDownloadPath(String fileCode, boolean isSmall) {
        String dir = SharedPreferencesUtils.getString(MyApplication.getContext(), "down_load_path", DOWNLOAD_PATH);
        return isSmall ? dir + "/" + fileCode + "/thumbnail/" : dir + "/" + fileCode + "/";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent is passed straight to super without reading extras or changing any
            // state.
            return super.onStartCommand(intent, flags, startId);
        }
        fileName = intent.getStringExtra("fileName");
        // Defaults to 0 when the intent has no fileId extra.
        fileId = intent.getIntExtra("fileId", 0);
        fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
        tHelper = new ThreadHelper(this);

        if (fileInfo != null) {
            fileName = fileInfo.getFileName();
            fileId = fileInfo.getId();
        }

        actionType = intent.getAction();
        if (ACTION_START.equals(actionType)) {
            // The FileInfo is saved before the task is created, so the download state exists
            // before any download starts.
            tHelper.save(fileInfo);
            // The handler reads actionType, fileInfo, fileName and fileId from the message, as they
            // are at this point.
            mHandler.obtainMessage(DOWN_INIT, new Object[]{actionType, fileInfo, fileName, fileId}).sendToTarget();

        } else if (ACTION_CONTINUE.equals(actionType)) {
            mHandler.obtainMessage(DOWN_INIT, new Object[]{actionType, fileInfo, fileName, fileId}).sendToTarget();
        } else if (ACTION_STOP.equals(actionType)) {
            stopDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets the flag that DownloadTask checks after each buffer write, then drops the map entry;
     * removing a key that is not in the map changes nothing.
     */
    public void stopDownload() {
        DownloadTask downloadTask = mTasks.get(fileId);
        if (downloadTask != null) {
            downloadTask.isPause = true;
        }
        mTasks.remove(fileId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses every task so that each one records its progress.
        destroyTasks();
    }

    /**
     * For each registered task, sets its pause flag and calls onPause, which saves the paused
     * state and sends an ACTION_STOP intent.
     */
    public static void destroyTasks() {
        Logger.e("destroy-------");
        for (int i = 0; i < mTasks.size(); i++) {
            int fileId = mTasks.keyAt(i);
            DownloadTask download = mTasks.get(fileId);
            if (download != null) {
                download.isPause = true;
                download.onPause();
            }
        }
        // 遍历结束后再清空，避免边遍历边删除时跳过任务
        mTasks.clear();
    }

    /**
     * Built with the no-arg Handler constructor, so messages are handled on the looper of the
     * thread that creates the service.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_INIT:
                    Object[] args = (Object[]) msg.obj;
                    String action = (String) args[0];
                    String name = (String) args[2];
                    int id = (Integer) args[3];
                    // Built from the values captured in the message rather than from the service
                    // fields, which a later command may already have changed.
                    DownloadTask mTask = new DownloadTask(DownloadService.this, (FileInfo) args[1], name, id);
                    if (action.equals(ACTION_START)) {
                        mTask.download();
                    } else if (action.equals(ACTION_CONTINUE)) {
                        mTask.continueDownload(name);
                    }
                    // A task already stored under the same id is replaced in the map without being
                    // paused.
                    mTasks.put(id, mTask);
                    break;
            }
        }
    };

}
