/*
 * Downloads every picture (ThreadInfo entry) of one file entry, one after another, on a thread
 * pool shared by all tasks. download() uses the FileInfo's list and continueDownload() reloads the
 * unfinished rows from the database; both submit an InitThread. For each entry, InitThread waits
 * for a network, probes the size with getLength, which also preallocates the local file, then
 * startDownLoad fetches the remaining bytes with a Range request. Each completed entry goes
 * through sendUpdateBroadcast. That method deletes the pending row, records the image, broadcasts
 * ACTION_UPDATE and updates the remaining count, and once the count reaches zero
 * setThreadsFinished broadcasts ACTION_FINISH. Setting isPause stops the work, and onPause then
 * marks the collection state 1 and sends ACTION_STOP to DownloadService.
 */
package com.jalnorix.mengju.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.db.ImageHelper;
import com.jalnorix.mengju.db.ThreadHelper;
import com.jalnorix.mengju.entity.FileInfo;
import com.jalnorix.mengju.entity.ThreadInfo;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask {
    /**
     * Set by startDownLoad for the current entry and read by sendUpdateBroadcast to build the path
     * for the media scan.
     */
    String filePath;

    /**
     * Checked before each entry in InitThread and after each buffer write in startDownLoad.
     */
    public boolean isPause = false;
    private Context mContext;
    /**
     * Static and cached, so the InitThreads of different tasks run at the same time while the
     * entries within one task run in sequence.
     */
    public static ExecutorService executorService = Executors
            .newCachedThreadPool();
    private FileInfo mFileInfo = null;
    private ThreadHelper threadDao = null;
    private CollectionHelper collectionDao = null;
    private List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
    private String fileName;
    private int fileId;
    private ImageHelper imgDao;

    public DownloadTask(Context mContext, FileInfo mFileInfo, String fileName, int fileId) {
        super();
        this.mContext = mContext;
        this.mFileInfo = mFileInfo;
        this.fileName = fileName;
        this.fileId = fileId;

        if (mFileInfo != null) {
            mFileInfo.getFileName();
            mFileInfo.getId();
        }

        collectionDao = new CollectionHelper(mContext);
        threadDao = new ThreadHelper(mContext);
        imgDao = new ImageHelper(mContext);
    }


    /**
     * Requires mFileInfo to be non-null, since both the log line and the list lookup dereference
     * it; it is reached only from the ACTION_START path.
     */
    public void download() {
        Logger.e("开始下载 ==== mFileInfo == mFileInfo.getFileName() == null == " + (mFileInfo.getFileName() == null));
        InitThread thread = new InitThread(mFileInfo.listInfo);
        executorService.execute(thread);
    }

    /**
     * 依次获取长度并下载每个文件
     */
    class InitThread extends Thread {
        /**
         * A private copy, so changes to the caller's list do not affect the loop.
         */
        private List<ThreadInfo> listThreadinfos = new ArrayList<ThreadInfo>();

        public InitThread(List<ThreadInfo> listThreadinfos) {
            super();
            this.listThreadinfos = new ArrayList<ThreadInfo>();
            this.listThreadinfos.addAll(listThreadinfos);

        }

        @Override
        public void run() {
            // The pause check falls between entries; an entry already in progress is stopped
            // inside startDownLoad.
            for (int i = 0; i < listThreadinfos.size(); i++) {
                if (isPause) {
                    break;
                }
                // 断网情况
                while (!UiUtils.isNetworkConnected(mContext)) {
                    SystemClock.sleep(1000);
                }
                ThreadInfo mThreadinfo = listThreadinfos.get(i);
                // On failure getLength returns 0 and leaves the entry's own length as it was, and
                // the stored row length is set to 0.
                long len = getLength(mThreadinfo);
                threadDao.updatelengthByFileName(mThreadinfo.getUrl(), len);
                startDownLoad(mThreadinfo);
            }
        }
    }

    /**
     * 继续下载
     *
     * @param fileName
     */
    public void continueDownload(String fileName) {
        // Rows are deleted as their pictures finish, so findThreads returns only the unfinished
        // entries; state 0 marks the collection as downloading again.
        this.fileName = fileName;
        threadInfos = threadDao.findThreads(fileName);

        Logger.e("继续下载的任务   " + threadInfos.size());
        collectionDao.updateStateByFileName(fileName, 0);
        InitThread initMThread = new InitThread(threadInfos);
        executorService.execute(initMThread);
    }


    private void startDownLoad(ThreadInfo mThreadInfo) {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream input = null;
        try {
            if (!UiUtils.isNetworkConnected(mContext)) {
                // Records the paused state and sends ACTION_STOP, but execution continues to the
                // request below.
                onPause();
            }
            URL url = new URL(mThreadInfo.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setRequestMethod("GET");
            // Resumes after the bytes already written: start 0 with 300 finished and length 1000
            // gives the header "bytes=300-1000".
            long start = mThreadInfo.getStart() + mThreadInfo.getFinished();// 设置访问开始的位置
            conn.setRequestProperty("Range", "bytes=" + start + "-" + mThreadInfo.getLength());

            filePath = DownloadService.getDownloadPath(fileName, mThreadInfo.isThumbnail());
            File file = new File(filePath, mThreadInfo.getName());
            // "rwd" mode writes the file content synchronously to storage on each write.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(start);
            // A length of 0 means no size was learned, so the entry is counted as done without
            // reading the body.
            if (mThreadInfo.getLength() == 0) {
                // 只有长度为0才发送
                sendUpdateBroadcast(mThreadInfo);
                return;
            }

            // A partial-content reply is written, and so is a full 200 body when the range starts
            // at 0. Any other status writes nothing and leaves the row in place.
            int code = conn.getResponseCode();
            // 206 is a partial reply to the Range header; a plain 200 is accepted only when
            // writing from offset 0, since its body is the whole file.
            if (code == 206 || (code == 200 && start == 0)) {
                input = conn.getInputStream();
                // Reads the body in chunks of 500 KB.
                byte[] buffer = new byte[1024 * 500];
                while (true) {
                    int len = input.read(buffer);
                    if (len == -1) {
                        sendUpdateBroadcast(mThreadInfo);
                        break;
                    }
                    raf.write(buffer, 0, len);
                    // Progress is kept in memory and written to the database only on pause or
                    // IOException.
                    mThreadInfo.setFinished(mThreadInfo.getFinished() + len);
                    if (isPause) {
                        // Saves progress so that continueDownload later resumes from start plus
                        // finished.
                        threadDao.updateFinishedByFileName(mThreadInfo.getUrl(), mThreadInfo.getFinished());
                        onPause();
                        return;
                    }
                }
            }
        }catch (FileNotFoundException e){
            // These errors are only printed; the row stays in the database and the loop moves on
            // to the next entry.
            e.printStackTrace();
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (ProtocolException e){
            e.printStackTrace();
        }catch (IOException e){
            Logger.e("IOException");
            e.printStackTrace();
            // Saves progress and pauses the whole task, so InitThread stops before the next entry.
            threadDao.updateFinishedByFileName(mThreadInfo.getUrl(), mThreadInfo.getFinished());
            isPause = true;
            onPause();
        }finally {
            try {
                // Runs on every path, including the early return for a zero length.
                if (conn != null) {
                    conn.disconnect();
                }
                if (input != null) {
                    input.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送下载本张图片成功
     *
     * @param mThreadInfo
     */
    private void sendUpdateBroadcast(ThreadInfo mThreadInfo) {
        Logger.e("下载单张图片成功===== " + (mThreadInfo.isThumbnail() ? "thumbnail/" : "") + mThreadInfo.getName());
        // The row is deleted first, so findThreadsSize counts only the entries still pending, and
        // a count of 0 means every picture is done.
        threadDao.deleteFileByUrl(mThreadInfo.getUrl());
        int size = threadDao.findThreadsSize(fileName);

        imgDao.save(mThreadInfo.getId(), fileName, mThreadInfo.getName(), mThreadInfo.getUrl());

        Intent intent = new Intent(DownloadService.ACTION_UPDATE);
        // The key is "fileID"; "size" carries the number of pictures still pending, not a byte
        // count.
        intent.putExtra("fileID", mThreadInfo.getId());
        intent.putExtra("size", size);
        mContext.sendBroadcast(intent);
        if (!"".equals(filePath))
            scanFileAsync(mContext, new File(filePath, mThreadInfo.getName()).getPath());
        collectionDao.updateDownloadSizeByFileName(fileName, size);

        if (size == 0)
            setThreadsFinished();
    }

    /**
     * 通知图库更新
     *
     * @param ctx
     * @param fileFullName 文件地址加路径
     */
    public void scanFileAsync(Context ctx, String fileFullName) {
        // Asks the media scanner to index the file so that it shows up in the gallery.
        Intent mScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(fileFullName)));
        ctx.sendBroadcast(mScanIntent);
    }

    /**
     * 下载全部文件成功
     */
    private synchronized void setThreadsFinished() {
        if (fileName == null && mFileInfo != null)
            fileName = mFileInfo.getFileName();
        collectionDao.updateFinishedByFileName(fileName, true);
        // State 2 marks the collection as fully downloaded.
        collectionDao.updateStateByFileName(fileName, 2);

        // 发送所有已完成
        Intent intent = new Intent(DownloadService.ACTION_FINISH);
        intent.putExtra("fileName", fileName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Issues a full GET but reads only the Content-Length of a 200 reply. If the status is not
     * 200, the size is not positive, or any exception occurs, it returns 0 without creating a
     * file. Otherwise it creates the folder, sizes the local file to the exact length so
     * startDownLoad can seek and write at any offset, and stores the length on the entry.
     */
    public long getLength(ThreadInfo mThreadInfo) {
        long length = 0;
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        try {
            URL url = new URL(mThreadInfo.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setRequestMethod("GET");
            int lengSize = -1;
            int code = conn.getResponseCode();
            if (code == 200) {
                lengSize = conn.getContentLength();// 根据响应获取文件大小
            }
            if (lengSize <= 0) {
                return length;
            }
            File dir = new File(DownloadService.getDownloadPath(fileName, mThreadInfo.isThumbnail()));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 在本地创建文件
            File file = new File(dir, mThreadInfo.getName());
            raf = new RandomAccessFile(file, "rwd");
            raf.setLength(lengSize);
            mThreadInfo.setLength(lengSize);
            length = lengSize;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    /**
     * State 1 marks the collection as paused. The ACTION_STOP intent makes DownloadService pause
     * this fileId and drop it from its task map.
     */
    public void onPause() {
        // 更改为暂停状态
        collectionDao.updateStateByFileName(fileName, 1);
        int size = threadDao.findThreadsSize(fileName);
        collectionDao.updateDownloadSizeByFileName(fileName, size);
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_STOP);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileId", fileId);
        mContext.startService(intent);
    }

    /**
     * Returns 0 with no active network, 1 for Wi-Fi, 3 for mobile whose extra info equals "cmnet"
     * ignoring case, and 2 for other mobile. Mobile with empty extra info, or any other network
     * type, stays 0.
     */
    public int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }
}
