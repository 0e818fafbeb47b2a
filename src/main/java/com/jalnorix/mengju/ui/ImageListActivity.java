/*
 * Shows one image album as a grid under a cover header and manages that album's like state and
 * offline download. The album comes from one of two sources. If the intent says it was already
 * downloaded, InitData reads image files from the download folders. Otherwise it requests the
 * album through a connector, and imgCallback passes the result to loadData, which fills images,
 * coverImage, fileName and title. Download hands a list of cover, thumbnail and large-photo URLs
 * to DownloadService. The service reports back with ACTION_UPDATE and ACTION_FINISH broadcasts,
 * and two receivers use these to switch between the download, progress and delete controls. Like
 * and download state live in two CollectionHelper/UserLikeHelper tables, looked up by listId or
 * fileName.
 */
package com.jalnorix.mengju.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.SuperGetImageListConnector;
import com.jalnorix.mengju.connector.Super_GetGuessConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.entity.FileInfo;
import com.jalnorix.mengju.entity.ImageInfo;
import com.jalnorix.mengju.entity.ThreadInfo;
import com.jalnorix.mengju.fragment.adapter.ImageListAdapter;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.share.ShareUtils;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.uploadImage.util.ImageDisplayer;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.GridViewWithHeaderAndFooter;
import com.jalnorix.mengju.widget.ImageOnLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.ImagePagerActivity;

public class ImageListActivity extends BaseActivity implements View.OnClickListener {

    private SuperGetImageListConnector superGetImageListConnector;
    private String title;
    /**
     * Album id from the intent; 0 means no id was passed, and loadData then replaces it with the
     * id of the returned album.
     */
    private int listId;
    private EmptyLayout mEmptyView;
    private SimpleDraweeView iv_cover;
    private TextView tv_title;
    private GridViewWithHeaderAndFooter gv_photos;
    private ImageListAdapter mImageListAdapter;
    private String coverImage;
    private ImageInfo mImageInfo;
    /**
     * Grid image paths or URLs, without the cover; the pager and the progress total are both built
     * from this array.
     */
    private String[] images;

    private ShareView shareView;
    private Context context;
    private CollectionHelper dHelper;
    private UserLikeHelper cHelper;
    private ImageView iv_praise, iv_down, iv_delete;
    private BroadcastReceiver downloadReceiver;
    private TextView tv_down;
    /**
     * True when the album is opened from downloaded files rather than the network; it selects the
     * branch in initDownState, InitData and setTitleValue.
     */
    private boolean isDownload = false;
    private String fileName;
    private boolean isPraise;
    /**
     * Set when the screen was opened from a push; leaving the screen then also opens the home
     * screen.
     */
    private boolean isTui = false;
    private Super_GetGuessConnector mSuper_GetGuessConnector;
    /**
     * When true, leaving by back button or back view sends Config.APP_DESTORY_GUESS.
     */
    private boolean is_guess_sucess;
    private String mCategory;
    /**
     * Caller's list position, default -1; it is only passed on in the like broadcast so the sender
     * can find its item.
     */
    private int position;
    private DecimalFormat df = new DecimalFormat("0.00");//格式化小数

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        context = this;

        listId = getIntent().getIntExtra("id", 0);
        position = getIntent().getIntExtra("position", -1);
        mCategory = getIntent().getStringExtra("category");
        is_guess_sucess = getIntent().getBooleanExtra("is_guess_sucess", false);
        superGetImageListConnector = new SuperGetImageListConnector(this);

        isTui = getIntent().getBooleanExtra("isTui", false);

        isDownload = getIntent().getBooleanExtra("isDownload", false);
        fileName = getIntent().getStringExtra("fileName");
        title = getIntent().getStringExtra("title");
        // The statistics call receives the album URL built from listId before any data has loaded,
        // so an id of 0 gives a URL built from 0.
        UiUtils.doCNZZTatistical(context, superGetImageListConnector.getImageUrl(listId));

        // 错误界面
        mEmptyView = (EmptyLayout) findViewById(R.id.error_layout);
        // Tapping the error layout retries the whole load through InitData.
        mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitData();
            }
        });

        dHelper = new CollectionHelper(context);
        cHelper = new UserLikeHelper(context);

        // mReceiver is registered here, and downloadReceiver is registered later for
        // ACTION_FINISH; onDestroy unregisters both together.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        registerReceiver(mReceiver, filter);
        // Views must exist before initDownState and InitData touch them, so initView runs first.
        initView();
        initDownState();
        InitData();

        initReceiver();
        isCollection();
    }

    private void initView() {

        initShareView();
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_down = (TextView) findViewById(R.id.tv_down);
        gv_photos = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_photos);

        iv_praise.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_down.setOnClickListener(this);

        setOnItemClickListener();
        // 添加封面Header

        View headerView = LayoutInflater.from(this).inflate(R.layout.imglist_header, null);
        gv_photos.addHeaderView(headerView);
        iv_cover = (SimpleDraweeView) headerView.findViewById(R.id.iv_cover);
    }

    private void initShareView() {
        shareView = (ShareView) $(R.id.layout_shareView);
        shareView.init(getScreenHeight(), ImageListActivity.this);
        shareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
        shareView.dismissShare();
    }

    /**
     * Sets the download controls from the stored record. Downloaded albums show only delete. With
     * no record, the layout's default visibility is left as it is. A finished record shows delete,
     * a paused record (state 1) offers to resume, and an active record (state 0) shows progress.
     */
    private void initDownState() {
        if (isDownload) {
            tv_down.setVisibility(View.GONE);
            iv_down.setVisibility(View.GONE);
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            //判断是否取消了下载
            CollectionInfo info = dHelper.findDownloadById(listId);
            if (info != null) {
                tv_down.setVisibility(View.VISIBLE);
                iv_down.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                if (info.getFinished()) {
                    iv_delete.setVisibility(View.VISIBLE);
                    tv_down.setText("");
                } else {
                    if (info.getState() == 1) {//暂停中
                        tv_down.setText("继续下载");
                    } else if (info.getState() == 0) {//下载中
                        int s = info.getSize();
                        // Worked example: size 21 and download_size 7 give d = 0.333, so the label
                        // reads 66.67%; a size of 0 would divide by zero and yield Infinity or NaN
                        // rather than throw.
                        double d = info.getDownload_size() / Double.parseDouble(s + "");
                        double percentage = (1 - d) * 100;
                        tv_down.setText("进度：" + df.format(percentage) + "%");
                    }
                }
            }
        }
    }

    /**
     * Second ACTION_FINISH listener, created through UiUtils. It compares the finished file with
     * mImageInfo.fileName, so it does nothing until network data has arrived.
     */
    private void initReceiver() {
        downloadReceiver = UiUtils.registerReceiver(context, "ACTION_FINISH", new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                if (mImageInfo != null) {
                    String fileName = intent.getStringExtra("fileName");
                    // The broadcast's fileName is dereferenced directly, so a broadcast sent
                    // without it would throw here.
                    if (fileName.equalsIgnoreCase(mImageInfo.fileName)) {
                        tv_down.setVisibility(View.VISIBLE);
                        iv_down.setVisibility(View.GONE);
                        tv_down.setText("");
                    }
                }
            }
        });
    }

    /**
     * Reads the like record for listId and mirrors it into isPraise and the heart icon; doPraise
     * and loadData call it again after state changes.
     */
    private void isCollection() {
        CollectionInfo collect = cHelper.findDownloadById(listId);
        if (collect == null) {
            isPraise = false;
            iv_praise.setImageResource(R.drawable.liked_gray2x);
        } else {
            System.out.println("collect===liked_red2x");
            isPraise = true;
            iv_praise.setImageResource(R.drawable.liked_red2x);
        }
    }

    private void setOnItemClickListener() {
        gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(ImageListActivity.this, ImagePagerActivity.class);
                // Puts the cover in front of the grid images for the pager. With 3 images the
                // result is [cover, img0, img1, img2]. If images is still null, the length access
                // throws.
                String[] urls = new String[images.length + 1];
                urls[0] = coverImage;
                for (int i = 1; i < urls.length; i++) {
                    urls[i] = images[i - 1];
                }
                intent.putExtra("images", urls);
                // Maps the grid position to a pager index. Position 0 stays 0 and any other
                // position drops by 2, so position 5 opens index 3.
                intent.putExtra("position", position != 0 ? position - 2 : position);
                intent.putExtra("isDownload", isDownload);
                intent.putExtra("title", title);
                intent.putExtra("id", listId);
                startActivity(intent);
            }
        });
    }

    /**
     * Guess flow: isFrist picks one of the two guess requests, and both use page 1 and the same
     * imgCallback as getData.
     */
    private void getRightData(boolean isFrist) {
        mSuper_GetGuessConnector = new Super_GetGuessConnector(this);
        if (isFrist) {
            mSuper_GetGuessConnector.getGuessRightDefault(1, imgCallback);
        } else {
            mSuper_GetGuessConnector.getGuessFromRightDefault(1, imgCallback);
        }
    }

    private void getData() {
        superGetImageListConnector.getImageList(listId, imgCallback);
    }

    /**
     * Single entry for network results. A null response or null images array sets error type 5,
     * and anything else sets type 4 and refreshes the grid, cover and title. The first call builds
     * the adapter, and later calls only swap the data into it.
     */
    private void loadData(ImageInfo response) {
        mImageInfo = response;
        if (response == null || response.images == null) {
            mEmptyView.setErrorType(5);
        } else {
            mEmptyView.setErrorType(4);
            if (mImageListAdapter == null) {
                images = response.images;
                fileName = response.fileName;
                initAdapter();
            } else {
                images = response.images;
                mImageListAdapter.setData(images);
                mImageListAdapter.notifyDataSetChanged();
            }
            // Guess requests start with listId 0, so the id is taken from the response and the
            // like icon is re-read for it.
            if (listId == 0) {
                //猜图时候
                listId = response.id;
                isCollection();
            }
            coverImage = mImageInfo.coverImage;
            setTitleValue();
            UiUtils.onUmengEvent(context, title, Config.UMENG_ATLAS_LIST);
        }
    }

    /**
     * The scroll listener keeps the universal image loader from loading images during fling but
     * not during normal scrolling.
     */
    private void initAdapter() {

        mImageListAdapter = new ImageListAdapter(this, images);
        gv_photos.setAdapter(mImageListAdapter);
        //设置滑动不加载图片
        gv_photos.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    /**
     * Downloaded albums keep the intent title and show the local cover through ImageDisplayer.
     * Network albums take title and cover from mImageInfo, which must be non-null here.
     */
    private void setTitleValue() {
        if (isDownload) {
            tv_title.setText(title);
            ImageDisplayer.getInstance(this).displayBmp(iv_cover, null, "" + coverImage);
        } else {
            title = mImageInfo.title;
            tv_title.setText(mImageInfo.title);
            // A cover URL that already has imageMogr2 or imageView2 processing is shown as is; any
            // other URL is first cut to the front-cover size.
            if (mImageInfo.coverImage.contains("imageMogr2") || mImageInfo.coverImage.contains("imageView2")) {
                FrescoHelper.displayImage2Pro(iv_cover, mImageInfo.coverImage, null, getResources(), false, 0);
            } else {

                FrescoHelper.displayImageview(iv_cover, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, mImageInfo.coverImage), null, getResources(), false, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // From a push, home is opened and this screen still finishes below.
                if (isTui) {
                    //如果是推送过来的 则返回首页
                    UiUtils.gotoHomeActivity(ImageListActivity.this);
                }
                if (is_guess_sucess) {
                    UiUtils.sendReceiver(context, Config.APP_DESTORY_GUESS);
                }

                finish();
                break;
            case R.id.rl_share://分享
                // Sharing needs both title and cover, which are only set after data has loaded;
                // until then a toast asks the user to wait.
                if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(coverImage)) {
                    shareView.setShareInfo(title, Config.APP_SHARE_URL + listId + ".html", coverImage);
                    shareView.showShare();
                } else {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                }
                break;
            case R.id.iv_delete://片段删除
                if (!StringUtils.isEmpty(fileName)) {
                    doDelete();
                }
                break;
            case R.id.iv_praise://喜欢
                doPraise();
                break;
            case R.id.iv_down://开始下载
                if (mImageInfo == null) {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                } else {
                    iv_down.setVisibility(View.GONE);
                    tv_down.setVisibility(View.VISIBLE);
                    iv_delete.setVisibility(View.GONE);
                    Download();
                }
                break;
            case R.id.tv_down:
                // mImageInfo is only set by loadData, so downloaded albums never resume from here.
                if (mImageInfo != null)
                    continueDownload();
                break;
            case R.id.layout_share_content:
                shareView.dismissShare();
                break;
        }

    }

    /**
     * 继续下载
     */
    private void continueDownload() {
        // Resumes a stored download. It redraws progress with the same formula as initDownState,
        // sets the record back to state 0, and sends ACTION_CONTINUE with the stored fileName and
        // id. If no record exists for listId, info is null and this throws.
        CollectionInfo info = dHelper.findDownloadById(listId);
        int s = info.getSize();
        double d = info.getDownload_size() / Double.parseDouble(s + "");
        double percentage = (1 - d) * 100;
        tv_down.setText("进度：" + df.format(percentage) + "%");
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_CONTINUE");
        dHelper.updateStateByFileName(info.getFileName(), 0);
        intent.putExtra("fileName", info.getFileName());
        intent.putExtra("fileId", info.getId());
        context.startService(intent);
    }

    /**
     * 删除下载
     */
    private void doDelete() {
        // Removes the database row and the files for fileName, restores the download button, and
        // broadcasts ACTION_DELETE so other screens can refresh. A downloaded-album screen then
        // closes, because its content is gone.
        if (StringUtils.isEmpty(fileName)) {
            UiUtils.toast(context, "正在拉取数据，请稍候！");
        } else {
            //删除片段
            dHelper.deleteFileByFileName(fileName);
            // false selects the download path passed for the full album; InitData passes true for
            // the thumbnail folder.
            FileUtils.deleteFile(new File(DownloadService.getDownloadPath(fileName, false)));
            iv_delete.setVisibility(View.GONE);
            iv_down.setVisibility(View.VISIBLE);
            tv_down.setVisibility(View.GONE);
            Intent intent = new Intent("ACTION_DELETE");
            context.sendBroadcast(intent);
            if (isDownload) {
                finish();
            }
        }

    }

    /**
     * Starts or resumes a download unless a finished record already exists for this fileName. A
     * new album gets a CollectionInfo with count listInfo.size()+1. With 10 images that is 21
     * threads plus 1, so 22. An unfinished record is set back to state 0 and sent as
     * ACTION_CONTINUE.
     */
    private void Download() {
        if (dHelper == null) {
            dHelper = new CollectionHelper(context);
        }
        //之前可能已经添加过记录 所以需要判断
        CollectionInfo cInfo = dHelper.findDownloadByFileName(mImageInfo.fileName);
        if (cInfo != null && cInfo.getFinished()) {
            UiUtils.toast(context, "已经下载成功了--");
        } else {
            tv_down.setVisibility(View.VISIBLE);
            iv_down.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            UiUtils.onUmengEvent(context, title, Config.UMENG_ATLAS_DOWNLOAD);
            FileInfo fileInfo = new FileInfo(mImageInfo.id, mImageInfo.fileName);
            fileInfo.listInfo = initListThread();
            Intent intent = new Intent(context, DownloadService.class);
            // Only the null-record case sets ACTION_START; the else branch only runs for
            // unfinished records, because finished ones were already rejected above.
            if (cInfo == null) {
                //没有保存在记录中
                intent.setAction("ACTION_START");
                dHelper.save(new CollectionInfo(mImageInfo.id, mImageInfo.fileName, mImageInfo.title, fileInfo.listInfo.size() + 1,
                        mImageInfo.coverImage));
            } else {
                if (!cInfo.getFinished()) {
                    //这是下载中
                    intent.setAction("ACTION_CONTINUE");
                    dHelper.updateStateByFileName(mImageInfo.fileName, 0);
                }
            }
            intent.putExtra("fileInfo", fileInfo);
            context.startService(intent);
        }

    }

    /**
     * Builds the download jobs: one cover job, then a thumbnail job and a large-photo job for each
     * image, all tagged with the album id. n images give 2n+1 entries, which matches the total
     * used by mReceiver's progress.
     */
    private List<ThreadInfo> initListThread() {
        List<ThreadInfo> lists = new ArrayList<ThreadInfo>();
        //封面
        String url = mImageInfo.coverImage;
        // Unprocessed cover URLs are cut to list-thumbnail size; URLs already carrying imageView2
        // or imageMogr2 parameters are downloaded unchanged.
        if (!mImageInfo.coverImage.contains("imageView2") && !mImageInfo.coverImage.contains("imageMogr2")) {
            url = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, mImageInfo.coverImage);
        }
        UiUtils.log("coverImage -- url ===  " + url);
        ThreadInfo coverInfo = new ThreadInfo(url);
        coverInfo.setId(mImageInfo.id);
        // The cover_ prefix is what InitData later searches for to pick the cover out of the
        // downloaded thumbnails.
        coverInfo.setName("cover_" + getName(mImageInfo.coverImage));
        lists.add(coverInfo);
        //列表图片和放大以后的
        for (String images : mImageInfo.images) {
            ThreadInfo info = new ThreadInfo(UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, images));
            // Thumbnail and large photo get the same name; only the setThumbnail flag tells them
            // apart.
            info.setName(getName(images));
            info.setId(mImageInfo.id);
            info.setThumbnail(true);
            lists.add(info);

            ThreadInfo info2 = new ThreadInfo(UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LARGEPHOTO, images));
            info2.setId(mImageInfo.id);
            info2.setName(getName(images));
            info2.setThumbnail(false);
            lists.add(info2);
        }
        return lists;
    }

    /**
     * Derives a file name from the URL. Upper-case .JPG/.PNG are lowered first, then the text from
     * just after "_" in "_s" up to and including the extension is kept. Example: a/b_s12.JPG gives
     * s12.jpg. Without "_s", indexOf is -1 and the cut starts at 0.
     */
    private String getName(String url) {
        url = url.replace(".JPG", ".jpg").replace(".PNG", ".png");
        return url.contains("jpg") ? url.substring(url.indexOf("_s") + 1, url.indexOf(".jpg") + 4) : url.contains("png") ? url.substring(url.indexOf("_s") + 1, url.indexOf(".png") + 4) : url.substring(url
                .indexOf("_s") + 1);
    }

    /**
     * Toggles the like. It deletes the row keyed by listId text or saves a new one with an empty
     * fileName, mirrors the change through UiUtils, broadcasts id, position and category, and
     * finally re-reads the icon state.
     */
    private void doPraise() {
        if (mImageInfo == null || TextUtils.isEmpty(mImageInfo.coverImage)) {
            UiUtils.toast(context, "正在加载数据中...");
        } else {
            if (isPraise) {
                //已赞
                cHelper.deleteFileByFileName(listId + "");
                UiUtils.deleteCollection(context, listId);
            } else {
                cHelper.save(new CollectionInfo(listId, "", mImageInfo.title, 0, mImageInfo.coverImage));
                UiUtils.saveCollection(context, listId);
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", listId);
            map.put("position", position);
            map.put("category", mCategory);
            UiUtils.sendReceiver(context, Config.APP_COLLECTION_BROADCAST, map);
            isCollection();
        }
    }

    /**
     * Progress and completion listener for DownloadService broadcasts, registered in onCreate.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE".equals(intent.getAction())) {
                int size = intent.getIntExtra("size", 0);
                int fileID = intent.getIntExtra("fileID", 0);
                if (fileID == listId && images != null) {
                    // Progress total is 2 jobs per image plus the cover. With 10 images s = 21;
                    // size 7 shows 66.67%. Broadcasts for other album ids, or arriving before
                    // images is set, are ignored.
                    int s = images.length * 2 + 1;
                    double d = size / Double.parseDouble(s + "");
                    double percentage = (1 - d) * 100;
                    tv_down.setText("进度：" + df.format(percentage) + "%");
                }
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                String fName = intent.getStringExtra("fileName");

                // If fileName is still empty, it is filled from loaded data so the comparison
                // below can match; fName itself must be present or equalsIgnoreCase throws.
                if (StringUtils.isEmpty(fileName) && mImageInfo != null) {
                    fileName = mImageInfo.fileName;
                    title = mImageInfo.title;
                }

                if (fName.equalsIgnoreCase(fileName)) {
                    tv_down.setVisibility(View.GONE);
                    iv_down.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.VISIBLE);
                }

            }

        }
    };

    /**
     * Unregisters both receivers from onCreate and initReceiver in one call.
     */
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.destroyReceiver(context, downloadReceiver, mReceiver);
    }

    /**
     * Cached and fresh results take the same path. When both arrive, loadData runs twice, and the
     * second run reuses the adapter.
     */
    GetCacheDataLaterConnectionCallback<ImageInfo> imgCallback = new GetCacheDataLaterConnectionCallback<ImageInfo>() {
        @Override
        public void result(ImageInfo response, boolean isCacheData) {
            if (isCacheData) {
                // 暂时不作处理
                loadData(response);
            } else {
                loadData(response);
            }
        }
    };

    ImageOnLoadingListener listener = new ImageOnLoadingListener(new ImageOnLoadingListener.ImageOnLoadingCallback() {
        @Override
        public void back() {
        }
    });

    /**
     * Entry for loading, also used by the error-layout retry. Downloaded albums are built from
     * disk. Otherwise the intent's key picks the guess request, the alternative guess request, or
     * a normal album request.
     */
    public void InitData() {
        UiUtils.log("fileName === " + fileName);
        // Error type 2 is set before loading starts; the local branch switches it to 4 at once.
        mEmptyView.setErrorType(2);
        if (isDownload) {
            mEmptyView.setErrorType(4);
            List<String> listThumbnail = UiUtils.getPictures(DownloadService.getDownloadPath(fileName, true));
            if (listThumbnail != null) {
                // Removes the first thumbnail whose path contains "cover", so images holds only
                // the album pictures.
                for (int i = 0; i < listThumbnail.size(); i++) {
                    if (listThumbnail.get(i).contains("cover")) {
                        coverImage = listThumbnail.get(i);
                        listThumbnail.remove(i);
                        break;
                    }
                }
                // The cover path set by the loop above is replaced with the one read from the
                // full-size download folder.
                coverImage = UiUtils.getCoverPictures(DownloadService.getDownloadPath(fileName, false));
                UiUtils.log("coverImage == " + coverImage);
                images = new String[listThumbnail.size()];
                for (int i = 0; i < listThumbnail.size(); i++) {
                    images[i] = listThumbnail.get(i);
                }
                initAdapter();
                setTitleValue();
                UiUtils.onUmengEvent(context, title, Config.UMENG_ATLAS_LIST);
            } else {
                //没有图片了
                doDelete();
                UiUtils.toast(context, "本图集已被您手动删除，请重新下载");
                finish();
            }

        } else {
            String str = getIntent().getStringExtra("key");
            if (str != null && str.equals("guess_right")) {
                getRightData(true);
            } else if (str != null && str.equals("from_right")) {
                getRightData(false);
            } else {
                getData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back press, an open share panel is closed first and the event is consumed. Otherwise
        // a push-opened screen goes home and finishes, and every other case goes to the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (is_guess_sucess) {
                UiUtils.sendReceiver(context, Config.APP_DESTORY_GUESS);
            }
            if (shareView.isVisible()) {
                shareView.dismissShare();
                return true;
            } else {
                if (!isTui) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    //如果是推送过来的 则返回首页
                    UiUtils.gotoHomeActivity(ImageListActivity.this);
                    finish();
                }
            }

        }
        // Reached by every other key and also after the push branch above, which does not return.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results from the share SDK screens on so share callbacks are delivered.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }
}
